// Stand-in for androidx.fragment's FragmentController: b = the host, whose r is the manager.
package androidx.fragment.app;

public final class FragmentController {
    public final t_2 b;

    public FragmentController(t_2 host) {
        this.b = host;
    }

    public void dispatchResume() {
        this.b.r.dispatchResume();
    }

    public void noteStateSaved(boolean saved) {
        this.b.r.A = saved;
    }
}
