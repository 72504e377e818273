/*
 * Stand-in for Firebase Storage: a path in the local store. Listeners of its tasks are called on
 * the main looper.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ProcessApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        String joined = (this.path + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(joined);
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            return putStream(ProcessApplication.get().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            return Tasks.forException(new StorageException("Object does not exist at location.", e));
        }
    }

    /** Stores the bytes under this reference's path, replacing what was there. */
    public Task<UploadTask.TaskSnapshot> putStream(InputStream in) {
        // The bytes are copied on the calling thread before this returns, so the Task is already
        // complete; Firebase uploads in the background.
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            file.delete();
            return Tasks.forException(new StorageException("The upload failed.", e));
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot());
    }

    /** A file: address of the stored copy. */
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().isFile() || !file().delete()) return Tasks.forException(notFound());
        return Tasks.forResult(null);
    }

    /** The files stored directly under this path. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                // Subfolders are skipped here, while Firebase's listAll reports them as prefixes.
                if (f.isFile()) items.add(child(f.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: " + path, null);
    }
}
