/*
 * Saves, loads and deletes one JPEG in a private app folder chosen by the chainable setters,
 * "images/image.jpg" unless set. Each operation resolves the file again from the current names, so
 * the names must be set before the call; saving overwrites at full quality and only prints an
 * IOException.
 */
package com.quanobex.quanobex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps images, such as profile photos, in a folder of the app's private storage.
 */
public class ImageSaver {

    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.jpg";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved image, or null when there is none.
     */
    public Bitmap load() {
        return BitmapFactory.decodeFile(file().getPath());
    }

    public boolean deleteFile() {
        return file().delete();
    }

    /**
     * getDir creates the folder when it is missing, so save works on first use.
     */
    private File file() {
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}
