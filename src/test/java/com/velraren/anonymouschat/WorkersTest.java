/*
 * Robolectric tests of two flows: one seeds links for alice with chosen ages, then checks which
 * keys reach preferences and which links and chats are deleted; the other checks that opening
 * Chatrooms sets notiFy to "0" and changes messageTime, and that pressing back sets notiFy to "1".
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    /**
     * Seeds a chat message by alice under linkupChat/<key> and a linkup/alice/<child> entry whose
     * keyTime lies ageMillis in the past.
     */
    private void link(String child, String key, long ageMillis) {
        Map<String, Object> link = new HashMap<>();
        link.put("key", key);
        link.put("keyTime", System.currentTimeMillis() - ageMillis);
        Phone.write("linkupChat/" + key + "/m1/messageUser", "alice");
        Phone.write("linkup/alice/" + child, link);
    }

    @Test
    public void keyFinderMirrorsKeysYoungerThan24HoursAndRemovesOlderOnes() {
        // These ages sit one minute either side of 24 hours: k1 must be mirrored and kept, while
        // k2 must be deleted along with its chat.
        link("alicebobby", "k1", TimeUnit.HOURS.toMillis(24) - TimeUnit.MINUTES.toMillis(1));
        link("alicecarol", "k2", TimeUnit.HOURS.toMillis(24) + TimeUnit.MINUTES.toMillis(1));
        link("bobbyalice", "k3", 0);
        Phone.signUp("alice");
        Phone.waitFor(() -> Phone.preferences().contains("alicebobby") && Phone.value("linkup/alice/alicecarol") == null);
        assertEquals("k1", Phone.preferences().getString("alicebobby", null));
        assertNull(Phone.value("linkupChat/k2"));
        assertNotNull(Phone.value("linkupChat/k1"));
        assertEquals(false, Phone.preferences().contains("alicecarol"));
        assertEquals(false, Phone.preferences().contains("bobbyalice"));
        // A link added after that first pass must stay out of preferences through a 1000 ms
        // settle.
        link("alicedave", "k4", 0);
        AppStart.settle(1000);
        assertEquals(false, Phone.preferences().contains("alicedave"));
    }

    @Test
    public void secondWorkerWritesOnlineAndOffline() {
        Phone.signUp("alice");
        // These seeded values must be overwritten when Chatrooms opens, so the checks below cannot
        // pass on the starting state.
        Phone.write("newusers/alice/notiFy", "1");
        Phone.write("newusers/alice/messageTime", 5L);
        Chatrooms chatrooms = (Chatrooms) AppStart.startActivity(new Intent(RuntimeEnvironment.getApplication(), Chatrooms.class));
        Phone.waitFor(() -> "0".equals(Phone.value("newusers/alice/notiFy")));
        assertNotEquals(5L, Phone.value("newusers/alice/messageTime"));
        chatrooms.onBackPressed();
        Phone.waitFor(() -> "1".equals(Phone.value("newusers/alice/notiFy")));
    }
}
