/*
 * Handles two buttons on the order screen, chosen by mode: mode 0 closes the activity, and any
 * other mode checks the coupon field and answers with a toast.
 */
package app.feature.actions;

import android.view.View;
import android.widget.EditText;

import cn.melvetec.lgxw.ui.OrderCreateActivity;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class OrderCreateClickListener implements View.OnClickListener {
    public final int mode;
    public final OrderCreateActivity activity;

    public OrderCreateClickListener(OrderCreateActivity orderCreateActivity, int i) {
        this.mode = i;
        this.activity = orderCreateActivity;
    }

    @Override
    public final void onClick(View v) {
        OrderCreateActivity orderCreateActivity = this.activity;
        switch (mode) {
            case 0:
                orderCreateActivity.finish();
                break;
            default:
                EditText editText = orderCreateActivity.couponInput;
                // The input is trimmed and upper-cased with the China locale; only whether the
                // result is blank picks the message, and the code is not stored here.
                String string = StringsKt.trim(editText.getText().toString()).toString();
                Locale locale = Locale.CHINA;
                String upperCase = string.toUpperCase(locale);
                String str = StringsKt.isBlank(upperCase) ? "请输入优惠券代码" : "已填入优惠码，下单时由服务端校验抵扣";
                orderCreateActivity.showToast(str);
                break;
        }
    }
}
