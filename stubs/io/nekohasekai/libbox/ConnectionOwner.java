// Stand-in for libbox (the VPN core's native library bindings), which is not served here.
package io.nekohasekai.libbox;

public class ConnectionOwner {
    private int userId;
    private String userName = "";

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
