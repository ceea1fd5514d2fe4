// Stand-in for androidx.activity's result contracts: RequestPermission (input a permission name,
// output Boolean) and StartActivityForResult (input an Intent, output ActivityResult).
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    public static final class RequestPermission extends ActivityResultContract {
    }

    public static final class StartActivityForResult extends ActivityResultContract {
    }
}
