/*
 * Main-thread runnable that shows the task's local file in one of three slot images. The slot is
 * chosen by the activity's profileImg value at the time it runs; any value other than 1 to 3
 * changes nothing.
 */
package com.velraren.anonymouschat;

class ProfileImageUpdater implements Runnable
{
    final PhotoUploadTask task;

    ProfileImageUpdater(final PhotoUploadTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        switch (task.profile.profileImg)
        {
            case 1:
                task.profile.userProfileImg1.setImageURI(task.file);
                break;
            case 2:
                task.profile.userProfileImg2.setImageURI(task.file);
                break;
            case 3:
                task.profile.userProfileImg3.setImageURI(task.file);
                break;
        }
    }
}
