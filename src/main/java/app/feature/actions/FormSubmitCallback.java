/*
 * Handles three forms, chosen by kind: an agent application, a password change, and applying
 * freshly loaded plan data. The first two read three EditTexts, check them, show loading and hand
 * the values to SubmitAction in the background, with modes 1 and 0. The third stores the plans
 * array, rebuilds the activity's id-to-name map and renders the layout into a container.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.auth.AppUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormSubmitCallback extends Lambda<Unit> implements Function0<Unit> {
    public final FeatureActivity activity;
    public final Object first;
    public final int kind;
    public final Object second;
    public final View third;

    /**
     * Used for kinds 0 and 1; the three fields are read, in order, as the form's inputs.
     */
    public FormSubmitCallback(EditText editText, EditText editText2, EditText editText3, FeatureActivity featureActivity, int i) {
        super(0);
        this.kind = i;
        this.first = editText;
        this.second = editText2;
        this.third = editText3;
        this.activity = featureActivity;
    }

    @Override
    public final Unit invoke() {
        String email;
        String displayName;
        String contact;
        int kind = this.kind;
        View third = this.third;
        Object second = this.second;
        Object first = this.first;
        FeatureActivity featureActivity = this.activity;
        switch (kind) {
            case 0:
                String trim = StringsKt.trim(((EditText) first).getText().toString()).toString();
                String trim2 = StringsKt.trim(((EditText) second).getText().toString()).toString();
                String trim3 = StringsKt.trim(((EditText) third).getText().toString()).toString();
                // Channel and expected monthly users are required; the contact field may be empty
                // and is then written as 无.
                if (!StringsKt.isBlank(trim) && !StringsKt.isBlank(trim2)) {
                    // The ticket title carries the stored email from AppUtils.prefs, or App 用户
                    // when the prefs are missing or the email is blank.
                    SharedPreferences sharedPreferences = AppUtils.prefs;
                    if (sharedPreferences != null) {
                        email = sharedPreferences.getString("email", "");
                    } else {
                        email = null;
                    }
                    if (email == null) {
                        email = "";
                    }
                    if (StringsKt.isBlank(email)) {
                        displayName = "App 用户";
                    } else {
                        displayName = email;
                    }

                    String title = "代理申请｜" + displayName;

                    if (StringsKt.isBlank(trim3)) {
                        contact = "无";
                    } else {
                        contact = trim3;
                    }
                    // The body puts each answer on its own labelled line.
                    String content = "推广渠道：" + trim + "\n预计月用户量：" + trim2 + "\n联系方式/备注：" + contact;
                    featureActivity.showLoading(true);
                    featureActivity.runInBackground(new SubmitAction(title, content, featureActivity, 1));
                } else {
                    featureActivity.showMessage("请填写推广渠道和预计用户量");
                }
                return Unit.INSTANCE;
            case 1:
                // Passwords are not trimmed, so leading or trailing spaces stay part of them,
                // while the blank checks still reject whitespace-only entries.
                String oldPassword = ((EditText) first).getText().toString();
                String newPassword = ((EditText) second).getText().toString();
                String confirmPassword = ((EditText) third).getText().toString();
                if (!StringsKt.isBlank(oldPassword) && !StringsKt.isBlank(newPassword)) {
                    // The mismatch check comes before the length check: abc against abd reports
                    // the mismatch, while abc entered twice reports the 6-character minimum.
                    if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
                        featureActivity.showMessage("两次输入的新密码不一致");
                    } else if (newPassword.length() < 6) {
                        featureActivity.showMessage("新密码至少 6 位");
                    } else {
                        featureActivity.showLoading(true);
                        // SubmitAction receives the old and the new password in that order, in
                        // mode 0.
                        featureActivity.runInBackground(new SubmitAction(oldPassword, newPassword, featureActivity, 0));
                    }
                } else {
                    featureActivity.showMessage("请填写原密码和新密码");
                }
                return Unit.INSTANCE;
            default:
                FeatureActivity featureActivity2 = this.activity;
                featureActivity2.showLoading(false);
                JSONArray jSONArray = (JSONArray) first;
                featureActivity2.setOrders(jSONArray);
                HashMap hashMap = featureActivity2.getPlanNames();
                // The map is cleared before filling so names from an earlier load do not remain; a
                // repeated id keeps the last name, and a missing id maps under 0.
                hashMap.clear();
                JSONArray jSONArray2 = (JSONArray) second;
                int length = jSONArray2.length();
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = jSONArray2.optJSONObject(i);
                    if (optJSONObject != null) {
                        int optInt = optJSONObject.optInt("id");
                        hashMap.put(Integer.valueOf(optInt), featureActivity2.clean(optJSONObject.optString("name")));
                    }
                }
                // Rendering runs only after both plans and names have been updated.
                featureActivity2.renderOrders((LinearLayout) third);
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind 2 form: first is the plans array, second the array of entries with id and name, and
     * third the container to render into.
     */
    public FormSubmitCallback(FeatureActivity featureActivity, JSONArray jSONArray, JSONArray jSONArray2, LinearLayout linearLayout) {
        super(0);
        this.kind = 2;
        this.activity = featureActivity;
        this.first = jSONArray;
        this.second = jSONArray2;
        this.third = linearLayout;
    }
}
