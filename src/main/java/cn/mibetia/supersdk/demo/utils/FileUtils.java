/*
 * Reads a text file into a list of its lines, decoded with the named charset.
 */
package cn.mibetia.supersdk.demo.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * The file's lines, or null when it cannot be read.
     */
    public static List<String> readFileToList(String path, String charsetName) {
        // An unknown charset name throws UnsupportedEncodingException, an IOException, so it also
        // yields null. readLine strips line ends, and an empty file gives an empty list, not null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName))) {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
