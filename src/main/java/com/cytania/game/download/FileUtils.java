package com.cytania.game.download;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * True when the folder exists or was made.
     */
    public static boolean createFileDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * Makes the file and its parent folders; true when the file exists afterwards.
     */
    public static boolean createFileByFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileRename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
