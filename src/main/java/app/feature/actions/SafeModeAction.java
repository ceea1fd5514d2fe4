/*
 * Implements two single-argument callbacks for the feature screen, picked by which constructor
 * built the object. The message form adds one padded text line to the card it receives. The Ref
 * form handles the safe-mode toggle. It saves the flag and rewrites the subtitle held in the Ref,
 * then reloads the VPN service if it is running and shows a toast naming the new DNS mode.
 */
package app.feature.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.AppUtils;
import cn.melvetec.lgxw.R;
import cn.melvetec.lgxw.ui.FeatureActivity;
import cn.melvetec.lgxw.vpn.RinmVpnService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.Serializable;

public final class SafeModeAction extends Lambda<Unit> implements Function1<Object, Unit> {
    public final int kind;
    public final FeatureActivity activity;
    /**
     * Holds the message String for kind 0 or the Ref.ObjectRef wrapping the subtitle TextView for
     * kind 1; invoke casts it to match the kind.
     */
    public final Serializable payload;

    public SafeModeAction(FeatureActivity activity, String message) {
        super(1);
        this.kind = 0;
        this.activity = activity;
        this.payload = message;
    }

    public SafeModeAction(Ref.ObjectRef subtitleRef, FeatureActivity activity) {
        super(1);
        this.kind = 1;
        this.payload = subtitleRef;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (this.kind) {
            case 0:
                LinearLayout card = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(card, "card");
                int none = FeatureActivity.NONE;
                FeatureActivity activity = this.activity;
                TextView messageView = activity.makeText((String) this.payload, 14.0f, R.color.text_secondary, false);
                messageView.setGravity(17);
                // The line gets 18 dp of padding above and below and none at the sides.
                messageView.setPadding(0, activity.dp(18), 0, activity.dp(18));
                card.addView(messageView, new LinearLayout.LayoutParams(-1, -2));
                return Unit.INSTANCE;
            default:
                // The argument must be a non-null Boolean, because unboxing null throws.
                boolean enabled = (Boolean) obj;
                SharedPreferences sharedPreferences = AppUtils.cachePrefs;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null) {
                        // The flag is saved under safe_mode before the VPN reload below. Without a
                        // preferences object or editor, saving is skipped silently.
                        SharedPreferences.Editor putBoolean = edit.putBoolean("safe_mode", enabled);
                        if (putBoolean != null) {
                            putBoolean.apply();
                        }
                    }
                }
                TextView subtitle = (TextView) ((Ref.ObjectRef) this.payload).element;
                // The Ref must already hold the subtitle view. If it is still null, an
                // uninitialized-property exception naming safeSubtitle is thrown after the flag
                // was saved but before the reload and toast.
                if (subtitle == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("safeSubtitle");
                    throw null;
                }
                subtitle.setText(enabled ? "DNS 走节点加密解析（DoH）" : "DNS 走节点普通解析（UDP），速度更快");
                RinmVpnService vpnService = RinmVpnService.instance;
                // Only a running VPN is reloaded; when it is stopped, the saved flag and the UI
                // updates are the only effects.
                if (RinmVpnService.running) {
                    Context applicationContext = this.activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    AppUtils.reloadVpnService(applicationContext);
                }
                FeatureActivity toastActivity = this.activity;
                String toastText = enabled ? "已开启安全模式：DNS 改为节点 DoH 解析" : "已关闭安全模式：DNS 改为节点 UDP 解析";
                int toastNone = FeatureActivity.NONE;
                toastActivity.getClass();
                AppUtils.showToast(toastActivity, toastText, 0);
                return Unit.INSTANCE;
        }
    }
}
