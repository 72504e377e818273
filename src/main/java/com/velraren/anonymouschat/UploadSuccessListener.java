/*
 * After a slot photo upload succeeds, asks for the stored file's download URL and passes it to
 * DownloadUrlListener, which saves it in the database.
 */
package com.velraren.anonymouschat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot>
{
    final PhotoUploadTask task;

    UploadSuccessListener(final PhotoUploadTask task)
    {
        this.task = task;
    }
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
    {
        task.reference.getDownloadUrl()
                .addOnSuccessListener(new DownloadUrlListener(this));

    }
}
