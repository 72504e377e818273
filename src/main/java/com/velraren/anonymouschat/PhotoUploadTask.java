/*
 * Background step of a slot photo upload. It starts uploading the file to the slot's storage
 * reference and chains UploadSuccessListener to record the resulting URL. It then posts
 * ProfileImageUpdater to the main thread so the slot shows the local file.
 */
package com.velraren.anonymouschat;

import android.net.Uri;
import android.os.Handler;

import com.google.firebase.storage.StorageReference;

class PhotoUploadTask implements Runnable
{
    final MyProfile profile;
    final StorageReference reference;
    final Uri file;
    final Handler handler;

    PhotoUploadTask(final MyProfile profile, final StorageReference reference, final Uri file, final Handler handler)
    {
        this.profile = profile;
        this.reference = reference;
        this.file = file;
        this.handler = handler;
    }

    @Override
    public void run()
    {

        reference.putFile(file)
                .addOnSuccessListener(new UploadSuccessListener(this));

        // This is posted right after the upload starts, so the preview appears before the upload
        // finishes, and it appears even if the upload fails.
        handler.post(new ProfileImageUpdater(this));

    }
}
