// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

import java.io.File;

public final class Libbox {
    static volatile SetupOptions options;
    static volatile String locale = "";

    private Libbox() {
    }

    public static void setLocale(String tag) {
        locale = tag;
    }

    /** Prepares the working folders the core writes to. */
    public static void setup(SetupOptions setupOptions) {
        new File(setupOptions.basePath).mkdirs();
        new File(setupOptions.workingPath).mkdirs();
        new File(setupOptions.tempPath).mkdirs();
        options = setupOptions;
    }

    /** The stand-in has no socket table to search. */
    public static ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort, String destinationAddress, int destinationPort) {
        throw new IllegalStateException("connection owner lookup not supported");
    }
}
