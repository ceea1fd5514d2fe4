// Stand-in for androidx.recyclerview's LinearLayoutManager: a vertical list (the RecyclerView stand-in lays items out).
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
