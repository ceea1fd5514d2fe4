// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

/**
 * Setters only store values that nothing here reads, while libbox passes these options to its
 * native core at setup.
 */
public class SetupOptions {
    String basePath, workingPath, tempPath, crashReportSource, appVersion, appMarketingVersion, platformMetadata;
    boolean fixAndroidStack, debug, oomKillerEnabled, oomKillerDisabled, powerReportEnabled;
    long logMaxLines;

    public void setBasePath(String v) { basePath = v; }
    public void setWorkingPath(String v) { workingPath = v; }
    public void setTempPath(String v) { tempPath = v; }
    public void setFixAndroidStack(boolean v) { fixAndroidStack = v; }
    public void setLogMaxLines(long v) { logMaxLines = v; }
    public void setDebug(boolean v) { debug = v; }
    public void setCrashReportSource(String v) { crashReportSource = v; }
    public void setAppVersion(String v) { appVersion = v; }
    public void setAppMarketingVersion(String v) { appMarketingVersion = v; }
    public void setOomKillerEnabled(boolean v) { oomKillerEnabled = v; }
    public void setOomKillerDisabled(boolean v) { oomKillerDisabled = v; }
    public void setPowerReportEnabled(boolean v) { powerReportEnabled = v; }
    public void setPlatformMetadata(String v) { platformMetadata = v; }
}
