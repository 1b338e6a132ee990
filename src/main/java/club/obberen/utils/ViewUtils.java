package club.obberen.utils;

/**
 * view处理工具类
 */
public class ViewUtils {
}
