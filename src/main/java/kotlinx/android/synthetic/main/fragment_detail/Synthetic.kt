// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_detail
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_detail

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.zaldanor.app.R
import com.zaldanor.app.widget.AppTabLayout
import com.zaldanor.app.widget.InfoSummaryView

/**
 * Every property here calls requireView and findViewById on each access, so the results are not
 * kept between calls.
 */
val Fragment.srl: SwipeRefreshLayout get() = requireView().findViewById(R.id.srl)
/**
 * The Activity-receiver toolbar of activity_notice is a different property; which one applies
 * depends on the receiver and the imports.
 */
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.app_bar_layout: AppBarLayout get() = requireView().findViewById(R.id.app_bar_layout)
/**
 * Shares its name and receiver with iv_image of fragment_capture.
 */
val Fragment.iv_image: ImageView get() = requireView().findViewById(R.id.iv_image)
val Fragment.avatar: FrameLayout get() = requireView().findViewById(R.id.avatar)
val Fragment.iv_golden_leaf: ImageView get() = requireView().findViewById(R.id.iv_golden_leaf)
val Fragment.tv_nickname: TextView get() = requireView().findViewById(R.id.tv_nickname)
val Fragment.tv_upload_name: TextView get() = requireView().findViewById(R.id.tv_upload_name)
val Fragment.tv_location: TextView get() = requireView().findViewById(R.id.tv_location)
/**
 * Typed TextView, so the view under this id must be a TextView or a subclass.
 */
val Fragment.iv_share: TextView get() = requireView().findViewById(R.id.iv_share)
/**
 * The layout must declare an AppTabLayout, this app's own widget, under this id.
 */
val Fragment.ll_tab: AppTabLayout get() = requireView().findViewById(R.id.ll_tab)
/**
 * Likewise an InfoSummaryView, from the same widget package.
 */
val Fragment.info_summary_view: InfoSummaryView get() = requireView().findViewById(R.id.info_summary_view)
val Fragment.tv_suggest_name: TextView get() = requireView().findViewById(R.id.tv_suggest_name)
val Fragment.ll_bottom_container: LinearLayout get() = requireView().findViewById(R.id.ll_bottom_container)
/**
 * A wrong view type under any of these ids fails with ClassCastException at access, not at
 * inflation.
 */
val Fragment.fl_bottom_share: FrameLayout get() = requireView().findViewById(R.id.fl_bottom_share)
val Fragment.fl_bottom_comment: FrameLayout get() = requireView().findViewById(R.id.fl_bottom_comment)
val Fragment.fl_bottom_like: FrameLayout get() = requireView().findViewById(R.id.fl_bottom_like)
val Fragment.iv_bottom_like: ImageView get() = requireView().findViewById(R.id.iv_bottom_like)
/**
 * requireView throws IllegalStateException after onDestroyView, so delayed callbacks must check
 * the view first.
 */
val Fragment.tv_bottom_like_count: TextView get() = requireView().findViewById(R.id.tv_bottom_like_count)
