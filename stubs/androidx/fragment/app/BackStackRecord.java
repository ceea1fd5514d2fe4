// Stand-in for androidx.fragment's BackStackRecord (a fragment transaction): b = add an op,
// e = add, i = hide, j = remove, a = hand the record to the manager's pending list.
package androidx.fragment.app;

import java.util.ArrayList;

public final class BackStackRecord {
    public final FragmentManager p;
    /** True once added to the back stack. */
    public boolean g;
    final ArrayList<L_2> ops = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        this.p = manager;
    }

    public void b(L_2 op) {
        this.ops.add(op);
    }

    public void e(int containerViewId, Fragment fragment, String tag, int cmd) {
        fragment.x = tag;
        fragment.containerId = containerViewId;
        b(new L_2(cmd, fragment));
    }

    public void i(Fragment fragment) {
        b(new L_2(4, fragment));
    }

    public void j(Fragment fragment) {
        b(new L_2(3, fragment));
    }

    public boolean a(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
        records.add(this);
        isRecordPop.add(false);
        return true;
    }
}
