/*
 * View binding for the payment layout, shared by the feature and payment screens: a top bar with
 * back button and title, a scrolling content column and a progress indicator.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvetec.lgxw.R;

public final class PaymentBinding {
    public final LinearLayout root;
    public final ImageView back;
    public final TextView title;
    public final LinearLayout topBar;
    public final ScrollView bottomBar;
    public final LinearLayout content;
    public final ProgressBar progress;

    private PaymentBinding(LinearLayout root) {
        this.root = root;
        this.back = root.findViewById(R.id.payment_back);
        this.title = root.findViewById(R.id.payment_title);
        this.topBar = root.findViewById(R.id.payment_top_bar);
        this.bottomBar = root.findViewById(R.id.payment_bottom_bar);
        this.content = root.findViewById(R.id.payment_content);
        this.progress = root.findViewById(R.id.payment_progress);
    }

    public static PaymentBinding inflate(LayoutInflater inflater) {
        return new PaymentBinding((LinearLayout) inflater.inflate(R.layout.payment, null, false));
    }
}
