package com.pelvonor.chat.common.util.string;

import java.util.Locale;

/**
 * Text helpers of the chat input and message views.
 */
public class StringUtil {

    /**
     * True for null or for text of blanks only.
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /**
     * The text with every space, tab and line break taken out; null stays null.
     */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r' && c != '\u3000') {
                buff.append(c);
            }
        }
        return buff.toString();
    }

    /**
     * Length counted the way the input limits count it: an ASCII character is 1, any other
     * character (Chinese, emoji halves) is 2.
     */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            count += (c > 0 && c < 127) ? 1 : 2;
        }
        return count;
    }

    /**
     * A fraction as a whole percentage: 0.25 gives "25%".
     */
    public static String getPercentString(float percent) {
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }
}
