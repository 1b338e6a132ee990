/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or an empty
 * string when the algorithm or charset is unavailable.
 */
package club.obberen.utils.github;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密相关工具类
 */
public class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * MD5加密，返回小写的十六进制字符串
     */
    public static String getMD5(String data) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns each signed byte into 0..255 and %02x pads it to two digits, so
                // byte 10 gives "0a" and the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
