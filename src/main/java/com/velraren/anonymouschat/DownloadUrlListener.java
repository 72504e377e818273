/*
 * Writes an uploaded slot photo's download URL into the database under profilePhotoUsers, keyed by
 * the user name and the slot number, as the last step of the slot photo upload chain.
 */
package com.velraren.anonymouschat;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;

class DownloadUrlListener implements OnSuccessListener<Uri>
{
    final UploadSuccessListener successListener;

    DownloadUrlListener(final UploadSuccessListener successListener)
    {
        this.successListener = successListener;
    }

    @Override
    public void onSuccess(Uri uri)
    {
        // The slot number is read from the activity when the URL arrives, not when the upload
        // began, so it follows whatever slot field value is current at that moment.
        FirebaseDatabase.getInstance().getReference()
                .child("profilePhotoUsers")
                .child(successListener.task.profile.muser)
                .child(String.valueOf(successListener.task.profile.profileImg))
                .setValue(uri.toString());
    }
}
