/*
 * View binding for the shop layout: the plan list tab with its header, unpaid-order banner,
 * message line and spinner.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ShopBinding {
    public final LinearLayout rootView;
    public final LinearLayout orderBanner;
    public final TextView orderBannerText;
    public final RecyclerView planList;
    public final LinearLayout shopHeader;
    public final TextView messageText;
    public final ProgressBar spinner;

    public ShopBinding(LinearLayout rootView, LinearLayout orderBanner, TextView orderBannerText, RecyclerView planList, LinearLayout shopHeader, TextView messageText, ProgressBar spinner) {
        this.rootView = rootView;
        this.orderBanner = orderBanner;
        this.orderBannerText = orderBannerText;
        this.planList = planList;
        this.shopHeader = shopHeader;
        this.messageText = messageText;
        this.spinner = spinner;
    }
}
