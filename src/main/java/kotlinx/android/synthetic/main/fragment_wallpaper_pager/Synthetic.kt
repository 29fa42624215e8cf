// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_wallpaper_pager
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_wallpaper_pager

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldanor.app.R
import com.zaldanor.app.widget.PageableRecyclerView

/**
 * Every property re-runs findViewById on the fragment's current view at each read and throws
 * through requireView when there is no view yet.
 */
val Fragment.rv: PageableRecyclerView get() = requireView().findViewById(R.id.rv)
val Fragment.ll_action: LinearLayout get() = requireView().findViewById(R.id.ll_action)
/**
 * findViewById returns the first view with the id in depth-first order under the fragment's root,
 * so a repeated id inside the layout resolves to its first occurrence.
 */
val Fragment.iv_like: ImageView get() = requireView().findViewById(R.id.iv_like)
val Fragment.tv_like_count: TextView get() = requireView().findViewById(R.id.tv_like_count)
val Fragment.iv_share: TextView get() = requireView().findViewById(R.id.iv_share)
val Fragment.iv_download: TextView get() = requireView().findViewById(R.id.iv_download)
val Fragment.iv_lock: ImageView get() = requireView().findViewById(R.id.iv_lock)
