/*
 * Builds the login screen by binding its views one id at a time and pre-filling the email field.
 * It wires the login button and three text links to LoginClickListener with codes 0 to 3.
 * setLoading and showError change the screen's state and read the binding field, so they need
 * onCreate to have finished first.
 */
package cn.melvetec.lgxw.ui;

import app.feature.actions.InsetPadder;
import app.feature.actions.LoginClickListener;
import app.feature.actions.SiteConfigRefresher;
import androidx.appcompat.app.AppCompatActivity;
import bindings.LoginBinding;
import cn.melvetec.lgxw.R;
import app.core.SiteConfig;
import app.auth.AppUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import kotlin.text.StringsKt;

public final class LoginActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate, only after every required view has been found.
     */
    public LoginBinding binding;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off fitting to system windows, so insets reach the listener set on the scroll view
        // below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // 按 id 查找布局中的控件，缺少任何一个都视为布局错误
        View root = getLayoutInflater().inflate(2131427359, null, false);
        LoginBinding bound = null;
        // missingId always holds the id currently being looked up. When a lookup returns null, the
        // nested chain stops and the exception below names that view. For example, if the email
        // field is absent, the id has already moved past the login button to the email field's id.
        int missingId = 2131230831;
        MaterialButton loginButton = (MaterialButton) ViewBindings.findChildViewById(root, 2131230831);
        if (loginButton != null) {
            missingId = 2131230936;
            EditText emailInput = (EditText) ViewBindings.findChildViewById(root, 2131230936);
            if (emailInput != null) {
                missingId = 2131230939;
                EditText passwordInput = (EditText) ViewBindings.findChildViewById(root, 2131230939);
                if (passwordInput != null) {
                    missingId = 2131230997;
                    ImageView logoView = (ImageView) ViewBindings.findChildViewById(root, 2131230997);
                    if (logoView != null) {
                        // The inflated root is itself the scroll view, so it is cast rather than
                        // looked up. It is passed to the binding twice, as the root and as the
                        // scroll view.
                        ScrollView scrollView = (ScrollView) root;
                        missingId = 2131231301;
                        TextView errorText = (TextView) ViewBindings.findChildViewById(root, 2131231301);
                        if (errorText != null) {
                            missingId = 2131231302;
                            TextView forgotText = (TextView) ViewBindings.findChildViewById(root, 2131231302);
                            if (forgotText != null) {
                                missingId = 2131231303;
                                TextView skipText = (TextView) ViewBindings.findChildViewById(root, 2131231303);
                                if (skipText != null) {
                                    missingId = 2131231305;
                                    TextView registerText = (TextView) ViewBindings.findChildViewById(root, 2131231305);
                                    if (registerText != null) {
                                        missingId = 2131231306;
                                        TextView subtitleText = (TextView) ViewBindings.findChildViewById(root, 2131231306);
                                        if (subtitleText != null) {
                                            bound = new LoginBinding(scrollView, loginButton, emailInput, passwordInput,
                                                logoView, scrollView, errorText, forgotText, skipText, registerText,
                                                subtitleText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (bound == null) {
            // This runs only when a lookup in the chain failed. It turns the numeric id into its
            // resource name for the message.
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        binding = bound;
        setContentView(binding.scrollView);

        final float density = getResources().getDisplayMetrics().density;
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView,
            new InsetPadder(1, density));

        // 邮箱优先取 Intent 传入的值，为空时取本地保存的值
        String intentEmail = getIntent().getStringExtra("email");
        String emailValue = (intentEmail != null) ? intentEmail : "";
        emailValue = StringsKt.trim((CharSequence) emailValue).toString();
        if (StringsKt.isBlank(emailValue)) {
            SharedPreferences prefs = AppUtils.prefs;
            // AppUtils.prefs may be null, in which case no saved email is used. A saved value is
            // not trimmed.
            String saved = prefs == null
                ? null : prefs.getString("email", "");
            emailValue = (saved != null) ? saved : "";
        }
        // When neither source yields non-blank text, the field is left with whatever the layout
        // gave it.
        if (!StringsKt.isBlank(emailValue)) binding.emailInput.setText(emailValue);

        // ── 登录按钮 ──
        binding.loginButton.setOnClickListener(new LoginClickListener(this, 0));

        // ── 其他入口与站点描述 ──
        binding.registerText.setOnClickListener(new LoginClickListener(this, 1));
        binding.forgotText.setOnClickListener(new LoginClickListener(this, 2));
        binding.skipText.setOnClickListener(new LoginClickListener(this, 3));
        binding.subtitleText.setText(SiteConfig.siteDescription);
        SiteConfig.runOrDefer(new SiteConfigRefresher(this, 2));
    }

    // ── 登录 / 加载 / 错误 ──

    public final void setLoading(boolean loading) {
        // Disabling the button while loading stops repeat taps from reaching its listener. Passing
        // false restores both the enabled state and the label from resources.
        binding.loginButton.setEnabled(!loading);
        final String label = loading ? "登录中…" : getString(R.string.login_button);
        binding.loginButton.setText(label);
    }

    public final void showError(String message) {
        // A blank or whitespace-only message hides the error view with GONE, so it takes no space
        // instead of showing empty text.
        if (StringsKt.isBlank(message)) {
            binding.errorText.setVisibility(View.GONE);
            return;
        }
        binding.errorText.setVisibility(View.VISIBLE);
        binding.errorText.setTextColor(ContextCompat.getColor(this, R.color.error_red));
        binding.errorText.setText(message);
    }
}
