package com.zaldanor.data.events

import com.zaldanor.component.generatedAPI.kotlinAPI.item.SimpleItem

/**
 * The item may be null; the no-argument form posts without one.
 */
class IdentifyItemEvent {
    val item: SimpleItem?

    constructor(item: SimpleItem? = null) {
        this.item = item
    }
}
