/*
 * Acts as the main screen after sign-in. Three icon tabs (home, account, chat) drive a ViewPager
 * filled by MyAdapter, and selecting either one moves the other. Presence is tracked by storing
 * "online" or "offline" in shared preferences on resume, pause and back press, each time queueing
 * MySecondWorker to run once the network is up. The database is also asked to set this user's
 * notification flag if the connection drops. A listener on the user's unread status marks the chat
 * tab when the status turns "true", and opening that tab clears the mark and writes "false". On
 * each start the screen also shows a rules dialog until it is accepted and, past an open count, a
 * rating prompt.
 */
package com.velraren.anonymouschat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class Chatrooms extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    MyAdapter myAdapter;
    SharedPreferences sharedPreferences;
    AlertDialog dialog;
    boolean agreed;
    boolean rating;
    WorkManager workManager;
    OneTimeWorkRequest request;
    DatabaseReference databaseReference;
    String myUsername;
    /**
     * Handle of the attached unread listener; onStop and firebaseListener can detach it only
     * through this same instance.
     */
    ValueEventListener unreadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatrooms);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Queued on every onCreate with no constraints, so each recreation of this activity queues
        // KeyFinderWorker again.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(KeyFinderWorker.class).build();
        WorkManager.getInstance(this).enqueue(oneTimeWorkRequest);

        // The title comes from the "actionBarTitleName" preference and falls back to "World Chat
        // Room" when none was stored.
        Objects.requireNonNull(getSupportActionBar()).setTitle(sharedPreferences.getString("actionBarTitleName","World Chat Room"));
        getSupportActionBar().setElevation(0);

        workManager = WorkManager.getInstance(this);

        //realtime database
        databaseReference = FirebaseDatabase.getInstance().getReference();

        //getting username and removing email domain "@lol.lol"
        myUsername = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail().replace("@lol.lol", "");

        //set the user's notification flag to "1" when the connection drops
        databaseReference.child("newusers").child(myUsername).child("notiFy").onDisconnect().setValue("1");


        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);


        // Insertion order fixes the positions used below: 0 is home, 1 is account and 2 is chat,
        // the index the unread-icon code targets.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.baseline_home_24));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.baseline_account_circle_24));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_baseline_chat_bubble_24));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count is read after the three addTab calls, so the adapter receives 3.
        myAdapter = new MyAdapter(getApplicationContext(),getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(myAdapter);
        // Swiping pages updates the selected tab through this listener; the tab listener below
        // covers the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Opening the chat tab restores the plain chat icon and writes "false", which the
                // unread listener ignores, so the unread icon returns only when the status next
                // becomes "true".
                if(tab.getPosition() == 2){
                    Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.ic_baseline_chat_bubble_24);
                    databaseReference.child("messageUnread").child(myUsername).child("status").setValue("false");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so both dialogs are rechecked each time; the rules dialog stops
        // after "Got it" is tapped, the rating prompt after "Rate Now".
        showImportantMessage();
        showRating();
        firebaseListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user online on each return to the foreground, while onPause writes offline, so
        // every switch between foreground and background queues one worker.
        onDbUpdate("online");
        firebaseListener();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports itself handled but only settings acts, finishing this screen instead
        // of leaving it beneath settings.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(Chatrooms.this, SettingActivity.class));
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Writes offline and then sends the user to the home screen and closes this activity; the
        // onPause that follows writes offline a second time.
        onDbUpdate("offline");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onDbUpdate("offline");
    }

    protected void onStop() {
        super.onStop();
        // onStart attaches it again.
        databaseReference.child("messageUnread").child(myUsername).child("status").removeEventListener(unreadListener);
    }

    /**
     * Stores the status under "loginStatus" with apply, which writes asynchronously. If editing
     * throws, the user is told to delete the account and log in, and the "true" result keeps the
     * worker from being queued. For example, onDbUpdate("online") normally stores "online" and
     * passes "false", which queues one MySecondWorker.
     */
    public void onDbUpdate(String onlineStatus){
        SharedPreferences.Editor editor;
        String bool;
        try{
            editor = sharedPreferences.edit();
            editor.putString("loginStatus", onlineStatus);
            editor.apply();
            bool = "false";
        }catch (Exception e){
            Toast.makeText(this, "Please Delete Account & Login", Toast.LENGTH_LONG).show();
            bool = "true";
        }
        onDoRequest(bool);
    }

    public void onDoRequest(String backgroundThread){
        // Matches only when onDbUpdate passed its "false" literal; any other value, such as "true"
        // after an error, queues nothing.
        if(backgroundThread == "false") {
            // The CONNECTED constraint holds the work back until a network connection exists.
            request = new OneTimeWorkRequest.Builder(MySecondWorker.class)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
            workManager.enqueue(request);
        }
    }

    public void showImportantMessage(){
        //alert message
        agreed = sharedPreferences.getBoolean("violation", false);
        // "violation" stays false until the user taps "Got it", and since the dialog cannot be
        // cancelled, that button is its only way out; once it is tapped the dialog is skipped on
        // later starts.
        if(!agreed) {
            dialog = new AlertDialog.Builder(this).setTitle("Important")
                    .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("violation", true);
                            editor.apply();
                        }
                    }).setMessage("Don't share your personal information" +
                            ", Don't use abusive words" +
                            ", Don't share inappropriate media" +
                            ", Do not violate terms and conditions.").
                            setCancelable(false).create();
            dialog.show();
        }
    }

    public void showRating(){
        //show rating condition
        rating = sharedPreferences.getBoolean("appRating", false);
        // Shown only if the app is not yet rated and the open count is above 1: a count of 2 shows
        // it and 1 does not. "Rate Now" sets appRating to true, and "Later" resets the count to 0,
        // so the prompt waits until the count climbs past 1 again.
        if(!rating && sharedPreferences.getInt("appOpenCount", 0) > 1){
                    new AlertDialog.Builder(this).setTitle("Rate the app")
                    .setMessage("Help improving the app please give your reviews.\n\nThank you for your support!")
                    .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //send to play store
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("appRating", true);
                            editor.apply();
                            // Built from BuildConfig.APPLICATION_ID, so the store link follows
                            // this app's own package id.
                            Uri uri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //resetting the open count
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("appOpenCount", 0);
                            editor.apply();
                        }
                    }).setCancelable(false).show();
        }
    }

    public void firebaseListener(){
        // Only turns the chat icon to unread. Resetting it happens when tab 2 is selected. If the
        // node is missing, getValue() is null and the catch absorbs the resulting exception.
        // onStart and onResume both call this, so the listener from the earlier call is removed
        // first and only one stays attached.
        if (unreadListener != null) {
            databaseReference.child("messageUnread").child(myUsername).child("status").removeEventListener(unreadListener);
        }
        unreadListener = databaseReference.child("messageUnread").child(myUsername).child("status").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // Only the string "true" marks the tab unread; a stored Boolean true does
                        // not equal the string "true", so it leaves the icon unchanged.
                        if (snapshot.getValue().equals("true")) {
                            tabLayout.getTabAt(2).setIcon(R.drawable.ic_baseline_mark_chat_unread_24);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
    }

}
