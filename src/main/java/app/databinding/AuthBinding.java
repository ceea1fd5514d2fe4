/*
 * View binding for the register / reset-password layout: the scrolling root, logo, title and
 * subtitle, the email, code, password and invite fields with their rows, the send-code link, the
 * message line, the submit button and the link back to login. AuthActivity resolves each view by
 * id and builds it through the constructor.
 */
package app.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class AuthBinding {
    public final ScrollView root;
    public final TextView sendCodeButton;
    public final MaterialButton btnSubmit;
    public final EditText emailInput;
    public final EditText codeInput;
    public final EditText inviteInput;
    public final EditText passwordInput;
    public final ImageView ivLogo;
    public final LinearLayout layoutCode;
    public final LinearLayout layoutInvite;
    public final TextView tvLogin;
    public final TextView tvMessage;
    public final TextView tvPasswordLabel;
    public final TextView tvSubtitle;
    public final TextView tvTitle;

    public AuthBinding(ScrollView root, TextView sendCodeButton, MaterialButton btnSubmit, EditText emailInput, EditText codeInput, EditText inviteInput, EditText passwordInput, ImageView ivLogo, LinearLayout layoutCode, LinearLayout layoutInvite, TextView tvLogin, TextView tvMessage, TextView tvPasswordLabel, TextView tvSubtitle, TextView tvTitle) {
        this.root = root;
        this.sendCodeButton = sendCodeButton;
        this.btnSubmit = btnSubmit;
        this.emailInput = emailInput;
        this.codeInput = codeInput;
        this.inviteInput = inviteInput;
        this.passwordInput = passwordInput;
        this.ivLogo = ivLogo;
        this.layoutCode = layoutCode;
        this.layoutInvite = layoutInvite;
        this.tvLogin = tvLogin;
        this.tvMessage = tvMessage;
        this.tvPasswordLabel = tvPasswordLabel;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }
}
