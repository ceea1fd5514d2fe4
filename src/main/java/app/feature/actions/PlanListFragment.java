/*
 * Fragment that lists purchasable plans in a RecyclerView, with a spinner, a message line and a
 * banner for an unpaid order. View creation inflates the layout into ShopBinding; view setup wires
 * the list, insets and banner and starts a PlanLoader thread, whose results come back on the
 * main-looper handler. The binding exists only from view creation until view teardown, so isReady
 * and the resume hook check it for null before use. reset repeats the full load, and the resume
 * hook refreshes only the banner when a token is available.
 */
package app.feature.actions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.auth.AppUtils;
import app.core.ApiClient;
import bindings.ShopBinding;
import cn.melvetec.lgxw.ui.OrderCreateActivity;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlanListFragment extends androidx.fragment.app.Fragment implements Checkable {
    /**
     * Set in onCreateView and cleared in onDestroyView; methods that assert it non-null must run
     * while the view exists.
     */
    public ShopBinding binding;
    public final Lazy adapter;
    /**
     * Background PlanLoader threads post their results here so that views are updated on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PlanListFragment() {
        // The adapter holder belongs to the fragment, not the view, so it outlives a view
        // teardown; onDestroyView detaches it from the old RecyclerView.
        // A plan's button opens OrderCreateActivity with the plan's id and name.
        Function0 adapterFactory = () -> new PlanAdapter(plan -> {
            startActivity(new Intent(requireContext(), OrderCreateActivity.class).putExtra("extra_plan_id", ((cn.melvetec.lgxw.model.Plan) plan).getId()).putExtra("extra_plan_name", ((cn.melvetec.lgxw.model.Plan) plan).getName()));
            return Unit.INSTANCE;
        });
        this.adapter = LazyKt.lazy(adapterFactory);
    }

    // Returns the trade number of the first order with status 0, or null when there is none.
    public static String findUnpaidTradeNo() {
        // Called from PlanLoader threads; anything getArray throws reaches the caller, which
        // treats it as no order.
        JSONArray array = ApiClient.getArray("/user/order/fetch");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = array.optJSONObject(i);
            // Entries that are not objects, or that have no status (read as -1), are skipped;
            // [{"status":1},{"status":0,"trade_no":"A7"}] returns "A7", and an empty array returns
            // null.
            if (optJSONObject != null && optJSONObject.optInt("status", -1) == 0) {
                String optString = optJSONObject.optString("trade_no");
                // optString gives "" for a missing key, and a null is also mapped to "", which
                // showUnpaidOrder treats as blank and so hides the banner.
                if (optString == null) {
                    return "";
                }
                return optString;
            }
        }
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        float f = getResources().getDisplayMetrics().density;
        ShopBinding listBinding = this.binding;
        Intrinsics.checkNotNull(listBinding);
        requireContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        ((RecyclerView) listBinding.planList).setLayoutManager(linearLayoutManager);
        ShopBinding adapterBinding = this.binding;
        Intrinsics.checkNotNull(adapterBinding);
        ((RecyclerView) adapterBinding.planList).setAdapter((PlanAdapter) this.adapter.getValue());
        InsetsListener insetsListener = new InsetsListener(this, f);
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
        PlanAdapter planAdapter = (PlanAdapter) this.adapter.getValue();
        EmptyList newList = EmptyList.INSTANCE;
        planAdapter.getClass();
        ArrayList arrayList = planAdapter.plans;
        // The adapter's list is emptied in place before the first load, so a recreated view does
        // not show plans left over from a previous one.
        arrayList.clear();
        arrayList.addAll(newList);
        planAdapter.notifyDataSetChanged();
        // The spinner is shown before the loader thread starts, and the result task is posted back
        // through handler.
        setLoading(true);
        PlanLoader planLoader = new PlanLoader(this, 1);
        new Thread(planLoader).start();
    }

    public final void setLoading(boolean isLoading) {
        ShopBinding spinnerBinding = this.binding;
        Intrinsics.checkNotNull(spinnerBinding);
        ((ProgressBar) spinnerBinding.spinner).setVisibility(isLoading ? 0 : 8);
        // Starting a load also hides any earlier message; ending one leaves the message visibility
        // unchanged.
        if (isLoading) {
            ShopBinding messageBinding = this.binding;
            Intrinsics.checkNotNull(messageBinding);
            ((TextView) messageBinding.messageText).setVisibility(8);
        }
    }

    public final void showUnpaidOrder(String tradeNo) {
        // Null or blank hides the banner, which covers no unpaid order, a failed lookup and an
        // order with no trade number.
        if (tradeNo != null && !StringsKt.isBlank(tradeNo)) {
            ShopBinding bannerBinding = this.binding;
            Intrinsics.checkNotNull(bannerBinding);
            LinearLayout linearLayout = (LinearLayout) bannerBinding.orderBanner;
            linearLayout.setVisibility(0);
            ShopBinding textBinding = this.binding;
            Intrinsics.checkNotNull(textBinding);
            ((TextView) textBinding.orderBannerText).setText("你有未支付的订单");
            ShopBinding clickBinding = this.binding;
            Intrinsics.checkNotNull(clickBinding);
            // The click listener captures this trade number and replaces any earlier banner
            // listener.
            ActionClickListener actionClickListener = new ActionClickListener(this, 5, tradeNo);
            ((LinearLayout) clickBinding.orderBanner).setOnClickListener(actionClickListener);
            return;
        }
        ShopBinding hideBinding = this.binding;
        Intrinsics.checkNotNull(hideBinding);
        LinearLayout linearLayout2 = (LinearLayout) hideBinding.orderBanner;
        linearLayout2.setVisibility(8);
    }

    @Override // app.feature.actions.Checkable
    public final boolean isReady() {
        ShopBinding listBinding = this.binding;
        if (listBinding != null) {
            Intrinsics.checkNotNull(listBinding);
            // Ready only when a view exists and the list is already at its top, meaning it cannot
            // scroll up any further; after teardown this is false.
            if (!((RecyclerView) listBinding.planList).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override // app.feature.actions.Checkable
    public final void reset() {
        // Reloads plans and the order banner without clearing the current list first, unlike the
        // initial view setup.
        setLoading(true);
        new Thread(new PlanLoader(this, 1)).start();
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(2131427383, container, false);
        // i always holds the id being looked up, so the exception names the first missing child
        // view; all six views must exist or no binding is created.
        int i = 2131231138;
        LinearLayout orderBanner = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131231138);
        if (orderBanner != null) {
            i = 2131231139;
            TextView orderBannerText = (TextView) ViewBindings.findChildViewById(inflate, 2131231139);
            if (orderBannerText != null) {
                i = 2131231143;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, 2131231143);
                if (recyclerView != null) {
                    i = 2131231208;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131231208);
                    if (linearLayout2 != null) {
                        i = 2131231209;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, 2131231209);
                        if (textView2 != null) {
                            i = 2131231210;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, 2131231210);
                            if (progressBar != null) {
                                LinearLayout linearLayout = (LinearLayout) inflate;
                                this.binding = new ShopBinding(linearLayout, orderBanner, orderBannerText, recyclerView, linearLayout2, textView2, progressBar);
                                Intrinsics.checkNotNullExpressionValue(linearLayout, "getRoot(...)");
                                return linearLayout;
                            }
                        }
                    }
                }
            }
        }
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        ShopBinding listBinding = this.binding;
        Intrinsics.checkNotNull(listBinding);
        ((RecyclerView) listBinding.planList).setAdapter(null);
        this.binding = null;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        // With no view there is no banner to update, so nothing is done.
        if (this.binding == null) {
            return;
        }
        String str2 = AppUtils.authToken;
        // Same token refresh as in PlanLoader: a blank cache is refilled by decoding the stored
        // "token" preference, and a blank result is kept as null.
        if (str2 == null || StringsKt.isBlank(str2)) {
            SharedPreferences sharedPreferences = AppUtils.prefs;
            String string = sharedPreferences != null ? sharedPreferences.getString("token", null) : null;
            if (string != null) {
                str2 = AppUtils.decryptToken(string);
                if (str2 == null || StringsKt.isBlank(str2)) {
                    str2 = null;
                }
                AppUtils.authToken = str2;
            } else {
                str2 = null;
            }
        }
        // With a token, a kind 0 loader checks for an unpaid order off the main thread; without
        // one there is no lookup, so the banner is hidden right away.
        if (str2 != null && !StringsKt.isBlank(str2)) {
            new Thread(new PlanLoader(this, 0)).start();
            return;
        }
        ShopBinding bannerBinding = this.binding;
        Intrinsics.checkNotNull(bannerBinding);
        ((LinearLayout) bannerBinding.orderBanner).setVisibility(8);
    }
}
