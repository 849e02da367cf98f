/*
 * Forwards crash reports, error messages and named events to the AnalyticsKt functions through
 * static calls, so callers need no instance or setup step from this class. Exceptions go to
 * handleException as they are, while a bare message is first wrapped in a new Exception. Events go
 * to logEvent, or to logEventWithValue when they carry one string value, and int values are turned
 * into text first. Page visits are reported under two fixed event ids, with the page label as the
 * value. The nested EventName class only holds the string ids that callers pass in as event names.
 */
package com.torvizo.wkcast.analytics;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Stat Helper pushes events to the 3rd party analytics tool.
 */
public class StatHelper {

    /**
     * Hands the caught exception over unchanged, so its own stack trace and cause chain are what
     * gets reported.
     */
    public static void reportException(Exception e) {
        AnalyticsKt.handleException(e);
    }

    /**
     * The new Exception records its stack trace when it is built here, so the top frame is
     * logError and the caller sits one frame below. The message text becomes the exception
     * message.
     */
    public static void logError(String message) {
        AnalyticsKt.handleException(new Exception(message));
    }

    public static void logInfo(Context c, String event) {
        AnalyticsKt.logEvent(event);
    }

    /**
     * The int is turned into text with String.valueOf before it is sent, so 3 arrives as "3" and
     * -12 as "-12". The receiver sees a string value, not a number.
     */
    public static void logEventWithInt(Context c, String eventId, int value) {
        AnalyticsKt.logEventWithValue(eventId, String.valueOf(value));
    }

    /**
     * Passes id and value through as given. No null or empty check is made here, so such input
     * reaches logEventWithValue unchanged.
     */
    public static void logEventWithValue(Context c, String eventId, String value) {
        AnalyticsKt.logEventWithValue(eventId, value);
    }

    /**
     * Sends only the event id. Use a logEventWithValue form when the event needs an extra string
     * attached.
     */
    public static void logInfo(String event) {
        AnalyticsKt.logEvent(event);
    }

    /**
     * Sends the pair as id and value, with the same forwarding as the Context overload above.
     */
    public static void logEventWithValue(String eventId, String value) {
        AnalyticsKt.logEventWithValue(eventId, value);
    }

    /**
     * Every page shares the single id "onPageEnd", and pages are told apart only by the label sent
     * as the value. A change to a page's label therefore splits its counts into two series.
     */
    public static void onPageEnd(@NotNull Context ctx, @NotNull String label) {
        AnalyticsKt.logEventWithValue("onPageEnd", label);
    }

    /**
     * Counterpart of onPageEnd with the fixed id "onPageStart". The two ids are literal strings
     * here and not EventName constants, so renaming a constant never affects them.
     */
    public static void onPageStart(@NotNull Context ctx, @NotNull String label) {
        AnalyticsKt.logEventWithValue("onPageStart", label);
    }

    /**
     * Holds only string constants. Each value is the exact event id sent through the methods
     * above. A constant's Java name can be changed freely, but changing its string starts a new,
     * separate series in the collected data.
     */
    public static final class EventName {
        /**
         * 播放网页视频成功
         */
        public static final String PLAY_WEB_VIDEO_SUCCEED = "play_web_video_succeed";
        /**
         * 播放网页视频失败
         */
        public static final String PLAY_WEB_VIDEO_FAILED = "play_web_video_failed";
        /**
         * 分享App
         */
        public static final String SHARE_APP = "share_app";
        /**
         * 搜索设备
         */
        public static final String SEARCH_DEVICE = "search_device";
        /**
         * 连接设备
         */
        public static final String CONNECT_DEVICE = "connect_device";
        /**
         * This is a separate id from CONNECT_DEVICE, so the two are counted apart even though one
         * name extends the other.
         */
        public static final String CONNECT_DEVICE_NAME = "connect_device_name";
        /**
         * 连接设备成功
         */
        public static final String CONNECT_DEVICE_SUCCEED = "connect_device_succeed";
        /**
         * 连接设备失败
         */
        public static final String CONNECT_DEVICE_FAILED = "connect_device_failed";
        /**
         * 需要配对
         */
        public static final String CONNECT_DEVICE_NEED_PAIR = "connect_device_need_pair";
        /**
         * 配对确认点击
         */
        public static final String CONNECT_DEVICE_NEED_PAIR_OK = "connect_device_need_pair_ok";
        /**
         * The id is sent exactly as written. This one is lower case, while some later ones such as
         * CAST_GUIDE_IMAGE are upper case, and both forms go out unchanged.
         */
        public static final String DISCOVER_WUKONG_TV = "discover_wukong_tv";
        /**
         * 播放视频
         */
        public static final String PLAY_VIDEO = "play_video";
        /**
         * 播放状态成功
         */
        public static final String PLAY_VIDEO_SUCCEED = "play_video_succeed";
        /**
         * 播放状态失败
         */
        public static final String PLAY_VIDEO_FAILED = "play_video_failed";
        /**
         * 视频进度推送完成提示弹窗展示
         */
        public static final String TIP_DIALOG_SHOW = "tip_dialog_show";
        /**
         * 进度推送完成提示弹窗点击是
         */
        public static final String TIP_DIALOG_YES_CLICK = "tip_dialog_yes_click";
        /**
         * 进度推送完成点“否”
         */
        public static final String TIP_DIALOG_NO_CLICK = "tip_dialog_no_click";
        /**
         * 进入进度推送完成提示界面
         */
        public static final String TIP_ACTIVITY_SHOW = "tip_activity_show";
        /**
         * The TIP_ prefix appears in both the constant name and the sent value, as with the tip
         * dialog ids above.
         */
        public static final String TIP_RECOVER_BUTTON_CLICKED = "tip_recover_button_clicked";
        /**
         * 登录成功统计
         */
        public static final String TIP_LOGIN_SUCCEED = "tip_login_succeed";
        public static final String TIP_ORDER_GENERATED = "tip_order_generated";
        /**
         * 支付成功统计
         */
        public static final String TIP_PAY_SUCCESSFUL = "tip_pay_successful";

        /**
         * 网页导航-前进
         */
        public static final String WEB_CONTROL_GO_FORWARD = "web_control_go_forward";
        /**
         * 网页导航-返回
         */
        public static final String WEB_CONTROL_GO_BACK = "web_control_go_back";
        /**
         * 网页导航-投屏
         */
        public static final String WEB_CONTROL_CAST_VIDEO = "web_control_cast_video";
        /**
         * 网页导航-刷新
         */
        public static final String WEB_CONTROL_REFRESH = "web_control_refresh";
        /**
         * 网页导航-主页
         */
        public static final String WEB_CONTROL_GO_HOME = "web_control_go_home";
        /**
         * 网页中浮层广告点击
         */
        public static final String WEB_FLOAT_AD_CLICK = "web_float_ad_click";
        /**
         * 添加收藏夹
         */
        public static final String WEB_CONTROL_ADD_BOOKMARK = "web_control_add_bookmark";
        /**
         * The VIDEO_CONTROL_ group below follows one pattern: the prefix plus the control action.
         * Long clicks have their own ids, so a plain tap and a long press of the same button are
         * counted apart.
         */
        public static final String VIDEO_CONTROL_CHANGE_DEVICE = "video_control_change_device";
        public static final String VIDEO_CONTROL_CONTINUE_PLAY = "video_control_continue_play";
        public static final String VIDEO_CONTROL_PAUSE = "video_control_pause";
        public static final String VIDEO_CONTROL_STOP = "video_control_stop";
        public static final String VIDEO_CONTROL_VOLUME_UP = "video_control_volume_up";
        public static final String VIDEO_CONTROL_VOLUME_DOWN = "video_control_volume_down";
        public static final String VIDEO_CONTROL_FR = "video_control_fr";
        public static final String VIDEO_CONTROL_FF = "video_control_ff";
        public static final String VIDEO_CONTROL_FR_LONG_CLICK = "video_control_fr_long_click";
        public static final String VIDEO_CONTROL_FF_LONG_CLICK = "video_control_ff_long_click";
        public static final String VIDEO_CONTROL_VOLUME_DOWN_LONG_CLICK = "video_control_volume_down_long_click";
        public static final String VIDEO_CONTROL_VOLUME_UP_LONG_CLICK = "video_control_volume_up_long_click";
        public static final String VIDEO_CONTROL_CLOSE_ACTIVITY = "video_control_close_activity";
        public static final String VIDEO_CONTROL_FLOAT_AD_SHOW = "video_control_float_ad_show";//视频控制页弹出的浮层广告展示
        public static final String VIDEO_CONTROL_FLOAT_AD_CLICK = "video_control_float_ad_click";//视频控制页弹出的浮层广告点击
        /**
         * The trailing 2 is part of the id string itself. These are different ids from the
         * video-control and web float-ad ids around them.
         */
        public static final String FLOAT_AD_SHOW2 = "float_ad_show2";//浮层广告展示,细分到不同位置
        public static final String FLOAT_AD_CLICK2 = "float_ad_click2";//浮层广告点击,细分到不同位置

        public static final String WEB_FLOAT_AD_SHOW = "web_float_ad_show";//网页中浮层广告展示
        public static final String WEB_CENTER_FLOAT_AD_CLICK = "web_center_float_ad_click";//网页中间浮层广告点击动作
        public static final String WEB_CENTER_FLOAT_AD_SHOW = "web_center_float_ad_show";//网页中间浮层广告展示动作

        public static final String PLAY_WEB_VIDEO = "play_web_video";

        /**
         * The yindao ids pair a show event with a click event for each step, so step two and step
         * three each have one id for display and one for the click. YINDAO_STEP_THREE_FAILED at
         * the end of the class uses the same naming.
         */
        public static final String CLICK_YINDAO_STEP_TWO = "click_yindao_step_two";
        public static final String SHOW_YINDAO_STEP_TWO = "show_yindao_step_two";
        public static final String SHOW_YINDAO_STEP_THREE = "show_yindao_step_three";
        public static final String CLICK_YINDAO_STEP_THREE = "click_yindao_step_three";
        public static final String CLICK_YINDAO = "click_yindao";
        public static final String CAST_VIDEO_WITH_DEVICE = "cast_video_with_device";
        public static final String CAST_VIDEO_WITHOUT_DEVICE = "cast_video_without_device";

        /**
         * From here the class mixes upper-case ids, whose value equals the constant name, with
         * lower-case ids. The value is what gets sent, so changing the casing of either style
         * creates new ids.
         */
        public static final String CAST_GUIDE_IMAGE = "CAST_GUIDE_IMAGE";
        public static final String CAST_FROM_PHONE_PLAY_ACTIVITY = "CAST_FROM_PHONE_PLAY_ACTIVITY";
        public static final String FIRST_CONNECT_DEVICE = "first_connect_device";

        public static final String DEVICE_LIST_HELP_ICON_CLICK = "DEVICE_LIST_HELP_ICON_CLICK";
        public static final String DEVICE_LIST_BOTTOM_CLOSE_CLICK = "DEVICE_LIST_BOTTOM_CLOSE_CLICK";

        public static final String CAST_MUSIC = "cast_music";
        public static final String CAST_IMAGE = "cast_image";
        public static final String CAST_VIDEO = "cast_video";
        public static final String ONE_DEVICE_FROM_1043 = "one_device_from_1043";
        public static final String CAST_IMAGE_SHOW_POPWINDOW = "cast_image_show_popwindow";

        public static final String BOOKMARK_NUM = "bookmark_num";//收藏数量
        public static final String DELETE_BOOKMARK = "delete_bookmark";//删除收藏
        public static final String CLICK_TO_EDIT_BOOKMARK_FROM_BOOKMARK_PAGE = "click_to_edit_bookmark_from_bookmark_page";//点击修改收藏
        public static final String SAVE_EDITED_BOOKMARK = "save_edited_bookmark";//保存编辑过的收藏
        public static final String CLICK_TO_EDIT_BOOKMARK_FROM_TOAST = "click_to_edit_bookmark_from_toast";
        public static final String SHARE_BOOKMARKS = "share_bookmarks";
        public static final String ADD_BOOKMARKS_FROM_SHARE_PAGE_SUCCEED = "add_bookmarks_from_share_page_succeed";

        public static final String SEARCH_DEVICE_NUM = "search_device_num";//扫描到的设备数量

        public static final String CHANGE_LIVE_SOURCE = "change_live_source";//用户点击切换源取第二选择播放的有效次数
        public static final String CHANGE_LIVE_SOURCE_BTN = "change_live_source_btn";

        public static final String LIVE_SOURCE = "live_source";//用户点击直播源切换的次数

        public static final String ERROR_PAGE = "error_page";
        public static final String ERROR_PAGE_REFRESH = "error_page_refresh";
        public static final String HELP_PAGE_ENTER_QQ = "help_page_enter_qq";
        public static final String HELP_PAGE_CHANGE_WIFI = "help_page_change_wifi";
        public static final String HELP_PAGE_REFRESH_DEVICE = "help_page_refresh_device";
        public static final String PUSH_LOCAL_VIDEO = "push_local_video";
        public static final String CLICK_PUSH_LOCAL_VIDEO = "click_push_local_video";
        public static final String CLICK_PUSH_LOCAL_PIC = "click_push_local_pic";
        public static final String VIDEO_PREFIX_SKIP_CLICK = "VIDEO_PREFIX_SKIP_CLICK";
        public static final String VIDEO_PREFIX_COUNT_CLICK = "VIDEO_PREFIX_COUNT_CLICK";
        public static final String MAIN_VIDEO_RECMD = "main_video_recmd";
        public static final String CLICK_PUSH_SCREEN_COURSE = "click_push_screen_course";
        public static final String CLICK_PUSH_LOCAL_MUSIC = "click_push_local_music";
        public static final String CLICK_EDIT_TEXT = "click_edit_text";
        /**
         * The trailing 2 on these two ids is part of the string, so they are distinct from any id
         * that lacks it.
         */
        public static final String PUSH_VIDEO_TO_WKSERVER_FAILED2 = "push_video_to_wkserver_failed2";
        public static final String PUSH_VIDEO_TO_WKSERVER_SUCCEED2 = "push_video_to_wkserver_succeed2";
        public static final String PUSH_IMAGE_TO_WKSERVER_FAILED = "push_iamge_to_wkserver_failed";
        public static final String PUSH_IMAGE_TO_WKSERVER_SUCCEED = "push_iamge_to_wkserver_succeed";
        public static final String PUSH_AUDIO_TO_WKSERVER_FAILED = "push_audio_to_wkserver_failed";
        public static final String PUSH_AUDIO_TO_WKSERVER_SUCCEED = "push_audio_to_wkserver_succeed";
        public static final String CLICK_RATING_IN_MARKET = "click_rating_in_market";
        public static final String CLICK_TUTORIAL_GUIDE_DIALOG = "CLICK_TUTORIAL_GUIDE_DIALOG";
        public static final String CLICK_TUTORIAL_GUIDE_DIALOG_FROM_CONNECTING = "CLICK_TUTORIAL_GUIDE_DIALOG_FROM_CONNECTING";
        public static final String CLICK_HELP_CENTER = "click_help_center";
        public static final String CLICK_ABOUT = "click_about";
        public static final String CLICK_JOIN_IN_QQ_GROUP = "click_join_in_qq_group";
        public static final String CLICK_FACEBOOK = "click_facebook";
        public static final String CLICK_TIP = "click_tip";
        public static final String SEARCH_CONTENT = "search_content";
        public static final String CLEAR_SEARCH_CONTENT = "clear_search_content";
        public static final String CLICK_WEBSITE = "click_website";
        public static final String CLICK_WEBSITE_HISTORY_FRAGMENT_ITEM = "click_website_history_fragment_item";
        public static final String CLICK_WEBSITE_MAIN_FRAGMENT = "click_website_main_fragment";
        public static final String CLICK_WEBSITE_SECONDE_PAGE = "click_website_seconde_page";
        public static final String CLICK_HISTORY_FRAGMENT_ITEM = "click_history_fragment_item";
        public static final String SORT_IMAGE_BY_NAME = "sort_image_by_name";
        public static final String SORT_IMAGE_BY_TIME = "sort_image_by_time";

        public static final String HISTORY_DELETE = "history_delete";
        public static final String HISTORY_ICON_NULL = "history_icon_null";
        public static final String CLICK_BOOKMARK_FROM_BOOKMARKACTIVITY = "click_bookmark_from_bookmarkactivity";
        /**
         * The constant name carries a SYSTEM_ prefix that the sent id does not have. Searches in
         * collected data must look for "browser_search_prompt".
         */
        public static final String SYSTEM_BROWSER_SEARCH_PROMPT = "browser_search_prompt";
        public static final String BROWSER_CHANGE_ENGINE = "browser_change_engine";
        public static final String BROWSER_CHANGE_ENGINE_NAME = "browser_change_engine_name";
        public static final String PLAY_POWER_POINT = "play_power_point";
        public static final String START_PLAY_POWER_POINT = "start_play_power_point";
        public static final String STOP_PLAY_POWER_POINT = "stop_play_power_point";
        public static final String CLOSE_WEB = "close_web";

        /**
         * In this block, each Chinese comment sits below the constant it describes, not above it.
         */
        public static final String SCORE_DIALOG_SHOW = "score_dialog_show";
        //好评弹窗展示
        public static final String SCORE_DIALOG_YES = "score_dialog_yes";
        //点“好，去评论”
        public static final String SCORE_DIALOG_NO = "score_dialog_no";
        //点“略略略”
        public static final String FIRST_CAST_SUCCESSFULLY = "FIRST_CAST_SUCCESSFULLY";
        //第一次投屏成功
        public static final String AD_DOWNLOAD_SUCCESS = "ad_download_success";
        //广告下载成功

        public static final String USER_CAST_URL = "USER_CAST_URL";//用户播放视频地址
        public static final String PLAYER_ACT_RIGHT_TOP_CAST_TO_TV = "PLAYER_ACT_RIGHT_TOP_CAST_TO_TV";

        public static final String PLAY_REDIRECT_FAILURE = "play_redirect_failure";//301/302跳转失败
        public static final String DIALOG_CONTINUE_WITH_ADS = "DIALOG_CONTINUE_WITH_ADS";
        public static final String MODE_DEVICES_CONTINUE_WITH_ADS = "mode_devices_from_1 CONTINUE WITH ADS043";
        public static final String OPEN_APP_FROM_1043 = "open_app_from_1043";
        public static final String NO_DEVICE_FROM_1043 = "no_device_from_1043";
        public static final String DIALOG_REMOVE_ADS = "DIALOG_REMOVE_ADS";
        public static final String DIALOG_REMOVE_AD_POPUP = "DIALOG_REMOVE_AD_POPUP";

        /**
         * This is an upper-case id equal to the constant name, so the STAT_KEY_ prefix is part of
         * the sent value too.
         */
        public static final String STAT_KEY_GOOGLE_PAY_SUCCESS = "STAT_KEY_GOOGLE_PAY_SUCCESS";
        public static final String MAIN_TOP_RIGHT_REMOVE_AD_BTN = "MAIN_TOP_RIGHT_REMOVE_AD_BTN";
        public static final String LAST_URL_DIALOG_SHOW = "last_url_dialog_show";
        public static final String LAST_URL_DIALOG_CLICK_CANCEL = "last_url_dialog_click_cancel";
        public static final String LAST_URL_DIALOG_CLICK_OK = "last_url_dialog_click_ok";

        public static final String WEB_BROWSER_DOWNLOAD_CLICK = "web_browser_download_click";//视频下载页面点击
        public static final String WEB_BROWSER_AD_CLICK = "web_browser_ad_click";//广告点击
        public static final String WEB_BROWSER_NO_AD_TO_DONATION = "web_browser_no_ad_to_donation";//免广告入口打赏按钮点击

        /**
         * The comment describing this id sits on the line below it.
         */
        public static final String SHOW_TIP_ACTIVITY_WHEN_CLOSE_INTERSTITIAL_AD = "show_tip_activity_when_close_interstitial_ad";
        // 关闭插屏时，显示投屏引导页

        public static final String YOUTUBE_DL_PARSING_ERROR = "YOUTUBE_DL_PARSING_ERROR";
        /**
         * The success and error ids share the YOUTUBE_DL_PARSING_ prefix and differ only in the
         * last word, so reports can pair them by prefix.
         */
        public static final String YOUTUBE_DL_PARSING_SUCCESS = "YOUTUBE_DL_PARSING_SUCCESS";

        public static final String YINDAO_STEP_THREE_FAILED = "yindao_step_three_failed";
    }
}
