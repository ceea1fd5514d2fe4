/*
 * Background task that fetches one ticket by id through ApiClient.getObject and posts it, with the
 * title, to postToMain as a TicketDetailCallback. Any thrown error or Result.Failure becomes null,
 * which the callback turns into an open-failed toast.
 */
package app.feature.actions;

import app.core.ApiClient;

import cn.melvetec.lgxw.ui.FeatureActivity;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class TicketFetchTask extends Lambda implements Function0 {
    public final FeatureActivity activity;
    public final int ticketId;
    public final String title;

    public TicketFetchTask(int i, FeatureActivity featureActivity, String str) {
        super(0);
        this.activity = featureActivity;
        this.ticketId = i;
        this.title = str;
    }

    @Override
    public final Object invoke() {
        Object ticket;
        try {
            // The numeric id goes straight into the query; for example, ticket 42 requests
            // /user/ticket/fetch?id=42.
            ticket = ApiClient.getObject("/user/ticket/fetch?id=" + this.ticketId);
        } catch (Throwable e) {
            ticket = new Result.Failure(e);
        }
        if (ticket instanceof Result.Failure) {
            ticket = null;
        }
        JSONObject jSONObject = (JSONObject) ticket;
        FeatureActivity featureActivity = this.activity;

        featureActivity.postToMain(new TicketDetailCallback(jSONObject, featureActivity, this.title));
        return Unit.INSTANCE;
    }
}
