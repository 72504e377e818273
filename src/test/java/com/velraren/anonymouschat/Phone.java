package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What a person and the phone do in the tests: start the app, tap, type, wait. */
final class Phone {
    private Phone() {
    }

    /** Starts the app from its launcher activity and follows it to MainActivity. */
    static MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppStart.bootPhone();
        AppStart.startActivity(new Intent(RuntimeEnvironment.getApplication(), FirstMainActivity.class));
        return (MainActivity) follow();
    }

    /** Starts the activity the app asked for last. */
    static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return AppStart.startActivity(next);
    }

    /** Signs up through MainActivity with the first avatar, and returns the Chatrooms it opens. */
    static Chatrooms signUp(String name) {
        MainActivity main = launch();
        press(DialogInterface.BUTTON_POSITIVE);
        chooseAvatar(main);
        type(main, R.id.namebox, name);
        type(main, R.id.aboutMe, "about " + name);
        tap(main, R.id.logincard);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (Chatrooms) follow();
    }

    /** The view of the Chatrooms page that the given fragment shows. */
    static View page(Chatrooms chatrooms, Class<? extends Fragment> type) {
        for (Fragment fragment : chatrooms.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.requireView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Signs up and opens Settings from Chatrooms' menu. */
    static SettingActivity openSettings(String name) {
        Chatrooms chatrooms = signUp(name);
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(chatrooms).clickMenuItem(R.id.menu_settings);
        return (SettingActivity) follow();
    }

    static void chooseAvatar(MainActivity main) {
        tap(main, R.id.selectprofilepic);
        AdapterView<?> grid = main.findViewById(R.id.gridviewImages);
        waitFor(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
    }

    /**
     * Answers the cropper's image request with a fresh 200x100 PNG, stored under the given name
     * and padded with that many zero bytes, and hands its result back to host.
     */
    static void pickImage(Activity host, String name, int padding) {
        Intent cropRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity cropper = AppStart.startActivity(cropRequest);
        File png = new File(host.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[padding]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(host).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        AppStart.settle(300);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppStart.settle(600);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types into the latest dialog's text field. */
    static void typeInDialog(String text) {
        typeInto(dialog().getWindow().getDecorView(), text);
    }

    private static boolean typeInto(View view, String text) {
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (typeInto(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; the app's executors run meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            AppStart.settle(100);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static Button button(int which) {
        Dialog dialog = dialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        button(which).performClick();
        AppStart.settle(300);
    }

    /** The texts a dialog shows, joined. */
    static String dialogText() {
        return AppStart.texts(dialog().getWindow().getDecorView(), "");
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A value on the database's server, as it stands now. */
    static Object value(String path) {
        Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> (Boolean) value[1]);
        return value[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        AppStart.settle(100);
    }
}
