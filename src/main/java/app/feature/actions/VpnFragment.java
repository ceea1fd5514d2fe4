/*
 * Drives a home screen that starts and stops a VPN service and shows its status with animated
 * rings, the detected region and the subscription plan. The int connectState (0, 1 or 2) follows
 * AppStateDispatcher.state, and showIdleState, showConnectingState and showConnectedState each
 * repaint the shared views for one of those values. requestSeq tags each location lookup that
 * scheduleLocate queues, so retryLocation can drop lookups that a newer request or a state change
 * has made stale. Listeners in AppStateDispatcher and a ConnectivityManager callback are added
 * when the view is set up and removed in onDestroyView(), which also clears every pending handler
 * task before it drops the binding. onCreateView() must build the binding before any other method
 * touches the views, and the cached settings are read from AppUtils.cachePrefs and AppUtils.prefs.
 */
package app.feature.actions;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.auth.AppUtils;
import app.core.AppStateDispatcher;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.LoginActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import databinding.HomeBinding;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.viewbinding.ViewBindings;
import prepare.VpnPrepareCallback;
import adapter.CallbackAdapter;
import tasks.AuthCountdownTask;

import java.util.List;
import java.util.Locale;

public final class VpnFragment extends androidx.fragment.app.Fragment implements Checkable {
  public HomeBinding binding;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Raised by scheduleLocate and showConnectingState; retryLocation returns early when the seq it
   * was given no longer equals this value.
   */
  public int requestSeq = 0;
  /**
   * Volatile because it is checked from retryLocation but guards a lookup that runs on a separate
   * Thread; while set, no second lookup thread is started.
   */
  public volatile boolean locatePending = false;
  /**
   * 0 is idle, 1 is set by showConnectingState and startVpn, and 2 is taken from
   * AppStateDispatcher.state in onViewCreated; scheduleLocate only acts at 0.
   */
  public int connectState = 0;
  public ObjectAnimator pulseAnimator;
  public ObjectAnimator fabScaleAnimator;
  public NetworkStateCallback networkCallback;
  /**
   * Starts true, so the status text shows the normal wording until a network check says otherwise.
   */
  public boolean networkOnline = true;
  public final ActivityResultLauncher vpnPrepareLauncher =
      this.registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new VpnPrepareCallback(this));
  public final ActivityResultLauncher notificationLauncher =
      this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CallbackAdapter(1));
  public final MarginParamsConfigurer areaListener =
      new MarginParamsConfigurer(5, this);
  public final DelayedAction locateTimeout =
      new DelayedAction(4, this);

  public final MarginParamsConfigurer stateListener =
      new MarginParamsConfigurer(7, this);
  public final DelayedAction connectTimeout =
      new DelayedAction(5, this);

  /**
   * Posted with a 20 s delay when the screen opens in state 2, and removed by disconnectVpn.
   */
  public final AuthCountdownTask connectedWatchdog = new AuthCountdownTask(14, this);

  /**
   * A network counts only if it offers internet and is not itself a VPN, so the app's own tunnel
   * never makes the device look online. Caps are fetched when not passed in; if they are still
   * null the result is false.
   */
  public static boolean isUsableNetwork(ConnectivityManager cm, Network network, NetworkCapabilities caps) {
    if (caps == null) {
      caps = cm.getNetworkCapabilities(network);
    }
    if (caps == null) {
      return false;
    }
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
  }

  /**
   * The callback runs only when the view's params are a ChildLayoutParams; for any other type, or
   * none, nothing happens. Setting the params back afterwards makes the edited values take effect.
   */
  public static void editLayoutParams(View view, Function1 callback) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    ConstraintLayout.LayoutParams params;
    if (layoutParams instanceof ConstraintLayout.LayoutParams) {
      params = (ConstraintLayout.LayoutParams) layoutParams;
    } else {
      params = null;
    }
    if (params == null) {
      return;
    }
    callback.invoke(params);
    view.setLayoutParams(params);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // Each field is checked before adding it, so setting up the view again does not register the
    // same listener twice in the shared lists.
    ViewCompat.setOnApplyWindowInsetsListener(view, new CallbackAdapter(2));
    binding.root.post(new RingAnimator(this, 0, 1));
    if (!AppStateDispatcher.stateListeners.contains(this.stateListener)) {
      AppStateDispatcher.stateListeners.add(this.stateListener);
    }
    if (!AppStateDispatcher.areaListeners.contains(this.areaListener)) {
      AppStateDispatcher.areaListeners.add(this.areaListener);
    }
    // Takes a first reading of connectivity before the callback is registered, so the status text
    // is right at once.
    ConnectivityManager cm = requireContext().getSystemService(ConnectivityManager.class);
    if (cm != null) {
      this.networkOnline = hasAnyValidNetwork(cm);
    }
    registerNetworkCallback();
    int state = AppStateDispatcher.currentState;
    // The dispatcher's state picks the starting look: 1 shows connecting and arms the 60 s
    // connectTimeout, 2 arms the 20 s connectedWatchdog, and anything else shows idle and queues a
    // location lookup at once.
    if (state == 1) {
      this.connectState = 1;
      showConnectingState();
      this.mainHandler.removeCallbacks(this.connectTimeout);
      this.mainHandler.postDelayed(this.connectTimeout, 60000L);
    } else if (state == 2) {
      this.connectState = 2;
      showConnectedState();
      this.mainHandler.removeCallbacks(this.connectedWatchdog);
      this.mainHandler.postDelayed(this.connectedWatchdog, 20000L);
    } else {
      this.connectState = 0;
      showIdleState();
      scheduleLocate(0L);
    }
    binding.connectButton.setOnClickListener(new ButtonClickListener(0, this));
    binding.connectButton.setOnTouchListener(new ButtonTouchListener());
    binding.retryButton.setOnClickListener(new ButtonClickListener(1, this));
  }

  /**
   * Returns to idle and queues a lookup after 800 ms; scheduleLocate does nothing unless
   * connectState is 0, which the first line ensures.
   */
  public void stopConnection() {
    this.connectState = 0;
    showIdleState();
    AppStateDispatcher.setState(0);
    scheduleLocate(800L);
  }

  /**
   * Ignores plan ids of 0 or less. The plan id, name and mode are stored on every call with a
   * positive id, before the change check. For example, id 12 with globalMode true gives the mark
   * "12:true"; if that matches the stored mark the method stops there. Otherwise it stores the
   * mark and changes route_mode only when it differs.
   */
  public void applySubscriptionPlan(int planId, String planName, boolean globalMode) {
    if (planId <= 0) return;

    if (AppUtils.cachePrefs != null) {
      AppUtils.cachePrefs.edit().putInt("sub_plan_id", planId).apply();
    }
    if (AppUtils.cachePrefs != null) {
      AppUtils.cachePrefs.edit().putString("sub_plan_name", planName).apply();
    }
    if (AppUtils.cachePrefs != null) {
      AppUtils.cachePrefs.edit().putBoolean("sub_global_mode", globalMode).apply();
    }

    String targetMode = globalMode ? "全局模式" : "自动模式";
    String routeMark = planId + ":" + globalMode;
    SharedPreferences c = AppUtils.cachePrefs;
    String lastMark = c != null ? c.getString("last_plan_route_mark", "") : "";
    if (lastMark == null) {
      lastMark = "";
    }
    if (lastMark.equals(routeMark)) {
      return;
    }

    if (AppUtils.cachePrefs != null) {
      AppUtils.cachePrefs.edit().putString("last_plan_route_mark", routeMark).apply();
    }

    SharedPreferences c2 = AppUtils.cachePrefs;
    // A missing, null or blank route_mode is treated as the auto label, so the first global plan
    // always counts as a change.
    String currentMode = c2 != null ? c2.getString("route_mode", "自动模式") : "自动模式";
    if (currentMode == null) {
      currentMode = "自动模式";
    }
    if (StringsKt.isBlank(currentMode)) {
      currentMode = "自动模式";
    }
    if (currentMode.equals(targetMode)) {
      return;
    }

    if (AppUtils.cachePrefs != null) {
      AppUtils.cachePrefs.edit().putString("route_mode", targetMode).apply();
    }

    // A running service is reloaded so the new route mode applies without the user reconnecting.
    if (RinmVpnService.running) {
      AppUtils.reloadVpnService(requireContext().getApplicationContext());
    }

    String displayName = StringsKt.isBlank(planName) ? "当前套餐" : planName;
    String routeDesc = globalMode ? "全局模式（所有流量走节点）" : "自动模式（国内直连）";
    AppUtils.showToast(requireContext(), displayName + " 已同步为" + routeDesc, Toast.LENGTH_SHORT);
  }

  /**
   * Reads the current area before clearing it, because the cached local_area is wiped only when it
   * equals that area; a different saved area is kept.
   */
  public void disconnectVpn() {
    String connectedArea = AppStateDispatcher.currentArea;
    this.connectState = 0;
    AppUtils.stopVpn(requireContext().getApplicationContext());
    AppStateDispatcher.setArea("");
    if (!StringsKt.isBlank(connectedArea)) {
      SharedPreferences cache = AppUtils.cachePrefs;
      String saved = cache != null ? cache.getString("local_area", "") : null;
      if (saved == null) {
        saved = "";
      }
      if (saved.equals(connectedArea)) {
        if (AppUtils.cachePrefs != null) {
          AppUtils.cachePrefs.edit().putString("local_area", "").apply();
        }
      }
    }
    resetScale();
    hideWarning();
    // Cancels running animations on the plan views before hiding them, so an end action cannot
    // make them visible again.
    binding.planPanel.animate().cancel();
    binding.planDivider.animate().cancel();
    binding.planPanel.setVisibility(View.GONE);
    binding.planDivider.setVisibility(View.GONE);
    this.mainHandler.removeCallbacks(this.connectedWatchdog);
    AppStateDispatcher.setState(0);
    showIdleState();
    refreshSubscription();
    // Queues the next location lookup after 1.4 s; this works because connectState was set to 0
    // above.
    scheduleLocate(1400L);
  }

  /**
   * Multiplies by the display density and truncates toward zero, for example 10 dp at density 2.75
   * gives 27.5, stored as 27.
   */
  public int dpToPx(int dp) {
    return (int) (dp * getResources().getDisplayMetrics().density);
  }

  /**
   * Stops the VPN, clears the token in memory and the stored token and email, then opens
   * LoginActivity. It does nothing when isAdded() is false.
   */
  public void logout() {
    if (!isAdded()) {
      return;
    }
    AppUtils.stopVpn(requireContext().getApplicationContext());
    AppStateDispatcher.setState(0);
    AppUtils.authToken = null;
    SharedPreferences prefs = AppUtils.prefs;
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.remove("token").remove("email").apply();
      }
    }
    AppUtils.clearCache();
    AppUtils.showToast(requireContext(), "登录状态已失效，请重新登录", Toast.LENGTH_LONG);
    startActivity(new Intent(requireContext(), LoginActivity.class));
  }

  /**
   * Returns true on the first usable network; an empty network list gives false.
   */
  public boolean hasAnyValidNetwork(ConnectivityManager cm) {
    for (Network network : cm.getAllNetworks()) {
      if (isUsableNetwork(cm, network, null)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only works in state 0. Each call takes a fresh sequence number, so any lookup queued earlier
   * fails the seq check in retryLocation.
   */
  public void scheduleLocate(long delayMillis) {
    if (this.connectState != 0) {
      return;
    }
    int seq = ++this.requestSeq;
    showCurrentRegion();
    this.mainHandler.postDelayed(new RingAnimator(this, seq, 0), delayMillis);
  }

  public void refreshSubscription() {
    // Falls back to the stored token when none is in memory. The decoded value is cached in
    // AppUtils.authToken, and a blank result is cached as null.
    String token = AppUtils.authToken;
    if (token == null || StringsKt.isBlank(token)) {
      SharedPreferences prefs = AppUtils.prefs;
      if (prefs != null) {
        String stored = prefs.getString("token", null);
        if (stored != null) {
          token = AppUtils.decryptToken(stored);
          if (token == null || StringsKt.isBlank(token)) {
            token = null;
          }
          AppUtils.authToken = token;
        } else {
          token = null;
        }
      } else {
        token = null;
      }
    }
    boolean hasToken = token != null && !StringsKt.isBlank(token);
    // Without a token, an active connection (state 1 or 2) is torn down and the plan fields show
    // placeholder texts.
    if (!hasToken) {
      int i = this.connectState;
      if (i == 2 || i == 1) {
        disconnectVpn();
      }
      binding.planNameText.setText("未购买");
      binding.planStatusText.setText("已过期");
      binding.trafficText.setText("0.0 GB");
      return;
    }
    // With a token, the subscription refresh runs on a new background thread.
    new Thread(new DelayedAction(6, this)).start();
  }

  public void showConnectedState() {
    hideWarning();
    resetRotation();
    // Cancels any running pulse so only one animator ever drives pulseView, then fixes its alpha
    // at 0.62.
    ObjectAnimator objectAnimator = this.pulseAnimator;
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    this.pulseAnimator = null;
    binding.pulseView.setAlpha(0.62f);
    binding.middleRing.setBackgroundResource(R.drawable.bg_ring_normal);
    binding.outerRing.setBackgroundResource(R.drawable.ring_normal_outer);
    binding.connectProgress.setVisibility(View.GONE);
    binding.fabHalo.setBackgroundResource(R.drawable.bg_fab_red);
    binding.powerIcon.setImageResource(R.drawable.ic_power);
    tintPowerIcon(false);
    binding.powerIcon.setVisibility(View.VISIBLE);
    binding.powerIcon.setAlpha(1.0f);
    binding.powerIcon.setScaleX(1.0f);
    binding.powerIcon.setScaleY(1.0f);
    binding.statusText.setVisibility(View.VISIBLE);
    // The wording and colour depend on networkOnline: red with the disconnected text when online,
    // and the hint colour with the no-network text otherwise.
    binding.statusText.setText(getString(this.networkOnline ? R.string.status_disconnected : R.string.status_no_network));
    int baseColor = ContextCompat.getColor(requireContext(), this.networkOnline ? R.color.red : R.color.text_hint);
    binding.statusText.setTextColor(baseColor);
    String area = AppStateDispatcher.currentArea;
    // With no known area it shows the locating text and re-arms the 12 s locateTimeout; the old
    // one is removed first so only one is ever pending.
    if (StringsKt.isBlank(area)) {
      showLocating();
      this.mainHandler.removeCallbacks(this.locateTimeout);
      this.mainHandler.postDelayed(this.locateTimeout, 12000L);
      return;
    }
    showRegion(area);
  }

  /**
   * Setting state 1 and raising requestSeq here makes any lookup already queued by scheduleLocate
   * return early in retryLocation.
   */
  public void showConnectingState() {
    this.connectState = 1;
    this.requestSeq++;
    binding.fabHalo.setBackgroundResource(R.drawable.bg_fab_yellow);
    binding.powerIcon.setImageResource(R.drawable.ic_power);
    tintPowerIcon(true);
    binding.powerIcon.setVisibility(View.VISIBLE);
    binding.powerIcon.setAlpha(1.0f);
    binding.powerIcon.setScaleX(1.0f);
    binding.powerIcon.setScaleY(1.0f);
    hideWarning();
    resetRotation();
    binding.middleRing.setBackgroundResource(R.drawable.bg_ring_normal);
    binding.outerRing.setBackgroundResource(R.drawable.ring_normal_outer);
    ObjectAnimator objectAnimator = this.pulseAnimator;
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    this.pulseAnimator = null;
    binding.pulseView.setAlpha(0.42f);
    // The pulse runs forever, fading between 0.42 and 0.88 alpha over 1.7 s each way with REVERSE
    // repeat.
    ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.binding.pulseView, View.ALPHA, 0.42f, 0.88f);
    ofFloat.setDuration(1700L);
    ofFloat.setRepeatCount(ValueAnimator.INFINITE);
    ofFloat.setRepeatMode(ValueAnimator.REVERSE);
    ofFloat.start();
    this.pulseAnimator = ofFloat;
    binding.statusText.setVisibility(View.VISIBLE);
    binding.statusText.setText(getString(R.string.status_connecting));
    showLocating();
    // Cancels and resets the halo scale first, so repeated calls always overshoot from 1.0 to 1.07
    // in 200 ms before the end action runs.
    binding.fabHalo.animate().cancel();
    binding.fabHalo.setScaleX(1.0f);
    binding.fabHalo.setScaleY(1.0f);
    binding.fabHalo.animate()
        .scaleX(1.07f)
        .scaleY(1.07f)
        .setDuration(200L)
        .setInterpolator(new OvershootInterpolator(1.4f))
        .withEndAction(new DelayedAction(2, this))
        .start();
  }

  public void showIdleState() {
    // The 12 s locate timeout belongs to the other states and is removed here so it cannot fire on
    // the idle screen.
    this.mainHandler.removeCallbacks(this.locateTimeout);
    binding.connectProgress.setVisibility(View.GONE);
    binding.progress.setVisibility(View.GONE);
    hideWarning();
    resetScale();
    ObjectAnimator objectAnimator = this.pulseAnimator;
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    this.pulseAnimator = null;
    resetRotation();
    binding.pulseView.setAlpha(0.18f);
    binding.middleRing.setBackgroundResource(R.drawable.bg_ring_disabled);
    binding.outerRing.setBackgroundResource(R.drawable.ring_disabled_outer);
    binding.fabHalo.setBackgroundResource(R.drawable.bg_fab_green);
    binding.powerIcon.setImageResource(R.drawable.ic_power);
    tintPowerIcon(false);
    binding.powerIcon.setVisibility(View.VISIBLE);
    binding.powerIcon.setAlpha(1.0f);
    binding.powerIcon.setScaleX(1.0f);
    binding.powerIcon.setScaleY(1.0f);
    binding.statusText.setVisibility(View.VISIBLE);
    binding.statusText.setText(getString(R.string.status_ready));
    showCurrentRegion();
  }

  /**
   * Quits if the seq is stale, the state left 0 or the view is gone. While the VPN is running or
   * the dispatcher is not idle, it re-queues itself every 700 ms and stops re-queuing once retry
   * is 5 or more.
   */
  public void retryLocation(int seq, int retry) {
    if (seq != this.requestSeq || this.connectState != 0 || this.binding == null) {
      return;
    }
    if (RinmVpnService.running || AppStateDispatcher.currentState != 0) {
      if (retry >= 5) {
        return;
      }
      this.mainHandler.postDelayed(new LocateTask(this, seq, retry, 0), 700L);
      return;
    }
    // Set before the thread starts, so a second call arriving in the meantime does not start a
    // second lookup.
    if (this.locatePending) {
      return;
    }
    this.locatePending = true;
    new Thread(new LocateTask(this, seq, retry, 1)).start();
  }

  /**
   * Requests layout on both containers, then posts the follow-up so it runs after the message that
   * was already queued.
   */
  public void refreshLayout() {
    binding.locateContainer.requestLayout();
    binding.locationRow.requestLayout();
    DelayedAction delayedAction = new DelayedAction(0, this);
    binding.locateContainer.post(delayedAction);
  }

  /**
   * Expects "code|city|fallback". For example "JP|Tokyo" gives code JP and shows the flag, two
   * spaces, then Tokyo. A blank city uses the third part. With fewer than two parts the whole
   * string is shown, and a blank result hides the container.
   */
  public void showRegion(String region) {
    if (StringsKt.isBlank(region)) {
      binding.locateContainer.setVisibility(View.GONE);
      return;
    }
    List<String> segments = StringsKt.split(region, new String[]{"|"}, false, 0);
    String countryCode =
        StringsKt.trim(
                CollectionsKt.getOrNull(segments, 0) == null ? "" : CollectionsKt.getOrNull(segments, 0))
            .toString();
    String cityName =
        StringsKt.trim(
                CollectionsKt.getOrNull(segments, 1) == null ? "" : CollectionsKt.getOrNull(segments, 1))
            .toString();
    String fallback =
        StringsKt.trim(
                CollectionsKt.getOrNull(segments, 2) == null ? "" : CollectionsKt.getOrNull(segments, 2))
            .toString();
    String displayCity = segments.size() < 2 ? StringsKt.trim(region).toString() : (StringsKt.isBlank(cityName) ? fallback : cityName);
    if (StringsKt.isBlank(displayCity)) {
      binding.locateContainer.setVisibility(View.GONE);
      return;
    }
    binding.progress.setVisibility(View.GONE);
    binding.locateContainer.setVisibility(View.VISIBLE);
    // A two-letter country code becomes a flag emoji made of regional indicator symbols
    String flag = "";
    if (countryCode.length() == 2) {
      StringBuilder flagBuilder = new StringBuilder();
      String upperCode = countryCode.toUpperCase(Locale.ROOT);
      int length = upperCode.length();
      boolean allLetters = true;
      for (int i = 0; i < length; i++) {
        char c = upperCode.charAt(i);
        if (c < 'A' || c > 'Z') {
          allLetters = false;
          break;
        }
        // Each letter is offset from 'A' and added to the base point; for example 'U' is 20 and
        // gives 127482. Any non-letter, such as in "C1", cancels the flag.
        flagBuilder.appendCodePoint((c - 65) + 127462);
      }
      if (allLetters) {
        flag = flagBuilder.toString();
      }
    }
    // The separate flag view is always cleared and hidden, because the flag is put in front of the
    // city text instead.
    binding.regionFlagText.setText("");
    binding.regionFlagText.setVisibility(View.GONE);
    if (flag.length() != 0) {
      displayCity = flag + "  " + displayCity;
    }
    binding.locationText.setText(displayCity);
    binding.locationText.setVisibility(View.VISIBLE);
    refreshLayout();
  }

  public void promptLogin() {
    // Only state 2 is torn down here. Any Throwable from starting LoginActivity is swallowed, so
    // the toast is still the only feedback.
    if (this.connectState == 2) {
      disconnectVpn();
    }
    AppUtils.showToast(requireContext(), "请先登录账号再连接", Toast.LENGTH_SHORT);
    try {
      startActivity(new Intent(requireContext(), LoginActivity.class));
    } catch (Throwable unused) {
    }
  }

  @Override
  public boolean isReady() {
    // Always reports ready; no state is checked.
    return true;
  }

  public void showLocating() {
    binding.locateContainer.setVisibility(View.VISIBLE);
    binding.regionFlagText.setVisibility(View.GONE);
    binding.progress.setVisibility(View.GONE);
    binding.locationText.setText("正在检测位置…");
    binding.locationText.setVisibility(View.VISIBLE);
    refreshLayout();
  }

  /**
   * The cached area is used only when it contains the text 中国; anything else, including an empty
   * or missing cache, is replaced by the fixed CN entry.
   */
  public void showCurrentRegion() {
    SharedPreferences cache = AppUtils.cachePrefs;
    String area = cache != null ? cache.getString("local_area", "") : null;
    if (area == null) {
      area = "";
    }
    if (!StringsKt.contains(area, "中国", false)) {
      area = "CN|中国大陆";
    }
    showRegion(area);
  }

  public void registerNetworkCallback() {
    // Registers at most once. The field is set before registering, and reset to null if
    // registering throws, so a later call can try again.
    if (this.networkCallback != null || !isAdded()) {
      return;
    }
    ConnectivityManager cm = requireContext().getSystemService(ConnectivityManager.class);
    if (cm == null) {
      return;
    }
    NetworkStateCallback networkStateCallback = new NetworkStateCallback(this, cm);
    this.networkCallback = networkStateCallback;
    try {
      // The request asks only for internet capability, so VPN networks also reach the callback;
      // isUsableNetwork filters them out.
      NetworkRequest request = new NetworkRequest.Builder()
          .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
          .build();
      cm.registerNetworkCallback(request, networkStateCallback);
    } catch (Throwable unused) {
      this.networkCallback = null;
      return;
    }
    // Syncs the flag and the UI with the networks present right now, since the callback may not
    // report them at once.
    setNetworkAvailable(hasAnyValidNetwork(cm));
  }

  /**
   * Refreshes the subscription, then queues an immediate lookup, which runs only if connectState
   * is 0.
   */
  @Override
  public void reset() {
    refreshSubscription();
    scheduleLocate(0L);
  }

  public void startVpn() {
    showConnectingState();
    AppStateDispatcher.setState(1);
    // On API 33 and up, notification permission is requested when checkSelfPermission returns
    // anything but PERMISSION_GRANTED (0); the service start below goes ahead either way.
    if (Build.VERSION.SDK_INT >= 33
        && ContextCompat.checkSelfPermission(requireContext(), "android.permission.POST_NOTIFICATIONS") != 0) {
      this.notificationLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
    if (isAdded()) {
      Context applicationContext = requireContext().getApplicationContext();
      Intent intent = new Intent(applicationContext, RinmVpnService.class);
      // From API 26 the service is started as a foreground service; older versions use a plain
      // startService.
      if (Build.VERSION.SDK_INT >= 26) {
        ContextCompat.startForegroundService(applicationContext, intent);
      } else {
        applicationContext.startService(intent);
      }
    }
    // Re-arms the 60 s keep-alive, removing any earlier copy so only one is pending.
    this.mainHandler.removeCallbacks(this.connectTimeout);
    this.mainHandler.postDelayed(this.connectTimeout, 60000L);
  }

  public void resetScale() {
    ObjectAnimator objectAnimator = this.fabScaleAnimator;
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    this.fabScaleAnimator = null;
    binding.fabHalo.setScaleX(1.0f);
    binding.fabHalo.setScaleY(1.0f);
  }

  public void hideWarning() {
    binding.warningLayer.setVisibility(View.GONE);
  }

  public void resetRotation() {
    binding.rotatingView.setRotation(0.0f);
    binding.rotatingView.setVisibility(View.GONE);
  }

  public void tintPowerIcon(boolean selected) {
    // -1 is opaque white as an ARGB int; unselected icons use the subtitle grey.
    int color = selected ? -1 : ContextCompat.getColor(requireContext(), R.color.subtitle_gray);
    binding.powerIcon.setImageTintList(ColorStateList.valueOf(color));
  }

  /**
   * The field is set at once on the calling thread, but the UI update is posted to the main
   * looper, because ConnectivityManager callbacks can arrive on another thread.
   */
  public void setNetworkAvailable(boolean enabled) {
    this.networkOnline = enabled;
    this.mainHandler.post(new VpnStateUpdater(this, enabled, 0));
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home, container, false);
    int missingId = R.id.locateContainer;
    lookup: {
      missingId = R.id.locateContainer;
      LinearLayout locateContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.locateContainer);
      if (locateContainer == null) break lookup;
      missingId = R.id.progress;
      CircularProgressIndicator progress = (CircularProgressIndicator) ViewBindings.findChildViewById(view, R.id.progress);
      if (progress == null) break lookup;
      missingId = R.id.retryButton;
      TextView retryButton = (TextView) ViewBindings.findChildViewById(view, R.id.retryButton);
      if (retryButton == null) break lookup;
      missingId = R.id.connectButton;
      FrameLayout connectButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.connectButton);
      if (connectButton == null) break lookup;
      missingId = R.id.fabHalo;
      FrameLayout fabHalo = (FrameLayout) ViewBindings.findChildViewById(view, R.id.fabHalo);
      if (fabHalo == null) break lookup;
      missingId = R.id.statusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(view, R.id.statusText);
      if (statusText == null) break lookup;
      missingId = R.id.powerIcon;
      ImageView powerIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.powerIcon);
      if (powerIcon == null) break lookup;
      missingId = R.id.connectProgress;
      CircularProgressIndicator connectProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(view, R.id.connectProgress);
      if (connectProgress == null) break lookup;
      missingId = R.id.warningLayer;
      FrameLayout warningLayer = (FrameLayout) ViewBindings.findChildViewById(view, R.id.warningLayer);
      if (warningLayer == null) break lookup;
      missingId = R.id.pulseView;
      View pulseView = ViewBindings.findChildViewById(view, R.id.pulseView);
      if (pulseView == null) break lookup;
      missingId = R.id.locationText;
      TextView locationText = (TextView) ViewBindings.findChildViewById(view, R.id.locationText);
      if (locationText == null) break lookup;
      missingId = R.id.infoLayout;
      LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.infoLayout);
      if (infoLayout == null) break lookup;
      missingId = R.id.bottomLayout;
      FrameLayout bottomLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.bottomLayout);
      if (bottomLayout == null) break lookup;
      missingId = R.id.outerRing;
      View outerRing = ViewBindings.findChildViewById(view, R.id.outerRing);
      if (outerRing == null) break lookup;
      missingId = R.id.middleRing;
      View middleRing = ViewBindings.findChildViewById(view, R.id.middleRing);
      if (middleRing == null) break lookup;
      missingId = R.id.rotatingView;
      View rotatingView = ViewBindings.findChildViewById(view, R.id.rotatingView);
      if (rotatingView == null) break lookup;
      missingId = R.id.planPanel;
      View planPanel = ViewBindings.findChildViewById(view, R.id.planPanel);
      if (planPanel == null) break lookup;
      missingId = R.id.planDivider;
      View planDivider = ViewBindings.findChildViewById(view, R.id.planDivider);
      if (planDivider == null) break lookup;
      missingId = R.id.planStatusText;
      TextView planStatusText = (TextView) ViewBindings.findChildViewById(view, R.id.planStatusText);
      if (planStatusText == null) break lookup;
      missingId = R.id.planNameText;
      TextView planNameText = (TextView) ViewBindings.findChildViewById(view, R.id.planNameText);
      if (planNameText == null) break lookup;
      missingId = R.id.trafficText;
      TextView trafficText = (TextView) ViewBindings.findChildViewById(view, R.id.trafficText);
      if (trafficText == null) break lookup;
      // Required by the layout but not kept in the binding
      missingId = R.id.traffic_row;
      LinearLayout trafficRow = (LinearLayout) ViewBindings.findChildViewById(view, R.id.traffic_row);
      if (trafficRow == null) break lookup;
      missingId = R.id.locationRow;
      LinearLayout locationRow = (LinearLayout) ViewBindings.findChildViewById(view, R.id.locationRow);
      if (locationRow == null) break lookup;
      missingId = R.id.regionFlagText;
      TextView regionFlagText = (TextView) ViewBindings.findChildViewById(view, R.id.regionFlagText);
      if (regionFlagText == null) break lookup;
      ConstraintLayout root = (ConstraintLayout) view;
      this.binding = new HomeBinding(root, locateContainer, progress, retryButton, connectButton, fabHalo,
          statusText, powerIcon, connectProgress, warningLayer, pulseView, locationText, infoLayout, bottomLayout,
          outerRing, middleRing, rotatingView, planPanel, planDivider, planStatusText, planNameText, trafficText, locationRow,
          regionFlagText);
      return root;
    }
    // Reached only by a break, that is, when some required view was not found.
    String resourceName = view.getResources().getResourceName(missingId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public final void onDestroyView() {
    AppStateDispatcher.stateListeners.remove(this.stateListener);
    AppStateDispatcher.areaListeners.remove(this.areaListener);
    NetworkStateCallback networkStateCallback = this.networkCallback;
    if (networkStateCallback != null) {
      this.networkCallback = null;
      try {
        Context context = getContext();
        if (context != null) {
          ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
          if (cm != null) {
            cm.unregisterNetworkCallback(networkStateCallback);
          }
        }
      } catch (Throwable unused) {
      }
    }
    this.mainHandler.removeCallbacksAndMessages(null);
    resetScale();
    hideWarning();
    ObjectAnimator objectAnimator = this.pulseAnimator;
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    this.pulseAnimator = null;
    resetRotation();
    this.binding = null;
    mCalled = true;
  }

  @Override
  public final void onResume() {
    mCalled = true;
    refreshSubscription();
    if (this.connectState == 0) {
      scheduleLocate(0L);
    }
    registerNetworkCallback();
  }
}
