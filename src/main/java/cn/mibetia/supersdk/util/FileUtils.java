/*
 * Writes text to a file path, creating missing folders first.
 */
package cn.mibetia.supersdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes text as UTF-8, replacing the file, and makes its folder when it is missing.
     */
    public static void writeFile(String path, String text) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // No parent (a bare file name) or an existing folder skips this step; only a failed mkdirs
        // throws, before the file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // FileOutputStream replaces any existing content rather than appending.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
