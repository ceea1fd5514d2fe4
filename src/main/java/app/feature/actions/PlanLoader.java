/*
 * Loads plan data and unpaid-order state away from the main thread and hands the results back to
 * PlanListFragment. It is started on a new Thread, so run never touches views itself; each result
 * is posted through the fragment's main-looper handler. Kind 0 feeds only the order banner, while
 * other kinds send the plan list, the trade number and any load error together to a
 * PlanResultTask.
 */
package app.feature.actions;

import android.content.SharedPreferences;

import app.auth.AppUtils;
import app.kernel.TaskRunnable;
import cn.melvetec.lgxw.model.PlanRepository;
import kotlin.Result;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.List;

public final class PlanLoader implements Runnable {
    public final int kind;
    public final PlanListFragment owner;

    public PlanLoader(PlanListFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Kind 0 only looks up an unpaid order; any other kind also loads the plan list.
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlanListFragment owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Object result;
                try {
                    // Any Throwable becomes a Result.Failure, which the cast below maps to null,
                    // so a failed lookup is handled like having no unpaid order.
                    result = PlanListFragment.findUnpaidTradeNo();
                } catch (Throwable th) {
                    result = new Result.Failure(th);
                }
                String tradeNo = (String) (result instanceof Result.Failure ? null : result);
                // The trade number, possibly null, is posted with the code 12 so it is handled on
                // the main thread.
                owner.handler.post(new TaskRunnable(owner, 12, tradeNo));
                return;
            default:
                PlanListFragment owner2 = this.owner;
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                Ref.ObjectRef errorHolder = new Ref.ObjectRef();
                List plans;
                try {
                    // Only Exception is caught here; its message goes into the holder's element field
                    // and the list falls back to empty, so the result task still runs after a
                    // failure.
                    plans = PlanRepository.INSTANCE.fromApi();
                } catch (Exception e) {
                    errorHolder.element = e.getMessage();
                    plans = EmptyList.INSTANCE;
                }
                String authToken = AppUtils.authToken;
                // A blank cached token is refilled from the stored "token" preference; a blank
                // decode is stored back as null, while a missing preference leaves the cache
                // untouched.
                if (authToken == null || StringsKt.isBlank(authToken)) {
                    SharedPreferences sharedPreferences = AppUtils.prefs;
                    String token = sharedPreferences != null ? sharedPreferences.getString("token", null) : null;
                    if (token != null) {
                        authToken = AppUtils.decryptToken(token);
                        if (authToken == null || StringsKt.isBlank(authToken)) {
                            authToken = null;
                        }
                        AppUtils.authToken = authToken;
                    } else {
                        authToken = null;
                    }
                }
                String tradeNo2 = null;
                // Without a usable token the order lookup is skipped and tradeNo2 stays null.
                if (authToken != null && !StringsKt.isBlank(authToken)) {
                    Object result2;
                    try {
                        result2 = PlanListFragment.findUnpaidTradeNo();
                    } catch (Throwable th2) {
                        result2 = new Result.Failure(th2);
                    }
                    tradeNo2 = (String) (result2 instanceof Result.Failure ? null : result2);
                }
                owner2.handler.post(new PlanResultTask(owner2, tradeNo2, plans, errorHolder));
                return;
        }
    }
}
