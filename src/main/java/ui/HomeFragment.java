/*
 * Builds and fills a home screen: it inflates a layout into a HomeBinding2, shows a randomly picked
 * banner, an account card and a grid of menu entries three columns wide, and fills the card from
 * cached JSON before starting a background HomeRefresher. Whether a session token exists decides
 * both the menu set (guest or user items) and whether cached account data is shown. The token is
 * read from AppUtils.authToken or decoded from the saved preference. onViewCreated, once the view
 * exists, draws defaults and the menu and registers two listeners with AppStateDispatcher.
 * onDestroyView removes them and clears the binding.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.auth.AppUtils;
import app.feature.actions.AccountCardClickListener;
import app.feature.actions.ActionClickListener;
import app.feature.actions.Checkable;
import app.feature.actions.DensityApplier;
import app.feature.actions.HomeActionTask;
import app.feature.actions.HomeCacheListener;
import app.feature.actions.HomeRefresher;
import app.feature.actions.InsetPadder;
import app.feature.actions.MenuItem;
import app.core.AppStateDispatcher;
import app.core.BitmapLruCache;
import app.core.FormatUtils;
import app.core.ImageLoader;
import cn.melvetec.lgxw.R;
import databinding.HomeBinding2;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class HomeFragment extends Fragment implements Checkable {
    /**
     * Drawable resources the banner is drawn from; pickBanner picks an index from 0 to length - 1,
     * so with this single entry the index is always 0.
     */
    public static final int[] banners = {2131165350};
    /**
     * Set by onCreateView and cleared by onDestroyView. bindUserInfo and buildMenu return early
     * when it is null; the other view writers call checkNotNull on it instead.
     */
    public HomeBinding2 binding;
    /**
     * Set in bindUserInfo from the info JSON, together with commissionBalance; a missing key or a
     * null info object gives 0.
     */
    public long balance;
    public long commissionBalance;
    /**
     * Login state the menu was last built for. It starts as null, and areEqual(null, a Boolean) is
     * false, so the first refreshMenuIfChanged call always builds the menu.
     */
    public Boolean loggedIn;
    /**
     * Bound to the main looper so buildMenu can post itself back to the main thread when called
     * from another thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Added to AppStateDispatcher.stateListeners in onViewCreated and removed in onDestroyView. The
     * same instance is kept for the fragment's life so that contains and remove match it.
     */
    public final HomeCacheListener cacheListener = new HomeCacheListener(this);
    /**
     * Paired with AppStateDispatcher.refreshListeners in the same way cacheListener is paired with
     * stateListeners.
     */
    public final HomeActionTask subscriptionListener = new HomeActionTask(this, 0);
    /**
     * Menu shown when there is no token. buildMenu reads each item's icon and label resources and
     * its action; the login and register entries get a larger icon. Four items give two rows, the
     * second padded with two empty cells.
     */
    public final List guestItems = CollectionsKt.listOf(new MenuItem[]{new MenuItem(R.drawable.ic_menu_login, R.string.nav_login, null, null, "login", 12), new MenuItem(R.drawable.ic_menu_register, R.string.nav_register, null, null, "register", 12), new MenuItem(R.drawable.ic_menu_help, R.string.nav_help, null, "https://portal.example", null, 20), new MenuItem(R.drawable.ic_menu_settings, R.string.nav_settings, "settings", null, null, 24)});
    /**
     * Menu shown when a token is present; its nine entries fill exactly three rows of three, so no
     * padding cells are needed.
     */
    public final List userItems = CollectionsKt.listOf(new MenuItem[]{new MenuItem(R.drawable.ic_menu_balance, R.string.nav_balance, null, null, "balance", 12), new MenuItem(R.drawable.ic_menu_orders, R.string.nav_orders, "orders", null, null, 24), new MenuItem(R.drawable.ic_menu_password, R.string.nav_password, "password", null, null, 24), new MenuItem(R.drawable.ic_menu_invite, R.string.nav_invite, "invite", null, null, 24), new MenuItem(R.drawable.ic_menu_checkin, R.string.nav_checkin, "checkin", null, null, 24), new MenuItem(R.drawable.ic_menu_help, R.string.nav_help, null, "https://portal.example", null, 20), new MenuItem(R.drawable.ic_menu_agent, R.string.nav_agent, "agent", null, null, 24), new MenuItem(R.drawable.ic_menu_tickets, R.string.nav_tickets, "tickets", null, null, 24), new MenuItem(R.drawable.ic_menu_settings, R.string.nav_settings, "settings", null, null, 24)});

    /**
     * Returns null for null, blank or unparsable input, so callers need only a null check. Any
     * Throwable from the JSONObject constructor is wrapped in a Failure, and a Failure is mapped
     * to null.
     */
    public static JSONObject parseJson(String str) {
        Object fail;
        // Blank input becomes null so that it takes the same early return as a missing string.
        if (StringsKt.isBlank(str)) {
            str = null;
        }
        if (str == null) {
            return null;
        }
        try {
            fail = new JSONObject(str);
        } catch (Throwable th) {
            fail = ResultKt.createFailure(th);
        }
        if (fail instanceof Result.Failure) {
            return null;
        }
        return (JSONObject) fail;
    }

    /**
     * Reads the cached info and subscription JSON strings from AppUtils.cachePrefs and returns
     * null only when neither parses. When only the info parses, the subscription becomes an empty
     * JSONObject. When only the subscription parses, info stays null, which bindUserInfo accepts.
     */
    public static Pair loadCache() {
        SharedPreferences cachePrefs = AppUtils.cachePrefs;
        // Without a preferences object this gives null, which becomes an empty string and then,
        // through parseJson, null.
        String cachedInfo = cachePrefs != null ? cachePrefs.getString("cache_info", "") : null;
        JSONObject infoJson = parseJson(cachedInfo == null ? "" : cachedInfo);
        SharedPreferences cachePrefs2 = AppUtils.cachePrefs;
        String cachedSub = cachePrefs2 != null ? cachePrefs2.getString("cache_sub", "") : null;
        JSONObject subJson = parseJson(cachedSub != null ? cachedSub : "");
        if (infoJson == null && subJson == null) {
            return null;
        }
        JSONObject subscription = subJson == null ? new JSONObject() : subJson;
        return new Pair(infoJson, subscription);
    }

    /**
     * Fills the account card from the info object (email, balance, commission_balance) and the
     * subscription object (plan.name, expired_at, transfer_enable, u, d). Either object may be
     * null, and every missing value falls back to an empty string or 0.
     */
    public final void bindUserInfo(JSONObject jSONObject, JSONObject jSONObject2) {
        if (this.binding == null) {
            return;
        }
        String strOptString = jSONObject != null ? jSONObject.optString("email") : null;
        if (strOptString == null) {
            strOptString = "";
        }
        // A blank email in the info object falls back to the email saved in AppUtils.prefs, and
        // then to an empty string.
        if (StringsKt.isBlank(strOptString)) {
            SharedPreferences sharedPreferences = AppUtils.prefs;
            strOptString = sharedPreferences != null ? sharedPreferences.getString("email", "") : null;
            if (strOptString == null) {
                strOptString = "";
            }
        }
        String strOptString2 = "";
        JSONObject objOptJSONObject;
        // The plan name is read only when the subscription has a nested plan object; otherwise it
        // stays empty, which later shows the fixed no-plan text.
        if (jSONObject2 != null && (objOptJSONObject = jSONObject2.optJSONObject("plan")) != null) {
            strOptString2 = objOptJSONObject.optString("name");
        }
        if (strOptString2 == null) {
            strOptString2 = "";
        }
        long jOptLong = jSONObject2 != null ? jSONObject2.optLong("expired_at", 0L) : 0L;
        long jOptLong2 = jSONObject2 != null ? jSONObject2.optLong("transfer_enable", 0L) : 0L;
        // Remaining traffic is transfer_enable minus u minus d, clamped at 0. For example, 10 GB
        // allowed with 3 GB and 8 GB used gives -1 GB, which is clamped to 0 and shown as 0.0 GB.
        long jOptLong3 = jOptLong2 - (jSONObject2 != null ? jSONObject2.optLong("u", 0L) : 0L) - (jSONObject2 != null ? jSONObject2.optLong("d", 0L) : 0L);
        if (jOptLong3 < 0) {
            jOptLong3 = 0;
        }

        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        homeBinding.emailText.setText(getResources().getString(2131689598, new Object[]{strOptString}));
        // The avatar is reset from the same resolved email shown in emailText.
        loadAvatar(strOptString);

        HomeBinding2 homeBinding2 = this.binding;
        Intrinsics.checkNotNull(homeBinding2);
        String subscriptionText;
        // expired_at is taken as seconds since the epoch and multiplied by 1000 for Date, so 86400
        // becomes 86400000 ms. A value of 0 or a missing key selects the fixed no-plan text
        // instead.
        if (jOptLong > 0) {
            String dateText;
            if (jOptLong <= 0) {
                dateText = "—";
            } else {
                dateText = ((SimpleDateFormat) FormatUtils.dateFormatter.get()).format(new Date(1000 * jOptLong));
            }
            subscriptionText = getResources().getString(2131689596, new Object[]{dateText});
        } else {
            subscriptionText = "未开通套餐";
        }
        homeBinding2.subscriptionText.setText(subscriptionText);
        this.balance = jSONObject != null ? jSONObject.optLong("balance", 0L) : 0L;
        this.commissionBalance = jSONObject != null ? jSONObject.optLong("commission_balance", 0L) : 0L;
        // Runs after the balances are stored; it rebuilds the menu only if the login state changed
        // since the last build.
        refreshMenuIfChanged();

        HomeBinding2 homeBinding3 = this.binding;
        Intrinsics.checkNotNull(homeBinding3);
        homeBinding3.planText.setText(StringsKt.isBlank(strOptString2) ? "未开通" : strOptString2);
        HomeBinding2 homeBinding4 = this.binding;
        Intrinsics.checkNotNull(homeBinding4);
        // A positive expired_at is passed to formatRemainingDays; otherwise a dash is shown.
        homeBinding4.expireText.setText(jOptLong > 0 ? FormatUtils.formatRemainingDays(jOptLong) : "—");
        HomeBinding2 homeBinding5 = this.binding;
        Intrinsics.checkNotNull(homeBinding5);
        homeBinding5.trafficText.setText(jOptLong3 > 0 ? FormatUtils.formatBytes(jOptLong3) : "0.0 GB");
    }

    /**
     * Removes the old grid and rebuilds it for display density f. Every size below is a dp value
     * times f, so at density 2.0 a row is 200 px high and an icon frame is 92 px.
     */
    public final void buildMenu(float f) {
        List arrayList;
        if (this.binding == null || !isAdded()) {
            return;
        }
        // Views may only be changed on the main thread, so off it the same call is posted through
        // handler with the same density, and this call ends.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            this.handler.post(new DensityApplier(this, f));
            return;
        }
        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        ViewGroup linearLayout = homeBinding.menuGrid;
        // Old rows are removed first so repeated calls replace the grid instead of stacking rows.
        linearLayout.removeAllViews();
        Context contextG = requireContext();
        // A missing or blank cached token is resolved from the saved token preference through
        // AppUtils.decryptToken. When a saved value exists, the result is written back to
        // AppUtils.authToken; a blank decode is stored as null. The same resolution is repeated in
        // refresh, refreshMenuIfChanged and showDefaultInfo.
        String token = AppUtils.authToken;
        if (token == null || StringsKt.isBlank(token)) {
            SharedPreferences sharedPreferences = AppUtils.prefs;
            if (sharedPreferences != null) {
                String savedToken = sharedPreferences.getString("token", null);
                if (savedToken != null) {
                    token = AppUtils.decryptToken(savedToken);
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
        if (token != null && !StringsKt.isBlank(token)) {
            arrayList = this.userItems;
        } else {
            arrayList = this.guestItems;
        }
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        // Split the items into rows of three.
        if (arrayList instanceof RandomAccess) {
            int iSize = arrayList.size();
            // Row count is the size divided by three, rounded up: nine user items give 3 rows, and
            // four guest items give 4 / 3 + 1 = 2 rows.
            int i = (iSize / 3) + (iSize % 3 == 0 ? 0 : 1);
            ArrayList arrayList2 = new ArrayList(i);
            // Each pass copies up to three items starting at i2. The last row takes only what is
            // left, so with four items the second pass copies one item from index 3.
            for (int i2 = 0; i2 >= 0 && i2 < iSize; i2 += 3) {
                int i3 = iSize - i2;
                if (3 <= i3) {
                    i3 = 3;
                }
                ArrayList arrayList3 = new ArrayList(i3);
                for (int i4 = 0; i4 < i3; i4++) {
                    arrayList3.add(arrayList.get(i4 + i2));
                }
                arrayList2.add(arrayList3);
            }
            arrayList = arrayList2;
        } else {
            // Lists without fast indexed access are grouped by CollectionsKt.chunked instead. An
            // empty list yields an empty iterator, so no rows are added and the grid stays empty.
            ArrayList arrayList4 = new ArrayList();
            Iterator it = arrayList.iterator();
            Intrinsics.checkNotNullParameter(it, "iterator");
            Iterator rows = it.hasNext() ? CollectionsKt.chunked(arrayList, 3).iterator() : Collections.emptyIterator();
            while (rows.hasNext()) {
                arrayList4.add((List) rows.next());
            }
            arrayList = arrayList4;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            List list = (List) it2.next();
            // Each row is a horizontal LinearLayout that fills the width and is 100 dp high.
            LinearLayout linearLayout2 = new LinearLayout(contextG);
            linearLayout2.setOrientation(0);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (100 * f)));
            Iterator it3 = list.iterator();
            while (it3.hasNext()) {
                MenuItem menuItem = (MenuItem) it3.next();
                // Each cell is a vertical, centred, clickable column, and ActionClickListener
                // receives this item when the cell is clicked.
                LinearLayout linearLayout3 = new LinearLayout(contextG);
                linearLayout3.setOrientation(1);
                linearLayout3.setGravity(17);
                linearLayout3.setBackground(ContextCompat.getDrawable(contextG, R.drawable.bg_glass_cell));
                linearLayout3.setClickable(true);
                linearLayout3.setFocusable(true);
                linearLayout3.setOnClickListener(new ActionClickListener(this, 2, menuItem));

                ImageView imageView = new ImageView(contextG);
                imageView.setImageResource(menuItem.icon);
                imageView.setColorFilter(ContextCompat.getColor(contextG, R.color.nav_icon_tint));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                FrameLayout frameLayout = new FrameLayout(contextG);
                frameLayout.setBackground(ContextCompat.getDrawable(contextG, R.drawable.bg_glass_icon));
                // Login and register icons are 32 dp and others 26 dp, centred in a 46 dp frame.
                // At density 3.0 that is 96 or 78 px inside 138 px.
                int iP = (int) ((Intrinsics.areEqual(menuItem.action, "login") || Intrinsics.areEqual(menuItem.action, "register") ? 32 : 26) * f);
                frameLayout.addView(imageView, new FrameLayout.LayoutParams(iP, iP, 17));

                int iP2 = (int) (46 * f);
                linearLayout3.addView(frameLayout, new LinearLayout.LayoutParams(iP2, iP2));
                TextView textView = new TextView(contextG);
                textView.setText(contextG.getString(menuItem.label));
                textView.setTextColor(ContextCompat.getColor(contextG, R.color.text_primary));
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label scales with the user's font
                // size setting.
                textView.setTextSize(2, 14.5f);
                textView.setIncludeFontPadding(false);
                textView.setGravity(17);
                textView.setMaxLines(1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.topMargin = (int) (f * 11);
                linearLayout3.addView(textView, layoutParams);
                // Cells use width 0 and weight 1 so that the three columns share the row width
                // equally.
                linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -1, 1.0f));
            }
            // Short rows are padded with empty weighted views up to three, so a lone last item
            // stays one third wide instead of stretching across the row.
            while (linearLayout2.getChildCount() < 3) {
                linearLayout2.addView(new View(contextG), new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
            linearLayout.addView(linearLayout2);
        }
    }

    /**
     * Shows a text avatar derived from the email straight away and, for an all-digit name, starts
     * an image load into avatarImg. This method leaves avatarImg hidden; what happens when the
     * load ends is left to the two HomeActionTask instances passed to ImageLoader.display.
     */
    public final void loadAvatar(String email) {
        BitmapLruCache bitmapLruCache = ImageLoader.cache;
        // The email is normalised and trimmed before the digit test. An empty result skips the
        // test, so strC stays null and no image is requested.
        String strTrim = StringsKt.trim(StringsKt.substringBefore(email, "@", email)).toString();
        String strC = null;
        // An all-digit account name is used as a QQ number for the avatar.
        if (strTrim.length() != 0) {
            boolean allDigits = true;
            for (int i = 0; i < strTrim.length(); i++) {
                if (!Character.isDigit(strTrim.charAt(i))) {
                    allDigits = false;
                    break;
                }
            }
            // The URL is built only when every character is a digit, with the digits placed
            // between the fixed prefix and suffix.
            if (allDigits) {
                strC = "https://q.qlogo.cn/headimg_dl?dst_uin=" + strTrim + "&spec=640";
            }
        }
        // The avatar text is the sanitised, trimmed email in upper case using Locale.ROOT, so the
        // result does not depend on the device language. A blank result falls back to a string
        // resource.
        String strUpperCase = StringsKt.take(StringsKt.trim(StringsKt.substringBefore(email, "@", email)).toString(), 1).toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(strUpperCase, "toUpperCase(...)");
        if (StringsKt.isBlank(strUpperCase)) {
            String strN = getString(2131689501);
            Intrinsics.checkNotNullExpressionValue(strN, "getString(...)");
            strUpperCase = StringsKt.take(strN, 1);
        }
        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        homeBinding.avatarText.setText(strUpperCase);
        HomeBinding2 homeBinding2 = this.binding;
        Intrinsics.checkNotNull(homeBinding2);
        // Text is shown and the image hidden before any load starts, so an image from an earlier
        // email is not left on screen.
        homeBinding2.avatarText.setVisibility(0);
        HomeBinding2 homeBinding3 = this.binding;
        Intrinsics.checkNotNull(homeBinding3);
        homeBinding3.avatarImg.setVisibility(8);
        if (strC == null) {
            return;
        }
        BitmapLruCache bitmapLruCache2 = ImageLoader.cache;
        HomeBinding2 homeBinding4 = this.binding;
        Intrinsics.checkNotNull(homeBinding4);
        ImageView imageView = homeBinding4.avatarImg;
        Intrinsics.checkNotNullExpressionValue(imageView, "avatarImg");
        ImageLoader.display(strC, imageView, true, new HomeActionTask(this, 2), new HomeActionTask(this, 1));
    }

    @Override
    public final boolean isReady() {
        HomeBinding2 homeBinding = this.binding;
        return homeBinding != null && !homeBinding.root.canScrollVertically(-1);
    }

    @Override
    public final void reset() {
        refresh();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View viewInflate = layoutInflater.inflate(2131427382, viewGroup, false);
        int i = 2131230809;
        ImageView imageView = (ImageView) viewInflate.findViewById(2131230809);
        if (imageView != null) {
            i = 2131230810;
            TextView textView = (TextView) viewInflate.findViewById(2131230810);
            if (textView != null) {
                i = 2131230814;
                if (((FrameLayout) viewInflate.findViewById(2131230814)) != null) {
                    i = 2131230815;
                    ImageView imageView2 = (ImageView) viewInflate.findViewById(2131230815);
                    if (imageView2 != null) {
                        i = 2131230966;
                        if (viewInflate.findViewById(2131230966) != null) {
                            i = 2131231037;
                            LinearLayout linearLayout = (LinearLayout) viewInflate.findViewById(2131231037);
                            if (linearLayout != null) {
                                i = 2131231040;
                                TextView textView2 = (TextView) viewInflate.findViewById(2131231040);
                                if (textView2 != null) {
                                    i = 2131231041;
                                    TextView textView3 = (TextView) viewInflate.findViewById(2131231041);
                                    if (textView3 != null) {
                                        i = 2131231042;
                                        TextView textView4 = (TextView) viewInflate.findViewById(2131231042);
                                        if (textView4 != null) {
                                            i = 2131231152;
                                            LinearLayout linearLayout2 = (LinearLayout) viewInflate.findViewById(2131231152);
                                            if (linearLayout2 != null) {
                                                i = 2131231245;
                                                if (((LinearLayout) viewInflate.findViewById(2131231245)) != null) {
                                                    i = 2131231313;
                                                    TextView textView5 = (TextView) viewInflate.findViewById(2131231313);
                                                    if (textView5 != null) {
                                                        i = 2131231314;
                                                        TextView textView6 = (TextView) viewInflate.findViewById(2131231314);
                                                        if (textView6 != null) {
                                                            this.binding = new HomeBinding2((ScrollView) viewInflate, imageView, textView, imageView2, linearLayout, textView2, textView3, textView4, linearLayout2, textView5, textView6);
                                                            ScrollView scrollView = this.binding.root;
                                                            Intrinsics.checkNotNullExpressionValue(scrollView, "getRoot(...)");
                                                            return scrollView;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        AppStateDispatcher appStateDispatcher = AppStateDispatcher.INSTANCE;
        HomeCacheListener cacheListener = this.cacheListener;
        Intrinsics.checkNotNullParameter(cacheListener, "listener");
        AppStateDispatcher.stateListeners.remove(cacheListener);
        HomeActionTask subscriptionListener = this.subscriptionListener;
        Intrinsics.checkNotNullParameter(subscriptionListener, "listener");
        AppStateDispatcher.refreshListeners.remove(subscriptionListener);
        this.binding = null;
        mCalled = true;
    }

    @Override
    public final void onResume() {
        // Picks a new banner and refreshes account data each time it runs. pickBanner calls
        // checkNotNull on the binding, so this must run while a view exists.
        mCalled = true;
        pickBanner();
        refresh();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        float f = getResources().getDisplayMetrics().density;

        pickBanner();
        showDefaultInfo();
        buildMenu(f);

        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        homeBinding.accountCard.setOnClickListener(new AccountCardClickListener(this));

        AppStateDispatcher appStateDispatcher = AppStateDispatcher.INSTANCE;
        HomeCacheListener cacheListener = this.cacheListener;
        Intrinsics.checkNotNullParameter(cacheListener, "listener");
        CopyOnWriteArrayList copyOnWriteArrayList = AppStateDispatcher.stateListeners;
        if (!copyOnWriteArrayList.contains(cacheListener)) {
            copyOnWriteArrayList.add(cacheListener);
        }

        HomeActionTask subscriptionListener = this.subscriptionListener;
        Intrinsics.checkNotNullParameter(subscriptionListener, "listener");
        CopyOnWriteArrayList copyOnWriteArrayList2 = AppStateDispatcher.refreshListeners;
        if (!copyOnWriteArrayList2.contains(subscriptionListener)) {
            copyOnWriteArrayList2.add(subscriptionListener);
        }

        InsetPadder insetsListener = new InsetPadder(0, f);
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
    }

    /**
     * Draws a random index into banners from RandomHolder, stores it as last_banner, then shows
     * that image and fades it from alpha 0 to 1 over 320 ms.
     */
    public final void pickBanner() {
        SharedPreferences sharedPreferences = AppUtils.cachePrefs;
        int i = sharedPreferences != null ? sharedPreferences.getInt("last_banner", -1) : -1;
        // The range runs from 0 to banners.length - 1 with step 1. An IllegalArgumentException
        // from nextInt is rethrown as NoSuchElementException with the same message.
        IntRange range = new IntRange(0, banners.length - 1);
        Random random = Random.Default;
        int next;
        try {
            next = RandomKt.nextInt(random, range);
        } catch (IllegalArgumentException e) {
            throw new NoSuchElementException(e.getMessage());
        }
        SharedPreferences sharedPreferences2 = AppUtils.cachePrefs;
        if (sharedPreferences2 != null) {
            // Each editor step is null-checked. apply writes to disk asynchronously, so the value
            // may not be persisted when this method returns.
            SharedPreferences.Editor editorEdit = sharedPreferences2.edit();
            if (editorEdit != null) {
                SharedPreferences.Editor editorPutInt = editorEdit.putInt("last_banner", next);
                if (editorPutInt != null) {
                    editorPutInt.apply();
                }
            }
        }
        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        homeBinding.bannerImg.setImageResource(banners[next]);
        HomeBinding2 homeBinding2 = this.binding;
        Intrinsics.checkNotNull(homeBinding2);
        // Alpha is reset to 0 before animating so that every pick fades in from invisible, even
        // when the same image is chosen again.
        homeBinding2.bannerImg.setAlpha(0.0f);
        HomeBinding2 homeBinding3 = this.binding;
        Intrinsics.checkNotNull(homeBinding3);
        homeBinding3.bannerImg.animate().alpha(1.0f).setDuration(320L).start();
    }

    /**
     * Without a token, this shows the default card and stops. With a token, it shows cached data
     * at once when either cache entry parses, then starts a new HomeRefresher thread on every
     * call. The card is not cleared in between, so cached values stay on screen until they are
     * replaced.
     */
    public final void refresh() {
        String token = AppUtils.authToken;
        if (token == null || StringsKt.isBlank(token)) {
            SharedPreferences sharedPreferences = AppUtils.prefs;
            if (sharedPreferences != null) {
                String savedToken = sharedPreferences.getString("token", null);
                if (savedToken != null) {
                    token = AppUtils.decryptToken(savedToken);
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
        if (token == null || StringsKt.isBlank(token)) {
            showDefaultInfo();
            return;
        }
        // A null cache leaves the card as it was, for example the placeholders from
        // showDefaultInfo, while the thread runs.
        Pair cachedInfoLoadCache = loadCache();
        if (cachedInfoLoadCache != null) {
            bindUserInfo((JSONObject) cachedInfoLoadCache.getFirst(), (JSONObject) cachedInfoLoadCache.getSecond());
        }
        new Thread(new HomeRefresher(this, 0)).start();
    }

    /**
     * Rebuilds the menu only when the resolved login state differs from loggedIn. Going from null
     * to true rebuilds it, true to true returns early, and true to false rebuilds it with the
     * guest items.
     */
    public final void refreshMenuIfChanged() {
        String token = AppUtils.authToken;
        if (token == null || StringsKt.isBlank(token)) {
            SharedPreferences sharedPreferences = AppUtils.prefs;
            if (sharedPreferences != null) {
                String savedToken = sharedPreferences.getString("token", null);
                if (savedToken != null) {
                    token = AppUtils.decryptToken(savedToken);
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
        boolean z = !(token == null || StringsKt.isBlank(token));
        if (Intrinsics.areEqual(this.loggedIn, Boolean.valueOf(z))) {
            return;
        }
        this.loggedIn = Boolean.valueOf(z);
        buildMenu(getResources().getDisplayMetrics().density);
    }

    /**
     * With a token and a parsable cache, this delegates to bindUserInfo and returns without
     * running refreshMenuIfChanged itself, because bindUserInfo calls it. Otherwise it writes
     * placeholder texts: the email from prefs (or a string resource when it is blank), plus fixed
     * plan, expiry and traffic texts.
     */
    public final void showDefaultInfo() {
        SharedPreferences sharedPreferences = AppUtils.prefs;
        String string2 = sharedPreferences != null ? sharedPreferences.getString("email", "") : null;
        if (string2 == null) {
            string2 = "";
        }
        String token = AppUtils.authToken;
        if (token == null || StringsKt.isBlank(token)) {
            SharedPreferences prefs = AppUtils.prefs;
            if (prefs != null) {
                String savedToken = prefs.getString("token", null);
                if (savedToken != null) {
                    token = AppUtils.decryptToken(savedToken);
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
        boolean z = true;
        if (!(token == null || StringsKt.isBlank(token))) {
            Pair cachedInfoLoadCache = loadCache();
            if (cachedInfoLoadCache != null) {
                bindUserInfo((JSONObject) cachedInfoLoadCache.getFirst(), (JSONObject) cachedInfoLoadCache.getSecond());
                return;
            }
        }

        HomeBinding2 homeBinding = this.binding;
        Intrinsics.checkNotNull(homeBinding);
        // A blank saved email selects a standalone string resource; otherwise the email is
        // formatted into the same resource bindUserInfo uses.
        homeBinding.emailText.setText(StringsKt.isBlank(string2) ? getString(R.string.account_not_logged_in) : getResources().getString(R.string.account_email_format, new Object[]{string2}));

        HomeBinding2 homeBinding2 = this.binding;
        Intrinsics.checkNotNull(homeBinding2);
        // Resolves the token a second time; the first pass usually has already filled
        // AppUtils.authToken. With a token but no usable cache, the subscription line shows a syncing
        // message; without a token, it shows a log-in prompt.
        String token2 = null;
        String cachedToken = AppUtils.authToken;
        if (cachedToken != null && !StringsKt.isBlank(cachedToken)) {
            token2 = cachedToken;
        } else {
            SharedPreferences prefs2 = AppUtils.prefs;
            if (prefs2 != null) {
                String savedToken = prefs2.getString("token", null);
                if (savedToken != null) {
                    String decoded = AppUtils.decryptToken(savedToken);
                    if (decoded != null && !StringsKt.isBlank(decoded)) {
                        token2 = decoded;
                    }
                    AppUtils.authToken = token2;
                }
            }
        }
        if (token2 == null || StringsKt.isBlank(token2)) {
            z = false;
        }
        homeBinding2.subscriptionText.setText(z ? "正在同步订阅信息…" : "点击登录后查看订阅信息");

        HomeBinding2 homeBinding3 = this.binding;
        Intrinsics.checkNotNull(homeBinding3);
        homeBinding3.planText.setText("未购买");
        HomeBinding2 homeBinding4 = this.binding;
        Intrinsics.checkNotNull(homeBinding4);
        homeBinding4.expireText.setText("已过期");
        HomeBinding2 homeBinding5 = this.binding;
        Intrinsics.checkNotNull(homeBinding5);
        homeBinding5.trafficText.setText("0.0 GB");
        // Avatar and menu are updated last, from the saved email and the current login state.
        loadAvatar(string2);
        refreshMenuIfChanged();
    }
}
