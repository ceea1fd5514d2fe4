/*
 * Shows an order's pay page (extra_pay_url) in a WebView and polls the order (extra_pay_trade_no)
 * every 3 seconds through TaskRunnable kind 9; once the order is paid, PayRunnable ends the screen
 * with RESULT_OK. Back ends it without a result.
 */
package cn.melvetec.lgxw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import app.feature.actions.PayWebHeaderInsetsListener;
import cn.melvetec.lgxw.R;
import tasks.AuthCountdownTask;

public final class PayWebActivity extends AppCompatActivity {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String tradeNo = "";
    /** Set once the paid result has been posted, so it is posted only once. */
    public boolean busy;
    private final AuthCountdownTask poller = new AuthCountdownTask(15, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View root = getLayoutInflater().inflate(R.layout.activity_pay_web, null, false);
        setContentView(root);
        LinearLayout header = findViewById(R.id.pay_web_header);
        ViewCompat.setOnApplyWindowInsetsListener(root, new PayWebHeaderInsetsListener(header, this));
        findViewById(R.id.pay_web_back).setOnClickListener(v -> finish());
        String trade = getIntent().getStringExtra("extra_pay_trade_no");
        tradeNo = trade == null ? "" : trade;
        String url = getIntent().getStringExtra("extra_pay_url");
        final ProgressBar progress = findViewById(R.id.pay_web_progress);
        WebView webView = findViewById(R.id.pay_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progress.setVisibility(View.GONE);
            }
        });
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(url == null ? "" : url);
        handler.postDelayed(poller, 3000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(poller);
        super.onDestroy();
    }

    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
