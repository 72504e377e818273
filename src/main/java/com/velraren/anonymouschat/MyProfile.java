/*
 * Profile screen that edits the signed-in user's avatar, the "about" text and three extra photo
 * slots, keeping Firebase Storage, Realtime Database, FirebaseAuth and local preferences in step.
 * The avatar comes either from a picked gallery image or from a tapped picture in a grid that
 * slides in and out, and the grid's visibility is tracked in the tupple field. Gallery images go
 * through the cropper, then onActivityResult, then an NSFW check, and only then get uploaded. The
 * imageCode and profileImg fields are set before the cropper opens and are read when its result
 * returns. They decide whether the image becomes the avatar or fills a slot, and which slot that
 * is.
 */
package com.velraren.anonymouschat;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.nipunru.nsfwdetector.NSFWDetector;

import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

public class MyProfile extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SimpleDraweeView shapeableImageView;
    StorageReference storageReference;
    /**
     * User name used as a database key. It is the account email with a fixed domain suffix
     * stripped, set in onCreate before any database path is built.
     */
    String muser;
    /**
     * Index 0 holds the last avatar URL read from the database and index 1 the last "about" text.
     */
    String[] dpurl=new String[2];
    GridView gridView;
    FirebaseListAdapter<OnetoOneAdapter> adapter;
    /**
     * Grid state. It is null at first, "up" while the avatar grid is shown and "down" after it has
     * been slid away. Null acts like "down", so the first avatar choice slides the grid up.
     */
    String tupple;
    ActionBar actionBar;
    ProgressBar dpLoading;
    SimpleDraweeView userProfileImg1,userProfileImg2,userProfileImg3;
    /**
     * Slot (1 to 3) that a cropped image is written to. The click handlers set it, and the upload
     * helper classes read it later, when they run.
     */
    int profileImg =0;
    /**
     * Selects how a crop result is used: 1 uploads it as the avatar, 2 stores it in the slot given
     * by profileImg. It starts at 0, which onActivityResult handles like 2.
     */
    int imageCode =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("profilepics");
        // The options bind the grid to every child of "profilepics". Setting the lifecycle owner
        // makes the adapter start and stop listening together with this activity, so no explicit
        // startListening call is needed.
        FirebaseListOptions<OnetoOneAdapter> options = new FirebaseListOptions.Builder<OnetoOneAdapter>()
                .setQuery(ref, OnetoOneAdapter.class)
                .setLayout(R.layout.profilepics)
                .setLifecycleOwner(this)
                .build();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The current user must be signed in with an email here. A null user or email throws and
        // ends onCreate.
        muser = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol", "");
        // Avatar uploads live under usersDpData/<uid>, and the slot photos use a separate
        // usersProfilePhotoData/<uid> folder.
        storageReference = FirebaseStorage.getInstance().getReference("usersDpData/"+ FirebaseAuth.getInstance().getCurrentUser().getUid());


        actionBar = getSupportActionBar();
        actionBar.setTitle("PROFILE");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        dpLoading = findViewById(R.id.dploading);

        MaterialCardView aboutCard = findViewById(R.id.cardviewabout);
        // The corner radius is converted from dp to pixels. For example, with a density of 2.0, 25
        // dp gives a 50 px radius.
        aboutCard.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,displayMetrics));

        MaterialCardView profilePicContainer = findViewById(R.id.containerprofilepic);
        profilePicContainer.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,75,displayMetrics));

        MaterialCardView selectProfilePic = findViewById(R.id.selectprofilepic);
        selectProfilePic.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,displayMetrics));

        MaterialCardView logincardview = findViewById(R.id.logincard);
        shapeableImageView = findViewById(R.id.picProfileDefault);
         TextInputEditText aboutMe = findViewById(R.id.aboutMe);
          gridView = findViewById(R.id.gridviewImages);
          MaterialCardView containerGV = findViewById(R.id.containerGridView);
         userProfileImg1 = findViewById(R.id.userProfileImg1);
         userProfileImg2 = findViewById(R.id.userProfileImg2);
         userProfileImg3 = findViewById(R.id.userProfileImg3);
         // This must run after the three slot views are found, because its listener writes into
         // them.
         loadUserPhotos();
         // Each slot tap records the slot number and marks the next crop result as a slot photo
         // (imageCode 2) before the dialog lets the user add or remove that photo.
         userProfileImg1.setOnClickListener(v -> {
             profileImg =1;
             imageCode =2;
             setUserPhotos(1);
         });
         userProfileImg2.setOnClickListener(v -> {
             profileImg =2;
             imageCode =2;
             setUserPhotos(2);
         });
         userProfileImg3.setOnClickListener(v -> {
             profileImg =3;
             imageCode =2;
             setUserPhotos(3);
         });


        // Continuous listeners keep the avatar and the about text in step with the database. They
        // fire once with the current value and again on every change, including changes this
        // screen writes.
        DatabaseReference photoUrlRef = FirebaseDatabase.getInstance().getReference().child("newusers").child(muser).child("photoUrl");

        try {
            photoUrlRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {

                        // If the node is missing, getValue returns null and toString throws. The
                        // catch logs it and leaves the image as it was.
                        dpurl[0] = snapshot.getValue().toString();
                        shapeableImageView.setImageURI(dpurl[0]);


                    } catch (Exception e) {
                        Log.e("main", e.getMessage());
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // This mirrors the avatar listener for the "about" text stored under messageText and
            // shows it in the read-only text view rather than in the edit field.
            FirebaseDatabase.getInstance().getReference().child("newusers").child(muser).child("messageText").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {

                        dpurl[1] = snapshot.getValue().toString();
                        TextView aboutMe = findViewById(R.id.textViewAbout);
                        aboutMe.setText(dpurl[1]);

                    } catch (Exception e) {
                        Log.e("main", e.getMessage());
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });


        } catch (Exception e) {
            // This runs only if registering the listeners throws. Errors inside the callbacks are
            // caught separately and never reach here.
            dpurl[0] = "empty";
            dpurl[1] = "empty";
        }


        selectProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the avatar card first slides an open grid down by its own height and
                // hides it when the animation ends, so the dialog never opens over the grid.
                if(tupple=="up")
                {
                    containerGV.animate()
                            .setDuration(500)
                            .translationY(containerGV.getHeight())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                    containerGV.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            })
                            .start();

                    tupple ="down";
                }

                final CharSequence[] items = {"CHOOSE AVATAR", "SELECT FROM GALLERY"};

                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Item 0 toggles the avatar grid. At this point tupple is normally "down"
                        // or null, so the usual path is the else branch that slides the grid back
                        // to its resting position.
                        if(item==0)
                        {
                            if(tupple=="up")
                            {
                                containerGV.animate()
                                        .setDuration(500)
                                        .translationY(containerGV.getHeight())
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                                containerGV.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        })
                                        .start();

                                tupple ="down";
                            }else{

                                // The grid is made visible when the animation starts, so it can be
                                // seen while it slides up to translation 0.
                                containerGV.animate()
                                        .setDuration(500)
                                        .translationY(0)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {
                                                containerGV.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        })
                                        .start();



                                tupple = "up";


                            }
                        }else{
                            // Marks the coming crop result as an avatar, not a slot photo.
                            imageCode =1;
                            // Runtime permission checks only exist from Android M on. Older
                            // versions open the cropper directly, and a missing permission there
                            // leads to asking for it instead of cropping.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // crop an image and set it back as our profile image
                                    CropImage.activity()
                                            .setOutputCompressQuality(50)
                                            .setRequestedSize(1280, 720)
                                            .setActivityTitle("Send Image")
                                            .setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white)
                                            .setCropMenuCropButtonTitle("Send")
                                            .setGuidelines(CropImageView.Guidelines.ON)
                                            .start(MyProfile.this);

                                }else {
                                    //permission not granted
                                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            }else{
                                CropImage.activity()
                                        .setOutputCompressQuality(50)
                                        .setRequestedSize(1280, 720)
                                        .setActivityTitle("Send Image")
                                        .setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white)
                                        .setCropMenuCropButtonTitle("Send")
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .start(MyProfile.this);
                            }

                        }




                    }
                }).show();

            }
        });



        // Each grid cell shows one avatar from "profilepics". Tapping it copies that image into
        // the user's own avatar storage and hides the grid.
        adapter = new FirebaseListAdapter<OnetoOneAdapter>(options)
        {
            @Override
            protected void populateView(View v, OnetoOneAdapter model, int position) {


                SimpleDraweeView shapeableImageView = v.findViewById(R.id.profilePic);
                shapeableImageView.setImageURI(model.getPhotoUrl());
                shapeableImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This passes the remote picture URL, not a local file. The helper
                        // downloads and re-uploads it on a background thread.
                        urlToUriConversion(model.getPhotoUrl()) ;

                        if(tupple=="up")
                        {
                            containerGV.animate()
                                    .setDuration(500)
                                    .translationY(containerGV.getHeight())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                            containerGV.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .start();

                            tupple ="down";
                        }
                    }
                });
            }
        };


        gridView.setAdapter(adapter);



        logincardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be 1 to 20 characters long and have no inner line break.
                // For example, 21 characters is rejected, and "a\nb" is rejected with the
                // empty-text message.
                if(aboutMe.getText().toString().trim().length()>20) {
                    Toast.makeText(MyProfile.this, "max 20 words allowed", Toast.LENGTH_SHORT).show();

                }else if(aboutMe.getText().toString().trim().equals(""))
                {
                    Toast.makeText(MyProfile.this, "empty about me", Toast.LENGTH_SHORT).show();

                }else if(aboutMe.getText().toString().trim().contains("\n"))
                {
                    Toast.makeText(MyProfile.this, "empty about me", Toast.LENGTH_SHORT).show();

                }else{
                    // The text is saved to preferences and the database untrimmed. The database
                    // write makes the messageText listener refresh the shown about text.
                    onAboutUpdate(aboutMe.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("newusers").child(muser).child("messageText").setValue(aboutMe.getText().toString());


                    aboutMe.setText("");
                }

            }
        });





    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only cropper results are handled. A cancelled crop, a failed crop or a null intent does
        // nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK && data != null) {

                if(imageCode ==1) {
                    try {

                        Uri mUri = result.getUri();
                        // The NSFW check decodes the original, uncropped picture, while the
                        // cropped file at result.getUri() is what gets uploaded.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),result.getOriginalUri());

                        // A null reference is passed on purpose, because the avatar path uploads
                        // to a fixed location and never reads it.
                        nsfwDetection(bitmap,null,mUri);




                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{

                    try {

                        Uri file = result.getUri();

                        // The slot path ends in profilePic plus the slot number. For example, slot
                        // 2 uploads to usersProfilePhotoData/<uid>/profilePic2.
                        StorageReference imagesRef = FirebaseStorage.getInstance().getReference("usersProfilePhotoData/"+
                                FirebaseAuth.getInstance().getCurrentUser().getUid()).child("profilePic"+profileImg);

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),result.getOriginalUri());

                        nsfwDetection(bitmap,imagesRef,file);



                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

        }



    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home button returns to the settings screen
            startActivity(new Intent(MyProfile.this,SettingActivity.class));
            finish();
        }
        // Returns true for every item, so no menu item is passed on to the default handling.
        return true;
    }

    /**
     * Finishing after starting SettingActivity replaces the default back handling, which is why
     * super is not called and the lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back press returns to the settings screen
        Log.d("CDA", "onBackPressed Called");
        startActivity(new Intent(MyProfile.this,SettingActivity.class));
        finish();
    }



    /**
     * Stores the avatar download URL under "loginUrl" in the default preferences. apply writes in
     * the background without blocking.
     */
    public void onDpUpdate(String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loginUrl", url);
        editor.apply();
    }

    /**
     * Stores the about text under "loginAbout" in the same preferences.
     */
    public void onAboutUpdate(String about) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loginAbout", about);
        editor.apply();
    }

    /**
     * Uploads a local cropped image as the avatar. It shows the spinner, then the chained
     * callbacks save the download URL to preferences, the newusers photoUrl node and the
     * FirebaseAuth profile.
     */
    public void uploadProfilePic(Uri imageUri)
    {
        dpLoading.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous callbacks write the URL into a variable that the
        // later main-thread runnable reads.
        Uri[] mUri = new Uri[1];

        // A new single-thread executor is made for each call. Calling shutdown after submitting
        // still lets this one task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {


                // Every avatar upload overwrites the same profilePic object, so only the latest
                // avatar is kept in storage.
                StorageReference mRef = storageReference.child("profilePic");
                mRef.putFile(imageUri)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                // The download URL can only be requested once the upload has
                                // succeeded, which is why the two calls are nested.
                                mRef.getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                mUri[0] = uri;
                                                onDpUpdate(uri.toString());
                                                shapeableImageView.setContentDescription(uri.toString());
                                                // Writing photoUrl also makes the avatar listener
                                                // from onCreate reload the main image with the new
                                                // URL.
                                                FirebaseDatabase.getInstance().getReference().child("newusers").child(muser).child("photoUrl").setValue(uri.toString());
                                                Toast.makeText(MyProfile.this, "Avatar Updated", Toast.LENGTH_SHORT).show();
                                                Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser())
                                                        .updateProfile(new UserProfileChangeRequest.Builder()
                                                                .setPhotoUri(uri)
                                                                .build());
                                            }
                                        });
                            }
                        });



                // This post is queued as soon as the upload has been started and does not wait for
                // the callbacks above. The image is set from whatever mUri[0] holds when it runs,
                // and the spinner is hidden.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        shapeableImageView.setImageURI(mUri[0]);
                        dpLoading.setVisibility(View.GONE);


                    }
                });

            }
        });
        executor.shutdown();

    }

    /**
     * Makes a grid picture the user's avatar by streaming it from its URL into the same storage
     * object used by gallery uploads, then saving the new download URL everywhere uploadProfilePic
     * does.
     */
    public  void urlToUriConversion(final String urlString)
    {
        dpLoading.setVisibility(View.VISIBLE);
        Uri[] mUri = new Uri[1];

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());



        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // A malformed URL or a failed connection throws here and is only printed. The
                    // runnable below still hides the spinner.
                    URL url = new URL(urlString);
                    StorageReference mRef = storageReference.child("profilePic");



                    // Opening the connection is network I/O, which is why it runs on the executor
                    // thread and not on the main thread.
                    mRef.putStream( url.openConnection().getInputStream())
                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                    mRef.getDownloadUrl()
                                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    mUri[0] = uri;
                                                    onDpUpdate(uri.toString());
                                                    shapeableImageView.setContentDescription(uri.toString());
                                                    FirebaseDatabase.getInstance().getReference().child("newusers").child(muser).child("photoUrl").setValue(uri.toString());
                                                    Toast.makeText(MyProfile.this, "Avatar Updated", Toast.LENGTH_SHORT).show();
                                                    Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser())
                                                            .updateProfile(new UserProfileChangeRequest.Builder()
                                                                    .setPhotoUri(uri)
                                                                    .build());
                                                }
                                            });
                                }
                            });



                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is posted after the stream upload has only been started, so it follows the
                // same timing as in uploadProfilePic.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        shapeableImageView.setImageURI(mUri[0]);
                        dpLoading.setVisibility(View.GONE);

                    }
                });

            }
        });
        executor.shutdown();


    }

    /**
     * Listens to profilePhotoUsers/<user> and fills each slot whose key "1", "2" or "3" exists.
     */
    public void loadUserPhotos()
    {

        try {
            FirebaseDatabase.getInstance().getReference().child("profilePhotoUsers").child(muser).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // Missing keys leave that slot's image as it is. Removing a photo resets
                        // the slot in setUserPhotos, not here.
                        if(snapshot.child("1").exists()) {
                            userProfileImg1.setImageURI(snapshot.child("1").getValue().toString());
                        }
                        if(snapshot.child("2").exists()) {
                            userProfileImg2.setImageURI(snapshot.child("2").getValue().toString());
                        }
                        if(snapshot.child("3").exists()) {
                            userProfileImg3.setImageURI(snapshot.child("3").getValue().toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Offers two choices for slot btn: "Add new" opens the cropper, and onActivityResult uploads
     * the result to that slot; "Remove" deletes the slot's stored photo.
     */
    public void setUserPhotos(final int btn)
    {
        new AlertDialog.Builder(MyProfile.this)
                .setTitle("Add Photo")
                .setPositiveButton("Add new", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                // crop an image and upload it as one of the user's photos
                                CropImage.activity()
                                        .setOutputCompressQuality(50)
                                        .setRequestedSize(1280, 720)
                                        .setActivityTitle("Send Image")
                                        .setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white)
                                        .setCropMenuCropButtonTitle("Send")
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .start(MyProfile.this);

                            }else {
                                //permission not granted
                                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        }else{
                            CropImage.activity()
                                    .setOutputCompressQuality(50)
                                    .setRequestedSize(1280, 720)
                                    .setActivityTitle("Send Image")
                                    .setCropMenuCropButtonIcon(R.drawable.ic_baseline_send_white)
                                    .setCropMenuCropButtonTitle("Send")
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .start(MyProfile.this);
                        }
                    }
                })
                .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {

                                // The storage object is deleted first. The database entry and the
                                // slot image are only cleared in its success callback, so a failed
                                // delete leaves everything unchanged.
                                FirebaseStorage.getInstance().getReference().child("usersProfilePhotoData/"+FirebaseAuth.getInstance().getCurrentUser().getUid() +"/profilePic"+btn)
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                // Removing the key triggers loadUserPhotos again,
                                                // which skips the missing slot, so the placeholder
                                                // set below stays.
                                                FirebaseDatabase.getInstance().getReference().child("profilePhotoUsers").child(muser).child(String.valueOf(btn)).removeValue();
                                                switch (btn){
                                                    case 1 :
                                                        userProfileImg1.setImageResource(R.drawable.ic_baseline_add_24);
                                                        break;
                                                    case 2 :
                                                        userProfileImg2.setImageResource(R.drawable.ic_baseline_add_24);
                                                        break;
                                                    case 3 :
                                                        userProfileImg3.setImageResource(R.drawable.ic_baseline_add_24);
                                                        break;
                                                }

                                            }
                                        });

                            }
                        });
                        executor.shutdown();

                    }
                }).show();
    }

    /**
     * Runs the NSFW detector with a 0.5 threshold and uploads only when the image is not flagged.
     * A flagged image shows a toast and nothing is uploaded.
     */
    public void nsfwDetection(Bitmap bitmap, StorageReference reference, Uri file){

        NSFWDetector.INSTANCE.isNSFW(bitmap, 0.5f, (b, v, bitmap1) -> {
            if(b){
                Toast.makeText(this, "Inappropriate image not allowed", Toast.LENGTH_LONG).show();
            }else{
                // imageCode is read when the detector calls back, not when the check starts.
                if(imageCode ==1) {
                    uploadProfilePic(file);
                }else{
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());

                    // Slot uploads are handed to PhotoUploadTask, which shares this activity's
                    // fields and posts the slot preview through the main-thread handler.
                    executor.execute(new PhotoUploadTask(this, reference, file, handler));
                    executor.shutdown();
                }
            }

            // The callback is a Kotlin function type, so it has to return Unit.
            return Unit.INSTANCE;
        });

    }
}
