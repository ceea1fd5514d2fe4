// Stand-in for androidx.fragment's transaction op: a = command (1 add, 3 remove, 4 hide, 5 show),
// b = the fragment.
package androidx.fragment.app;

public final class L_2 {
    public final int a;
    public final Fragment b;

    public L_2(int cmd, Fragment fragment) {
        this.a = cmd;
        this.b = fragment;
    }
}
