/*
 * Generic base for simple list screens built on BaseListFragment, with pull-to-refresh disabled
 * and a vertical staggered grid. The number of spans comes from columns, applied once after the
 * base class has set up its view.
 */
package com.zaldanor.app.view.gallery

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zaldanor.app.R
import com.zaldanor.app.databinding.FragmentListBinding

abstract class ListFragment<E> : BaseListFragment<E, FragmentListBinding>() {

    /**
     * Read only in initView, so it must be set before doCreateView runs; the default of 1 gives a
     * single-column list.
     */
    var columns: Int = 1

    override fun doCreateView(savedInstanceState: Bundle?) {
        super.doCreateView(savedInstanceState)
        initView()
    }

    override fun getRecyclerView(): RecyclerView = requireView().findViewById(R.id.rv)

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl).let {
            it.isEnabled = false
        }

        requireView().findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = StaggeredGridLayoutManager(columns, RecyclerView.VERTICAL)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_list
}
