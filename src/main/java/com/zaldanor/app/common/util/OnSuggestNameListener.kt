/*
 * A single callback that carries the name as a non-null String.
 */
package com.zaldanor.app.common.util

/**
 * Receives the non-empty name typed into DialogUtil.showSuggestName.
 */
interface OnSuggestNameListener {
    fun onSuggestName(name: String)
}
