// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_no_match
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_no_match

import android.widget.Button
import androidx.fragment.app.Fragment
import com.zaldanor.app.R

/**
 * Both lookups go through requireView, so they work only while the fragment has a view, and each
 * read searches the view tree again.
 */
val Fragment.bt_ask_help: Button get() = requireView().findViewById(R.id.bt_ask_help)
val Fragment.bt_suggest_name: Button get() = requireView().findViewById(R.id.bt_suggest_name)
