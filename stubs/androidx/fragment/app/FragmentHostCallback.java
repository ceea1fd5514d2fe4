// Stand-in for androidx.fragment's FragmentHostCallback: the activity hosting a manager.
package androidx.fragment.app;

import android.app.Activity;

public final class FragmentHostCallback {
    public final Activity mActivity;
    public final FragmentManager mFragmentManager = new FragmentManager();

    public FragmentHostCallback(Activity activity) {
        this.mActivity = activity;
        this.mFragmentManager.mHost = this;
    }
}
