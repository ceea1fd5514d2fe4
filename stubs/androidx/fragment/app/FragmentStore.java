// Stand-in for androidx.fragment's FragmentStore: the added fragments, in order, and the active
// ones by tag.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FragmentStore {
    public final ArrayList<Fragment> mAdded = new ArrayList<>();
    public final HashMap<String, Fragment> mActive = new HashMap<>();

    public List<Fragment> getFragments() {
        return new ArrayList<>(this.mAdded);
    }
}
