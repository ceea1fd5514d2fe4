/*
 * Handles two ticket steps, chosen by the constructor used. The JSONObject form (kind 0) shows a
 * fetched ticket's conversation in a scrollable dialog titled with the ticket title. The EditText
 * form (kind 1) checks a new ticket's title and detail and starts SubmitAction mode 2 in the
 * background. value and extra hold either the JSONObject and the title or the two fields, so each
 * branch casts them for its kind.
 */
package app.feature.actions;

import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.FormatUtils;

import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.FeatureActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TicketDetailCallback extends Lambda<Unit> implements Function0<Unit> {
    public final Object extra;
    public final FeatureActivity activity;
    public final int kind;
    public final Object value;

    public TicketDetailCallback(EditText editText, EditText editText2, FeatureActivity featureActivity) {
        super(0);
        this.kind = 1;
        this.value = editText;
        this.extra = editText2;
        this.activity = featureActivity;
    }

    @Override
    public final Unit invoke() {
        FeatureActivity featureActivity = this.activity;

        switch (this.kind) {
            case 0:
                // A null ticket means the fetch failed, since TicketFetchTask maps failures to
                // null, and it only produces a toast.
                JSONObject jSONObject = (JSONObject) this.value;
                if (jSONObject != null) {
                    JSONArray optJSONArray = jSONObject.optJSONArray("message");
                    StringBuilder sb = new StringBuilder();
                    if (optJSONArray != null) {
                        int length = optJSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                // A message is labelled as mine when its user_id equals the
                                // ticket's user_id; when both lack the field, each defaults to 0
                                // and they still match.
                                sb.append(optJSONObject.optInt("user_id", 0) == jSONObject.optInt("user_id", 0) ? "我" : "站长");
                                sb.append(" · ");
                                // Each entry becomes a header line of sender · time, then the
                                // cleaned text, then a blank line; the trim after the loop removes
                                // the trailing blank lines.
                                sb.append(FormatUtils.formatTimestamp(Long.valueOf(optJSONObject.optLong("created_at"))));
                                sb.append("\n");
                                String optString = optJSONObject.optString("message");

                                sb.append(featureActivity.clean(optString));
                                sb.append("\n\n");
                            }
                        }
                    }
                    String trim = StringsKt.trim(sb.toString()).toString();
                    // A ticket without readable messages shows a placeholder instead of an empty
                    // dialog.
                    if (StringsKt.isBlank(trim)) {
                        trim = "暂无对话内容";
                    }
                    TextView createTextView = featureActivity.makeText(trim, 14.0f, R.color.text_primary, false);
                    createTextView.setLineSpacing(featureActivity.dp(4), 1.0f);
                    createTextView.setPadding(featureActivity.dp(20), featureActivity.dp(10), featureActivity.dp(20), featureActivity.dp(10));
                    ScrollView scrollView = new ScrollView(featureActivity);
                    scrollView.addView(createTextView);
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(featureActivity);
                    String str = (String) this.extra;
                    // Falls back to a default heading when the ticket title is blank.
                    if (StringsKt.isBlank(str)) {
                        str = "工单详情";
                    }
                    alertDialogBuilder.setTitle(str);
                    alertDialogBuilder.setView(scrollView);
                    alertDialogBuilder.setPositiveButton("关闭", null);
                    AppUtils.setupDialogStyle(alertDialogBuilder.show());
                } else {
                    AppUtils.showToast(featureActivity, "打开工单失败", 0);
                }
                return Unit.INSTANCE;
            default:
                // Both fields are trimmed, so whitespace-only input counts as blank and the
                // submission is refused.
                String trim2 = StringsKt.trim(((EditText) this.value).getText().toString()).toString();
                String trim3 = StringsKt.trim(((EditText) this.extra).getText().toString()).toString();
                if (StringsKt.isBlank(trim2) || StringsKt.isBlank(trim3)) {
                    featureActivity.showMessage("请填写标题和问题详情");
                } else {
                    featureActivity.showLoading(true);
                    featureActivity.runInBackground(new SubmitAction(trim2, trim3, featureActivity, 2));
                }
                return Unit.INSTANCE;
        }
    }

    public TicketDetailCallback(JSONObject jSONObject, FeatureActivity featureActivity, String str) {
        super(0);
        this.kind = 0;
        this.value = jSONObject;
        this.activity = featureActivity;
        this.extra = str;
    }
}
