/*
 * Checks that md5_code returns the lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package com.pelvonor.chat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OtherUtilsTest {

    @Test
    public void md5CodeIsTheLowerCaseHexDigestOfTheUtf8Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", OtherUtils.md5_code("abc"));
        // The Chinese text covers multi-byte UTF-8 input, not only ASCII.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", OtherUtils.md5_code("中文"));
    }
}
