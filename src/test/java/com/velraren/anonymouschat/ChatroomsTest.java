/*
 * Checks the chat list screen after sign-up: three tabs backed by the page adapter, the first-run
 * notice dialog, and the unread icon on the messages tab. It also covers dropping the unread
 * listener once the screen is destroyed, the rating dialog after repeated opens, and the settings
 * and back routes. Each tab icon is identified by the drawable resource it was created from.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatroomsTest {

    /**
     * Robolectric's shadow drawable records the resource id the icon was inflated from, which lets
     * the test compare icons by id.
     */
    private int iconOf(TabLayout.Tab tab) {
        Drawable icon = tab.getIcon();
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void threeTabsImportantDialogAndUnreadIcon() {
        Chatrooms chatrooms = Phone.signUp("alice");
        TabLayout tabs = chatrooms.findViewById(R.id.tabLayout);
        ViewPager pager = chatrooms.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertTrue(pager.getAdapter() instanceof MyAdapter);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((MyAdapter) pager.getAdapter()).getItem(1) instanceof UsersFragment);

        // Accepting the first-run notice must store the "violation" flag, so the dialog is not
        // shown as new again.
        assertTrue(Phone.dialogText().contains("Important"));
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.preferences().getBoolean("violation", false));

        // A remote unread flag switches the messages tab to the unread icon.
        Phone.write("messageUnread/alice/status", "true");
        assertEquals(R.drawable.ic_baseline_mark_chat_unread_24, iconOf(tabs.getTabAt(2)));
        tabs.getTabAt(2).select();
        AppStart.settle(300);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.ic_baseline_chat_bubble_24, iconOf(tabs.getTabAt(2)));
        // Opening the messages tab resets both the icon and the stored flag to "false".
        assertEquals("false", Phone.value("messageUnread/alice/status"));
    }

    @Test
    public void aClosedChatroomsNoLongerListensForUnread() {
        Phone.signUp("alice");
        ActivityController<Chatrooms> closed = Robolectric.buildActivity(Chatrooms.class).setup();
        AppStart.settle(1000);
        // After destroy, the flag write below must leave the default icon, which shows the
        // listener was removed.
        closed.pause().stop().destroy();
        Phone.write("messageUnread/alice/status", "true");
        TabLayout tabs = closed.get().findViewById(R.id.tabLayout);
        assertEquals(R.drawable.ic_baseline_chat_bubble_24, iconOf(tabs.getTabAt(2)));
    }

    @Test
    public void ratingDialogOnlyAfterTheFirstOpen() {
        Phone.signUp("alice");
        assertTrue(!Phone.dialogText().contains("Rate the app"));
        // With the open counter at 2 before this launch, the rating dialog appears; choosing the
        // negative button resets the counter to 0.
        Phone.preferences().edit().putInt("appOpenCount", 2).apply();
        Phone.launch();
        Phone.follow();
        assertTrue(Phone.dialogText().contains("Rate the app"));
        Phone.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Phone.preferences().getInt("appOpenCount", -1));
    }

    @Test
    public void settingsMenuAndBackToTheHomeScreen() {
        Chatrooms chatrooms = Phone.signUp("alice");
        shadowOf(chatrooms).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class, Phone.follow().getClass());
        chatrooms = (Chatrooms) AppStart.startActivity(chatrooms.getIntent());
        chatrooms.onBackPressed();
        // Back from the chat list goes to the device home screen and finishes the activity.
        assertTrue(shadowOf(chatrooms).getNextStartedActivity().hasCategory("android.intent.category.HOME"));
        assertTrue(chatrooms.isFinishing());
    }
}
