// Stand-in for androidx.activity's ActivityResultLauncher: a = launch. The host activity hands the
// result to the callback.
package androidx.fragment.app;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import activity.BaseActivity;

public final class o_2 {
    final Fragment fragment;
    final B_2 contract;
    final ActivityResultCallback callback;

    o_2(Fragment fragment, B_2 contract, ActivityResultCallback callback) {
        this.fragment = fragment;
        this.contract = contract;
        this.callback = callback;
    }

    public void deliver(Object result) {
        this.callback.onActivityResult(result);
    }

    public void a(Object input) {
        BaseActivity activity = (BaseActivity) this.fragment.G();
        int requestCode = activity.register(this);
        if (this.contract.a == 2) {
            activity.requestPermissions(new String[] {(String) input}, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
