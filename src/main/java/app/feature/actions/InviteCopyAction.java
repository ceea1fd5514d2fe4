/*
 * Runs either an order cancellation or a clipboard copy, chosen by kind. Kind 0, which the
 * two-argument constructor sets, posts code as trade_no to the cancel endpoint and then runs
 * FeatureActionHandler kind 1 on the UI thread. Kind 1 copies code with an invite-code toast, and
 * any higher kind copies it with an invite-link toast.
 */
package app.feature.actions;

import app.core.ApiClient;
import cn.melvetec.lgxw.ui.FeatureActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class InviteCopyAction extends Lambda implements Function0 {
    public final int kind;
    public final FeatureActivity activity;
    /**
     * Holds the trade number for kind 0, or the text to copy for the other kinds.
     */
    public final String code;

    public InviteCopyAction(FeatureActivity activity, String code) {
        super(0);
        this.kind = 0;
        this.code = code;
        this.activity = activity;
    }

    public InviteCopyAction(int kind, FeatureActivity activity, String code) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        if (this.kind != 0) {
            try {
                switch (this.kind) {
                    case 1:
                        this.activity.copyText(this.code, "邀请码已复制");
                        break;
                    default:
                        this.activity.copyText(this.code, "邀请链接已复制");
                        break;
                }
                return Unit.INSTANCE;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
        try {
            // If the request or the JSON building throws, the exception leaves invoke and the UI
            // handler does not run.
            ApiClient.request("/user/order/cancel", "POST", new JSONObject().put("trade_no", this.code));
            FeatureActionHandler handler = new FeatureActionHandler(this.activity, 1);
            int none = FeatureActivity.NONE;
            this.activity.postToMain(handler);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
