// Stand-in for androidx.fragment's FragmentTransaction, under the part the app uses: its Op, a
// command (1 add, 3 remove, 4 hide, 5 show) on a fragment.
package androidx.fragment.app;

public abstract class FragmentTransaction {
    public static final class Op {
        public final int mCmd;
        public final Fragment mFragment;

        public Op(int cmd, Fragment fragment) {
            this.mCmd = cmd;
            this.mFragment = fragment;
        }
    }
}
