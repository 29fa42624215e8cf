/*
 * Reports whether the signed-in user has a voted suggestion with exactly this name on the item; a
 * null suggestion list gives false.
 */
package com.zaldanor.app.common.util

import com.zaldanor.base.viewmodel.AppViewModel
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.User

object ItemUtils {

    fun isNameSuggested(item: Item, name: String): Boolean {
        val suggestions = item.itemSuggestions
        return suggestions?.find {
            it.flowerName == name && it.isVoted &&
                    it.user.userId == (AppViewModel.getInstance().user.value as? User)?.userId
        } != null
    }
}
