/*
 * Collects the server and storage addresses the app calls. Every API endpoint is BASE_URL plus a
 * path, so changing BASE_URL moves all of them at once.
 */
package club.obberen.utils;

/**
 * 项目地址
 */
public class URLS {
    public static final String HOST = "http://www.fitness-app.example/";

    public static final String BASE_URL = "http://www.fitness-app.example/api/v1/";
    /**
     * Each constant is a full URL ready for OkGo calls, e.g. USER_UPDATE receives the new avatar
     * URL from CommonUtils.
     */
    public static final String USER_LOGIN = BASE_URL + "user/login";
    public static final String USER_REGIST = BASE_URL + "user/regist";
    public static final String USER_CHECK_STATE = BASE_URL + "user/checkstate";
    public static final String USER_DETAIL = BASE_URL + "user/detail";
    public static final String USER_UPDATE = BASE_URL + "user/update";

    // 获取页面展示内容
    public static final String PAGE_INFO_URL = BASE_URL + "fitness/pageinfo";
    /**
     * The app update info is built from HOST rather than BASE_URL, so it sits outside the api/v1
     * path.
     */
    public static final String FITNESS_APK_UPDATEINFO = HOST + "api/app/updateInfo";
    // 获取所有参考方案，不包括详情
    public static final String FITNESS_REFERPLAN_ALL = BASE_URL + "fitness/referplan/all";
    // 获取所有参考方案详细，不包括动作内容
    public static final String FITNESS_REFERPLAN_DETAIL_ALL = BASE_URL + "fitness/referplan/detail/all";
    // 获取所有动作
    public static final String FITNESS_ACTION_ALL = BASE_URL + "fitness/action/all";

    // 获取用户方案，不包括动作信息
    public static final String FITNESS_USER_PLAN = BASE_URL + "fitness/plan";
    public static final String FITNESS_USER_PLAN_SAVE = BASE_URL + "fitness/plan/update";

    public static final String FITNESS_USER_RECORD = BASE_URL + "fitness/record";
    public static final String FITNESS_ACTION_RECORD_SAVE = BASE_URL + "fitness/record/save";

    // 获取收藏的动作
    public static final String FITNESS_USER_FAVACTION_ALL = BASE_URL + "fitness/favaction";
    public static final String FITNESS_USER_FAVACTION_ADD = BASE_URL + "fitness/favaction/add";
    public static final String FITNESS_USER_FAVACTION_DELETE = BASE_URL + "fitness/favaction/delete";

    // 查询用户所有历史记录
    public static final String RECORD_HIS = BASE_URL + "record/his";
    // 查询用户统计记录
    public static final String RECORD_STATISTIC = BASE_URL + "record/statistic";
    // 保存记录
    public static final String RECORD_SAVE = BASE_URL + "record/save";

    // 七牛
    public static final String QINIU_BASE = "http://media-bucket.example/";
    /**
     * QINIU_BASE is the public prefix for stored files. CommonUtils appends an uploaded file's key
     * to it to form the avatar URL, and action videos live under its fitness/vedio/ folder.
     * QINIU_TOKEN is expected to return the upload token as the plain response body.
     */
    public static final String QINIU_TOKEN = BASE_URL + "qiniu/uploadtoken";

    // 动作视频
    public static final String FITNESS_ACTION_VIDEO_ = QINIU_BASE + "fitness/vedio/";
}
