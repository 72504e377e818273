/*
 * Checks the users page of Chatrooms against users written straight to the server with chosen
 * last-seen ages. usersList signs alice up, seeds six more users around fixed age limits, selects
 * the second tab and waits until all seven rows exist. Rows are found by the name they show, so
 * the tests do not depend on row order except where order itself is checked.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class UsersTest {
    /**
     * Taken once per test instance, so every seeded age is measured from the same moment.
     */
    private final long now = System.currentTimeMillis();

    /** Another user as the server holds them, last seen the given time ago. */
    private void user(String name, String notiFy, long agoMillis) {
        Map<String, Object> user = new HashMap<>();
        user.put("messageUser", name);
        user.put("messageText", "about " + name);
        user.put("photoUrl", "file:///none.png");
        user.put("notiFy", notiFy);
        user.put("messageTime", now - agoMillis);
        Phone.write("newusers/" + name, user);
    }

    private ListView usersList() {
        Chatrooms chatrooms = Phone.signUp("alice");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        user("bob", "0", 0);
        // Carol is one day and one second old. Erin is a minute under 29 days and frank is exactly
        // 29 days, which puts them on either side of the hiding limit.
        user("carol", "1", TimeUnit.DAYS.toMillis(1) + 1000);
        user("dave", "1", TimeUnit.DAYS.toMillis(5));
        user("erin", "1", TimeUnit.DAYS.toMillis(29) - 60000);
        user("frank", "1", TimeUnit.DAYS.toMillis(29));
        user("gina", "1", TimeUnit.HOURS.toMillis(3));
        ((TabLayout) chatrooms.findViewById(R.id.tabLayout)).getTabAt(1).select();
        AppStart.settle(300);
        ListView users = Phone.page(chatrooms, UsersFragment.class).findViewById(R.id.lvgeneral);
        // Seven rows means alice plus the six seeded users.
        Phone.waitFor(() -> users.getChildCount() == 7);
        return users;
    }

    private View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.msgUser)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    private String label(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.lastseen)).getText().toString();
    }

    @Test
    public void rowsShowActiveOrLastSeenAndHideUsersGoneFor29Days() {
        ListView list = usersList();
        assertEquals("active", label(list, "alice"));
        assertEquals("active", label(list, "bob"));
        assertEquals("last seen yesterday", label(list, "carol"));
        assertEquals("last seen 5 days ago", label(list, "dave"));
        // Erin, just under 29 days old, still shows and reads as 28 days.
        assertEquals("last seen 28 days ago", label(list, "erin"));
        assertEquals("last seen today", label(list, "gina"));
        int hidden = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.cardView).getVisibility() == View.GONE) hidden++;
        }
        // The hidden row still counts as a child, only its card is GONE. Frank, at exactly 29
        // days, is the seeded user left without a label check.
        assertEquals(1, hidden);
        // Ordered by notiFy: the active ones ("0") come first.
        assertEquals("alice", ((TextView) list.getChildAt(0).findViewById(R.id.msgUser)).getText().toString());
        assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(R.id.msgUser)).getText().toString());
    }

    @Test
    public void ownRowOpensProfileAndAnotherOpensTheDialogThatLeadsToTheAdScreen() {
        ListView list = usersList();
        row(list, "alice").findViewById(R.id.cardView).performClick();
        // Alice's own row opens MyProfile instead of a dialog.
        assertEquals(MyProfile.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Bob gets a photo in slot 2 before his dialog opens, so the dialog shows a photo and
        // hides the no-photo text.
        Phone.write("profilePhotoUsers/bob/2", "file:///photo2.png");
        row(list, "bob").findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
        String dialog = Phone.dialogText();
        assertTrue(dialog.contains("bob") && dialog.contains("about bob") && dialog.contains("active"));
        // The dialog's root view is reached through a view known to be inside it.
        View profile = Phone.dialog().findViewById(R.id.sendMessageUser).getRootView();
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.noPhotoText).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profilePhoto1).getVisibility());
        profile.findViewById(R.id.sendMessageUser).performClick();
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdsServingActivity.class.getName(), ad.getComponent().getClassName());
        // Sending a message goes through AdsServingActivity, which gets the chosen user's name as
        // passeddataUser.
        assertEquals("bob", ad.getStringExtra("passeddataUser"));

        // A null notiFy is stored without that field, and the list still adds the row live and
        // labels it by its last-seen time.
        user("hank", null, TimeUnit.DAYS.toMillis(2));
        Phone.waitFor(() -> list.getChildCount() == 8);
        assertEquals("last seen 2 days ago", label(list, "hank"));
        row(list, "hank").findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
        assertTrue(Phone.dialogText().contains("hank") && Phone.dialogText().contains("last seen 2 days ago"));
    }
}
