// Stand-in for androidx.fragment's FragmentHostCallback: the activity hosting a manager (r).
package androidx.fragment.app;

import android.app.Activity;

public final class t_2 {
    public final Activity activity;
    public final FragmentManager r = new FragmentManager();

    public t_2(Activity activity) {
        this.activity = activity;
        this.r.n = this;
    }
}
