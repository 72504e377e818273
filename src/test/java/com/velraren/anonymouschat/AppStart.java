/*
 * Drives the whole app under Robolectric the way a device launch would. bootPhone clears static
 * singletons, fakes a validated network and initializes WorkManager. start then opens the launcher
 * activity and keeps following whatever activity the previous one started, printing each screen's
 * visible texts and open dialogs. Other tests reuse settle, startActivity and texts, so these
 * helpers must stay static.
 */
package com.velraren.anonymouschat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as a phone would: it creates what the manifest's providers create (WorkManager),
 * launches the launcher activity, follows each activity the app starts and prints every screen.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The phone's part before any app code runs: a new process (no former run's WorkManager
     * stays), a validated network, and the library providers' set-up.
     */
    static void bootPhone() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Nulling these static instances makes the initializer below build a new WorkManager
            // instead of reusing one kept from an earlier test in the same JVM.
            for (String[] field : new String[][]{{"androidx.startup.AppInitializer", "sInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}}) {
                Field staticField = Class.forName(field[0]).getDeclaredField(field[1]);
                staticField.setAccessible(true);
                // A null target in Field.set addresses a static field.
                staticField.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The network must report both internet and validated capabilities; this is meant to
        // satisfy work that waits for a connected network.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Does the set-up that the manifest's startup provider would do on a real launch.
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);
    }

    /** Lets the main looper run what is due, the given time on. */
    static void settle(long millis) {
        // Advances the looper's fake clock, so delayed tasks that come due within the given time
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() {
        bootPhone();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most 10 screens are followed, so a pair of activities that keep starting each other
        // still ends the test.
        for (int screens = 0; next != null && screens < 10; screens++) {
            // An intent with no component, such as a home screen intent, or one aimed at another
            // package, ends the walk.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("== leaves the app: " + next);
                break;
            }
            Activity activity = startActivity(next);
            print(activity);
            // Takes the next intent the app recorded as started, or null when none is left, which
            // also ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and making it visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // One second of looper time lets posted work and delayed starts run before the screen
            // is read.
            settle(1000);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": \"" + activity.getTitle() + "\"");
        System.out.print(texts(activity.getWindow().getDecorView(), "   "));
        // The isShowing check skips dialogs that were shown and later dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("   [dialog]");
                System.out.print(texts(dialog.getWindow().getDecorView(), "     "));
            }
        }
    }

    /** The texts of the shown views under view, one a line behind the indent. */
    static String texts(View view, String indent) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, indent, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, String indent, StringBuilder texts) {
        // A view that is not shown hides its whole subtree, so none of it is visited.
        if (!view.isShown()) return;
        // Buttons are TextViews too, so their labels print as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order with the same indent, so the output
            // is a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), indent, texts);
            }
        }
    }
}
