/*
 * These are held in a set, so checking whether a package is one of them is a single lookup.
 */
package com.zaldanor.app.common.util

object PackageUtil {

    /**
     * Apps offered as extra share targets besides mail and Twitter.
     */
    val SHARE_PACKAGES: Collection<String> = setOf(
            "com.facebook.katana",
            "com.facebook.orca",
            "com.whatsapp",
            "com.instagram.android",
            "jp.naver.line.android",
            "com.pinterest")
}
