// Stand-in for androidx.fragment's FragmentManager, under the members the app calls: v = ensure
// ready to execute, N = execute the pending records, d = clean up after executing, A = find by tag.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class FragmentManager {
    /** The host; null until the activity attaches it. */
    public t_2 n;
    /** True once the activity state is saved, when transactions no longer run. */
    public boolean A;
    /** True while transactions execute. */
    public boolean b;
    /** Set when deferred fragment starts are pending. */
    public boolean B;
    public final ArrayList<BackStackRecord> C = new ArrayList<>();
    public final ArrayList<Boolean> D = new ArrayList<>();
    public final FragmentStore c = new FragmentStore();
    boolean resumed;

    public void v(boolean allowStateLoss) {
        if (this.b) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    public void N(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
        for (BackStackRecord record : records) {
            for (L_2 op : record.ops) {
                execute(op.a, op.b);
            }
        }
    }

    public void d() {
        this.b = false;
        this.C.clear();
        this.D.clear();
    }

    /** Updates the back-press callback; no fragment transaction here adds to the back stack. */
    public void X() {
    }

    /** Starts fragments whose start was deferred; none are deferred here. */
    public void W() {
    }

    public Fragment A(String tag) {
        for (Fragment f : this.c.q()) {
            if (tag.equals(f.x)) {
                return f;
            }
        }
        return null;
    }

    void execute(int cmd, Fragment f) {
        switch (cmd) {
            case 1:
                f.r = this;
                this.c.a.add(f);
                this.c.b.put(f.x, f);
                ViewGroup container = this.n.activity.findViewById(f.containerId);
                f.view = f.s(LayoutInflater.from(this.n.activity), container);
                if (f.view != null) {
                    container.addView(f.view);
                    f.A(f.view);
                }
                if (this.resumed) {
                    f.w();
                }
                break;
            case 3:
                if (f.view != null) {
                    ((ViewGroup) f.view.getParent()).removeView(f.view);
                    f.t();
                    f.view = null;
                }
                this.c.a.remove(f);
                this.c.b.remove(f.x);
                f.r = null;
                break;
            case 4:
            case 5:
                f.y = cmd == 4;
                if (f.view != null) {
                    f.view.setVisibility(f.y ? View.GONE : View.VISIBLE);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown cmd: " + cmd);
        }
    }

    public void dispatchResume() {
        this.resumed = true;
        for (Fragment f : this.c.q()) {
            f.w();
        }
    }

    /** The added fragments (a, in order) and the active ones by key (b). */
    public static final class FragmentStore {
        public final ArrayList<Fragment> a = new ArrayList<>();
        public final java.util.HashMap<String, Fragment> b = new java.util.HashMap<>();

        public java.util.List<Fragment> q() {
            return new ArrayList<>(this.a);
        }
    }
}
