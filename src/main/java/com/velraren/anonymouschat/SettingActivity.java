/*
 * Settings screen for the signed-in user: it fills a profile card from values cached in default
 * shared preferences, keeps two switches in step with stored preferences, and opens other screens.
 * The blur switch writes blur values that are read elsewhere, while the notification switch stores
 * a flag and writes or blanks the user's push token in the Realtime Database. Account deletion
 * runs as a chain: the confirm dialog clears database nodes and storage files on a worker thread,
 * then posts onDataDeletion to the main thread. onDataDeletion clears chats and calls
 * onAccountDeletion, which deletes the auth user and signs out. The shared flag marks a deletion
 * in progress and changes what back and pause do.
 */
package com.velraren.anonymouschat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingActivity extends AppCompatActivity {

    /**
     * Clickable cards: cardView is the delete-data card, profileTab opens the profile screen, and
     * the other three open info screens.
     */
    MaterialCardView faqHelp, creditTab, aboutAppTab, profileTab, cardView;
    SimpleDraweeView profileCardImage;
    TextView profileCardName, profileCardAbout;
    ActionBar actionBar;
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    DatabaseReference databaseReference;
    /**
     * myUsername keys every per-user database node written or removed here; name, about and url
     * only fill the profile card.
     */
    String myUsername, name, about, url;
    SwitchMaterial switchMaterial, notificationSwitch;
    /**
     * Set to true once deletion is confirmed and never reset here; while it is true, onPause keeps
     * the activity alive and back leads to MainActivity instead of Chatrooms.
     */
    Boolean flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Fetching saved data
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        databaseReference=FirebaseDatabase.getInstance().getReference();
        // These defaults apply when no login values were cached: the card shows "Name", and about
        // and url fall back to the literal string "empty".
        name = sharedPreferences.getString("loginName", "Name");
        about = sharedPreferences.getString("loginAbout", "empty");
        url = sharedPreferences.getString("loginUrl", "empty");
        // Requires a signed-in user with an email, or this line throws a NullPointerException; the
        // fixed domain suffix is removed, and the rest of the address becomes the username key.
        myUsername = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol", "");

        // Giving references
        faqHelp = findViewById(R.id.faqhelptab);
        creditTab = findViewById(R.id.creditstab);
        aboutAppTab = findViewById(R.id.aboutapptab);
        profileCardImage=findViewById(R.id.profileCardImage);
         profileCardImage.setImageURI(url);
        profileCardName=findViewById(R.id.profileCardName);
        profileCardName.setText(name);
        profileCardAbout=findViewById(R.id.profileCardAbout);
        profileCardAbout.setText(about);
        progressBar=findViewById(R.id.deletingdataprogressbar);

        profileTab=findViewById(R.id.profileTab);
        cardView=findViewById(R.id.cardViewDeleteData);
        switchMaterial=findViewById(R.id.blurSwitch);
        notificationSwitch=findViewById(R.id.notificationSwitch);

        // Handling switches with either true or false
        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The on values (radius 25, sample 5) are what onStart and onResume test for: only
                // a stored radius of exactly 25 shows the switch as on.
                if(b){
                    // Turn blur on
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putInt("blurRadiusValue", 25);
                    editor.putInt("blurSampleValue", 5);
                    editor.putString("blurInfoText", "Blur media is On");
                    editor.apply();
                }else{
                    // Turn blur off
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    // A radius and sample of 1 stand for blur off; the info text becomes a single
                    // space rather than being removed.
                    editor.putInt("blurRadiusValue", 1);
                    editor.putInt("blurSampleValue", 1);
                    editor.putString("blurInfoText", " ");
                    editor.apply();
                }
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    // Turn notification on
                    ExecutorService executorService=Executors.newSingleThreadExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            editor.putBoolean("notificationSwitchValue", true);
                            editor.apply();
                            // getToken resolves later, and its success listener writes the token
                            // under notificationToken/<username>/token; if the fetch fails, the
                            // stored flag is true but no token is written.
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    databaseReference.child("notificationToken").child(myUsername).child("token").setValue(s);
                                }
                            });
                        }
                    });
                    executorService.shutdown();
                }else{
                    // Turn notification off
                    ExecutorService executorService=Executors.newSingleThreadExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            editor.putBoolean("notificationSwitchValue", false);
                            editor.apply();
                            // Turning notifications off overwrites the token with the string
                            // "empty" instead of deleting it, so the node stays in place.
                            databaseReference.child("notificationToken").child(myUsername).child("token").setValue("empty");
                        }
                    });
                    executorService.shutdown();
                }
            }
        });

        // Giving title to action bar
        actionBar = getSupportActionBar();
        actionBar.setTitle("SETTINGS");
        // The up arrow this enables is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        // Handling card click
        aboutAppTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startNewActivity finishes this screen after starting the target, so each card
                // replaces settings instead of stacking on top of it.
                startNewActivity(AboutAppActivity.class);
            }
        });

        faqHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewActivity(FaqHelpActivity.class);
            }
        });

        creditTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewActivity(CreditsActivity.class);
            }
        });

        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewActivity(MyProfile.class);
            }
        });

        // Deleting data function
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog can only be closed through its buttons; Cancel has no listener, so it
                // just closes the dialog.
                new AlertDialog.Builder(SettingActivity.this)
                        .setCancelable(false)
                        .setTitle("Are you sure ?")
                        .setMessage("Your account and data will be deleted")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // flag is set before any work starts, so that onPause does not
                                // finish the activity while the async chain is still running.
                                progressBar.setVisibility(View.VISIBLE);
                                flag=true;
                                ExecutorService executorService=Executors.newSingleThreadExecutor();
                                // A main-looper handler is used because onDataDeletion leads to
                                // onAccountDeletion, which touches views and shows dialogs; each
                                // stage-two start is posted back to the UI thread.
                                Handler handler=new Handler(Looper.getMainLooper());
                                executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // These removals, the token delete and the storage
                                            // deletes below are started without waiting for their
                                            // results, and the chain goes on whether or not they
                                            // succeed.
                                            databaseReference.child("notificationToken").child(myUsername).removeValue();
                                            databaseReference.child("notificationAccessStatus").child(myUsername).removeValue();
                                            databaseReference.child("newusers").child(myUsername).removeValue();
                                            databaseReference.child("profilePhotoUsers").child(myUsername).removeValue();
                                            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                                            firebaseMessaging.deleteToken();
                                            FirebaseStorage storage = FirebaseStorage.getInstance();
                                            StorageReference databaseProfilePhotoRef = storage.getReference();
                                            // Three fixed profile photo slots under the user's
                                            // uid; the deletes have no listeners, so a missing
                                            // slot does not affect the flow.
                                            StorageReference profilePhotoReferenceProfilePic1 = databaseProfilePhotoRef.child("usersProfilePhotoData/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/profilePic1");
                                            StorageReference profilePhotoReferenceProfilePic2 = databaseProfilePhotoRef.child("usersProfilePhotoData/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/profilePic2");
                                            StorageReference profilePhotoReferenceProfilePic3 = databaseProfilePhotoRef.child("usersProfilePhotoData/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/profilePic3");
                                            profilePhotoReferenceProfilePic1.delete();
                                            profilePhotoReferenceProfilePic2.delete();
                                            profilePhotoReferenceProfilePic3.delete();
                                            StorageReference databasePhotoRef = databaseProfilePhotoRef.child("usersData").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                            // imagesCount is read with a default of 0. When it is
                                            // zero, the listing of usersData/<uid> is skipped and
                                            // stage two is posted at once; for example, a user
                                            // with no stored count goes straight to
                                            // onDataDeletion.
                                            if(sharedPreferences.getLong("imagesCount", 0)==0) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onDataDeletion();
                                                    }
                                                });
                                            }else{
                                                // listAll's getItems holds only the files directly
                                                // in this folder, and the loop variable named prefix
                                                // holds each of those files; subfolders are not
                                                // walked. Each file delete starts without being
                                                // awaited before stage two is posted.
                                                databasePhotoRef.listAll()
                                                        .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                                                            @Override
                                                            public void onSuccess(ListResult listResult) {
                                                                for (StorageReference prefix : listResult.getItems()) {
                                                                    prefix.delete();
                                                                }
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        onDataDeletion();
                                                                    }
                                                                });
                                                            }
                                                        })
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                // Listing failed, continue with the rest of the deletion
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        onDataDeletion();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        }catch (Exception e){
                                            // An exception thrown while starting any step is
                                            // logged and the chain stops here: onDataDeletion is
                                            // not posted, and the progress bar stays visible.
                                            Log.e("main", e.getMessage());
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A preference that was never written counts as on for both switches, since the defaults
        // are true and radius 25. setChecked fires the change listener only when the state really
        // changes, so restoring a switch can rewrite its preferences and, for notifications, the
        // token.
        if(sharedPreferences.getBoolean("notificationSwitchValue", true)){
            notificationSwitch.setChecked(true);
        }else{
            notificationSwitch.setChecked(false);
        }
        if(sharedPreferences.getInt("blurRadiusValue", 25)==25){
            switchMaterial.setChecked(true);
        }else {
            switchMaterial.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the same restore as in onStart, run again on every resume.
        if(sharedPreferences.getBoolean("notificationSwitchValue", true)){
            notificationSwitch.setChecked(true);
        }else{
            notificationSwitch.setChecked(false);
        }
        if(sharedPreferences.getInt("blurRadiusValue", 25)==25){
            switchMaterial.setChecked(true);
        }else {
            switchMaterial.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow starts Chatrooms and finishes this screen; every item returns true, so no
        // menu item reaches the default handling.
        if(item.getItemId()==android.R.id.home){
            startNewActivity(Chatrooms.class);

        }
        return true;
    }

    /**
     * Second stage of deletion: it removes the message list, then each linked chat, then calls
     * onAccountDeletion on every path, a cancelled read too.
     */
    public void onDataDeletion(){
        // The message list removal is not awaited; the linkup read starts right after it.
        databaseReference.child("messageslist").child(myUsername).removeValue();
        try{
            // Read once: onAccountDeletion removes this node, which must not trigger a second run
            databaseReference.child("linkup").child(myUsername).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try{
                        // Each child of linkup/<username> holds a key field that names a
                        // linkupChat node, and snapshot.child(ds.getKey()) is the same node as ds.
                        // Example: a child whose key field is "k1" removes linkupChat/k1. A child
                        // without a key field makes toString throw; the catch then calls
                        // onAccountDeletion once, and chats after that child are not removed.
                        if(snapshot.getChildrenCount()>=1L){
                            for(DataSnapshot ds:snapshot.getChildren()){
                                FirebaseDatabase.getInstance().getReference().child("linkupChat").child(snapshot.child(ds.getKey()).child("key").getValue().toString()).removeValue();
                            }
                            onAccountDeletion();
                        }else{
                            onAccountDeletion();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        onAccountDeletion();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    onAccountDeletion();
                }
            });
        }catch (Exception e){
            // Reached only if registering the listener throws; the deletion still moves on to the
            // account stage.
            e.printStackTrace();
           onAccountDeletion();
        }

    }

    public void onAccountDeletion(){

        // Removes the linkup node that onDataDeletion read; this is not awaited before the auth
        // user is deleted.
        databaseReference.child("linkup").child(myUsername).removeValue();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        try{
            // onComplete runs whether the delete succeeded or failed; only a deleted account is
            // signed out and reported as deleted.
            firebaseUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SettingActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sign-out runs only after a successful delete, and its result is not checked:
                    // the success dialog shows either way.
                    AuthUI.getInstance().signOut(SettingActivity.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            progressBar.setVisibility(View.GONE);
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setCancelable(false)
                                    .setTitle("Account deleted")
                                    .setMessage("Your account and data is deleted successfully")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Clearing every preference drops the cached login
                                            // values and both switch settings, so the defaults
                                            // apply again for the next login.
                                            SharedPreferences.Editor editor=sharedPreferences.edit();
                                            editor.clear();
                                            editor.apply();
                                            // MainActivity is started and this screen is finished,
                                            // so the deleted session has no settings screen to
                                            // return to.
                                            startNewActivity(MainActivity.class);
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            });
        }catch (Exception e){
            // This is reached only when a call throws directly, such as when no user is signed in.
            // A failed delete task is told in onComplete instead.
            Toast.makeText(SettingActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it always starts a new screen and finishes this one, going to
        // MainActivity once a deletion has begun and to Chatrooms otherwise.
        Log.d("CDA","onBackPressed Called");
        if(flag.equals(false)){
            startNewActivity(Chatrooms.class);
        }else{
            startNewActivity(MainActivity.class);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("main","onpause");
        // A pause finishes this activity, so leaving the screen drops it instead of keeping it on
        // the back stack. While an account deletion runs it stays, to show the result.
        if(flag.equals(false)){
            finish();
        }
    }

    /**
     * Shared navigation helper: it starts cls and then finishes this activity, so settings never
     * stays beneath the screen it opens.
     */
    public void startNewActivity(Class<?> cls){
        Intent i=new Intent(this,cls);
        startActivity(i);
        finish();
    }

}
