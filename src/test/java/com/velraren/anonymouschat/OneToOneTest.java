/*
 * Covers the path into a one-to-one chat through the ad screen and a full exchange between two
 * users on one device. Alice sends a message, and the test checks the shared linkup key on both
 * sides, the encrypted stored text, the messages list rows and the unread flag. Bobby then signs
 * up, opens the chat from his messages list, sees the decrypted text, marks it seen, toggles
 * notifications twice and goes back to the chat list.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OneToOneTest {

    /** The ad screen, as the users list opens it for the given user. */
    private Activity adScreen(String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsServingActivity.class);
        return AppStart.startActivity(intent.putExtra("passeddataUser", user));
    }

    /**
     * Tapping continue on the ad screen starts the chat screen, which follow() returns.
     */
    private OnetoOne chatWith(String user) {
        Activity ads = adScreen(user);
        Phone.tap(ads, R.id.textContinue);
        return (OnetoOne) Phone.follow();
    }

    /**
     * Returns the first key of the map at path; the test calls it where the chat holds just one
     * message.
     */
    private String onlyKey(String path) {
        return ((Map<?, ?>) Phone.value(path)).keySet().iterator().next().toString();
    }

    @Test
    public void adScreenShowsContinueWhichOpensTheChat() {
        Phone.signUp("alice");
        Activity ads = adScreen("bobby");
        assertEquals(View.VISIBLE, ads.findViewById(R.id.textContinue).getVisibility());
        assertEquals(View.GONE, ads.findViewById(R.id.adLodingBar).getVisibility());
        Phone.tap(ads, R.id.textContinue);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnetoOne.class.getName(), chat.getComponent().getClassName());
        assertEquals("bobby", chat.getStringExtra("passeddata"));
        // The ad screen finishes itself, so back from the chat does not land on it again.
        assertTrue(ads.isFinishing());
    }

    @Test
    public void twoUsersExchangeAMessage() {
        Phone.signUp("alice");
        OnetoOne chat = chatWith("bobby");
        assertEquals("bobby", chat.getSupportActionBar().getTitle());
        // Whitespace-only input must write nothing, so no messages list exists yet.
        Phone.type(chat, R.id.inputmsg, "   ");
        Phone.tap(chat, R.id.sendbtn);
        assertNull(Phone.value("messageslist/alice"));
        Phone.type(chat, R.id.inputmsg, "hi bobby");
        Phone.tap(chat, R.id.sendbtn);

        String key = (String) Phone.value("linkup/alice/alicebobby/key");
        // Both users' linkup entries must hold the same key, or the two sides would read different
        // chats.
        assertEquals(key, Phone.value("linkup/bobby/bobbyalice/key"));
        Map<?, ?> message = (Map<?, ?>) Phone.value("linkupChat/" + key + "/" + onlyKey("linkupChat/" + key));
        // The stored text must differ from what was typed, since it is written encrypted.
        assertNotEquals("hi bobby", message.get("messageText"));
        assertEquals("sent", message.get("messageSentSeen"));
        assertEquals("", Phone.value("messageslist/alice/bobby/unreadText"));
        // The receiver's row gets "1" as unreadText, while the sender's gets an empty string.
        assertEquals("1", Phone.value("messageslist/bobby/alice/unreadText"));
        assertEquals("true", Phone.value("messageUnread/bobby/status"));
        ListView list = chat.findViewById(R.id.lvgeneral);
        Phone.waitFor(() -> list.getChildCount() == 1);
        assertEquals("hi bobby", ((TextView) list.getChildAt(0).findViewById(R.id.message_text)).getText().toString());

        // bobby signs up on this phone and opens the chat from his messages list.
        FirebaseAuth.getInstance().signOut();
        Phone.preferences().edit().clear().apply();
        Chatrooms chatrooms = Phone.signUp("bobby");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        TabLayout tabs = chatrooms.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        AppStart.settle(300);
        RecyclerView messages = Phone.page(chatrooms, MessagesFragment.class).findViewById(R.id.lvgeneral);
        Phone.waitFor(() -> messages.getChildCount() == 1);
        View row = messages.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unreadtext).getVisibility());
        row.findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
        // Opening the chat from the messages list clears bobby's unread mark before the chat
        // screen shows.
        assertEquals("", Phone.value("messageslist/bobby/alice/unreadText"));
        OnetoOne bobsChat = (OnetoOne) Phone.follow();
        ListView bobsList = bobsChat.findViewById(R.id.lvgeneral);
        Phone.waitFor(() -> bobsList.getChildCount() == 1);
        assertEquals("hi bobby", ((TextView) bobsList.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        // Bobby viewing alice's message flips its stored status from "sent" to "seen".
        assertEquals("seen", ((Map<?, ?>) Phone.value("linkupChat/" + key + "/" + onlyKey("linkupChat/" + key))).get("messageSentSeen"));

        shadowOf(bobsChat).clickMenuItem(R.id.notificationToggle);
        AppStart.settle(300);
        // No status was stored yet, so the first toggle turns notifications "OFF" and the second
        // turns them "ON".
        assertEquals("OFF", Phone.value("notificationAccessStatus/bobby/alice"));
        shadowOf(bobsChat).clickMenuItem(R.id.notificationToggle);
        AppStart.settle(300);
        assertEquals("ON", Phone.value("notificationAccessStatus/bobby/alice"));
        bobsChat.onBackPressed();
        // Back from the chat always starts the chat list screen.
        assertEquals(Chatrooms.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
