/*
 * A WorkManager job that reads the signed-in user's linkup/<user> node once, where the user id is
 * the account email with "@lol.lol" removed. It handles each child whose key starts with that id
 * and that holds both keyTime and key. Entries 24 or more hours older than the run are deleted,
 * along with the linkupChat node named by their key, and dropped from default shared preferences.
 * Younger entries are cached in preferences under the child's key, with the key value as the
 * string.
 */
package com.velraren.anonymouschat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class KeyFinderWorker extends Worker {

    SharedPreferences sharedPreferences;

    public KeyFinderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // These are the default preferences, the same store the activities open, so keys cached
        // here are visible to them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // findKeys only starts a read, so success is returned before any data arrives.
        findKeys();
        return Result.success();
    }

    public void findKeys(){
        Date date = new Date();
        // Captured once, so the read's callback measures age against this moment.
        long dateTime = date.getTime();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With no signed-in user, getCurrentUser returns null and this line throws out of doWork
        // before any read starts.
        String mUser = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace("@lol.lol", "");
        FirebaseDatabase.getInstance().getReference().child("linkup").child(mUser).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    // Each child has its own try, so one malformed entry is skipped without
                    // stopping the rest.
                    for(DataSnapshot snapshots: snapshot.getChildren()){
                        try{
                            // Only children whose key starts with the user id are handled, and any
                            // other child is left untouched.
                            if(snapshots.getKey().startsWith(mUser)){
                                if(snapshot.child(snapshots.getKey()).child("keyTime").exists() && snapshot.child(snapshots.getKey()).child("key").exists()){
                                    // Firebase returns whole numbers as Long. A non-integer
                                    // keyTime fails this cast, and the inner catch skips just that
                                    // entry.
                                    long keyTime = (long)snapshot.child(snapshots.getKey()).child("keyTime").getValue();
                                    long difference = dateTime - keyTime;
                                    // toHours truncates, so 24h59m counts as 24 and is removed;
                                    // 23h59m counts as 23 and is kept.
                                    long hours = TimeUnit.MILLISECONDS.toHours(difference);
                                    if(hours >= 24){
                                        // The chat node named by the stored key is removed first,
                                        // then the link entry itself, and both removals are sent
                                        // without waiting for a result.
                                        FirebaseDatabase.getInstance().getReference().child("linkupChat").child(snapshot.child(snapshots.getKey()).child("key").getValue().toString()).removeValue();
                                        FirebaseDatabase.getInstance().getReference().child("linkup").child(mUser).child(snapshots.getKey()).removeValue();
                                        editor.remove(snapshots.getKey());
                                        editor.apply();
                                    }else{
                                        // For example, a child "u1_x" whose key is "k9" is stored
                                        // in preferences as "u1_x" mapped to "k9", replacing any
                                        // earlier value.
                                        editor.putString(snapshots.getKey(), snapshot.child(snapshots.getKey()).child("key").getValue().toString());
                                        editor.apply();
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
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
