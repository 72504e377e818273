/*
 * Acts as the launch gate. Each creation adds one to an app-open counter in default shared
 * preferences and sets up emoji, Fresco and Firebase disk persistence. Each start then initializes
 * the Mobile Ads SDK, and only when that completes does it compare the installed version code with
 * the value at RoomGeneral/appVersion in Firebase. A match opens MainActivity and closes this
 * screen. A mismatch shows a dialog that cannot be cancelled and whose button opens the store
 * page, so the app goes no further until the versions match.
 */
package com.velraren.anonymouschat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

public class FirstMainActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_main);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so the first launch stores 1 and each later creation adds one
        // more.
        int presentCount = sharedPreferences.getInt("appOpenCount", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        presentCount++;
        editor.putInt("appOpenCount", presentCount);
        editor.apply();

        try {
            EmojiManager.install(new IosEmojiProvider());
            Fresco.initialize(getApplicationContext());
            // Persistence goes last in the block because Firebase throws if it is enabled after
            // the database is already in use, as on a second creation. The catch then swallows
            // that error without skipping the emoji and Fresco setup above it.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not just the first, so the version check repeats when the user
        // comes back to this screen.
        initializeGoogleAds();
    }

    public void initializeGoogleAds(){
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // The version check waits for ads initialization, so the app opens MainActivity
                // only after the SDK reports completion.
                checkAppVersion();
            }
        });
    }

    public void checkAppVersion(){
        // The listener stays attached, so a later change to the stored version runs the comparison
        // again while the listener lives.
        FirebaseDatabase.getInstance().getReference().child("RoomGeneral").child("appVersion").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;

                    // Both sides are compared as strings, so version code 12 matches a stored 12
                    // or "12". A missing value makes toString throw, and the catch below swallows
                    // it, leaving the user on this screen.
                    if(!String.valueOf(versionCode).equals(snapshot.getValue().toString())){
                        AlertDialog alertDialog = new AlertDialog.Builder(FirstMainActivity.this)
                                .setTitle("Update App")
                                .setMessage("Please update to latest version from Google Play Store")
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Uri uri = Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }).setCancelable(false).show();
                    }else{
                        startActivity(new Intent(FirstMainActivity.this, MainActivity.class));
                        // Finishing removes the gate from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
