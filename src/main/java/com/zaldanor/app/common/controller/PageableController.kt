/*
 * Fills the adapter with each loaded item list through a diff, so only changed rows are rebound.
 * Two items are the same row when the view model gives them equal ids, and unchanged when equals
 * says so.
 */
package com.zaldanor.app.common.controller

import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zaldanor.app.vm.PageableViewModel
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition

open class PageableController<T : APIBase, E>(
    lifecycleOwner: LifecycleOwner,
    private val vm: PageableViewModel<T, E>,
    private val adapter: BaseQuickAdapter<E, out BaseViewHolder>,
    srl: SwipeRefreshLayout? = null,
) : BasePageableController<T, E>(lifecycleOwner, vm, adapter, srl) where T : APIDefinition {

    override fun handleDataList(dataList: List<E>?) {
        adapter.setNewDiffData(object : BaseQuickDiffCallback<E>(dataList) {
            override fun areItemsTheSame(oldItem: E, newItem: E): Boolean {
                return vm.getItemId(oldItem) == vm.getItemId(newItem)
            }

            override fun areContentsTheSame(oldItem: E, newItem: E): Boolean {
                // For data classes this compares the constructor properties; otherwise it is
                // identity unless equals is overridden.
                return oldItem == newItem
            }
        })

    }

}
