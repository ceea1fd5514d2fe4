// Stand-in for androidx.core's WindowInsetsControllerCompat implementations by API level:
// Impl30 works through the platform WindowInsetsController, Impl26 and Impl20 through the decor
// view's system UI flags.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    private WindowInsetsControllerCompat() {
    }

    public abstract static class Impl {
        public abstract void setAppearanceLightStatusBars(boolean light);

        public abstract void setAppearanceLightNavigationBars(boolean light);
    }

    public static class Impl20 extends Impl {
        final Window window;
        final SoftwareKeyboardControllerCompat keyboard;

        public Impl20(Window window, SoftwareKeyboardControllerCompat keyboard) {
            this.window = window;
            this.keyboard = keyboard;
        }

        final void setFlag(int flag, boolean on) {
            View decor = this.window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            // Only the decor view's system UI flag is set; the library's API 23 implementation,
            // when turning light bars on, also clears the translucent-status window flag and adds
            // the flag for drawing system bar backgrounds.
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
        }
    }

    public static class Impl26 extends Impl20 {
        public Impl26(Window window, SoftwareKeyboardControllerCompat keyboard) {
            super(window, keyboard);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    public static class Impl30 extends Impl {
        final WindowInsetsController controller;
        final SoftwareKeyboardControllerCompat keyboard;
        public Window mWindow;

        public Impl30(WindowInsetsController controller, SoftwareKeyboardControllerCompat keyboard) {
            this.controller = controller;
            this.keyboard = keyboard;
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
            this.controller.setSystemBarsAppearance(light ? flag : 0, flag);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            this.controller.setSystemBarsAppearance(light ? flag : 0, flag);
        }
    }
}
