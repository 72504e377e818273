/*
 * Drives the profile screen as a user would. Before each test alice signs up, Settings opens, the
 * profile tab is tapped and the MyProfile it starts is created. Each test then acts on that screen
 * and reads the result back from the server through Phone.value and from the default preferences.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MyProfile profile;

    @Before
    public void openProfile() {
        // tap settles the looper for 600 ms, so the request to start MyProfile is already queued
        // when follow() reads it.
        Phone.tap(Phone.openSettings("alice"), R.id.profileTab);
        profile = (MyProfile) Phone.follow();
    }

    private void saveAbout(String about) {
        Phone.type(profile, R.id.aboutMe, about);
        Phone.tap(profile, R.id.logincard);
    }

    @Test
    public void aboutEditAndItsChecks() {
        assertEquals("about alice", Phone.text(profile, R.id.textViewAbout));
        // A single word of 21 characters is refused, so the limit is reached through its length
        // even though the toast speaks of words.
        saveAbout("abcdefghijklmnopqrstu");
        assertEquals("max 20 words allowed", ShadowToast.getTextOfLatestToast());
        // Spaces alone count as empty, and neither refused edit reaches the server, as the next
        // assertion shows.
        saveAbout("   ");
        assertEquals("empty about me", ShadowToast.getTextOfLatestToast());
        assertEquals("about alice", Phone.value("newusers/alice/messageText"));
        saveAbout("new about");
        assertEquals("new about", Phone.value("newusers/alice/messageText"));
        assertEquals("new about", Phone.preferences().getString("loginAbout", null));
        assertEquals("new about", Phone.text(profile, R.id.textViewAbout));
        // A saved edit clears the input box and moves the text into the shown label.
        assertEquals("", Phone.text(profile, R.id.aboutMe));
    }

    @Test
    public void avatarFromTheGridIsCopiedIntoOwnStorage() {
        String shared = (String) Phone.value("newusers/alice/photoUrl");
        Phone.tap(profile, R.id.selectprofilepic);
        // Item 0 of the chooser dialog is the choice that shows the avatar grid.
        shadowOf((android.app.AlertDialog) Phone.dialog()).clickOnItem(0);
        AppStart.settle(600);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.containerGridView).getVisibility());
        AdapterView<?> grid = profile.findViewById(R.id.gridviewImages);
        Phone.waitFor(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // The copy is written asynchronously, so this polls until photoUrl differs from the shared
        // URL read before the tap.
        Phone.waitFor(() -> !shared.equals(Phone.value("newusers/alice/photoUrl")));
        String own = (String) Phone.value("newusers/alice/photoUrl");
        // The copy must be a file: URL ending in usersDpData/<uid>/profilePic, which is keyed by
        // the Firebase Auth uid and not by the user name.
        assertTrue(own, own.startsWith("file:") && own.endsWith("usersDpData/" + com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid() + "/profilePic"));
        assertEquals(own, Phone.preferences().getString("loginUrl", null));
    }

    @Test
    public void photoSlotIsAddedAndRemoved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(profile, R.id.userProfileImg2);
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Phone.pickImage(profile, "picked.png", 0);
        Phone.waitFor(() -> Phone.value("profilePhotoUsers/alice/2") != null);
        // The slot number appears in the stored name, so slot 2 ends in /profilePic2.
        assertTrue(((String) Phone.value("profilePhotoUsers/alice/2")).endsWith("/profilePic2"));

        Phone.tap(profile, R.id.userProfileImg2);
        // The same slot tapped again with the negative button clears its entry on the server.
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        Phone.waitFor(() -> Phone.value("profilePhotoUsers/alice/2") == null);
    }
}
