/*
 * Press feedback for the ring button: it shrinks slightly while pressed and springs back when the
 * finger lifts or the gesture is cancelled. It never consumes the event, so clicks still arrive.
 */
package app.feature.actions;

import android.view.MotionEvent;
import android.view.View;

public final class ButtonTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(90L).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(140L).start();
                break;
        }
        return false;
    }
}
