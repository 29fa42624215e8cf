/*
 * Carries the arguments for opening the detail screen: an optional item id, an optional uid and a
 * capture type that defaults to photo. The init block only copies the constructor parameters into
 * read-only properties, and the companion constants are not read here.
 */
package com.zaldanor.base.routers

import com.zaldanor.android.core.route.RouteRequest
import com.zaldanor.base.enums.CaptureDataType

class OpenDetailActivityRequest(
    itemId: Long?,
    uid: String? = null,
    captureDateType: CaptureDataType = CaptureDataType.TYPE_PHOTO
) : RouteRequest<Boolean>(UrlRouter.URL_OPEN_DETAIL_ACTIVITY) {

    val itemId: Long?
    val uid: String?
    val captureDateType: CaptureDataType

    init {
        this.itemId = itemId
        this.uid = uid
        this.captureDateType = captureDateType
    }

    companion object {
        /**
         * From Community
         */
        const val FROM_COMMUNITY = 1

        /**
         * From Me page
         */
        const val FROM_ME = 2

        /**
         * From Explore
         */
        const val FROM_EXPLORE = 3
    }
}
