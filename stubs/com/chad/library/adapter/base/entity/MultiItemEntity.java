/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (see BaseQuickAdapter): a row entity that names
 * its item type, which picks its layout in a BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
