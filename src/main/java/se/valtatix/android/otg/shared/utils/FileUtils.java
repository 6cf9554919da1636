/*
 * Empties and removes the app's cached image and chat folders.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static void deleteCachedImages(Context context) {
        delete(new File(context.getCacheDir(), "images"));
    }

    public static void deleteCachedChatMessages(Context context) {
        delete(new File(context.getCacheDir(), "chatmessages"));
    }

    /**
     * Children go first because a directory must be empty to be deleted; listFiles gives null for
     * plain files and missing paths, ending the recursion, and delete results are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
