// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_item_pager
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_item_pager

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldanor.app.R
import com.zaldanor.app.widget.PageableRecyclerView

/**
 * Each getter runs findViewById on the fragment's current view at every read, so it throws
 * IllegalStateException through requireView before the view is created or after it is destroyed.
 */
val Fragment.rv: PageableRecyclerView get() = requireView().findViewById(R.id.rv)
/**
 * Kotlin infers findViewById's type argument from the declared property type, so the result is
 * cast to that type when it is read.
 */
val Fragment.ll_counts: LinearLayout get() = requireView().findViewById(R.id.ll_counts)
val Fragment.tv_current_index: TextView get() = requireView().findViewById(R.id.tv_current_index)
val Fragment.tv_total_count: TextView get() = requireView().findViewById(R.id.tv_total_count)
val Fragment.tv_copyright: TextView get() = requireView().findViewById(R.id.tv_copyright)
