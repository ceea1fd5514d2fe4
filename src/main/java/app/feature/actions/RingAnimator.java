/*
 * Runs one of four home-screen jobs on owner, chosen by mode, with step used as a retry count, a
 * percentage or a result code. Mode 0 forwards step to retryLocation. Mode 1 fits the connection
 * ring to the screen height, reposting itself on the root view while the layout is still
 * unmeasured. Mode 2 shows core preparation progress while connecting. Any other mode applies the
 * result of a connect attempt to connectState, the handler callbacks and the views. Every branch
 * except mode 0 first checks that owner.binding is non-null, so posts that arrive after the views
 * are gone do nothing.
 */
package app.feature.actions;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import app.auth.AppUtils;
import app.core.AppStateDispatcher;
import databinding.HomeBinding;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class RingAnimator implements Runnable {
    public final VpnFragment owner;
    public final int step;

    public RingAnimator(VpnFragment owner, int step, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.step = step;
    }

    public final int mode;

    @Override
    public final void run() {
        int heightDp;
        VpnFragment owner = this.owner;
        switch (this.mode) {
            case 0:
                owner.retryLocation(this.step, 0);
                break;
            case 1:
                HomeBinding binding = owner.binding;
                if (binding != null) {
                    int heightDp2 = binding.root.getHeight();
                    // the root is not measured yet, try again a few times
                    if (heightDp2 <= 0) {
                        int heightDp3 = this.step;
                        // Starting from step 0, the code reposts for steps 0 to 5, so at most six
                        // retries are made; on the run with step 6 it falls through even if the
                        // height is still 0.
                        if (heightDp3 < 6) {
                            HomeBinding binding1 = owner.binding;
                            RingAnimator ringAnimator = new RingAnimator(owner, heightDp3 + 1, 1);
                            binding1.root.post(ringAnimator);
                            return;
                        }
                    }
                    DisplayMetrics displayMetrics = owner.getResources().getDisplayMetrics();
                    HomeBinding homeBinding = owner.binding;
                    // The height is converted from pixels to dp; for example, 1600px at density
                    // 2.0 gives 800dp, which takes the first branch.
                    heightDp2 = (int) (homeBinding.root.getHeight() / displayMetrics.density);
                    // screens of at least 745dp, or not measured, keep the full-size ring
                    if (heightDp2 < 1 || heightDp2 >= 745) {
                        HomeBinding binding5 = owner.binding;
                        LinearLayout headerBlock = binding5.locationRow;
                        VpnFragment.editLayoutParams(headerBlock, new MarginParamsConfigurer(0, owner));
                        HomeBinding binding6 = owner.binding;
                        FrameLayout ringArea = binding6.connectButton;
                        VpnFragment.editLayoutParams(ringArea, new MarginParamsConfigurer(1, owner));
                        HomeBinding binding7 = owner.binding;
                        // In this branch the ring area is scaled to 0.95 and the ring layers to
                        // 1.0; the other branch does the reverse, so each pass sets both
                        // explicitly.
                        binding7.connectButton.setScaleX(0.95f);
                        HomeBinding binding8 = owner.binding;
                        binding8.connectButton.setScaleY(0.95f);
                        HomeBinding binding9 = owner.binding;
                        HomeBinding binding10 = owner.binding;
                        HomeBinding binding11 = owner.binding;
                        HomeBinding binding12 = owner.binding;
                        HomeBinding binding13 = owner.binding;
                        View[] viewArr = {binding9.outerRing, binding10.fabHalo, binding11.middleRing, binding12.pulseView, binding13.connectProgress};
                        // All five views are reset together, so a 0.6849315 scale left by an
                        // earlier pass through the other branch does not linger.
                        List<View> views = (List<View>) CollectionsKt.listOf(viewArr);
                        for (View view : views) {
                            view.setScaleX(1.0f);
                            view.setScaleY(1.0f);
                        }
                        HomeBinding binding14 = owner.binding;
                        LinearLayout statusBlock = binding14.infoLayout;
                        VpnFragment.editLayoutParams(statusBlock, new MarginParamsConfigurer(2, owner));
                    } else {
                        HomeBinding binding2 = owner.binding;
                        binding2.connectButton.setScaleX(1.0f);
                        HomeBinding binding3 = owner.binding;
                        binding3.connectButton.setScaleY(1.0f);
                        // Heights from 1 to 744dp land here: the ring area gets a fixed 200dp size
                        // through SizeParamsConfigurer, and the layers shrink.
                        heightDp = owner.dpToPx(200);
                        HomeBinding binding4 = owner.binding;
                        FrameLayout ringArea2 = binding4.connectButton;
                        VpnFragment.editLayoutParams(ringArea2, new SizeParamsConfigurer(heightDp, owner));
                        HomeBinding binding17 = owner.binding;
                        HomeBinding binding18 = owner.binding;
                        HomeBinding binding19 = owner.binding;
                        HomeBinding binding20 = owner.binding;
                        HomeBinding binding21 = owner.binding;
                        View[] viewArr2 = {binding17.outerRing, binding18.fabHalo, binding19.middleRing, binding20.pulseView, binding21.connectProgress};
                        List<View> views2 = (List<View>) CollectionsKt.listOf(viewArr2);
                        for (View view2 : views2) {
                            // At this factor, a layer laid out 300px wide draws about 205px wide.
                            view2.setScaleX(0.6849315f);
                            view2.setScaleY(0.6849315f);
                        }
                        HomeBinding binding22 = owner.binding;
                        LinearLayout headerBlock2 = binding22.locationRow;
                        VpnFragment.editLayoutParams(headerBlock2, new MarginParamsConfigurer(3, owner));
                        HomeBinding binding23 = owner.binding;
                        LinearLayout statusBlock2 = binding23.infoLayout;
                        VpnFragment.editLayoutParams(statusBlock2, new MarginParamsConfigurer(4, owner));
                    }
                    HomeBinding binding24 = owner.binding;
                    // The translation is cleared after either branch, so statusBlock sits at its
                    // laid-out position whichever layout was chosen.
                    binding24.infoLayout.setTranslationY(0.0f);
                }
                break;
            case 2:
                HomeBinding binding25 = owner.binding;
                // Progress text appears only while connectState is 1; step is the percentage, so
                // 42 shows as 42%.
                if (binding25 != null && owner.connectState == 1) {
                    int step = this.step;
                    binding25.statusText.setText("正在准备内核 " + step + '%');
                    break;
                }
                break;
            default:
                int i = this.step;
                if (owner.binding != null) {
                    // Result codes: 2 while connectState is 1 moves to state 2; 0 while in state 1
                    // stops the connection; 0 while in state 2 resets to idle and schedules a
                    // retry; any other pair does nothing.
                    if (i != 2 || owner.connectState != 1) {
                        String errorName;
                        if (i != 0 || owner.connectState != 1) {
                            if (i != 0 || owner.connectState != 2) {
                                break;
                            } else {
                                owner.mainHandler.removeCallbacks(owner.connectTimeout);
                                owner.mainHandler.removeCallbacks(owner.connectedWatchdog);
                                owner.connectState = 0;
                                AppStateDispatcher.setArea("");
                                owner.showIdleState();
                                // Both callbacks are removed and the state is reset before
                                // scheduleLocate, so the retry 600ms later starts from idle with
                                // no stale timeout pending.
                                owner.scheduleLocate(600L);
                                errorName = AppStateDispatcher.currentError;
                                // The name is read after the dispatcher update and is toasted only
                                // when it is not blank.
                                if (StringsKt.isBlank(errorName)) {
                                    break;
                                }
                            }
                        } else {
                            owner.mainHandler.removeCallbacks(owner.connectTimeout);
                            // The name is read before stopConnection, so the toast shows the value
                            // held at the moment of failure.
                            errorName = AppStateDispatcher.currentError;
                            owner.stopConnection();
                            if (StringsKt.isBlank(errorName)) {
                                break;
                            }
                        }
                        AppUtils.showToast(owner.requireContext(), errorName, Toast.LENGTH_LONG);
                    } else {
                        owner.mainHandler.removeCallbacks(owner.connectTimeout);
                        // The state moves to 2 before the icon animation and the dispatcher
                        // update.
                        owner.connectState = 2;
                        owner.showConnectedState();
                        HomeBinding binding30 = owner.binding;
                        binding30.powerIcon.setAlpha(0.0f);
                        HomeBinding binding31 = owner.binding;
                        binding31.powerIcon.setScaleX(0.8f);
                        HomeBinding binding32 = owner.binding;
                        binding32.powerIcon.setScaleY(0.8f);
                        HomeBinding binding33 = owner.binding;
                        // The icon pops in from alpha 0 and scale 0.8 to full size over 260ms,
                        // with a slight overshoot.
                        binding33.powerIcon.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(1.3f)).start();
                        AppStateDispatcher.setState(2);
                        Handler handler = owner.mainHandler;
                        handler.removeCallbacks(owner.connectedWatchdog);
                        // Removing the callback before reposting leaves a single pending timeout,
                        // so each run restarts the 20-second window.
                        handler.postDelayed(owner.connectedWatchdog, 20000L);
                        break;
                    }
                }
                break;
        }
    }
}
