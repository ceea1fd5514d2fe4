// Stand-in for androidx.fragment's Fragment, under the members the app calls: s = onCreateView,
// A = onViewCreated, t = onDestroyView, w = onResume, G = requireContext, j = getContext.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;

public class Fragment {
    /** The tag the fragment was added under. */
    public String x;
    /** True while hidden. */
    public boolean y;
    /** The manager the fragment is added to, null when it is not added. */
    public FragmentManager r;
    int containerId;
    View view;
    /** mCalled: set by overriding lifecycle methods in place of calling the super method. */
    public boolean C_3;

    public View s(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void A(View view) {
    }

    public void t() {
    }

    public void w() {
    }

    public final boolean o() {
        return this.r != null;
    }

    public final Context j() {
        return this.r == null ? null : this.r.n.activity;
    }

    public final Context G() {
        Context context = j();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Resources m() {
        return G().getResources();
    }

    public final String n(int resId) {
        return m().getString(resId);
    }

    public final void K(Intent intent) {
        G().startActivity(intent);
    }

    public final View getView() {
        return this.view;
    }

    /** registerForActivityResult: the launcher asks the host activity once the fragment is added. */
    public final o_2 E(B_2 contract, ActivityResultCallback callback) {
        return new o_2(this, contract, callback);
    }
}
