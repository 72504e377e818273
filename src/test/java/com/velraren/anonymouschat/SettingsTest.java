/*
 * Checks the Settings screen after alice signs up and opens it from the Chatrooms menu. The tests
 * cover the profile card, the blur and notification switches, account deletion on success, on
 * refusal and while the screen is stopped, and the About, Credits and Help pages. Results are read
 * from the server, from Firebase Auth and from the default preferences. Where a page is left with
 * back, follow() creates the SettingActivity that the app starts again.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingActivity settings;

    @Before
    public void openSettings() {
        settings = Phone.openSettings("alice");
    }

    @Test
    public void profileCardAndSwitchesWriteWhatTheCodeWrites() {
        assertEquals("alice", Phone.text(settings, R.id.profileCardName));
        assertEquals("about alice", Phone.text(settings, R.id.profileCardAbout));
        CompoundButton blur = settings.findViewById(R.id.blurSwitch);
        CompoundButton notifications = settings.findViewById(R.id.notificationSwitch);
        // Both switches start checked for a new account.
        assertTrue(blur.isChecked() && notifications.isChecked());
        blur.setChecked(false);
        // Blur off stores a radius of 1 and a single-space info text, and blur on stores 25 again.
        assertEquals(1, Phone.preferences().getInt("blurRadiusValue", 0));
        assertEquals(" ", Phone.preferences().getString("blurInfoText", null));
        blur.setChecked(true);
        assertEquals(25, Phone.preferences().getInt("blurRadiusValue", 0));

        // The token is read first so that switching notifications back on can be checked for the
        // same token. Switching them off replaces it with the string "empty".
        String token = (String) Phone.value("notificationToken/alice/token");
        notifications.setChecked(false);
        Phone.waitFor(() -> "empty".equals(Phone.value("notificationToken/alice/token")));
        notifications.setChecked(true);
        Phone.waitFor(() -> token.equals(Phone.value("notificationToken/alice/token")));
    }

    @Test
    public void deleteAccountEndsInAccountDeletedAndMainActivity() {
        // The seeded data shows how far deletion reaches. linkup/alice points to chat1, so
        // deleting the account must also remove that chat in linkupChat.
        Phone.write("linkup/alice/alicebobby/key", "chat1");
        Phone.write("linkupChat/chat1/m1/messageText", "x");
        Phone.write("messageslist/alice/bobby/unreadText", "");
        Phone.tap(settings, R.id.cardViewDeleteData);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // Deletion runs asynchronously and ends in a dialog, so the test polls the latest dialog's
        // text.
        Phone.waitFor(() -> Phone.dialogText().contains("Account deleted"));
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class, Phone.follow().getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Phone.value("newusers/alice"));
        assertNull(Phone.value("notificationToken/alice"));
        assertNull(Phone.value("messageslist/alice"));
        assertNull(Phone.value("linkup/alice"));
        assertNull(Phone.value("linkupChat/chat1"));
        // getInt returns the default -1 only when the key is absent, so the preferences were
        // cleared.
        assertEquals(-1, Phone.preferences().getInt("appOpenCount", -1));
    }

    @Test
    public void deleteThatTheServiceRefusesIsNotReportedAsDone() {
        // The clock moves six minutes ahead before deletion is asked for. In that state the test
        // expects the request to be refused.
        AppStart.settle(TimeUnit.MINUTES.toMillis(6));
        Phone.tap(settings, R.id.cardViewDeleteData);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the user stays signed in and no success dialog is shown.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(Phone.dialogText().contains("Account deleted"));
    }

    @Test
    public void leavingTheScreenDuringDeletionKeepsItForTheResult() {
        // A second SettingActivity is built directly and goes through create, start and resume.
        // The user signed in by @Before stays signed in.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        Phone.tap(screen.get(), R.id.cardViewDeleteData);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // The screen is stopped while deletion is still in flight, and it still gets the result
        // dialog without finishing.
        screen.pause().stop();
        Phone.waitFor(() -> Phone.dialogText().contains("Account deleted"));
        assertFalse(screen.get().isFinishing());
        screen.start().resume();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, Phone.preferences().getInt("appOpenCount", -1));
    }

    /**
     * The title comes from the support action bar, so every activity passed here must be an
     * AppCompatActivity.
     */
    private String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void aboutCreditsAndHelpOpenAndHelpWithoutGmailSaysSo() {
        Phone.tap(settings, R.id.aboutapptab);
        Activity about = Phone.follow();
        assertEquals("About app", title(about));
        about.onBackPressed();
        // Back from About starts SettingActivity again, so the test follows it and keeps the new
        // instance.
        settings = (SettingActivity) Phone.follow();
        Phone.tap(settings, R.id.creditstab);
        Activity credits = Phone.follow();
        assertEquals("Credits", title(credits));
        credits.onBackPressed();
        settings = (SettingActivity) Phone.follow();
        Phone.tap(settings, R.id.faqhelptab);
        FaqHelpActivity help = (FaqHelpActivity) Phone.follow();
        assertEquals("Help", title(help));
        Phone.tap(help, R.id.emailButton);
        // No activity resolves the Gmail send intent yet, so the help page shows this toast
        // instead of starting anything.
        assertEquals("Gmail not found", ShadowToast.getTextOfLatestToast());
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        // Registers a Gmail compose activity for a send intent with this data and type. The second
        // tap then finds it and starts the mail intent.
        shadowOf(help.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .setDataAndType(Uri.parse("support@mail.example"), "text/plain"), gmail);
        Phone.tap(help, R.id.emailButton);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Phone.tap(help, R.id.termsCard);
        // The terms card starts an activity whose data is the terms URL.
        assertEquals("https://legal.example/terms.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
