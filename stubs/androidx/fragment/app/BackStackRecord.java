// Stand-in for androidx.fragment's BackStackRecord (a fragment transaction).
package androidx.fragment.app;

import java.util.ArrayList;

public final class BackStackRecord extends FragmentTransaction {
    public final FragmentManager mManager;
    /** True once added to the back stack. */
    public boolean mAddToBackStack;
    final ArrayList<Op> mOps = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        this.mManager = manager;
    }

    public void addOp(Op op) {
        this.mOps.add(op);
    }

    public void doAddOp(int containerViewId, Fragment fragment, String tag, int cmd) {
        fragment.mTag = tag;
        fragment.mContainerId = containerViewId;
        addOp(new Op(cmd, fragment));
    }

    public void hide(Fragment fragment) {
        addOp(new Op(4, fragment));
    }

    public void remove(Fragment fragment) {
        addOp(new Op(3, fragment));
    }

    public boolean generateOps(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        // The record never goes onto the manager's back stack, even with mAddToBackStack set,
        // unlike the library.
        records.add(this);
        isRecordPop.add(false);
        return true;
    }
}
