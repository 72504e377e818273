/*
 * Checks the messages tab list: a row with unreadText "1" shows the unread mark, and a chat whose
 * notification status is "OFF" shows the muted icon. A long press on a row asks to delete the
 * chat; confirming removes that user's messages list entry, and the list shrinks to one row.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Writes a messages list row for the signed-in user "alice"; an unreadText of "1" marks it
     * unread, and an empty string marks it read.
     */
    private void chat(String with, String unreadText) {
        Map<String, Object> row = new HashMap<>();
        row.put("messageUser", with);
        row.put("unreadText", unreadText);
        row.put("messageTime", System.currentTimeMillis());
        Phone.write("messageslist/alice/" + with, row);
    }

    @Test
    public void rowsShowUnreadAndMutedAndLongPressDeletes() {
        Chatrooms chatrooms = Phone.signUp("alice");
        // Dismisses the first-run notice so it does not cover the delete dialog read below.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        chat("bobby", "1");
        chat("carol", "");
        Phone.write("notificationAccessStatus/alice/carol", "OFF");
        ((TabLayout) chatrooms.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View page = Phone.page(chatrooms, MessagesFragment.class);
        RecyclerView list = page.findViewById(R.id.lvgeneral);
        // Rows arrive from the database asynchronously, so the test waits until both are bound.
        Phone.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, page.findViewById(R.id.nomessagescontainer).getVisibility());
        // Rows are taken in order, so bobby's row is expected before carol's.
        View bobby = list.getChildAt(0), carol = list.getChildAt(1);
        assertEquals(View.VISIBLE, bobby.findViewById(R.id.unreadtext).getVisibility());
        assertEquals(View.INVISIBLE, bobby.findViewById(R.id.notifImg).getVisibility());
        assertEquals(View.INVISIBLE, carol.findViewById(R.id.unreadtext).getVisibility());
        assertEquals(View.VISIBLE, carol.findViewById(R.id.notifImg).getVisibility());

        carol.findViewById(R.id.cardView).performLongClick();
        AppStart.settle(300);
        assertTrue(Phone.dialogText().contains("Delete chat"));
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // The entry is removed at once on confirm, while the list row goes away only after the
        // update arrives.
        assertNull(Phone.value("messageslist/alice/carol"));
        Phone.waitFor(() -> list.getChildCount() == 1);
    }
}
