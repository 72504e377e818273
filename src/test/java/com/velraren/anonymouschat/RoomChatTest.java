/*
 * Checks the chat room screen that opens after sign-up. Each test sends through the input box, the
 * GIF dialog or the image cropper. It then reads the room's node on the server as a list of
 * message maps and inspects the rows of the room's ListView. Room names such as newRoomGeneral and
 * englishRoom are node names, and a room that has never been written reads as an empty list.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    private Chatrooms chatrooms;

    @Before
    public void signUp() {
        chatrooms = Phone.signUp("alice");
        // Sign-up leaves a dialog over Chatrooms, and its positive button closes it before any
        // test starts.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The room's messages, oldest first. */
    private List<Map<?, ?>> messages(String room) {
        Map<?, ?> all = (Map<?, ?>) Phone.value(room);
        List<Map<?, ?>> list = new ArrayList<>();
        // A room with no messages reads as null, which gives an empty list rather than a failure.
        if (all != null) all.keySet().stream().sorted().forEach(key -> list.add((Map<?, ?>) all.get(key)));
        return list;
    }

    private void send(String text) {
        Phone.type(chatrooms, R.id.inputmsg, text);
        Phone.tap(chatrooms, R.id.sendbtn);
    }

    @Test
    public void sendTextMasksListedWordsAndBlankSendsNothing() {
        // The send button starts out GONE, and performClick in send() still fires its listener on
        // a hidden view.
        assertEquals(View.GONE, chatrooms.findViewById(R.id.sendbtn).getVisibility());
        send("Kill the kills, skill stays");
        send("   ");
        List<Map<?, ?>> messages = messages("newRoomGeneral");
        assertEquals(1, messages.size());
        // Only whole words are masked, whatever their case, with one star per letter. "Kill"
        // becomes 4 stars and "kills" 5, while "skill" stays because the masked word is only part
        // of it.
        assertEquals("**** the *****, skill stays", messages.get(0).get("messageText"));
        assertEquals("alice", messages.get(0).get("messageUser"));
        // A text message stores an empty string, not null, in msgImage.
        assertEquals("", messages.get(0).get("msgImage"));

        ListView list = chatrooms.findViewById(R.id.lvgeneral);
        // waitFor keeps the looper running until the single row is laid out.
        Phone.waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, chatrooms.findViewById(R.id.loadingmessages).getVisibility());
        list.getChildAt(0).findViewById(R.id.translateTextCardView).performClick();
        AppStart.settle(300);
        assertTrue(Phone.dialogText().contains("**** the *****, skill stays"));
        // The positive button of the translate dialog leads to a further dialog that shows the
        // sender and the text.
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Phone.dialogText().contains("alice"));
        assertTrue(Phone.dialogText().contains("**** the *****, skill stays"));
    }

    @Test
    public void switchRoomFromTheDrawer() {
        Phone.tap(chatrooms, R.id.drawerButton);
        assertEquals(View.VISIBLE, chatrooms.findViewById(R.id.drawerHome).getVisibility());
        Phone.tap(chatrooms, R.id.englishRoom);
        // Switching rooms finishes this Chatrooms and starts a new one, which follow() creates and
        // the test keeps.
        assertTrue(chatrooms.isFinishing());
        chatrooms = (Chatrooms) Phone.follow();
        assertEquals("English Chat Room", chatrooms.getSupportActionBar().getTitle());
        send("hello");
        assertEquals("hello", messages("englishRoom").get(0).get("messageText"));
        // The message lands only in englishRoom, and the general room stays empty.
        assertTrue(messages("newRoomGeneral").isEmpty());
    }

    @Test
    public void sendGifByItsId() {
        Phone.tap(chatrooms, R.id.giphyButton);
        // The id is typed into the first EditText found in the dialog's view tree.
        Phone.typeInDialog("xT9IgG50Fb7Mi0prBC");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://i.giphy.com/media/xT9IgG50Fb7Mi0prBC/giphy.webp", messages("newRoomGeneral").get(0).get("msgImage"));
    }

    @Test
    public void sendImageThroughTheCropperAndOpenIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(chatrooms, R.id.sendimagecard);
        Phone.pickImage(chatrooms, "picked.png", 0);
        Phone.waitFor(() -> !messages("newRoomGeneral").isEmpty());
        String image = (String) messages("newRoomGeneral").get(0).get("msgImage");
        // A PNG was picked, but the sent message points to a file: URL ending in .jpg.
        assertTrue(image, image.startsWith("file:") && image.endsWith(".jpg"));
        // Each sent image bumps imagesCount, which starts from 0.
        assertEquals(1, Phone.preferences().getLong("imagesCount", 0));

        ListView list = chatrooms.findViewById(R.id.lvgeneral);
        Phone.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.blurInfoText).getVisibility());
        // An image row shows the blur notice and hides the translate card that text rows use.
        assertEquals(View.GONE, row.findViewById(R.id.translateTextCardView).getVisibility());
        row.findViewById(R.id.homeImageMsg).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the image starts an activity that gets the message URL as photoUrlData.
        assertEquals(image, open.getStringExtra("photoUrlData"));
    }

    @Test
    public void gifOver2MiBIsNotSent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.tap(chatrooms, R.id.sendimagecard);
        // The padding is 3 << 20 = 3,145,728 zero bytes, so the file is larger than 2 MiB
        // (2,097,152 bytes) and is refused before anything is sent.
        Phone.pickImage(chatrooms, "big.gif", 3 << 20);
        assertEquals("Image size should not exceed 2mb", ShadowToast.getTextOfLatestToast());
        assertTrue(messages("newRoomGeneral").isEmpty());
    }

    /** The popup opens over the soft keyboard, which the host has not: the toggle asks for it. */
    @Test
    public void emojiToggleAsksForTheKeyboardToShowThePopupOver() {
        Phone.tap(chatrooms, R.id.emojiToggleButtonCard);
        InputMethodManager keyboard = (InputMethodManager) chatrooms.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(chatrooms.findViewById(R.id.inputmsg).hasFocus());
    }
}
