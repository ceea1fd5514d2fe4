/*
 * Starts the app under Robolectric outside a test suite and prints what its first screen shows.
 * main stores an optional activity class name in a system property, runs the nested Start test
 * through JUnitCore, prints each failure's trace and exits with 0 on success, otherwise 1. Start
 * builds the named activity, or MainActivity by default, with an ACTION_MAIN intent, idles the
 * main looper for three seconds, then prints every visible non-empty TextView, indented two spaces
 * per level of depth.
 */
package cn.melvetec.lgxw;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric: builds the application from the manifest, launches the
 * launcher activity (or the activity class named as the first argument) and prints the screen.
 */
public class Launcher {
    public static void main(String[] args) {
        if (args.length > 0) {
            // JUnitCore creates the test class itself and passes it no arguments, so the name
            // travels through a system property.
            System.setProperty("launcher.activity", args[0]);
        }
        // Running Start as a JUnit test gives it the Robolectric runner and its application
        // environment.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            compat.AndroidKeyStoreStandIn.install();  // a device's provider, there from process start
            String name = System.getProperty("launcher.activity", MainActivity.class.getName());
            Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                    new ComponentName(RuntimeEnvironment.getApplication(), name));
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Three seconds of main-looper time let posted work and started loads fill the screen
            // before it is printed.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("== " + name);
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            // A view that is not VISIBLE ends the walk for its whole subtree, so hidden children
            // are never printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
