// Stand-in for androidx.activity's ActivityResultContract: the kind of request a launcher makes.
package androidx.activity.result.contract;

public abstract class ActivityResultContract {
}
