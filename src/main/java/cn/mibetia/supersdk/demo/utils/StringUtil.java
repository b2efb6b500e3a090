/*
 * Tests whether a string has any non-blank text.
 */
package cn.mibetia.supersdk.demo.utils;

public class StringUtil {

    /**
     * True for null and for text that is only blanks.
     */
    public static boolean isEmpty(String str) {
        // trim drops every character up to space, so "  \t" counts as empty.
        return str == null || str.trim().length() == 0;
    }
}
