package com.zaldanor.app.view.notice

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zaldanor.app.R
import com.zaldanor.app.databinding.FragmentListBinding
import com.zaldanor.app.view.gallery.BasePageableFragment
import com.mirivex.generatedAPI.template.APIBase
import com.mirivex.generatedAPI.template.APIDefinition

abstract class PageableListFragment<T : APIBase, E> :
    BasePageableFragment<T, E, FragmentListBinding>() where T : APIDefinition {
    /**
     * This is read once in initView during doCreateView, so setting it after the view is created
     * has no effect. The default of 1 gives a single-column list.
     */
    var columns = 1

    override fun doCreateView(savedInstanceState: Bundle?) {
        // The base class sets up first, then the layout manager is assigned.
        super.doCreateView(savedInstanceState)
        initView()
    }

    /**
     * view!! throws if this is called before the view is created or after it is destroyed.
     */
    override fun getRecyclerView(): RecyclerView {
        return view!!.findViewById<RecyclerView>(R.id.rv)
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return view!!.findViewById<SwipeRefreshLayout>(R.id.srl)
    }

    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv)
            .layoutManager = StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_list
}
