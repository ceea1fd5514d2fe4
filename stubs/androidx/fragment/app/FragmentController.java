// Stand-in for androidx.fragment's FragmentController: the host, whose manager runs the fragments.
package androidx.fragment.app;

public final class FragmentController {
    public final FragmentHostCallback mHost;

    public FragmentController(FragmentHostCallback host) {
        this.mHost = host;
    }

    public void dispatchResume() {
        this.mHost.mFragmentManager.dispatchResume();
    }

    public void noteStateSaved(boolean saved) {
        this.mHost.mFragmentManager.mStateSaved = saved;
    }
}
