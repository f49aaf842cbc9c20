/*
 * Computes hex-encoded MD5 digests of a string, a byte array or a file's contents. getStringMD5
 * encodes its input as UTF-8 and passes it to getMD5, which wraps any failure in a
 * RuntimeException. getStreamMD5 reads the file in chunks and returns null on any error instead of
 * throwing.
 */
package com.pelvonor.chat.common.util.string;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {
    public static String getStringMD5(final String md5) {
        String md5_result = null;
        // Null or whitespace-only input yields null. Otherwise the untrimmed string is hashed, so
        // " a" and "a" give different digests.
        if ((md5 != null) && (md5.trim().length() >= 1)) {
            try {
                md5_result = getMD5(md5.getBytes("UTF-8"));
            }

            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return md5_result;
    }

    public static String getMD5(final byte[] source) {
        java.security.MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");

            final String string = HexDump.toHex(digest.digest(source)); // 返回32个字符的md5
            return string; // 返回32个字符的md5
        }
        catch (final Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getStreamMD5(final String path) {
        final String s = null;
        BufferedInputStream in = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");

            in = new BufferedInputStream(new FileInputStream(path));
            // Only the len bytes actually read are fed to the digest, so a short final chunk
            // hashes correctly.
            final byte[] buffer = new byte[4096];
            int len = 0;

            // 文件流读取
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();

            return HexDump.toHex(digest.digest());

        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // s is always null; this line is reached only after an exception.
        return s;
    }

}
