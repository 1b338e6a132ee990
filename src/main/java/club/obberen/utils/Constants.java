/*
 * Names the four exercise types by their string codes: situp, pullup, pushup and squat.
 */
package club.obberen.utils;

/**
 * 常用
 */
public class Constants {
    // 动作类型
    public static final String TYPE_SITUP = "situp";
    public static final String TYPE_PULLUP = "pullup";
    public static final String TYPE_PUSHUP = "pushup";
    public static final String TYPE_SQUAT = "squat";
}
