/*
 * Runs one of VpnFragment's posted or threaded jobs, chosen by kind. Kind 0 is refreshLayout's
 * follow-up, laying the root out again once the location views have been measured. Kind 2 is the
 * end action of the connecting overshoot and settles the halo back to scale 1.0. Kind 4 is the 12 s
 * locate timeout: if no area has arrived by then it looks the location up itself.
 * Kind 5 is the 60 s watchdog of a connection attempt: one still in state 1 is stopped. Kind 6 runs
 * on its own thread, loads /user/getSubscribe and caches it, then posts kind 1 (log out) when the
 * session is no longer valid, or kind 3 (show the cached plan) otherwise. Every UI kind first
 * checks that the binding still exists.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import app.core.AppStateDispatcher;
import app.core.FormatUtils;
import databinding.HomeBinding;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final VpnFragment owner;

    public DelayedAction(int kind, VpnFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        VpnFragment owner = this.owner;
        switch (this.kind) {
            case 0: {
                HomeBinding binding = owner.binding;
                if (binding != null) {
                    binding.root.requestLayout();
                }
                break;
            }
            case 1:
                // Posted by kind 6 when the server rejected the session.
                if (owner.binding != null) {
                    owner.logout();
                }
                break;
            case 2: {
                HomeBinding binding = owner.binding;
                if (binding != null) {
                    binding.fabHalo.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160L).start();
                }
                break;
            }
            case 3: {
                HomeBinding binding = owner.binding;
                if (binding == null) {
                    break;
                }
                SharedPreferences cache = AppUtils.cachePrefs;
                String cached = cache != null ? cache.getString("cache_sub", "") : "";
                JSONObject sub;
                try {
                    sub = new JSONObject(cached == null ? "" : cached);
                } catch (Exception e) {
                    sub = null;
                }
                // Nothing cached yet: the placeholders stay as they are.
                if (sub == null || sub.length() == 0) {
                    break;
                }
                JSONObject plan = sub.optJSONObject("plan");
                String planName = plan != null ? plan.optString("name") : "";
                long expiredAt = sub.optLong("expired_at", 0L);
                // Remaining traffic is transfer_enable minus upload and download, shown as 0.0 GB
                // when nothing is left.
                long remaining = sub.optLong("transfer_enable", 0L) - sub.optLong("u", 0L) - sub.optLong("d", 0L);
                binding.planNameText.setText(StringsKt.isBlank(planName) ? "未购买" : planName);
                binding.planStatusText.setText(expiredAt > 0 ? FormatUtils.formatRemainingDays(expiredAt) : "已过期");
                binding.trafficText.setText(remaining > 0 ? FormatUtils.formatBytes(remaining) : "0.0 GB");
                // The panel only belongs to the connected screen; disconnectVpn hides it again.
                if (owner.connectState == 2 && binding.planPanel.getVisibility() != View.VISIBLE) {
                    binding.planDivider.setAlpha(0.0f);
                    binding.planPanel.setAlpha(0.0f);
                    binding.planDivider.setVisibility(View.VISIBLE);
                    binding.planPanel.setVisibility(View.VISIBLE);
                    binding.planDivider.animate().alpha(1.0f).setDuration(220L).start();
                    binding.planPanel.animate().alpha(1.0f).setDuration(220L).start();
                }
                owner.applySubscriptionPlan(sub.optInt("plan_id", 0), planName, sub.optBoolean("global_mode", false));
                break;
            }
            case 4: {
                // A region shown in the meantime has already removed this timeout; a blank area
                // means none arrived, so the lookup is made here, through the tunnel, on its own
                // thread (LocateTask mode 2).
                if (owner.binding != null && owner.connectState != 0 && StringsKt.isBlank(AppStateDispatcher.currentArea)) {
                    new Thread(new LocateTask(owner, owner.requestSeq, 0, 2)).start();
                }
                break;
            }
            case 5:
                // No result arrived within 60 s of starting, so the attempt is abandoned.
                if (owner.binding != null && owner.connectState == 1) {
                    AppUtils.stopVpn(owner.requireContext().getApplicationContext());
                    owner.stopConnection();
                    AppUtils.showToast(owner.requireContext(), "连接超时，请重试", Toast.LENGTH_LONG);
                }
                break;
            case 6: {
                boolean expired = false;
                try {
                    JSONObject sub = ApiClient.requestObject("/user/getSubscribe", "GET", null);
                    if (sub.length() > 0) {
                        AppUtils.cacheSubscription(sub);
                    }
                } catch (Exception e) {
                    // Any other failure falls back to the cached copy.
                    if ((e instanceof AppException) && ((AppException) e).retryable) {
                        expired = true;
                    }
                }
                owner.mainHandler.post(new DelayedAction(expired ? 1 : 3, owner));
                break;
            }
        }
    }
}
