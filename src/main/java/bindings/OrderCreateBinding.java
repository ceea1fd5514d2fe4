/*
 * View binding for the order-creation layout: top bar with back button and title, a scrolling
 * content column, the submit button and a progress indicator.
 */
package bindings;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvetec.lgxw.R;

import com.google.android.material.button.MaterialButton;

public final class OrderCreateBinding {
    public final LinearLayout root;
    public final ImageView backButton;
    public final TextView titleText;
    public final LinearLayout topBar;
    public final ScrollView bottomBar;
    public final LinearLayout contentView;
    public final MaterialButton submitButton;
    public final ProgressBar progressView;

    private OrderCreateBinding(LinearLayout root) {
        this.root = root;
        this.backButton = root.findViewById(R.id.order_back);
        this.titleText = root.findViewById(R.id.order_title);
        this.topBar = root.findViewById(R.id.order_top_bar);
        this.bottomBar = root.findViewById(R.id.order_bottom_bar);
        this.contentView = root.findViewById(R.id.order_content);
        this.submitButton = root.findViewById(R.id.order_submit);
        this.progressView = root.findViewById(R.id.order_progress);
    }

    public static OrderCreateBinding inflate(LayoutInflater inflater) {
        return new OrderCreateBinding((LinearLayout) inflater.inflate(R.layout.activity_order_create, null, false));
    }
}
