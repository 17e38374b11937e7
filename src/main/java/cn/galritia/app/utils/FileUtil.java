package cn.galritia.app.utils;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the folder and everything inside it (a plain file is just deleted).
     */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
