/*
 * List view model of FlowerImage entries keyed by image URL, plus a latin string set before use.
 */
package com.zaldanor.app.vm.detail

import com.zaldanor.app.vm.ListViewModel
import com.mirivex.generatedAPI.api.model.FlowerImage

class ItemPagerViewModel : ListViewModel<FlowerImage>() {

    lateinit var latin: String

    override fun getItemClass(): Class<FlowerImage> = FlowerImage::class.java

    override fun getItemId(item: FlowerImage): Any = item.imageUrl

}
