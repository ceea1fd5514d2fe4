// Stand-in for androidx.fragment's FragmentManager, under the members the app calls.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class FragmentManager {
    /** The host; null until the activity attaches it. */
    public FragmentHostCallback mHost;
    /** True once the activity state is saved, when transactions no longer run. */
    public boolean mStateSaved;
    /** True while transactions execute. */
    public boolean mExecutingActions;
    /** Set when deferred fragment starts are pending. */
    public boolean mHavePendingDeferredStart;
    public final ArrayList<BackStackRecord> mTmpRecords = new ArrayList<>();
    public final ArrayList<Boolean> mTmpIsPop = new ArrayList<>();
    public final FragmentStore mFragmentStore = new FragmentStore();
    boolean resumed;

    public void ensureExecReady(boolean allowStateLoss) {
        // allowStateLoss and mStateSaved are ignored; the library also throws when the host is
        // gone, when called off the main thread, or, without allowStateLoss, after state is saved.
        if (this.mExecutingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    public void removeRedundantOperationsAndExecute(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
        for (BackStackRecord record : records) {
            for (FragmentTransaction.Op op : record.mOps) {
                execute(op.mCmd, op.mFragment);
            }
        }
    }

    public void cleanupExec() {
        this.mExecutingActions = false;
        this.mTmpRecords.clear();
        this.mTmpIsPop.clear();
    }

    /** Updates the back-press callback; no fragment transaction here adds to the back stack. */
    public void updateOnBackPressedCallbackEnabled() {
    }

    /** Starts fragments whose start was deferred; none are deferred here. */
    public void startPendingDeferredFragments() {
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : this.mFragmentStore.getFragments()) {
            // A null tag throws here; the library returns null.
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    void execute(int cmd, Fragment f) {
        switch (cmd) {
            // Add skips onAttach, onCreate and onStart. The library's replace, detach and attach
            // commands (2, 6, 7) throw here.
            case 1:
                f.mFragmentManager = this;
                this.mFragmentStore.mAdded.add(f);
                this.mFragmentStore.mActive.put(f.mTag, f);
                ViewGroup container = this.mHost.mActivity.findViewById(f.mContainerId);
                f.mView = f.onCreateView(LayoutInflater.from(this.mHost.mActivity), container, null);
                if (f.mView != null) {
                    container.addView(f.mView);
                    f.onViewCreated(f.mView, null);
                }
                if (this.resumed) {
                    f.onResume();
                }
                break;
            case 3:
                if (f.mView != null) {
                    ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    f.onDestroyView();
                    f.mView = null;
                }
                this.mFragmentStore.mAdded.remove(f);
                this.mFragmentStore.mActive.remove(f.mTag);
                f.mFragmentManager = null;
                break;
            case 4:
            case 5:
                f.mHidden = cmd == 4;
                if (f.mView != null) {
                    f.mView.setVisibility(f.mHidden ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown cmd: " + cmd);
        }
    }

    public void dispatchResume() {
        this.resumed = true;
        for (Fragment f : this.mFragmentStore.getFragments()) {
            f.onResume();
        }
    }
}
