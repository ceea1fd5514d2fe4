// Stand-in for androidx.activity's ActivityResultLauncher. The host activity hands the result to
// the callback.
package androidx.activity.result;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityResultLauncher {
    final Fragment fragment;
    final ActivityResultContract contract;
    final ActivityResultCallback callback;

    public ActivityResultLauncher(Fragment fragment, ActivityResultContract contract, ActivityResultCallback callback) {
        this.fragment = fragment;
        this.contract = contract;
        this.callback = callback;
    }

    public void deliver(Object result) {
        this.callback.onActivityResult(result);
    }

    /**
     * Unlike androidx, every contract except RequestPermission becomes startActivityForResult,
     * with the input cast to Intent.
     */
    public void launch(Object input) {
        AppCompatActivity activity = (AppCompatActivity) this.fragment.requireContext();
        int requestCode = activity.register(this);
        if (this.contract instanceof ActivityResultContracts.RequestPermission) {
            activity.requestPermissions(new String[] {(String) input}, requestCode);
        } else {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }
}
