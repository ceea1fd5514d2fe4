/*
 * Runnable merged for several screens, chosen by kind; a, b and c hold that job's values.
 * Kind 3 (email, password, LoginActivity) signs in on a worker thread: it posts the login request,
 * saves the returned token with the email and then, on the main thread, opens MainActivity through
 * LoginClickListener code 3, or ends the loading state and shows the error.
 * Kind 4 (OrderCreateActivity, plan JSON or null, plan name) builds the order form on the main
 * thread: the plan's periods, the coupon field, the total and the submit button.
 * Kind 5 (ImageView, bitmap, optional success callback) shows a bitmap ImageLoadTask has loaded
 * and then runs the callback.
 */
package app.feature.actions;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppUtils;
import app.core.ApiClient;
import app.core.AppException;
import app.core.FormatUtils;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.LoginActivity;
import cn.melvetec.lgxw.ui.OrderCreateActivity;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ScreenRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public ScreenRunnable(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                String email = (String) this.a;
                String password = (String) this.b;
                LoginActivity activity = (LoginActivity) this.c;
                try {
                    JSONObject body = new JSONObject().put("email", email).put("password", password);
                    // Only a JSONObject response is read; anything else ends in the missing-token
                    // exception below.
                    Object response = ApiClient.request("/passport/auth/login", "POST", body);
                    JSONObject data = response instanceof JSONObject ? (JSONObject) response : null;
                    // The token comes from auth_data and falls back to the token key.
                    String token = data != null ? data.optString("auth_data") : "";
                    if (StringsKt.isBlank(token)) {
                        token = data != null ? data.optString("token") : "";
                    }
                    if (StringsKt.isBlank(token)) {
                        throw new AppException("登录成功但未取得登录凭证，请重试", 6, false, false);
                    }
                    // The token is stored before MainActivity opens, so its first request is
                    // already signed in.
                    AppUtils.saveToken(token, email);
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            new LoginClickListener(activity, 3).onClick(null);
                        }
                    });
                } catch (Exception e) {
                    // Every failure, network, server or missing token, re-enables the button and
                    // shows the message, or a generic one when it is blank.
                    String message = e.getMessage();
                    final String shown = message == null || StringsKt.isBlank(message) ? "登录失败，请稍后重试" : message;
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            activity.setLoading(false);
                            activity.showError(shown);
                        }
                    });
                }
                break;
            }
            case 4: {
                OrderCreateActivity activity = (OrderCreateActivity) this.a;
                JSONObject plan = (JSONObject) this.b;
                String planName = (String) this.c;
                if (activity.isFinishing()) {
                    return;
                }
                activity.setProgressVisible(false);
                if (plan == null) {
                    activity.showToast("套餐信息加载失败");
                    activity.finish();
                    return;
                }
                ArrayList<PeriodOption> options = new ArrayList<>();
                OrderCreateActivity.addPlanOption(options, "month_price", "月付", plan.optDouble("month_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "quarter_price", "季付", plan.optDouble("quarter_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "half_year_price", "半年付", plan.optDouble("half_year_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "year_price", "年付", plan.optDouble("year_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "two_year_price", "两年付", plan.optDouble("two_year_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "three_year_price", "三年付", plan.optDouble("three_year_price", 0.0));
                OrderCreateActivity.addPlanOption(options, "onetime_price", "一次性", plan.optDouble("onetime_price", 0.0));
                activity.periodOptions = options;
                activity.selectedIndex = OrderCreateActivity.DEFAULT_INDEX;
                LinearLayout content = activity.binding.contentView;
                content.addView(activity.createSectionTitle(planName));
                content.addView(activity.createSectionTitle("选择周期"));
                LinearLayout periodGroup = new LinearLayout(activity);
                periodGroup.setOrientation(LinearLayout.VERTICAL);
                content.addView(periodGroup);
                activity.periodGroup = periodGroup;
                activity.renderPeriods(planName);
                content.addView(activity.createSectionTitle("优惠券"));
                LinearLayout couponRow = new LinearLayout(activity);
                couponRow.setOrientation(LinearLayout.HORIZONTAL);
                EditText couponInput = new EditText(activity);
                couponInput.setHint("输入优惠码（可选）");
                couponInput.setSingleLine(true);
                activity.couponInput = couponInput;
                couponRow.addView(couponInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                MaterialButton couponButton = new MaterialButton(activity, null);
                couponButton.setText("验证");
                couponButton.setOnClickListener(new OrderCreateClickListener(activity, 1));
                couponRow.addView(couponButton);
                content.addView(couponRow);
                LinearLayout totalRow = new LinearLayout(activity);
                totalRow.setOrientation(LinearLayout.HORIZONTAL);
                totalRow.setPadding(0, activity.dpToPx(16), 0, 0);
                totalRow.addView(activity.createTextView("总计", 15f, R.color.payment_text, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                TextView totalText = activity.createTextView(options.isEmpty() ? "—" : FormatUtils.formatPriceYuan(options.get(activity.selectedIndex).priceFen), 20f, R.color.accent_blue, true);
                activity.totalText = totalText;
                totalRow.addView(totalText);
                content.addView(totalRow);
                if (options.isEmpty()) {
                    activity.showToast("该套餐暂无可购买的周期");
                }
                activity.binding.submitButton.setOnClickListener(new ActionClickListener(activity, 3, planName));
                break;
            }
            case 5: {
                ImageView imageView = (ImageView) this.a;
                Bitmap bitmap = (Bitmap) this.b;
                Function0 onSuccess = (Function0) this.c;
                imageView.setImageBitmap(bitmap);
                // The callback is optional; ImageLoader.display passes null when none was given.
                if (onSuccess != null) {
                    onSuccess.invoke();
                }
                break;
            }
        }
    }
}
