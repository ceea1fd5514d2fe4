// Stand-in for androidx.recyclerview's RecyclerView: lays out every item of its adapter in a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private final LinearLayout items;
    private Adapter adapter;
    private LinearLayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new LinearLayout(context);
        this.items.setOrientation(LinearLayout.VERTICAL);
        addView(this.items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public LinearLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
        }
        rebind();
    }

    public Adapter getAdapter() {
        return this.adapter;
    }

    void rebind() {
        this.items.removeAllViews();
        if (this.adapter == null) {
            return;
        }
        int count = this.adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Every item gets a fresh holder with view type 0 on each rebind. Unlike the library,
            // nothing is recycled, getItemViewType is not asked, and the layout manager plays no
            // part.
            ViewHolder holder = this.adapter.onCreateViewHolder(this.items, 0);
            this.adapter.onBindViewHolder(holder, i);
            this.items.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView owner;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (this.owner != null) {
                this.owner.rebind();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
