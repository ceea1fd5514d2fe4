/*
 * Callback handed to SiteConfig.runOrDefer by the sign-in screens, so they pick up the site
 * settings once they are known; the constructor's kind picks the screen. Kind 1 re-runs
 * AuthActivity.refreshViews, which shows or hides the code and invite rows and loads the logo.
 * Kind 2 puts the site description under the login title and loads the logo when its URL is not
 * blank. Both run on the main thread and do nothing once the screen is finishing.
 */
package app.feature.actions;

import android.app.Activity;

import app.core.ImageLoader;
import app.core.SiteConfig;
import cn.melvetec.lgxw.ui.AuthActivity;
import cn.melvetec.lgxw.ui.LoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class SiteConfigRefresher extends Lambda<Unit> implements Function0<Unit> {
    // 1: register / reset screen, 2: login screen
    public final int kind;
    public final Activity activity;

    public SiteConfigRefresher(Activity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        if (this.activity.isFinishing()) {
            return Unit.INSTANCE;
        }
        switch (this.kind) {
            case 1:
                ((AuthActivity) this.activity).refreshViews();
                return Unit.INSTANCE;
            default:
                LoginActivity loginActivity = (LoginActivity) this.activity;
                loginActivity.binding.subtitleText.setText(SiteConfig.siteDescription);
                String logoUrl = SiteConfig.logoUrl;
                // A blank logo URL keeps the logo the layout gave the ImageView.
                if (!StringsKt.isBlank(logoUrl)) {
                    ImageLoader.display(logoUrl, loginActivity.binding.logoView, false, null, null);
                }
                return Unit.INSTANCE;
        }
    }
}
