/*
 * Names the string actions exchanged between web pages and the native side, plus a set of
 * share-channel values. Most action values begin with JS_ACTION_COMMAND_PREFIX or
 * JS_ACTION_GET_PREFIX. The string values, not the Java names, are what both sides have to agree
 * on. Several values differ from their constant names, so search by the literal when tracing an
 * action.
 */
package com.yx.basic.common.webview;

/**
 * Web与Native交互事件定义
 */
public class JSActionEvent {

    /**
     * Value prefixes for the two action families; "goto_native_module" and the share values at the
     * end begin with neither.
     */
    public final static String JS_ACTION_COMMAND_PREFIX = "command_";
    public final static String JS_ACTION_GET_PREFIX = "get_";

    /**
     * The value has no command_ or get_ prefix; the constant name spells module as MOUDLE, but the
     * value does not.
     */
    public static final String GOTO_NATIVE_MOUDLE = "goto_native_module"; //跳转原生模块
    public static final String GET_USER_INFO = "get_user_info";//获取用户信息
    public static final String GET_HTTP_SIGN = "get_http_sign";//获取http签名
    public static final String COMMAND_REFRESH_USER_TOKEN = "command_refresh_user_token";//刷新用户token
    public static final String COMMAND_SET_TITLE = "command_set_title";//修改标题
    public static final String COMMAND_CLOSE_WEBVIEW = "command_close_webview";//关闭当前webview
    public static final String COMMAND_REFRESH_USER_INFO = "command_refresh_user_info";//刷新用户信息
    public static final String COMMAND_SHARE = "command_share";//分享
    public static final String COMMAND_CONTACT_SERVICE = "command_contact_service";//联系客服/投诉
    public static final String COMMAND_WX_PAY = "command_wx_pay";//微信支付
    public static final String COMMAND_USER_LOGIN = "command_user_login";//用户登录
    /**
     * The value is mixed case ("floatingView"), and Java string equality is case-sensitive.
     */
    public static final String COMMAND_SHOW_FLOAT_VIEW = "command_show_floatingView";//显示悬浮球
    /**
     * The value says "titlebar_button", not "title_button".
     */
    public static final String COMMAND_SET_TITLE_BUTTON = "command_set_titlebar_button";//设置标题按钮
    public static final String COMMAND_REFRESH_DATA = "command_refresh_data";//实体界面刷新数据
    public static final String COMMAND_USER_LOGOUT = "command_user_logout";//退出登录
    public static final String COMMAND_BUY_IN_APP_PRODUCT = "command_buy_in_app_product";//商品购买
    public static final String COMMAND_GOTO_BEERICH = "command_goto_beerich";
    public static final String COMMAND_SHOW_TITLEBAR = "command_show_titlebar";//显示标题栏
    public static final String COMMAND_HIDE_TITLEBAR = "command_hide_titlebar";//隐藏标题栏
    public static final String COMMAND_TOKEN_FAILURE = "command_token_failure";//用户信息过期
    public static final String COMMAND_OPEN_NOTIFICATION = "command_open_notification";//跳转手机系统设置页（开启本应用通知权限）
    public static final String COMMAND_COPY_TO_PASTEBOARD = "command_copy_to_pasteboard";//复制字符串到粘贴板
    public static final String COMMAND_SET_SCREEN_ORIENTATION = "command_set_screen_orientation";//设置屏幕方向
    /**
     * The value is "command_app_open_explorer", which contains "app" although the constant name
     * does not.
     */
    public static final String COMMAND_OPEN_EXPLORER_EVENT = "command_app_open_explorer";//打开浏览器
    public static final String COMMAND_ENABLE_PULL_REFRESH = "command_enable_pull_refresh";//启用/禁用 下拉刷新
    public static final String COMMAND_IS_SUPPORT_GOOGLE_PAY = "command_is_support_google_pay";//是否支持谷歌支付
    public static final String COMMAND_IS_SUPPORT_WX_PAY = "command_is_support_wx_pay";//是否支持微信支付
    public static final String COMMAND_NFC_RECOGNIZE_PASSPORT = "command_nfc_recognize_passport";//NFC识别并获取护照信息
    public static final String COMMAND_NFC_SETTINGS = "command_nfc_settings";//跳转系统NFC设置
    public static final String COMMAND_JUMIO_RECOGNIZE = "command_jumio_recognize";//jumio进行证件识别
    public static final String COMMAND_UPLOAD_APPSFLYER_EVENT = "command_upload_appsflyer_event";//上报AppsFlyer事件
    /**
     * The value begins with command_ twice; the literal, not the constant name, is what has to
     * match.
     */
    public static final String COMMAND_UPLOAD_FIREBASE_EVENT = "command_command_upload_firebase_event";//上报Firebase事件
    public static final String COMMAND_ADD_OPTIONAL_STOCK= "command_add_optional_stock";//添加自选
    public static final String COMMAND_REMOVE_OPTIONAL_STOCK= "command_remove_optional_stock";//删除自选
    public static final String COMMAND_CHECK_OPTIONAL_STOCK = "command_check_optional_stock";//校验该股票是否在自选内
    public static final String COMMAND_BIND_MOBILE_PHONE = "command_bind_mobile_phone";//绑定手机号
    public static final String COMMAND_UPLOAD_ELK_LOG = "command_upload_elk_log";//上报ELK埋点
    public static final String COMMAND_TRADE_LOGIN = "command_trade_login";//交易登录跳转
    public static final String COMMAND_WATCH_NETWORK = "command_watch_network";//是否监听本地网络状态
    public static final String COMMAND_ASK_STOCK_SUCCESS = "command_ask_stock_success";//询价股入金成功
    public static final String COMMAND_PRODUCT_CONSUME_RESULT = "command_product_consume_result";//消耗商品的消耗结果回调
    public static final String COMMAND_CONFIRM_US_QUOTE_STATEMENT = "command_confirm_us_quote_statement";//确认美股行情声明
    public static final String COMMAND_SAVE_PICTURE = "command_save_picture";//保存图片到手机相册
    public static final String COMMAND_SCREENSHOT_SHARE_SAVE = "command_screenshot_share_save";//截图保存/分享
    /**
     * The constant name misspells ACTIVITY, but the value spells it correctly.
     */
    public static final String COMMAND_WATCH_ACTVITY_STATUS = "command_watch_activity_status";//监听页面状态

    /**
     * Despite its COMMAND_ name, the value starts with the get_ prefix.
     */
    public static final String COMMAND_GET_CLIENT_PUBLIC_NETWORK_IP = "get_public_network_ip";//获取客户端公网IP



    public static final String GET_PASSIVE_MEGLIVE_DATA = "get_passive_meglive_data";//活体检测无动作获取比对源和光源
    public static final String GET_IS_SUPPORT_FILE_UPLOAD = "get_is_support_file_upload";//获取是否支持原生文件上传
    public static final String GET_FILE_FROM_CAMERA_OR_ALBUM_OR_FOLDER = "get_image_or_file_from_camera_or_album_or_filemanager";//根据参数选择相机拍照或相册图片或文件管理文件
    public static final String GET_SITE_CONFIG = "get_site_config";//获取国内国外站以及服务器地域地址域名
    public static final String GET_MEGLIVE_DATA = "get_meglive_data";//通过http获取活体检测比对源和光源
    public static final String GET_IMAGE_FROM_CAMERA_OR_ALBUM = "get_image_from_camera_or_album";//根据参数选择相机拍照或相册图片
    public static final String GET_DEVICE_INFO = "get_device_info";//获取设备信息
    public static final String GET_NOTIFICATION_STATUS = "get_notification_status";//获取本应用的通知权限
    public static final String GET_FONT_SCALE_CONFIG = "get_font_scale_config";//获取全局字体比例
    public static final String GET_NFC_RECOGNITION_AVAILABILITY = "get_nfc_recognition_availability";//获取本应用是否支持NFC识别
    public static final String GET_APP_CONNECT_ENVIRONMENT = "get_app_connect_environment";//获取app环境
    public static final String GET_IDCARD_IMAGE_SIDE_FRONT = "get_idcard_image_side_front";//获取身份证正面照片
    public static final String GET_IDCARD_IMAGE_SIDE_BACK = "get_idcard_image_side_back";//获取身份证背面照片
    public static final String GET_ALL_OPTIONAL_STOCK = "get_all_optional_stock";//获取全部自选
    public static final String GET_SUBSCRIBED_STOCK = "get_subscribed_stock";//获取已订阅的行情数据
    public static final String GET_LOCATION = "get_location";//获取位置信息



    /**
     * These values are plain lowercase channel names with neither action prefix.
     */
    public static final String COMMAND_SHARE_TYPE_WEWORK = "wework";//企业微信

    public static final String COMMAND_SHARE_TYPE_WECHAT_FRIEND = "wechat_friend";//微信好友

    public static final String COMMAND_SHARE_TYPE_WECHAT_FRIEND_CIRCLE = "wechat_friends_circle";//微信朋友圈

    public static final String COMMAND_SHARE_TYPE_WX_MINI_PROGRAM= "wx_mini_program";//微信小程序

    public static final String COMMAND_SHARE_TYPE_QQ= "qq";//qq

    public static final String COMMAND_SHARE_TYPE_WEIBO= "weibo";//微博

    public static final String COMMAND_SHARE_TYPE_DINGTALK= "dingtalk";//钉钉

    public static final String COMMAND_SHARE_TYPE_ALIPAY= "alipay";//支付宝

    /**
     * Unlike the other share values, this one has no comment naming a channel.
     */
    public static final String COMMAND_SHARE_TYPE_FREEDOM = "freedom";
}
