package com.zaldanor.base.routers

import com.zaldanor.android.core.proguard.NotProguard
import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.base.enums.CaptureDataType
import com.zaldanor.utils.stability.LogUtils

@NotProguard
class OpenCoreActivityRequest(
    val from: String, val type: CaptureDataType = CaptureDataType.TYPE_PHOTO
) : RouteRequest<Boolean>(UrlRouter.URL_OPEN_CORE_ACTIVITY) {

    /**
     * The check only logs. An unlisted value still builds the request. The match is exact and
     * case-sensitive.
     */
    init {
        // FROM_HOME_PAGE_TAKE_SOUND is not in this list, so passing it also logs the error.
        if (from != FROM_HOME_PAGE_TAKE_PICTURE
            && from != FROM_CAMERA_TAB
            && from != FROM_ARTICLE_TAKE_PICTURE
            && from != FROM_PREMIUM_WELCOME
            && from != FROM_INFO_TAKE_PICTURE
            && from != FROM_ME_TAKE_PHOTO
            && from != FROM_DETAIL_TAKE_PICTURE
            && from != FROM_MAIN_ACTIVITY
            && from != FROM_FIRST_LAUNCH
        ) {
            LogUtils.e(
                "Parameter 'from' has a invalid value. It is Recommended that parameter should be one of the above.",
                "it is not a strongly restricted rule, but it should also be followed."
            )
        }
    }

    /**
     * Values meant for `from`. Each names the screen or entry point that opened the capture
     * screen.
     */
    companion object {
        /**
         * From Home page take photo button
         */
        const val FROM_HOME_PAGE_TAKE_PICTURE = "take_a_picture"

        /**
         * From Camera Tab
         */
        const val FROM_CAMERA_TAB = "camera_tab"

        /**
         * From Article take photo
         */
        const val FROM_ARTICLE_TAKE_PICTURE = "article_take_picture"

        /**
         * from premium welcome page take photo
         */
        const val FROM_PREMIUM_WELCOME = "vip_benefits"

        /**
         * from info page take photo
         */
        const val FROM_INFO_TAKE_PICTURE = "result_take_picture"

        /**
         * from Me page take photo
         */
        const val FROM_ME_TAKE_PHOTO = "me_take_photo"

        /**
         * from Detail page take photo
         */
        const val FROM_DETAIL_TAKE_PICTURE = "detail_take_picture"

        /**
         * from MainActivity
         */
        const val FROM_MAIN_ACTIVITY = "main_activity"

        /**
         * from first launch
         */
        const val FROM_FIRST_LAUNCH = "first_launch"

        /**
         * From Home page take sound
         */
        const val FROM_HOME_PAGE_TAKE_SOUND = "take_a_sound"
    }
}
