/*
 * A WorkManager job that turns the cached login status into markers on the user's "newusers"
 * record. The constructor reads the signed-in user's name and the preferences that
 * MainActivity.onDatabaseCreation saved. doWork then writes notiFy "0" and a fresh messageTime
 * when the status is "online", and notiFy "1" for any other status.
 */
package com.velraren.anonymouschat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;

public class MySecondWorker extends Worker {
    Context mContext;
    SharedPreferences sharedPreferences;
    String  name,about,url,status;
    DatabaseReference databaseReference;

    public MySecondWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext=context;
        databaseReference= FirebaseDatabase.getInstance().getReference();
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Needs a signed-in user when the job is built, and turns the e-mail back into the
        // database name.
        name= FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol","");
        about=sharedPreferences.getString("loginAbout","empty");
        url=sharedPreferences.getString("loginUrl","empty");
        // A status that was never saved defaults to "offline", which leads to the notiFy "1"
        // branch.
        status =sharedPreferences.getString("loginStatus","offline");
    }


    @NonNull
    @Override
    public Result doWork() {
        onGetUserInfo();
        // Returns success at once. The database writes are only queued and not awaited, so a
        // failed write does not make WorkManager retry.
        return Result.success();
    }
    public void onGetUserInfo(){
        if (status.equals("online")) {
            databaseReference.child("newusers").child(name).child("notiFy").setValue("0");
            databaseReference.child("newusers").child(name).child("messageTime").setValue(new Date().getTime());
        }else {
            databaseReference.child("newusers").child(name).child("notiFy").setValue("1");
        }

    }
}
