// Stand-in for androidx.fragment's Fragment, under the members the app calls.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class Fragment {
    /** The tag the fragment was added under. */
    public String mTag;
    /** True while hidden. */
    public boolean mHidden;
    /** The manager the fragment is added to, null when it is not added. */
    public FragmentManager mFragmentManager;
    int mContainerId;
    View mView;
    /** Set by overriding lifecycle methods in place of calling the super method. */
    public boolean mCalled;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    public void onResume() {
    }

    public final boolean isAdded() {
        return this.mFragmentManager != null;
    }

    public final Context getContext() {
        return this.mFragmentManager == null ? null : this.mFragmentManager.mHost.mActivity;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final void startActivity(Intent intent) {
        requireContext().startActivity(intent);
    }

    public final View getView() {
        return this.mView;
    }

    /** The launcher asks the host activity once the fragment is added. */
    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback) {
        return new ActivityResultLauncher(this, contract, callback);
    }
}
