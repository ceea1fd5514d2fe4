// Stand-in for the library's font callback that TaskRunnable kind 0 hands a loaded typeface to.
package app.kernel;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceReady(Typeface typeface);
}
