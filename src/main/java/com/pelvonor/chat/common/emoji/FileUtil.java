package com.pelvonor.chat.common.emoji;

/**
 * File path helpers.
 */
public class FileUtil {

    /**
     * The last segment of a path: "/sdcard/a/b.jpg" gives "b.jpg"; a path with no separator is
     * returned whole, null stays null.
     */
    public static String getFileNameFromPath(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = filePath.lastIndexOf('/');
        return index >= 0 ? filePath.substring(index + 1) : filePath;
    }
}
