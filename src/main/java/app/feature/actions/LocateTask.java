/*
 * Location lookups for VpnFragment, chosen by mode, with seq the request number it belongs to and
 * retry the number of waits so far. Mode 0 is the 700 ms re-queue of retryLocation while the VPN
 * is still up. Mode 1 runs on its own thread for the idle screen: it asks AppUtils.fetchLocation,
 * keeps a result inside 中国 as local_area, clears locatePending and posts mode 4, which shows the
 * cached region if the request is still current. Mode 2 runs on its own thread for the connected
 * screen and publishes a result through AppStateDispatcher.setArea; with no result it posts mode 3,
 * which says the location could not be found.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.view.View;

import app.auth.AppUtils;
import app.core.AppStateDispatcher;
import databinding.HomeBinding;
import kotlin.text.StringsKt;

public final class LocateTask implements Runnable {
    public final VpnFragment owner;
    public final int seq;
    public final int retry;
    public final int mode;

    public LocateTask(VpnFragment owner, int seq, int retry, int mode) {
        this.owner = owner;
        this.seq = seq;
        this.retry = retry;
        this.mode = mode;
    }

    @Override
    public final void run() {
        VpnFragment owner = this.owner;
        switch (this.mode) {
            case 0:
                owner.retryLocation(this.seq, this.retry + 1);
                break;
            case 1: {
                try {
                    String located = AppUtils.fetchLocation();
                    // Only a location inside China is kept, as showCurrentRegion expects.
                    if (located != null && StringsKt.contains(located, "中国", false)) {
                        SharedPreferences cache = AppUtils.cachePrefs;
                        if (cache != null) {
                            cache.edit().putString("local_area", located).apply();
                        }
                    }
                } catch (Throwable unused) {
                } finally {
                    owner.locatePending = false;
                }
                owner.mainHandler.post(new LocateTask(owner, this.seq, this.retry, 4));
                break;
            }
            case 2: {
                String located;
                try {
                    located = AppUtils.fetchLocation();
                } catch (Throwable unused) {
                    located = null;
                }
                if (located != null && !StringsKt.isBlank(located)) {
                    AppStateDispatcher.setArea(located);
                } else {
                    owner.mainHandler.post(new LocateTask(owner, this.seq, this.retry, 3));
                }
                break;
            }
            case 3: {
                HomeBinding binding = owner.binding;
                if (binding != null && owner.connectState != 0 && StringsKt.isBlank(AppStateDispatcher.currentArea)) {
                    binding.progress.setVisibility(View.GONE);
                    binding.regionFlagText.setVisibility(View.GONE);
                    binding.locateContainer.setVisibility(View.VISIBLE);
                    binding.locationText.setText("位置检测失败");
                    binding.locationText.setVisibility(View.VISIBLE);
                    owner.refreshLayout();
                }
                break;
            }
            default:
                if (this.seq == owner.requestSeq && owner.connectState == 0 && owner.binding != null) {
                    owner.showCurrentRegion();
                }
                break;
        }
    }
}
