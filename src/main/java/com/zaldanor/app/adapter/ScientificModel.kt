/*
 * Turns an Item's taxonomy fields into ordered display rows, from kingdom down to species. A rank
 * is left out when its latin value is null or empty. Each row pairs a localized label with the
 * latin value and an optional alias.
 */
package com.zaldanor.app.adapter

import androidx.annotation.StringRes
import com.zaldanor.app.R
import com.zaldanor.utils.app.ResUtils
import com.mirivex.generatedAPI.api.model.Item

class ScientificModel(item: Item) {

    val scientificItemModels = mutableListOf<ScientificItemModel>()

    init {
        appendData(R.string.text_scientific_kingdom, item.libKingdom, item.kingdomAlias)
        appendData(R.string.text_scientific_phylum, item.libPhylum, item.phylumAlias)
        appendData(R.string.text_scientific_class, item.libClass, item.classAlias)
        appendData(R.string.text_scientific_order, item.libOrder, item.orderAlias)
        appendData(R.string.text_scientific_family, item.family, item.familyAlias)
        appendData(R.string.text_scientific_genus, item.genus, item.genusAlias)
        appendData(R.string.text_scientific_species, item.latin, item.speciesAlias)
    }

    /**
     * The index is the current list size, so indexes have no gaps when ranks are skipped. For
     * example, if phylum is missing, the class row gets index 1. The title is the localized label
     * followed by a colon.
     */
    private fun appendData(@StringRes titleRes: Int, latin: String?, name: String?) {
        if (latin != null && latin.isNotEmpty()) {
            scientificItemModels.add(ScientificItemModel(scientificItemModels.size, ResUtils.getString(titleRes) + ":", latin, name))
        }
    }
}
