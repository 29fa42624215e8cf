package com.zaldanor.data.events

import com.mirivex.generatedAPI.api.model.Item

/**
 * Posted when the result screen closes with an identified item.
 */
class IdentifyItemEvent {
    val item: Item

    constructor(item: Item) {
        this.item = item
    }
}
