/*
 * Signs a new user in anonymously, or skips straight to Chatrooms when a Firebase user is already
 * signed in. The entered name is checked, lowercased and turned into an e-mail address with a
 * random password, and the account gets the chosen avatar and a display name. After sign-up the
 * profile is cached in default SharedPreferences, a record is written under "newusers", and the
 * device's messaging token is stored before Chatrooms opens. The avatar picker is a sliding grid
 * fed from the "profilepics" node, and a first-run terms dialog must be accepted before the screen
 * can be used.
 */
package com.velraren.anonymouschat;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {
    FirebaseAuth mAuth;
    MaterialCardView btn,containerGV;
    ProgressBar progressBar;
    TextView textView, message;
    TextInputEditText editText,aboutMe;
    ImageView dpbutton;
    SharedPreferences sharedPreferences;
    AlertDialog dialog;
    boolean agreed;
    GridView gridView;
    SimpleDraweeView shapeableImageView;
    /**
     * Lists the "profilepics" children. It is bound to this activity's lifecycle, so FirebaseUI
     * starts and stops listening by itself.
     */
    FirebaseListAdapter<OnetoOneAdapter> adapter;
    DatabaseReference databaseReference;
    /**
     * Tracks whether the avatar grid has slid into view. The picker button and a tap on an avatar
     * both read and flip it, so it must change together with each animation.
     */
    boolean imageContainerShowing=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dpbutton=findViewById(R.id.selectprofilepic);
        progressBar=findViewById(R.id.loadingimg);
        textView=findViewById(R.id.errormsg);
        btn=findViewById(R.id.logincard);
        editText=findViewById(R.id.namebox);
        shapeableImageView=findViewById(R.id.picProfileDefault);
        aboutMe=findViewById(R.id.aboutMe);
        gridView=findViewById(R.id.gridviewImages);
        containerGV=findViewById(R.id.containerGridView);
        databaseReference= FirebaseDatabase.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();
        // The terms check and the avatar grid are set up before the signed-in check, so both run
        // even when the activity is about to redirect.
        onCheckAgreement();
        onLoadAvatar();
        // A signed-in user goes straight on, and the picker and login listeners are only attached
        // when nobody is signed in.
        if (mAuth.getCurrentUser()!=null){
            onUserAlreadyLogin();
        }else {
            dpbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!imageContainerShowing) {
                        // Slides the grid up to its resting position. It is made visible as the
                        // animation starts so the motion can be seen.
                        containerGV.animate().setDuration(500).translationY(0).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                containerGV.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animator animator) {}
                            @Override
                            public void onAnimationCancel(Animator animator) {}
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        }).start();
                        imageContainerShowing=true;
                    }else {
                        // Slides the grid down by its own height, off its resting spot, and hides
                        // it only once the motion ends.
                        containerGV.animate().setDuration(500).translationY(containerGV.getHeight()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}
                            @Override
                            public void onAnimationEnd(Animator animator) { containerGV.setVisibility(View.GONE);}
                            @Override
                            public void onAnimationCancel(Animator animator) {}
                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        }).start();
                        imageContainerShowing=false;
                    }
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserLogin();
                }
            });
        }
    }

    /**
     * Back sends the user to the home screen and finishes this activity instead of returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
        finish();
    }

    public void onUserAlreadyLogin(){
        startActivity(new Intent(MainActivity.this,Chatrooms.class));
        finish();
    }
    /**
     * Each item in the grid shows one avatar URL, and tapping it selects that avatar and closes
     * the grid if it is open.
     */
    public void onLoadAvatar(){
        DatabaseReference query=FirebaseDatabase.getInstance().getReference().child("profilepics");
        FirebaseListOptions<OnetoOneAdapter> options = new FirebaseListOptions.Builder<OnetoOneAdapter>()
                .setQuery(query, OnetoOneAdapter.class)
                .setLayout(R.layout.profilepics)
                .setLifecycleOwner(this)
                .build();
        adapter = new FirebaseListAdapter<OnetoOneAdapter>(options) {
            @Override
            protected void populateView(View v, OnetoOneAdapter model, int position) {
                SimpleDraweeView view=v.findViewById(R.id.profilePic);
                view.setImageURI(Uri.parse(model.getPhotoUrl()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selected URL is kept in the preview's content description.
                        // onUserLogin later reads it back as the avatar choice and as the profile
                        // photo.
                        shapeableImageView.setImageURI(model.getPhotoUrl());
                        shapeableImageView.setContentDescription(model.getPhotoUrl());
                        if (imageContainerShowing) {
                            containerGV.animate().setDuration(500).translationY(containerGV.getHeight()).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {}
                                @Override
                                public void onAnimationEnd(Animator animator) { containerGV.setVisibility(View.GONE);}
                                @Override
                                public void onAnimationCancel(Animator animator) {}
                                @Override
                                public void onAnimationRepeat(Animator animator) {}
                            }).start();
                            imageContainerShowing=false;
                        }
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
    }
    /**
     * Checks run in a fixed order and only the first failing one is reported. Each failure hides
     * the spinner that was shown at the start.
     */
    public void onUserLogin(){
        progressBar.setVisibility(View.VISIBLE);
        // Lengths are counted after trimming, so "  bob " counts as 3 characters and is rejected,
        // while a 4 to 20 character name goes on to the next check.
        if (editText.getText().toString().trim().length()<4){
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("too short name");
        }else if (editText.getText().toString().trim().length()>20){
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("name should not exceed 20 characters");
        }else if (aboutMe.getText().toString().trim().length()<1){
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("about section is empty");
        }else if (aboutMe.getText().toString().trim().length()>20){
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("About Section should be below 20 words");
        }else if (editText.getText().toString().trim().matches(".*[.#$\\[\\]/].*")){
            // the name becomes a database path, where these characters are not allowed
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("dont use @ or any other symbols");
        }else if(shapeableImageView.getContentDescription().equals("")) {
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("please select avatar");
        }
        else {
            textView.setText("");
            // The name is lowercased here, so "Bob" and "bob" map to the same account and the same
            // database keys.
            String enteredname = editText.getText().toString().toLowerCase().trim();
            // the chosen name is turned into a synthetic e-mail; the password is random, so the
            // address alone does not sign anyone in
            String s1 = enteredname + "@lol.lol";
            // Firebase rejects an address already in use, so a name that someone else holds leads
            // to the collision branch below.
            mAuth.createUserWithEmailAndPassword(s1, UUID.randomUUID().toString())
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                        .setDisplayName(enteredname)
                                        .setPhotoUri(Uri.parse(shapeableImageView.getContentDescription().toString()))
                                        .build();
                                // The profile update is not awaited, and the steps after it go on
                                // whether or not it succeeds.
                                Objects.requireNonNull(mAuth.getCurrentUser()).updateProfile(profileUpdates);
                                // Caches the profile with status "online". MySecondWorker later
                                // reads these preference keys.
                                onDatabaseCreation(enteredname,aboutMe.getText().toString(), shapeableImageView.getContentDescription().toString(),"online");
                                // In this record the about text goes in messageText, the name in
                                // messageUser and "0" in notiFy. The constructor stamps the
                                // current time.
                                databaseReference.child("newusers").child(enteredname).setValue(
                                        new OnetoOneAdapter(aboutMe.getText().toString(),enteredname,null
                                        ,shapeableImageView.getContentDescription().toString(),null,"0",null,null));
                                progressBar.setVisibility(View.INVISIBLE);
                                // Leaving for Chatrooms happens inside the token callback, so the
                                // screen stays open until the token has been fetched.
                                myDeviceToken(enteredname);


                            } else {
                                try {
                                    // The task's exception is rethrown so the catch clauses can
                                    // pick a message by its type. An address that Firebase finds
                                    // malformed is reported as a symbol problem.
                                    throw Objects.requireNonNull(task.getException());
                                } catch (FirebaseAuthInvalidCredentialsException invalidPassword) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    textView.setText("dont use @ or any other symbols");
                                } catch (FirebaseAuthUserCollisionException e) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    textView.setText("User exist try another name");
                                } catch (Exception e) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    textView.setText("Something happen try again");
                                }
                            }



                        }
                    });
        }
    }

    /**
     * Writes go to the app-wide default preferences. apply() saves them in the background and does
     * not report failure.
     */
    public void onDatabaseCreation(String name, String about, String url,String status){
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("loginName",name);
        editor.putString("loginAbout",about);
        editor.putString("loginUrl",url);
        editor.putString("loginStatus",status);
        editor.apply();
    }
    /**
     * The "agreed" flag is stored once and stays set, so the dialog only appears until the user
     * taps Agree.
     */
    public void onCheckAgreement(){
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        agreed = sharedPreferences.getBoolean("agreed",false);

        if (!agreed){
            message=new TextView(this);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setPadding(80,20,80,0);
            message.setText(Html.fromHtml("<p>Read the <a href='https://chatapp.example/legal/terms.html'>Terms</a> and <a href='https://chatapp.example/legal/privacy-policy.html'>Privacy policy</a> carefully, By clicking agree, you acknowledge that you have read and agree to the following terms.</p>"));
            // The dialog cannot be cancelled, so it is only dismissed through Agree or Disagree.
            dialog =new AlertDialog.Builder(
                    MainActivity.this)
                    .setTitle("Terms & Conditions")
                    .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor= sharedPreferences.edit();
                            editor.putBoolean("agreed",true);
                            editor.apply();
                        }
                    })
                    .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Disagree does the same as Back: it opens the home screen and closes
                            // this activity, and nothing is saved, so the dialog returns next
                            // time.
                            Intent setIntent = new Intent(Intent.ACTION_MAIN);
                            setIntent.addCategory(Intent.CATEGORY_HOME);
                            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(setIntent);
                            finish();
                        }
                    }).setView(message).setCancelable(false).create();
            dialog.show();
        }
    }
    /**
     * Only the success path is handled. If the token cannot be fetched, nothing is written and the
     * activity stays open.
     */
    public void myDeviceToken(String name) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String sToken) {
                // The token is stored under the user's lowercased name, the same key used under
                // "newusers".
                databaseReference.child("notificationToken").child(name).child("token").setValue(sToken);
                Intent intent = new Intent(MainActivity.this,Chatrooms.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
