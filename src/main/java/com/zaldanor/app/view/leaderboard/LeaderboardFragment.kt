/*
 * Shows a two-page leaderboard: a ViewPager holds one RankListFragment for the observation ranking
 * and one for the identification ranking, with two tab-like TextViews above it. doCreateView sets
 * up the toolbar, then the pager adapter, then the listeners, and each step looks its views up by
 * id through the fragment's view. Tapping a tab moves the pager. Each page change then logs an
 * event and recolors both tabs, so the tab styling follows the selected page whether the change
 * came from a tap or a swipe. Destroying the fragment logs a return event.
 */
package com.zaldanor.app.view.leaderboard

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.databinding.FragmentLeaderboardBinding
import com.mirivex.generatedAPI.api.enums.RankType

import org.jetbrains.anko.find

class LeaderboardFragment : BaseFragment<FragmentLeaderboardBinding>() {
    /**
     * Both pages are built once with this fragment and reused for its lifetime. setRankType also
     * writes the type into each page's arguments.
     */
    private val observersFragment = RankListFragment().setRankType(RankType.RankTypeObserve)
    private val identifiersFragment = RankListFragment().setRankType(RankType.RankTypeIdentify)

    override fun getLayoutResId(): Int = R.layout.fragment_leaderboard

    override fun doCreateView(savedInstanceState: Bundle?) {
        initToolbar()
        initView()
        initListener()
    }

    private fun initToolbar() {
        // The toolbar sits inside the navi_bar view, so it is found in two steps, and its id comes
        // from the data module's R class.
        val toolbar = view!!.find<View>(R.id.navi_bar).find<Toolbar>(com.zaldanor.data.R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.arrow_back_24)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        toolbar.setTitle(R.string.text_leaderboard)
    }

    private fun initView() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the
        // resumed state.
        view!!.find<ViewPager>(R.id.vp).adapter =
                object : FragmentPagerAdapter(
                        childFragmentManager,
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                ) {
                    override fun getItem(position: Int): Fragment {
                        // Position 0 is the observers page and any other position is the
                        // identifiers page. Because getCount returns 2, only 0 and 1 occur, which
                        // match the indices the tab clicks set.
                        return if (position == 0) {
                            observersFragment
                        } else {
                            identifiersFragment
                        }
                    }

                    override fun getCount(): Int {
                        return 2
                    }
                }
    }

    private fun initListener() {

        view!!.find<TextView>(R.id.tv_observers)
            .setOnClickListener {
                view!!.find<ViewPager>(R.id.vp).currentItem = 0
            }
        view!!.find<TextView>(R.id.tv_identifiers)
            .setOnClickListener {
                view!!.find<ViewPager>(R.id.vp).currentItem = 1
            }
        view!!.find<ViewPager>(R.id.vp)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // For example, swiping to position 1 logs "Leaderboard_TopIdentifiers", gives
                // tv_observers a GreyF3F3F3 background with Grey text, and gives tv_identifiers a
                // Theme background with white text.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    logEvent(if (position == 0) "Leaderboard_TopObservers" else "Leaderboard_TopIdentifiers")
                    view!!.find<TextView>(R.id.tv_observers)
                        .setBackgroundResource(
                            if (position == 0)
                                R.color.Theme
                            else
                                R.color.GreyF3F3F3
                        )

                    view!!.find<TextView>(R.id.tv_observers)
                        .setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                if (position == 0) R.color.white else R.color.Grey
                            )
                        )

                    // With only two pages, position != 1 is the same test as position == 0, so
                    // this mirrors the observers tab.
                    view!!.find<TextView>(R.id.tv_identifiers)
                        .setBackgroundResource(
                            if (position != 1)
                                R.color.GreyF3F3F3
                            else
                                R.color.Theme
                        )

                    view!!.find<TextView>(R.id.tv_identifiers)
                        .setTextColor(
                            ContextCompat.getColor(
                                context!!,
                                if (position != 1) R.color.Grey else R.color.white
                            )
                        )

                }
            })
    }

    override fun onDestroy() {
        // The event is logged before the base class runs its own onDestroy.
        logEvent("Leaderboard_Return")
        super.onDestroy()
    }
}
