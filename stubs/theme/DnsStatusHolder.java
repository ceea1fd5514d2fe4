// Stand-in for appcompat's process-wide default night mode, which RinmApp sets at start:
// -1 follows the system, 1 is light, 2 is dark. It keeps the mode for the screens that read it.
package theme;

public final class DnsStatusHolder {
    public static volatile int nightMode = -1;

    public static void setNightMode(int mode) {
        nightMode = mode;
    }
}
