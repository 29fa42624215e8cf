// Stands in for the Kotlin Android Extensions synthetic properties of layout dialog_notification_setting
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.dialog_notification_setting

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldanor.app.R

/**
 * requireView throws IllegalStateException while the fragment has no view, before onCreateView
 * returns or after onDestroyView.
 */
val Fragment.tv_allow: TextView get() = requireView().findViewById(R.id.tv_allow)
/**
 * Looked up anew on every access.
 */
val Fragment.tv_disallow: TextView get() = requireView().findViewById(R.id.tv_disallow)
