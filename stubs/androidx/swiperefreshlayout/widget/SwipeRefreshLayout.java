// Stand-in for androidx.swiperefreshlayout's SwipeRefreshLayout: a pull down past the trigger
// distance, while the child cannot scroll up, asks the listener to refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    private OnRefreshListener refreshListener;
    private OnChildScrollUpCallback scrollUpCallback;
    /**
     * Sixty raw pixels here, whereas the library's default is 64 dp scaled by screen density.
     */
    private int triggerDistance = 64;
    private boolean refreshing;
    private float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so no colours are applied; the library sets the spinner's colours.
     */
    public void setColorSchemeColors(int... colors) {
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
    }

    public void setDistanceToTriggerSync(int distance) {
        this.triggerDistance = distance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        this.scrollUpCallback = callback;
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    /**
     * Only sets the flag; the library also shows or hides the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (this.scrollUpCallback != null) {
            return this.scrollUpCallback.canChildScrollUp(this, child);
        }
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downY = canChildScrollUp() || this.refreshing ? -1 : ev.getY();
        }
        return this.downY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - this.downY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.downY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (ev.getY() - this.downY > this.triggerDistance && this.refreshListener != null) {
                this.refreshing = true;
                this.refreshListener.onRefresh();
            }
            this.downY = -1;
        }
        return true;
    }
}
