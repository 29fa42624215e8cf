/*
 * Holds string constants that name entries in persistent key-value storage, grouped by feature:
 * wallpaper, counters, shown-once flags, permission requests, account and session data,
 * timestamps, privacy consent and billing. Each value is the exact string used for lookup, so
 * changing one leaves data saved under the old string unreachable through that constant, and two
 * constants with the same value would share one entry. Most values are the lower-cased constant
 * name, but KEY_OPEN_CAMERA_COUNT keeps upper case and several timestamp keys drop their suffix.
 */
package com.zaldanor.base.storage

object PersistKey {

    const val KEY_HOME_WALLPAPER_PATH = "key_home_wallpaper_path"

    const val KEY_HOME_WALLPAPER_ID = "key_home_wallpaper_id"

    /** vip次数*/
    const val KEY_VIP_OPEN_COUNT = "key_vip_open_count"

    /** 打开相机次数*/
    const val KEY_OPEN_CAMERA_COUNT = "KEY_OPEN_CAMERA_COUNT"


    /**
     * 是否显示过害虫类文章
     */
    const val KEY_HAS_SHOWN_PEST_ARTICLE = "key_has_shown_pest_article"
    /**
     * Its value differs from the flag above only by the item_id segment, so the two are separate
     * entries.
     */
    const val KEY_ITEM_ID_SHOWN_PEST_ARTICLE = "key_item_id_shown_pest_article"

    /**
     * Shown-once flags share the key_has_shown_ prefix, and each value matches its lower-cased
     * constant name.
     */
    const val KEY_HAS_SHOWN_ZOOM_GESTURE = "key_has_shown_zoom_gesture"
    const val KEY_HAS_SHOWN_CAPTURE_SOUND_GUIDE = "key_has_shown_capture_sound_guide"

    /**
     * 权限
     */
    const val KEY_HAS_REQUESTED_AUDIO_PERMISSION = "key_has_requested_audio_permission"
    /**
     * Each permission has its own key, so recording one request leaves the others' entries
     * untouched.
     */
    const val KEY_HAS_REQUESTED_CAMERA_PERMISSION = "key_has_requested_camera_permission"
    const val KEY_HAS_REQUESTED_STORAGE_PERMISSION = "key_has_requested_storage_permission"

    const val KEY_CLIENT_CONFIG = "key_client_config"

    const val KEY_APP_VERSION = "key_app_version"
    const val KEY_APP_CONFIG = "key_app_config"
    const val KEY_LOGIN_INFO = "key_login_info"
    const val KEY_USER = "key_user"
    const val KEY_USER_SESSION = "key_user_session"
    const val KEY_VIP_INFO = "key_vip_info"

    const val KEY_THIRD_INFO = "key_third_info"

    const val KEY_USER_ADDITIONAL_DATA = "key_user_additional_data"

    /**
     * 上次展示评价引导的时间戳
     */
    const val KEY_LAST_SHOWN_TO_REVIEW_TIMESTAMP = "key_last_shown_to_review"

    /**
     * 上次用户评分的时间戳
     */
    const val KEY_LAST_RATE_TIMESTAMP = "key_last_rate"

    /**
     * 上次下载用户云端数据的时间戳
     */
    const val KEY_LAST_DOWNLOAD_USER_DATA_TIMESTAMP = "key_last_download_user_data"


    /**
     * The only constant without the KEY_ prefix, and its value also lacks the key_ prefix.
     */
    const val CONVERT_RETAIN_COUNT = "convert_retain_count"

    /**
     * As with the earlier timestamp keys, the stored string omits the TIMESTAMP part of the
     * constant name, so search stored data by the value, not the name.
     */
    const val KEY_LAST_SHOWN_ENABLE_NOTIFICATION_DIALOG_TIMESTAMP =
        "key_last_shown_enable_notification_dialog"

    /**
     * Device token and device id are kept in separate entries.
     */
    const val KEY_DEVICE_TOKEN = "key_device_token"
    const val KEY_DEVICE_ID = "key_device_id"

    const val KEY_ACCESS_TOKEN = "key_access_token"

    /**
     * 应用首次启动的时间，对应的value是绝对时间
     */
    const val KEY_FIRST_OPEN_TIME = "key_first_open_time"

    /**
     * 是否已授权在地图上展示
     */
    const val KEY_IS_AUTH_TO_DISPLAY_ON_MAP = "key_is_auth_to_display_on_map"

    /**
     * 是否显示过拍摄提示
     */
    const val KEY_HAS_SHOWN_SNAP_TIPS = "key_has_shown_snap_tips"

    /**
     * 最近一次识别的置信度
     */
    const val KEY_LAST_TOP_1_CONFIDENCE = "key_last_top_1_confidence"

    /**
     * 本地识别的历史总量
     */
    const val KEY_LOCAL_RECOGNIZE_COUNT = "key_local_recognize_count"
    /**
     * Shares the key_local_recognize prefix with the total above but is a separate entry.
     */
    const val KEY_LOCAL_RECOGNIZE_OWN_COUNT = "key_local_recognize_own_count"

    /**
     * 服务器客户端时间差
     */
    const val KEY_SERVER_CLIENT_TIME_OFFSET = "key_server_client_time_offset"

    /**
     * 是否已同意隐私政策
     */
    const val KEY_HAS_AGREED_PRIVACY_POLICY = "key_has_agreed_privacy_policy"

    /**
     * 是否已勾选了splash页面的同意按钮
     */
    const val KEY_HAS_CLICKED_SPLASH_AGREE = "key_has_clicked_splash_agree"

    /**
     * 是否启用隐私政策提示框
     */
    const val KEY_HAS_ENABLE_PRIVACY_POLICY_POPUP = "key_has_enable_privacy_policy_popup"

    /**
     * 上一次所同意的隐私政策的版本
     */
    const val KEY_PRIVACY_POLICY_VERSION = "key_privacy_policy_version"

    /**
     * 账号鉴权提示框是否已显示
     */
    const val KEY_HAS_SHOWN_AUTH_WARNING_DIALOG = "key_has_shown_auth_warning_dialog"
    const val KEY_OPEN_COLLECTIONS_COUNT = "key_open_collections_count"

    const val KEY_FREE_ARTICLE_SPECIES_UID = "key_free_article_species_uid"

    /**
     * Whatever combined form of count and time is stored here is decided by the code that writes
     * it, not by this key.
     */
    const val KEY_RATE_SHOW_COUNT_AND_TIME = "key_rate_show_count_and_time"
    const val KEY_VIP_PAGE_OPEN_DAY_AND_COUNT = "key_vip_page_open_day_and_count"
    const val KEY_FREE_ARTICLE_ITEM_ID = "key_free_article_item_id"

    const val KEY_SOUND_RECOGNIZE_ENABLE = "key_sound_recognize_enable"

    /**
     * 是否已点击过声音识别新功能提示
     */
    const val KEY_HAS_CLICKED_SOUND_NEW_FEATURE = "key_has_clicked_sound_new_feature"

    const val KEY_START_RECOGNIZE_COUNT = "key_start_recognize_count"

    const val KEY_HAS_SHOWN_SAMPLE = "key_has_shown_sample"

    const val KEY_BILLING_PAGE_COUNT = "key_billing_page_count"

    /**
     * The shown flag and the page counter above are separate entries.
     */
    const val KEY_HAS_SHOWN_BILLING_PAGE = "key_has_shown_billing_page"
}
