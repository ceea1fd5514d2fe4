/*
 * Runs after a background request finishes and, chosen by kind, presents the outcome held in
 * result, which is either the response value or a Result.Failure. Kind 0 handles a check-in reply,
 * kind 1 a check-in status query, and any other kind a withdrawal submission. Every branch first
 * clears the activity's loading state. Both check-in branches store the returned date and streak
 * in AppUtils.cachePrefs so later screens can read them.
 */
package app.feature.actions;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import app.auth.AppUtils;
import app.core.FormatUtils;

import cn.melvetec.lgxw.ui.FeatureActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ActivityActionCallback extends Lambda implements Function0 {
    public final int kind;
    public final FeatureActivity activity;
    /**
     * Raw outcome of the request: a Result.Failure marks an error and anything else is treated as
     * the value; the check-in branches also cast that value to JSONObject.
     */
    public final Object result;

    public ActivityActionCallback(FeatureActivity featureActivity, Object obj, int i) {
        super(0);
        this.kind = i;
        this.activity = featureActivity;
        this.result = obj;
    }

    @Override
    public final Object invoke() {
        String errorText = "";
        int kind = this.kind;
        FeatureActivity featureActivity = this.activity;
        Object result = this.result;
        switch (kind) {
            case 0:
                featureActivity.showLoading(false);
                // A Result.Failure is mapped to null, so the null check below covers both a failed
                // call and a missing body.
                Object value = result instanceof Result.Failure ? null : result;
                JSONObject jSONObject = (JSONObject) value;
                if (jSONObject == null) {
                    Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                    String message = error != null ? error.getMessage() : null;
                    if (message != null) {
                        errorText = message;
                    }
                    // When the error text is blank or absent, a generic failure toast is shown
                    // instead of an empty message.
                    AppUtils.showToast(featureActivity, StringsKt.isBlank(errorText) ? "签到失败，请稍后重试" : errorText, Toast.LENGTH_SHORT);
                } else {
                    // A reply without streak counts as a 1-day streak, and one without bonus_bytes
                    // counts as no bonus.
                    int optInt = jSONObject.optInt("streak", 1);
                    long optLong = jSONObject.optLong("bonus_bytes", 0);
                    String optString = jSONObject.optString("last_checkin_date");
                    if (optString == null) {
                        optString = "";
                    }
                    // The date and the streak go through separate editors, each skipped when the
                    // prefs or the editor is null, and apply() writes them asynchronously.
                    SharedPreferences checkinPrefs = AppUtils.cachePrefs;
                    if (checkinPrefs != null) {
                        SharedPreferences.Editor editor = checkinPrefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor edited = editor.putString("last_checkin", optString);
                            if (edited != null) {
                                edited.apply();
                            }
                        }
                    }
                    SharedPreferences streakPrefs = AppUtils.cachePrefs;
                    if (streakPrefs != null) {
                        SharedPreferences.Editor editor = streakPrefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor edited = editor.putInt("checkin_streak", optInt);
                            if (edited != null) {
                                edited.apply();
                            }
                        }
                    }
                    // Whole gigabytes of the bonus (1073741824 bytes each)
                    long gigabytes = optLong / 1073741824;
                    // Whole gigabytes are truncated, so 1610612736 bytes shows as 1GB; below
                    // 1073741824 bytes the count is 0, and FormatUtils.formatBytes formats the
                    // exact size instead.
                    String formatBytes = gigabytes > 0 ? gigabytes + "GB" : FormatUtils.formatBytes(optLong);
                    // With a zero or negative bonus the extra clause is empty, leaving only the
                    // streak and the fixed 1GB wording in the message.
                    String join = optLong > 0 ? "，并额外赠送 " + formatBytes + " 流量" : "";
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(featureActivity);
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setMessage("签到成功！连续签到 " + optInt + " 天，1GB 流量已到账" + join);
                    // Confirming the dialog reloads the activity so the new streak and traffic
                    // show up.
                    alertDialogBuilder.setPositiveButton("确认", new FeatureRefreshListener(featureActivity));
                    AppUtils.setupDialogStyle(alertDialogBuilder.show());
                    // transfer_enable is read only for this log line, next to the streak.
                    Log.d("NOVA", "checkin: streak=" + optInt + " transfer=" + jSONObject.optLong("transfer_enable", 0));
                }
                return Unit.INSTANCE;
            case 1:
                featureActivity.showLoading(false);
                Object value2 = result instanceof Result.Failure ? null : result;
                JSONObject jSONObject2 = (JSONObject) value2;
                if (jSONObject2 == null) {
                    Throwable error2 = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                    String message2 = error2 != null ? error2.getMessage() : null;
                    if (message2 != null) {
                        errorText = message2;
                    }
                    // A failed status query still goes to showCheckIn, passing the error
                    // text, or a network hint when the message is blank.
                    if (StringsKt.isBlank(errorText)) {
                        errorText = "请检查网络后重试";
                    }
                    featureActivity.showCheckIn(false, 0, errorText, false, true, "");
                } else {
                    // Absent fields default to not checked today, a zero streak and eligible, so a
                    // sparse reply presents the user as able to check in.
                    boolean optBoolean = jSONObject2.optBoolean("checked_today", false);
                    int optInt2 = jSONObject2.optInt("streak", 0);
                    boolean optBoolean2 = jSONObject2.optBoolean("eligible", true);
                    String optString2 = jSONObject2.optString("reason");
                    if (optString2 == null) {
                        optString2 = "";
                    }
                    String optString3 = jSONObject2.optString("last_checkin_date");
                    if (optString3 == null) {
                        optString3 = "";
                    }
                    SharedPreferences checkinPrefs2 = AppUtils.cachePrefs;
                    if (checkinPrefs2 != null) {
                        SharedPreferences.Editor editor = checkinPrefs2.edit();
                        if (editor != null) {
                            SharedPreferences.Editor edited = editor.putString("last_checkin", optString3);
                            if (edited != null) {
                                edited.apply();
                            }
                        }
                    }
                    SharedPreferences streakPrefs2 = AppUtils.cachePrefs;
                    if (streakPrefs2 != null) {
                        SharedPreferences.Editor editor = streakPrefs2.edit();
                        if (editor != null) {
                            SharedPreferences.Editor edited = editor.putInt("checkin_streak", optInt2);
                            if (edited != null) {
                                edited.apply();
                            }
                        }
                    }
                    // On success no error text is passed; the server's reason string goes along
                    // with the eligibility flag.
                    featureActivity.showCheckIn(optBoolean, optInt2, null, false, optBoolean2, optString2);
                }
                return Unit.INSTANCE;
            default:
                // Withdrawal branch: any non-failure result counts as accepted, whatever its
                // content, and triggers a refresh.
                featureActivity.showLoading(false);
                if (!(result instanceof Result.Failure)) {
                    featureActivity.showMessage("提现申请已提交，站长审核后打款");
                    featureActivity.loadInvite();
                }
                // When a Throwable is obtained for the result, its message, or a generic retry
                // hint if it has none, is shown after a submission-failed prefix.
                Throwable error3 = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                if (error3 != null) {
                    String message3 = error3.getMessage();
                    if (message3 == null) {
                        message3 = "请稍后重试";
                    }
                    featureActivity.showMessage("提交失败：".concat(message3));
                }
                return Unit.INSTANCE;
        }
    }
}
