/*
 * Sends one form submission to the server and, if the request returns normally, runs a
 * FeatureActionHandler on the UI thread. Kind 0 changes the password, with subject as the old and
 * message as the new password. Every other kind saves a support ticket at level 1 and differs only
 * in the handler kind that follows: 4 for kind 1, 19 otherwise. Failures propagate out of invoke,
 * and then the follow-up handler is skipped.
 */
package app.feature.actions;

import app.core.ApiClient;
import cn.melvetec.lgxw.ui.FeatureActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class SubmitAction extends Lambda implements Function0 {
    public final int kind;
    public final String subject;
    public final String message;
    public final FeatureActivity activity;

    public SubmitAction(String subject, String message, FeatureActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.subject = subject;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // JSONObject.put can throw the checked JSONException, which the catch below
                    // rethrows through sneakyThrow together with request failures.
                    ApiClient.request("/user/changePassword", "POST", new JSONObject().put("old_password", this.subject).put("new_password", this.message));
                    FeatureActionHandler handler = new FeatureActionHandler(this.activity, 0);
                    int none = FeatureActivity.NONE;
                    this.activity.postToMain(handler);
                    return Unit.INSTANCE;
                }
                case 1: {
                    ApiClient.request("/user/ticket/save", "POST", new JSONObject().put("subject", this.subject).put("level", 1).put("message", this.message));
                    FeatureActionHandler handler = new FeatureActionHandler(this.activity, 4);
                    int none = FeatureActivity.NONE;
                    this.activity.postToMain(handler);
                    return Unit.INSTANCE;
                }
                default: {
                    ApiClient.request("/user/ticket/save", "POST", new JSONObject().put("subject", this.subject).put("level", 1).put("message", this.message));
                    FeatureActionHandler handler = new FeatureActionHandler(this.activity, 19);
                    int none = FeatureActivity.NONE;
                    this.activity.postToMain(handler);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
