/*
 * Checks whether a string has the shape of an email address by matching it against one fixed
 * pattern.
 */
package club.obberen.utils.github;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则相关工具类
 */
public class RegularUtils {

    private static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    private RegularUtils() {
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String string) {
        return !TextUtils.isEmpty(string) && Pattern.matches(REGEX_EMAIL, string);
    }
}
