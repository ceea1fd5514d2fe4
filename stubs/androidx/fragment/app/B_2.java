// Stand-in for androidx.activity's result contracts: kind 2 RequestPermission (input a permission
// name, output Boolean), kind 3 StartActivityForResult (input an Intent, output ActivityResult).
package androidx.fragment.app;

public final class B_2 {
    public final int a;

    public B_2(int kind) {
        this.a = kind;
    }
}
