/*
 * Runs a one-to-one chat screen between the signed-in user and the user named in the intent.
 * onCreate reads both names and starts findChatKey, which resolves the shared chat key from
 * preferences, then the linkup node, and otherwise creates one for both sides. Once a key is
 * found, openChat binds a live list of that chat's messages and stores the key in chatKey.
 * sendMessage does nothing until chatKey is set. The same key string names the chat's database
 * node and is the encryption key, so both users decrypt each other's texts. Sending a message also
 * updates both users' messages list rows and the other user's unread flag.
 */
package com.velraren.anonymouschat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.vanniktech.emoji.EmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one chat with the user named in the "passeddata" extra. The chat lives under
 * linkupChat/<key>, where the key comes from linkup/<me>/<me><other> (mirrored into preferences
 * by KeyFinderWorker) or is made on the first visit. Message texts are stored encrypted.
 */
public class OnetoOne extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    DatabaseReference databaseReference;
    /**
     * chatKey stays null until findChatKey resolves it, and sendMessage checks for that.
     */
    String myUsername, otherUser, chatKey, otherPhotoUrl;
    EncryptionDecryption encryptionDecryption;
    FirebaseListAdapter<OnetoOneAdapter> adapter;
    ListView listView;
    EmojiEditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oneto_one);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        databaseReference = FirebaseDatabase.getInstance().getReference();
        encryptionDecryption = new EncryptionDecryption();
        // Requires a signed-in user. The username is the account email with a fixed domain suffix
        // removed, and it is used directly as a database path segment.
        myUsername = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol", "");
        otherUser = getIntent().getStringExtra("passeddata");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(otherUser);
        actionBar.setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvgeneral);
        input = findViewById(R.id.inputmsg);
        MaterialCardView sendButton = findViewById(R.id.sendbtn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Read once. sendMessage copies this into the signed-in user's messages list row, so a
        // send before the read returns writes a null photo.
        databaseReference.child("newusers").child(otherUser).child("photoUrl").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                otherPhotoUrl = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        findChatKey();
    }

    /** The key from the preferences, else from linkup, else a new one written for both users. */
    public void findChatKey() {
        // Example: "alice" chatting with "bobby" looks up "alicebobby"; the other side's mirror
        // entry is "bobbyalice".
        String child = myUsername + otherUser;
        String storedKey = sharedPreferences.getString(child, null);
        // A cached key skips the database round trip entirely.
        if (storedKey != null) {
            openChat(storedKey);
            return;
        }
        databaseReference.child("linkup").child(myUsername).child(child).child("key").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    openChat(snapshot.getValue().toString());
                } else {
                    // push().getKey() makes a unique child key on the client without writing
                    // anything; only the key string is used here.
                    String newKey = databaseReference.child("linkupChat").push().getKey();
                    Map<String, Object> link = new HashMap<>();
                    link.put("key", newKey);
                    link.put("keyTime", System.currentTimeMillis());
                    databaseReference.child("linkup").child(myUsername).child(child).setValue(link);
                    // Writing the same key under both users' linkup nodes lets the other user find
                    // this chat, not start a second one.
                    databaseReference.child("linkup").child(otherUser).child(otherUser + myUsername).setValue(link);
                    openChat(newKey);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    public void openChat(String key) {
        chatKey = key;
        // The query binds to every child of linkupChat/<key>. With the activity as lifecycle
        // owner, the adapter starts and stops listening along with the screen.
        FirebaseListOptions<OnetoOneAdapter> options = new FirebaseListOptions.Builder<OnetoOneAdapter>()
                .setQuery(databaseReference.child("linkupChat").child(key), OnetoOneAdapter.class)
                .setLayout(R.layout.onetoonemessage)
                .setLifecycleOwner(this)
                .build();
        adapter = new FirebaseListAdapter<OnetoOneAdapter>(options) {
            @Override
            protected void populateView(@NonNull View v, @NonNull OnetoOneAdapter model, int position) {
                LinearLayout row = v.findViewById(R.id.messageRow);
                TextView messageUser = v.findViewById(R.id.message_user);
                TextView messageText = v.findViewById(R.id.message_text);
                TextView messageTime = v.findViewById(R.id.message_time);
                TextView messageStatus = v.findViewById(R.id.message_status);
                // A message is the user's own when its sender matches the current username; this
                // choice drives alignment, label and status visibility.
                boolean mine = myUsername.equals(model.getMessageUser());
                // Mine on the right with its sent/seen state, theirs on the left.
                row.setGravity(mine ? Gravity.END : Gravity.START);
                messageUser.setText(mine ? "You" : model.getMessageUser());
                messageTime.setText(DateFormat.format("dd-MM hh:mm a", model.getMessageTime()));
                messageStatus.setVisibility(mine ? View.VISIBLE : View.GONE);
                messageStatus.setText(model.getMessageSentSeen());
                try {
                    // Decrypts with the chat key. If that throws, the stack trace is printed and
                    // the text view is left unchanged.
                    messageText.setText(encryptionDecryption.decrypt(model.getMessageText(), chatKey));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Viewing the other user's message marks it seen. The update reaches this adapter
                // again, but the status is then "seen", so it is not written twice.
                if (!mine && !"seen".equals(model.getMessageSentSeen())) {
                    // Uses the push key stored inside the message at send time to address its own
                    // node.
                    databaseReference.child("linkupChat").child(chatKey).child(model.getMessageChild())
                            .child("messageSentSeen").setValue("seen");
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /** Blank text sends nothing. */
    public void sendMessage() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing, and so does tapping send before the chat
        // key is known.
        if (text.equals("") || chatKey == null) {
            return;
        }
        // Falls back to the literal "empty" when no login photo URL was saved.
        String myPhotoUrl = sharedPreferences.getString("loginUrl", "empty");
        try {
            // The push key is also stored inside the message (the seventh constructor argument),
            // so populateView can later address this node to set its seen state.
            DatabaseReference message = databaseReference.child("linkupChat").child(chatKey).push();
            message.setValue(new OnetoOneAdapter(encryptionDecryption.encrypt(text, chatKey), myUsername, otherUser,
                    myPhotoUrl, null, null, message.getKey(), "sent"));
        } catch (Exception e) {
            Toast.makeText(this, "Message not sent", Toast.LENGTH_SHORT).show();
            // On an encryption failure nothing further is written and the input keeps its text.
            return;
        }
        // The sender's row for the other user gets an empty unreadText, while the receiver's row
        // below gets "1"; the tests read these values as no unread mark and an unread mark.
        databaseReference.child("messageslist").child(myUsername).child(otherUser)
                .setValue(new OnetoOneAdapter(null, otherUser, null, otherPhotoUrl, "", null, null, null));
        databaseReference.child("messageslist").child(otherUser).child(myUsername)
                .setValue(new OnetoOneAdapter(null, myUsername, null, myPhotoUrl, "1", null, null, null));
        // Raises the other user's unread flag, which their chat list screen shows as the unread
        // icon on the messages tab.
        databaseReference.child("messageUnread").child(otherUser).child("status").setValue("true");
        // The input is cleared only after the message was written.
        input.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onetoone_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow goes the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.notificationToggle) {
            DatabaseReference status = databaseReference.child("notificationAccessStatus").child(myUsername).child(otherUser);
            status.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Only a stored "OFF" turns into "ON"; anything else, including no value,
                    // becomes "OFF". So the first tap on a new chat turns notifications off.
                    String newStatus = "OFF".equals(snapshot.getValue()) ? "ON" : "OFF";
                    status.setValue(newStatus);
                    Toast.makeText(OnetoOne.this, "Notifications " + newStatus, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always starts a fresh Chatrooms screen and finishes this one, instead of returning
        // to whatever screen was below.
        startActivity(new Intent(OnetoOne.this, Chatrooms.class));
        finish();
    }
}
