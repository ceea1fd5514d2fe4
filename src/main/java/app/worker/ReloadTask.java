/*
 * Rebuilds the config and reloads the running core off the main thread; kind 1 comes from the
 * RELOAD intent and kind 0 from the core's own reload request, and both take the same path.
 */
package app.worker;

import cn.melvetec.lgxw.vpn.RinmVpnService;

public final class ReloadTask implements Runnable {
    public final RinmVpnService service;
    public final int kind;

    public ReloadTask(RinmVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.reloadNode();
    }
}
