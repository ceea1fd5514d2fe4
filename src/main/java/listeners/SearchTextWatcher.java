/*
 * Watches the order search field of a FeatureActivity: after each change the text becomes the
 * activity's query and the order list is rendered again into ordersView, when there is one.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import cn.melvetec.lgxw.ui.FeatureActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final FeatureActivity activity;
    public final int kind;

    public SearchTextWatcher(FeatureActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.activity.setQuery(s == null ? "" : s.toString());
        LinearLayout container = this.activity.getOrdersView();
        if (container != null) {
            this.activity.renderOrders(container);
        }
    }
}
