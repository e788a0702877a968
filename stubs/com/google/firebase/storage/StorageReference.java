package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for a Cloud Storage object (see FirebaseStorage): a file under the store's folder.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * Completes with a file Uri that Glide can load, or fails when the object is missing.
     */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /**
     * Writes at once and returns a finished Task, unlike Firebase's putBytes, which uploads in the
     * background and returns an UploadTask that reports progress.
     */
    public Task<Void> putBytes(byte[] bytes) {
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Tasks.forException(new FileNotFoundException(path));
        }
        return Tasks.forResult(null);
    }

    private File file() {
        String folder = System.getProperty("quanobex.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "quanobex-storage").getPath());
        return new File(folder, path);
    }
}
