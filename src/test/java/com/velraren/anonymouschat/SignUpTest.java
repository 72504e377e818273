/*
 * Checks sign-up on MainActivity: the account and server records it makes, the shortcut for a user
 * who is already signed in, and the error text each refused input gives. The checks run one after
 * another on the same screen, so the order of the assertions also shows the order in which the app
 * tests its fields.
 */
package com.velraren.anonymouschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpMakesTheAccountAndOpensChatrooms() {
        Chatrooms chatrooms = Phone.signUp("alice");
        assertNotNull(chatrooms);
        // The account email is the chosen name followed by @lol.lol.
        assertEquals("alice@lol.lol", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Map<?, ?> user = (Map<?, ?>) Phone.value("newusers/alice");
        assertEquals("about alice", user.get("messageText"));
        // notiFy starts as "0", the value the users list shows as "active".
        assertEquals("0", user.get("notiFy"));
        assertEquals(Phone.preferences().getString("loginUrl", null), user.get("photoUrl"));
        assertNotNull(Phone.value("notificationToken/alice/token"));
        assertEquals("alice", Phone.preferences().getString("loginName", null));
    }

    @Test
    public void signedInUserGoesStraightToChatrooms() {
        Phone.signUp("alice");
        AppStart.startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Starting MainActivity while signed in forwards straight to Chatrooms.
        assertEquals(Chatrooms.class, Phone.follow().getClass());
    }

    /**
     * Makes one sign-up try on the same screen and returns the error label's text. Fields are
     * overwritten on each call, and an avatar is chosen only when asked for.
     */
    private String attempt(MainActivity main, String name, String about, boolean avatar) {
        if (avatar) Phone.chooseAvatar(main);
        Phone.type(main, R.id.namebox, name);
        Phone.type(main, R.id.aboutMe, about);
        Phone.tap(main, R.id.logincard);
        return Phone.text(main, R.id.errormsg);
    }

    @Test
    public void eachCheckGivesItsOwnText() {
        MainActivity main = Phone.launch();
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // " bob " has 5 characters, like "bobby", yet it is refused as too short, so the
        // surrounding spaces are not counted.
        assertEquals("too short name", attempt(main, " bob ", "hi", false));
        assertEquals("name should not exceed 20 characters", attempt(main, "abcdefghijklmnopqrstu", "hi", false));
        assertEquals("about section is empty", attempt(main, "bobby", "  ", false));
        assertEquals("About Section should be below 20 words", attempt(main, "bobby", "abcdefghijklmnopqrstu", false));
        // The avatar check comes only after the name and about checks pass, and the symbol checks
        // below need an avatar to be reached.
        assertEquals("please select avatar", attempt(main, "bobby", "hi", false));
        assertEquals("dont use @ or any other symbols", attempt(main, "bo@by", "hi", true));
        // A space inside the name is refused like @ and the dot.
        assertEquals("dont use @ or any other symbols", attempt(main, "bob by", "hi", true));
        assertEquals("dont use @ or any other symbols", attempt(main, "bob.by", "hi", true));
        // No refused try creates an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void takenNameIsRefused() {
        Phone.signUp("alice");
        // Signing out keeps MainActivity on the sign-up form instead of forwarding. The terms were
        // already agreed, so no dialog has to be pressed.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = Phone.launch();
        // "Alice" is refused after "alice" exists, so names are compared regardless of case.
        assertEquals("User exist try another name", attempt(main, "Alice", "hi", true));
    }
}
