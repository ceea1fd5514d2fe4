/*
 * Screen for registering an account or resetting a password, with the mode taken from the intent
 * in onCreate. onCreate resolves every required child view into an AuthBinding, applies insets,
 * sets mode-specific texts and may prefill the email. It then calls refreshViews and wires the
 * send-code, submit and login clicks. refreshViews reads SiteConfig to show the code and invite rows
 * and load the logo. The other methods update the submit button and message line, and
 * translateErrorMessage rewrites server errors. All view access goes through binding, so these
 * methods need onCreate to have run first.
 */
package cn.melvetec.lgxw.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.viewbinding.ViewBindings;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.AppUtils;
import app.core.BitmapLruCache;
import app.core.ImageLoader;
import app.core.SiteConfig;
import app.core.StringIdentityFunction;
import app.databinding.AuthBinding;
import app.feature.actions.AuthClickListener;
import app.feature.actions.InsetPadder;
import app.feature.actions.SiteConfigRefresher;
import cn.melvetec.lgxw.R;

import com.google.android.material.button.MaterialButton;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthActivity extends AppCompatActivity {
    public static final int INITIAL_MODE;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread; onDestroy empties
     * its queue.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned once in onCreate. Every other method dereferences it, so none of them may run
     * before onCreate.
     */
    public AuthBinding binding;
    /**
     * Only "reset" switches the texts to password reset, and only exactly "register" can show the
     * invite row.
     */
    public String mode;
    /**
     * Starts true, but refreshViews overwrites it with SiteConfig.emailVerifyRequired.
     */
    public boolean emailVerifyEnabled;
    public int countdownSeconds;
    public boolean verifyRequired;

    static {
        INITIAL_MODE = 0;
    }

    public AuthActivity() {
        super();
        // Defaults that hold until onCreate reads the intent: register mode, with email
        // verification assumed on.
        this.mode = "register";
        this.emailVerifyEnabled = true;
    }

    // Maps server error messages to user-facing text
    public static String translateErrorMessage(String msg) {
        String suffixes = "";
        // The checks below run in order and the first match wins. Text that matches nothing comes
        // back trimmed but otherwise unchanged. Null or blank input becomes the generic
        // request-failed message, which matches no check.
        String translated = StringsKt.trim((msg == null ? "" : msg)).toString();
        if (StringsKt.isBlank(translated)) {
            translated = "请求失败，请稍后重试";
        }
        if (StringsKt.contains(translated, "email verification code cannot be empty", true)) {
            translated = "请输入邮箱验证码";
        } else if (StringsKt.contains(translated, "incorrect email verification code", true)) {
            translated = "邮箱验证码错误或已过期";
        } else if (StringsKt.contains(translated, "verification code has been sent", true)) {
            translated = "验证码已发送，请稍后再试";
        } else if (StringsKt.contains(translated, "Register frequently", true)
                || StringsKt.contains(translated, "too many", true)) {
            translated = "操作过于频繁，请稍后再试";
        } else if (StringsKt.contains(translated, "Email already exists", true)
                || (StringsKt.contains(translated, "already", true) && StringsKt.contains(translated, "exist", true))) {
            // Besides the exact phrase, any message that contains both "already" and "exist" lands
            // here, such as a generic already-exists error.
            translated = "该邮箱已注册，请直接登录";
        } else if (StringsKt.contains(translated, "whitelist", true)
                || StringsKt.contains(translated, "Email suffix", true)) {
            boolean initialized = SiteConfig.initialized;
            if (!SiteConfig.emailWhitelistSuffixes.isEmpty()) {
                // The whitelist is joined with " / ", e.g. suffixes s1 and s2 yield a message
                // ending in "s1 / s2 邮箱".
                suffixes = CollectionsKt.joinToString(SiteConfig.emailWhitelistSuffixes, " / ", "", "", -1, "...", StringIdentityFunction.INSTANCE);
            }
            // An empty whitelist leaves suffixes blank, which falls back to the generic
            // unsupported-suffix message without a list.
            if (StringsKt.isBlank(suffixes)) {
                translated = "该邮箱后缀暂不支持，请更换其他邮箱";
            } else {
                translated = "该邮箱后缀暂不支持，请使用 " + suffixes + " 邮箱";
            }
        }
        return translated;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AuthBinding current;
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, which is why the root gets an insets listener
        // further down.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Views are looked up one by one in a nested chain. missingId always holds the id being
        // looked up, so when any lookup returns null, control falls through to the exception at
        // the end, which names that view.
        View rootView = getLayoutInflater().inflate(2131427356, null, false);
        int missingId = 2131230832;
        TextView tvBack = (TextView) ViewBindings.findChildViewById(rootView, 2131230832);
        if (tvBack != null) {
            missingId = 2131230833;
            MaterialButton btnSubmit = (MaterialButton) ViewBindings.findChildViewById(rootView, 2131230833);
            if (btnSubmit != null) {
                missingId = 2131230936;
                EditText etEmail = (EditText) ViewBindings.findChildViewById(rootView, 2131230936);
                if (etEmail != null) {
                    missingId = 2131230937;
                    EditText etCode = (EditText) ViewBindings.findChildViewById(rootView, 2131230937);
                    if (etCode != null) {
                        missingId = 2131230938;
                        EditText etInvite = (EditText) ViewBindings.findChildViewById(rootView, 2131230938);
                        if (etInvite != null) {
                            missingId = 2131230939;
                            EditText etPassword = (EditText) ViewBindings.findChildViewById(rootView, 2131230939);
                            if (etPassword != null) {
                                missingId = 2131230997;
                                ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(rootView, 2131230997);
                                if (ivLogo != null) {
                                    missingId = 2131231180;
                                    LinearLayout layoutCode = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231180);
                                    if (layoutCode != null) {
                                        missingId = 2131231182;
                                        LinearLayout layoutInvite = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231182);
                                        if (layoutInvite != null) {
                                            missingId = 2131231300;
                                            TextView tvLogin = (TextView) ViewBindings.findChildViewById(rootView, 2131231300);
                                            if (tvLogin != null) {
                                                missingId = 2131231301;
                                                TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, 2131231301);
                                                if (tvMessage != null) {
                                                    missingId = 2131231304;
                                                    TextView tvPasswordLabel = (TextView) ViewBindings.findChildViewById(rootView, 2131231304);
                                                    if (tvPasswordLabel != null) {
                                                        missingId = 2131231306;
                                                        TextView tvSubtitle = (TextView) ViewBindings.findChildViewById(rootView, 2131231306);
                                                        if (tvSubtitle != null) {
                                                            missingId = 2131231307;
                                                            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, 2131231307);
                                                            if (tvTitle != null) {
                                                                // The layout root must be a ScrollView; any other
                                                                // root type fails this cast.
                                                                ScrollView root = (ScrollView) rootView;
                                                                this.binding = new AuthBinding(root, tvBack, btnSubmit, etEmail, etCode, etInvite, etPassword, ivLogo, layoutCode, layoutInvite, tvLogin, tvMessage, tvPasswordLabel, tvSubtitle, tvTitle);
                                                                setContentView(root);
                                                                float density = getResources().getDisplayMetrics().density;
                                                                current = this.binding;
                                                                if (current == null) {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                    throw null;
                                                                }
                                                                // The padder is given the display density read above
                                                                // and is attached to the root, so the edge-to-edge
                                                                // content reacts to system insets.
                                                                InsetPadder insetPadder = new InsetPadder(0, density);
                                                                ViewCompat.setOnApplyWindowInsetsListener(current.root, insetPadder);
                                                                String stringExtra = getIntent().getStringExtra("mode");
                                                                if (stringExtra == null) {
                                                                    stringExtra = "register";
                                                                }
                                                                // A missing mode extra has already become "register"
                                                                // here; any other string is kept as is.
                                                                this.mode = stringExtra;
                                                                // The email is prefilled only in reset mode;
                                                                // register always starts with an empty email field.
                                                                if (stringExtra.equals("reset")) {
                                                                    // Prefill the email from the intent or the saved login
                                                                    String email = getIntent().getStringExtra("email");
                                                                    String fallback = "";
                                                                    if (email == null) {
                                                                        email = "";
                                                                    }
                                                                    // An intent email wins. A blank one falls back to
                                                                    // the saved email in AppUtils.prefs, and to an empty
                                                                    // string when prefs is null.
                                                                    if (StringsKt.isBlank(email)) {
                                                                        SharedPreferences prefs = AppUtils.prefs;
                                                                        String saved;
                                                                        if (prefs != null) {
                                                                            saved = prefs.getString("email", "");
                                                                        } else {
                                                                            saved = null;
                                                                        }
                                                                        email = saved != null ? saved : fallback;
                                                                    }
                                                                    // An email that is still blank becomes null, so the
                                                                    // field is left untouched instead of being set to
                                                                    // whitespace.
                                                                    if (!(!StringsKt.isBlank(email))) {
                                                                        email = null;
                                                                    }
                                                                    if (email != null) {
                                                                        current = this.binding;
                                                                        if (current == null) {
                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                            throw null;
                                                                        }
                                                                        current.emailInput.setText(email);
                                                                    }
                                                                }
                                                                MaterialButton submit;
                                                                String submitText;
                                                                // Any mode other than reset gets the register title,
                                                                // label and button text, not only "register".
                                                                if (Intrinsics.areEqual(this.mode, "reset")) {
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    current.tvTitle.setText("找回密码");
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    current.tvPasswordLabel.setText("新密码");
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    submit = current.btnSubmit;
                                                                    submitText = "重置密码";
                                                                } else {
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    current.tvTitle.setText("注册新账号");
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    current.tvPasswordLabel.setText("密码");
                                                                    current = this.binding;
                                                                    if (current == null) {
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                    submit = current.btnSubmit;
                                                                    submitText = "注册并登录";
                                                                }
                                                                // The two button labels must match the defaults in
                                                                // updateSubmitButton, which restores them when
                                                                // called with null text.
                                                                submit.setText(submitText);
                                                                // Runs only after mode is set, because refreshViews
                                                                // picks its subtitle and invite visibility from
                                                                // mode.
                                                                refreshViews();
                                                                SiteConfig.runOrDefer(new SiteConfigRefresher(this, 1));
                                                                current = this.binding;
                                                                if (current == null) {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                    throw null;
                                                                }
                                                                // The three clickable views share AuthClickListener,
                                                                // built with this activity and a different index
                                                                // each: 0 for send code, 1 for submit, 2 for login.
                                                                current.sendCodeButton.setOnClickListener(new AuthClickListener(this, 0));
                                                                current = this.binding;
                                                                if (current == null) {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                    throw null;
                                                                }
                                                                current.btnSubmit.setOnClickListener(new AuthClickListener(this, 1));
                                                                current = this.binding;
                                                                if (current == null) {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                    throw null;
                                                                }
                                                                current.tvLogin.setOnClickListener(new AuthClickListener(this, 2));
                                                                return;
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
        }
        // Reached only when one of the lookups above returned null; getResourceName turns
        // missingId into a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    /**
     * Syncs the screen with SiteConfig: the code row and subtitle follow the verification flag,
     * the logo loads when its URL is not blank, and the invite row follows mode and inviteForced.
     * It needs mode and binding set first.
     */
    public final void refreshViews() {
        boolean initialized = SiteConfig.initialized;
        boolean required = SiteConfig.emailVerifyRequired;
        this.emailVerifyEnabled = required;
        String str;
        if (required) {
            // With verification required, the code row is visible (0) and the subtitle says a code
            // goes to the email; otherwise the row is removed from layout (8).
            this.binding.layoutCode.setVisibility(0);
            str = Intrinsics.areEqual(this.mode, "reset") ? "通过邮箱验证码重置登录密码" : "验证码将发送到你的邮箱，注册成功后自动登录";
            this.binding.tvSubtitle.setText(str);
        } else {
            this.binding.layoutCode.setVisibility(8);
            str = Intrinsics.areEqual(this.mode, "reset") ? "验证身份后重置登录密码" : "设置密码后即可注册，成功后自动登录";
            AuthBinding current = this.binding;
            if (current != null) {
                current.tvSubtitle.setText(str);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        String logoUrl = SiteConfig.logoUrl;
        // A blank logo URL skips loading, so the ImageView keeps whatever the layout gave it.
        if (StringsKt.isBlank(logoUrl)) {
            logoUrl = null;
        }
        if (logoUrl != null) {
            BitmapLruCache cache = ImageLoader.cache;
            ImageLoader.display(logoUrl, this.binding.ivLogo, false, null, null);
        }
        // The invite field is only shown when registering and the site requires it
        this.binding.layoutInvite.setVisibility(Intrinsics.areEqual(this.mode, "register") && SiteConfig.inviteForced ? 0 : 8);
    }

    /**
     * Disables the button while busy and sets its label. Null text restores the mode default, e.g.
     * (null, false) in reset mode re-enables it as 重置密码.
     */
    public final void updateSubmitButton(String text, boolean busy) {
        this.binding.btnSubmit.setEnabled(!busy);
        MaterialButton submit = this.binding.btnSubmit;
        if (text == null) {
            text = Intrinsics.areEqual(this.mode, "reset") ? "重置密码" : "注册并登录";
        }
        submit.setText(text);
    }

    /**
     * Makes the message line visible in the error color. No method in this class hides it again.
     */
    public final void showErrorMessage(String message) {
        this.binding.tvMessage.setVisibility(0);
        int color = ContextCompat.getColor(this, R.color.error_red);
        this.binding.tvMessage.setTextColor(color);
        this.binding.tvMessage.setText(message);
    }

    /**
     * Same as showErrorMessage but with another color resource. Both write to the one message
     * line, so the last call wins.
     */
    public final void showInfoMessage(String message) {
        this.binding.tvMessage.setVisibility(0);
        int color = ContextCompat.getColor(this, R.color.accent_blue);
        this.binding.tvMessage.setTextColor(color);
        this.binding.tvMessage.setText(message);
    }

    @Override
    public final void onDestroy() {
        // Passing null clears every pending callback and message, so no queued work touches views
        // after the activity is destroyed. This happens before super.onDestroy.
        this.uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
