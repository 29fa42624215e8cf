/*
 * Generic row model for multi-type adapter lists, plus a diff callback that compares such rows.
 */
package com.zaldanor.app.entity

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of a multi-type list: its view type and the object it shows. Two entities are equal when
 * both the type and the object are.
 */
open class BaseMultiEntity(private val type: Int, val item: Any? = null) : MultiItemEntity {

    override fun getItemType(): Int = type

    override fun equals(other: Any?): Boolean {
        // Equality uses the item's own equals, so two rows showing equal but distinct objects
        // compare equal.
        return other is BaseMultiEntity && other.type == type && other.item == item
    }

    override fun hashCode(): Int {
        // This matches equals; for example, type 2 with a null item hashes to 62.
        return type * 31 + (item?.hashCode() ?: 0)
    }

    /**
     * Rows of the same type are the same row; their contents match when they are equal.
     */
    open class BaseMultiDiffCallback(list: List<BaseMultiEntity>) : BaseQuickDiffCallback<BaseMultiEntity>(list) {

        override fun areItemsTheSame(oldItem: BaseMultiEntity, newItem: BaseMultiEntity): Boolean {
            // So a row whose item changed but whose type did not is reported as a content change,
            // not as a removal plus an insertion.
            return oldItem.itemType == newItem.itemType
        }

        override fun areContentsTheSame(oldItem: BaseMultiEntity, newItem: BaseMultiEntity): Boolean {
            return oldItem == newItem
        }
    }
}
