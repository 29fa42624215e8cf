/*
 * The type is fixed when the row is built, while title and flowerNameInfo are filled in
 * afterwards.
 */
package com.zaldanor.app.entity

import androidx.annotation.StringRes
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mirivex.generatedAPI.api.model.FlowerNameInfo

/**
 * A row of the scan result list: type 0 is a match card with its name info and an optional title
 * (a string resource id, 0 for none), 1 the no-match card and 2 an attention row.
 */
class ResultItem(private val type: Int) : MultiItemEntity {

    @StringRes
    var title: Int = 0

    /**
     * Being lateinit, reading this before it is assigned throws, so rows of types 1 and 2 must not
     * read it unless it was set.
     */
    lateinit var flowerNameInfo: FlowerNameInfo

    override fun getItemType(): Int = type
}
