/*
 * Holds the resource ids for one premium-center feature card, plus a flag for whether it shows a
 * button.
 */
package com.zaldanor.android.picturexx.premium.centerprivilege

class FeatureCardModel(val image: Int, val title: Int, val detail: Int, val showButton: Boolean = false)
