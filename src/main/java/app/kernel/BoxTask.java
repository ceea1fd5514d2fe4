/*
 * Starts one VPN session for RinmVpnService on its own thread: readies the core, builds the
 * config and hands it to a new command server, which opens the tunnel through the service. The
 * generation captured at start makes a session that was stopped or replaced meanwhile back out
 * without touching the newer one. kind names the job; the service starts sessions with 4.
 */
package app.kernel;

import android.util.Log;

import app.core.AppStateDispatcher;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.vpn.RinmVpnService;
import io.nekohasekai.libbox.CommandServer;
import io.nekohasekai.libbox.OverrideOptions;

public final class BoxTask implements Runnable {
    public final RinmVpnService service;
    public final int generation;
    public final int kind;

    public BoxTask(RinmVpnService service, int generation, int kind) {
        this.service = service;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        RinmVpnService vpn = this.service;
        try {
            KernelInstaller.INSTANCE.setupLibbox(vpn);
            String config = vpn.buildConfig();
            if (generation != vpn.generation) return;
            CommandServer server = new CommandServer(vpn, vpn);
            vpn.commandServer = server;
            server.startOrReloadService(config, new OverrideOptions());
            if (generation != vpn.generation || !RinmVpnService.running) return;
            AppStateDispatcher.currentError = "";
            AppStateDispatcher.setState(2);
            AppStateDispatcher.notifyRefresh();
            vpn.showNotification(vpn.getString(R.string.vpn_status_connected));
            Log.i("RinmVpnService", "sing-box started");
        } catch (Throwable error) {
            if (generation != vpn.generation) return;
            Log.e("RinmVpnService", "start failed", error);
            AppStateDispatcher.currentError = RinmVpnService.Companion.describeError(error);
            AppStateDispatcher.setState(0);
            vpn.stopService();
        }
    }
}
