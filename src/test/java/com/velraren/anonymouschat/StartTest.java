/*
 * Checks the launcher activity's version gate and the terms dialog. start() boots the phone and
 * creates FirstMainActivity without following anything. The tests then read which activity was
 * asked for, the latest dialog and the preferences. The server value RoomGeneral/appVersion
 * decides the path: a matching one goes on, a different one shows an update dialog, and a missing
 * one does neither.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private void start() {
        AppStart.bootPhone();
        AppStart.startActivity(new Intent(RuntimeEnvironment.getApplication(), FirstMainActivity.class));
    }

    @Test
    public void sameVersionGoesOnToMainActivityAndCountsTheOpen() {
        start();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first start counts one open.
        assertEquals(1, Phone.preferences().getInt("appOpenCount", 0));
    }

    @Test
    public void otherVersionShowsTheUpdateDialogAndStays() {
        // Any server version other than the app's own keeps the user on this screen, behind a
        // dialog that cannot be cancelled.
        Phone.write("RoomGeneral/appVersion", "31");
        start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Phone.dialogText().contains("Update App"));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void missingVersionLeavesTheScreenAsItIs() {
        // Writing null removes the node, and with no version the screen neither moves on nor shows
        // a dialog.
        Phone.write("RoomGeneral/appVersion", null);
        start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsAgreeIsStoredAndDisagreeLeavesTheApp() {
        MainActivity main = Phone.launch();
        assertTrue(Phone.dialogText().contains("Terms & Conditions"));
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.preferences().getBoolean("agreed", false));

        // Resetting the flag makes a fresh MainActivity show the terms again. Disagreeing starts
        // the home screen and finishes MainActivity.
        Phone.preferences().edit().putBoolean("agreed", false).apply();
        main = (MainActivity) AppStart.startActivity(new Intent(main, MainActivity.class));
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }
}
