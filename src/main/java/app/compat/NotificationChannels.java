/*
 * API 26 helpers for the VPN status notification channel and the default-network callback.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Every method here works through the single CHANNEL_ID, so the builder, the lookup and the
 * channel made by newChannel all point at one channel. The channel's settings have to be applied
 * before the system creates the channel.
 */
public final class NotificationChannels {
    /**
     * Android keys channels by this ID, so changing it makes a new channel and drops the user's
     * settings on the old one.
     */
    public static final String CHANNEL_ID = "rinm_vpn";

    private NotificationChannels() {
    }

    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationChannel findChannel(NotificationManager nm) {
        return nm.getNotificationChannel(CHANNEL_ID);
    }

    public static void prepareChannel() {
    }

    public static NotificationChannel newChannel() {
        return new NotificationChannel(CHANNEL_ID, "VPN 连接状态", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void applySettings(NotificationChannel channel) {
        // A null sound with null attributes makes the channel silent. Once the channel exists, the
        // system keeps the user's choice over this.
        channel.setSound(null, null);
    }

    public static void registerDefault(ConnectivityManager cm, ConnectivityManager.NetworkCallback callback, Handler handler) {
        // The callback runs on the given handler's thread.
        cm.registerDefaultNetworkCallback(callback, handler);
    }
}
