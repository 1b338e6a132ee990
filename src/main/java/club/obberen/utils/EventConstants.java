package club.obberen.utils;

/**
 * 事件常量
 */
public class EventConstants {

    // 关闭启动页
    public static final Integer FINISH_SPLAH_PAGE = 1;

    // 关闭主页
    public static final Integer FINISH_MAIN_PAGE = 2;

    // 更新加载参考方案事件
    public static final Long UPDATE_AFTER_REFER_PLAN = 3l;

    // 更新今日计划
    public static final Long UPDATE_TODAY_PLAN = 4l;

    // 完成附加动作细节修改
    public static final Long FINISH_MODIFY_ACTION_DETAIL = 5l;

    // 更新首页信息
    public static final Long UPDATE_HOME_INFO = 6l;

    // 更新收藏列表
    public static final Long UPDATE_FAV_ACTION = 7l;
}
