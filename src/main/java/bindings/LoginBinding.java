/*
 * View binding for the login layout: the scrolling root, logo, subtitle, email and password
 * fields, message line, login button and the register, forgot-password and skip links.
 * LoginActivity resolves each view by id and builds it through the constructor.
 */
package bindings;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class LoginBinding {
    public final ScrollView rootView;
    public final MaterialButton loginButton;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final ImageView logoView;
    public final ScrollView scrollView;
    public final TextView errorText;
    // tv_forgot: opens the reset form
    public final TextView forgotText;
    // tv_skip: goes on to the main screen without signing in
    public final TextView skipText;
    // tv_register: opens the register form
    public final TextView registerText;
    // tv_subtitle: shows the site description
    public final TextView subtitleText;

    public LoginBinding(ScrollView rootView, MaterialButton loginButton, EditText emailInput, EditText passwordInput, ImageView logoView, ScrollView scrollView, TextView errorText, TextView forgotText, TextView skipText, TextView registerText, TextView subtitleText) {
        this.rootView = rootView;
        this.loginButton = loginButton;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.logoView = logoView;
        this.scrollView = scrollView;
        this.errorText = errorText;
        this.forgotText = forgotText;
        this.skipText = skipText;
        this.registerText = registerText;
        this.subtitleText = subtitleText;
    }
}
