/*
 * Tracks an internet network that is not a VPN and reports its interface name and index to libbox.
 * DefaultNetworkCallback writes physicalNetwork and then triggers updateDefaultInterface. When
 * that field is empty, both updateDefaultInterface and bindSocket fall back to scanning
 * getAllNetworks. While listener or connectivityManager is null, updateDefaultInterface reports
 * nothing. Without the manager, a network can be classified only when its capabilities are passed
 * in. unregisterCallbacks resets the registration flag, the tracked network and the listener.
 */
package app.kernel;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;
import java.net.Socket;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * 物理网络追踪器。
 *
 * <p>维护「当前物理网络 [physicalNetwork]」，并把默认接口变化通知给 libbox 的 [InterfaceUpdateListener]。
 */
public final class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Asks only for internet capability; the stricter physical filter is applied afterwards by
     * isPhysicalNetwork.
     */
    public static final NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
    public static ConnectivityManager connectivityManager;
    public static InterfaceUpdateListener listener;

    /**
     * unregisterCallbacks acts on the system only while this flag is true, then clears it.
     */
    public static boolean callbackRegistered = false;

    /**
     * Volatile so a network stored by the callback thread is seen by threads that read it.
     */
    public static volatile Network physicalNetwork = null;

    public static final DefaultNetworkCallback callback = new DefaultNetworkCallback();

    /**
     * 注销网络回调并清空当前物理网络与 listener。
     */
    public static void unregisterCallbacks() {
        // Errors while unregistering are swallowed so the flag, network and listener are still
        // reset.
        if (callbackRegistered) {
            try {
                ConnectivityManager cm = connectivityManager;
                if (cm != null) {
                    cm.unregisterNetworkCallback(callback);
                }
            } catch (Throwable ignored) {
            }
            callbackRegistered = false;
        }
        physicalNetwork = null;
        listener = null;
    }

    public static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * 把 socket 绑定到当前物理网络；没有物理网络或绑定失败时返回 false。
     */
    public final boolean bindSocket(Socket socket) {
        Object obj;
        Network activeNetwork = physicalNetwork;
        // With no tracked network, the first physical one from getAllNetworks is used for this
        // call only and not stored; a scan failure counts as no network.
        if (activeNetwork == null) {
            try {
                obj = null;
                ConnectivityManager cm = connectivityManager;
                Network[] allNetworks = cm != null ? cm.getAllNetworks() : null;
                if (allNetworks != null) {
                    int i = 0;
                    int length = allNetworks.length;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        Network network = allNetworks[i];
                        if (isPhysicalNetwork(network, null)) {
                            obj = network;
                            break;
                        }
                        i++;
                    }
                }
            } catch (Throwable th) {
                obj = new Failure(th);
            }
            if (obj instanceof Failure) {
                obj = null;
            }
            activeNetwork = (Network) obj;
        }
        if (activeNetwork == null) {
            Log.w(TAG, "bindSocket: no physical network");
            return false;
        }
        // Binding errors, such as the IOException that Network.bindSocket may throw, are logged
        // and reported as false rather than thrown.
        try {
            activeNetwork.bindSocket(socket);
            obj = Unit.INSTANCE;
        } catch (Throwable th2) {
            obj = new Failure(th2);
        }
        Throwable error = obj instanceof Failure ? ((Failure) obj).exception : null;
        if (error != null) {
            Log.w(TAG, "bindSocket failed", error);
        }
        return !(obj instanceof Failure);
    }

    /**
     * 判断是否为物理网络（[NET_CAPABILITY_INTERNET] + [NET_CAPABILITY_NOT_VPN] + 非VPN传输）。
     * 传 caps=null 时自动查询。
     */
    public static boolean isPhysicalNetwork(Network network, NetworkCapabilities caps) {
        // All three conditions must hold. For example, a network with INTERNET and NOT_VPN and no
        // VPN transport passes, while a VPN network fails both the NOT_VPN and the transport test.
        // With caps null and either no manager or no capabilities returned, the result is false.
        NetworkCapabilities capabilities = caps;
        if (capabilities == null) {
            ConnectivityManager cm = connectivityManager;
            capabilities = cm != null ? cm.getNetworkCapabilities(network) : null;
            if (capabilities == null) {
                return false;
            }
        }
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * 查找当前物理网络并通知 listener。
     * 优先使用 [physicalNetwork]（由回调维护），其次遍历所有网络找第一个物理网络。
     */
    public final void updateDefaultInterface() {
        InterfaceUpdateListener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        ConnectivityManager cm = connectivityManager;
        if (cm == null) {
            return;
        }
        // The tracked network is re-checked on every call because its capabilities may have
        // changed since the callback stored it.
        Network activeNetwork = physicalNetwork;
        if (activeNetwork == null || !isPhysicalNetwork(activeNetwork, null)) {
            activeNetwork = null;
        }
        if (activeNetwork == null) {
            try {
                // Falls back to the first physical network in the order the system lists them; any
                // exception leaves the result null.
                Network[] allNetworks = cm.getAllNetworks();
                int length = allNetworks.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        activeNetwork = null;
                        break;
                    }
                    Network it = allNetworks[i];
                    if (isPhysicalNetwork(it, null)) {
                        activeNetwork = it;
                        break;
                    }
                    i++;
                }
            } catch (Throwable th) {
                activeNetwork = null;
            }
        }
        if (activeNetwork == null) {
            Log.w(TAG, "no physical network, networks=" + describeNetworks(cm));
            // When nothing qualifies, an empty name with index -1 is sent to the listener.
            currentListener.updateDefaultInterface("", -1, false, false);
            return;
        }
        LinkProperties lp;
        try {
            lp = cm.getLinkProperties(activeNetwork);
        } catch (Throwable th2) {
            lp = null;
        }
        String interfaceName = lp != null ? lp.getInterfaceName() : null;
        String linkName = interfaceName;
        if (linkName != null) {
            if (!StringsKt.isBlank(linkName)) {
                Object indexResult;
                try {
                    // getByName returns null for an unknown name; the getIndex call on it then
                    // throws and the index becomes -1.
                    NetworkInterface nif = NetworkInterface.getByName(linkName);
                    indexResult = Integer.valueOf(nif.getIndex());
                } catch (Throwable th3) {
                    indexResult = new Failure(th3);
                }
                int index = ((Number) (indexResult instanceof Failure ? -1 : indexResult)).intValue();
                Log.i(TAG, "default interface -> " + linkName + " (" + index + "), networks=" + describeNetworks(cm));
                currentListener.updateDefaultInterface(linkName, index, false, false);
                return;
            }
        }
        // A network with a null or blank interface name leaves the listener's last report
        // unchanged, since nothing is sent.
        Log.w(TAG, "no interface name for " + activeNetwork);
    }

    /**
     * 将当前所有网络简述为字符串（用于诊断日志）。
     */
    public static String describeNetworks(ConnectivityManager cm) {
        Object result;
        try {
            Network[] allNetworks = cm.getAllNetworks();
            // Each network is rendered through the transform and joined with commas, so two
            // networks give the form a,b; any failure yields "?".
            Function1<Network, CharSequence> transform = n -> describeNetwork(cm, n);
            StringBuilder builder = new StringBuilder();
            builder.append("");
            int count = 0;
            for (Network network : allNetworks) {
                if (++count > 1) {
                    builder.append(",");
                }
                StringsKt.appendElement(builder, network, transform);
            }
            builder.append("");
            result = builder.toString();
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Object obj = result;
        if (obj instanceof Failure) {
            obj = "?";
        }
        return (String) obj;
    }

    /**
     * One network for the diagnostic log: its interface name and main transport, e.g. wlan0/wifi;
     * parts that cannot be read show as ?.
     */
    private static String describeNetwork(ConnectivityManager cm, Network network) {
        LinkProperties lp = cm.getLinkProperties(network);
        String name = lp != null ? lp.getInterfaceName() : null;
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        String transport;
        if (caps == null) {
            transport = "?";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            transport = "vpn";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transport = "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            transport = "cellular";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            transport = "ethernet";
        } else {
            transport = "other";
        }
        return (name != null ? name : "?") + "/" + transport;
    }
}
