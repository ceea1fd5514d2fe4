// Stand-in for androidx.activity's ActivityResult.
package androidx.activity.result;

import android.content.Intent;

/**
 * Unlike the androidx class, this one is not Parcelable.
 */
public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public Intent getData() {
        return this.data;
    }
}
