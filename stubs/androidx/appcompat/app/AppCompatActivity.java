// Stand-in for appcompat's AppCompatActivity, with the FragmentActivity it extends: hosts the
// fragments and hands activity results and permission results to the launchers that asked for
// them; it takes AppCompatDelegate's default night mode into its configuration.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;

public class AppCompatActivity extends Activity {
    public final FragmentController mFragments = new FragmentController(new FragmentHostCallback(this));
    private final SparseArray<ActivityResultLauncher> launchers = new SparseArray<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration night = new Configuration();
        night.uiMode = AppCompatDelegate.nightBits(base.getResources().getConfiguration());
        applyOverrideConfiguration(night);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mFragments.noteStateSaved(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppCompatDelegate.started.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppCompatDelegate.started.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mFragments.noteStateSaved(false);
        // Fragments only ever receive onResume here: nothing dispatches pause, stop or destroy to
        // them, and onSaveInstanceState stores no fragment state, unlike FragmentActivity, which
        // does both.
        this.mFragments.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mFragments.noteStateSaved(true);
    }

    public final int register(ActivityResultLauncher launcher) {
        int index = this.launchers.indexOfValue(launcher);
        if (index >= 0) {
            return this.launchers.keyAt(index);
        }
        int requestCode = 0x10000 + this.launchers.size();
        this.launchers.put(requestCode, launcher);
        return requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultLauncher launcher = this.launchers.get(requestCode);
        if (launcher != null) {
            launcher.deliver(new ActivityResult(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityResultLauncher launcher = this.launchers.get(requestCode);
        if (launcher != null) {
            launcher.deliver(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
