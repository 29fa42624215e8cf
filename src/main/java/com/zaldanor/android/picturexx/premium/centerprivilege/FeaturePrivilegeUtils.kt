/*
 * Builds the fixed list of five feature cards for the premium center. Each card pairs a drawable
 * with a title string resource and a detail string resource.
 */
package com.zaldanor.android.picturexx.premium.centerprivilege

import com.zaldanor.android.picturexx.R

object FeaturePrivilegeUtils {

    /**
     * Builds a new list on every call, and the cards keep the order written here. Only the first
     * card passes true for showButton. The other four use the default of false.
     */
    fun getFeaturePrivilegeData() = listOf(
        FeatureCardModel(
            R.drawable.icon_premium_01,
            R.string.premium_center_text_feature_title_1,
            R.string.premium_center_text_feature_content_1,
            true
        ),
        FeatureCardModel(
            R.drawable.icon_premium_02,
            R.string.premium_center_text_feature_title_2,
            R.string.premium_center_text_feature_content_2
        ),
        FeatureCardModel(
            R.drawable.icon_premium_03,
            R.string.premium_center_text_feature_title_3,
            R.string.premium_center_text_feature_content_3
        ),
        FeatureCardModel(
            R.drawable.icon_premium_04,
            R.string.premium_center_text_feature_title_4,
            R.string.premium_center_text_feature_content_4
        ),
        FeatureCardModel(
            R.drawable.icon_premium_05,
            R.string.premium_center_text_feature_title_5,
            R.string.premium_center_text_feature_content_5
        )
    )

}
