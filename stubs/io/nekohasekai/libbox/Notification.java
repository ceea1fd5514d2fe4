// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

public class Notification {
    private final String title;

    public Notification(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
