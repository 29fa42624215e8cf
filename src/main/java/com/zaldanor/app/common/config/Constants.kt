/*
 * Holds app-wide constants: a support contact string, the codes an update check reports, the
 * Firebase user property keys for campaign, media source, install time and cost, and the folder
 * and file names used to store a wallpaper. The update codes are -1 for no update, 0 for an
 * optional update and 1 for a forced one.
 */
package com.zaldanor.app.common.config

import com.zaldanor.base.BaseConstants

/**
 * Being an object, there is a single instance, and each const val is a compile-time value inlined
 * where it is used.
 */
object Constants:BaseConstants {
    const val GMAIL ="support@app.example"
    // app 版本更新
    // 无更新
    const val APP_VERSION_NO_UPDATE = -1
    // 可选更新
    const val APP_VERSION_OPTIONAL_UPDATE = 0
    // 强制更新
    const val APP_VERSION_FORCE_UPDATE = 1

    /**
     * Firebase相关
     */
    // firebase用户属性：广告系列
    const val FIREBASE_PROPERTY_CAMPAIGN = "campaign"

    // firebase用户属性：渠道
    const val FIREBASE_PROPERTY_MEDIA_SOURCE = "media_source"

    // firebase用户属性：安装时间
    const val FIREBASE_PROPERTY_INSTALL_TIME = "install_time"

    // firebase用户属性：花费
    const val FIREBASE_PROPERTY_COST_CENTS_USD = "cost_cents_USD"


    /**
     * 壁纸相关
     * 1. 文件夹名称和文件名称
     */

    // 文件夹名
    const val WALLPAPER_FOLDER = ".wallpaper"
    // 文件名
    const val WALLPAPER_FILE_NAME = "wallpaper.jpg"
}
