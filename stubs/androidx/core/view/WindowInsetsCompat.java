// Stand-in for androidx.core's WindowInsetsCompat: wraps the platform WindowInsets (API 30+ types).
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        // The view is ignored, unlike the library, which uses an attached view to copy the root
        // view's insets and bounds into the result.
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** Insets of the given {@link Type} mask (statusBars() == 1, navigationBars() == 2, ...). */
    public Insets getInsets(int typeMask) {
        // The API 30 platform getInsets is called directly, so this stub needs API 30, while the
        // library also computes insets on older releases.
        return Insets.toCompatInsets(insets.getInsets(Type.toPlatformType(typeMask)));
    }

    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return Insets.toCompatInsets(insets.getInsetsIgnoringVisibility(Type.toPlatformType(typeMask)));
    }

    public boolean isVisible(int typeMask) {
        return insets.isVisible(Type.toPlatformType(typeMask));
    }

    public int getSystemWindowInsetLeft() {
        return getInsets(Type.systemBars()).left;
    }

    public int getSystemWindowInsetTop() {
        return getInsets(Type.systemBars()).top;
    }

    public int getSystemWindowInsetRight() {
        return getInsets(Type.systemBars()).right;
    }

    public int getSystemWindowInsetBottom() {
        return getInsets(Type.systemBars()).bottom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowInsetsCompat && insets.equals(((WindowInsetsCompat) o).insets);
    }

    @Override
    public int hashCode() {
        return insets.hashCode();
    }

    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;
        static final int IME = 1 << 3;
        static final int SYSTEM_GESTURES = 1 << 4;
        static final int MANDATORY_SYSTEM_GESTURES = 1 << 5;
        static final int TAPPABLE_ELEMENT = 1 << 6;
        static final int DISPLAY_CUTOUT = 1 << 7;

        private Type() {
        }

        public static int statusBars() {
            return STATUS_BARS;
        }

        public static int navigationBars() {
            return NAVIGATION_BARS;
        }

        public static int captionBar() {
            return CAPTION_BAR;
        }

        public static int ime() {
            return IME;
        }

        public static int systemGestures() {
            return SYSTEM_GESTURES;
        }

        public static int mandatorySystemGestures() {
            return MANDATORY_SYSTEM_GESTURES;
        }

        public static int tappableElement() {
            return TAPPABLE_ELEMENT;
        }

        public static int displayCutout() {
            return DISPLAY_CUTOUT;
        }

        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }

        static int toPlatformType(int typeMask) {
            int result = 0;
            if ((typeMask & STATUS_BARS) != 0) result |= WindowInsets.Type.statusBars();
            if ((typeMask & NAVIGATION_BARS) != 0) result |= WindowInsets.Type.navigationBars();
            if ((typeMask & CAPTION_BAR) != 0) result |= WindowInsets.Type.captionBar();
            if ((typeMask & IME) != 0) result |= WindowInsets.Type.ime();
            if ((typeMask & SYSTEM_GESTURES) != 0) result |= WindowInsets.Type.systemGestures();
            if ((typeMask & MANDATORY_SYSTEM_GESTURES) != 0) result |= WindowInsets.Type.mandatorySystemGestures();
            if ((typeMask & TAPPABLE_ELEMENT) != 0) result |= WindowInsets.Type.tappableElement();
            if ((typeMask & DISPLAY_CUTOUT) != 0) result |= WindowInsets.Type.displayCutout();
            return result;
        }
    }
}
