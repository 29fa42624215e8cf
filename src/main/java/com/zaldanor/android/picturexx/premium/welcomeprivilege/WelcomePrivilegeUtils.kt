/*
 * Supplies the five privilege entries for the premium welcome screen. Each entry holds a drawable
 * id and string resource ids.
 */
package com.zaldanor.android.picturexx.premium.welcomeprivilege

import com.zaldanor.android.picturexx.R

object WelcomePrivilegeUtils {
    /**
     * Builds a new list on every call. The last entry is the only one with isStartCard set to
     * true. Its content is 0, which is not a valid Android resource id, so that entry has no
     * content string.
     */
    fun getWelcomePrivilegesData() = listOf(
        WelcomePrivilegeData(
            R.drawable.icon_premium_identify,
            R.string.premium_welcome_text_feature_title_1,
            R.string.premium_welcome_text_feature_content_1
        ),
        WelcomePrivilegeData(
            R.drawable.icon_premium_info,
            R.string.premium_welcome_text_feature_title_2,
            R.string.premium_welcome_text_feature_content_2
        ),
        WelcomePrivilegeData(
            R.drawable.icon_premium_entomologists,
            R.string.premium_welcome_text_feature_title_3,
            R.string.premium_welcome_text_feature_content_3
        ),
        WelcomePrivilegeData(
            R.drawable.icon_premium_no_ads,
            R.string.premium_welcome_text_feature_title_4,
            R.string.premium_welcome_text_feature_content_4
        ),
        WelcomePrivilegeData(
            R.drawable.icon_premium_start,
            R.string.premium_welcome_text_feature_title_start,
            0,
            true
        )
    )
}
