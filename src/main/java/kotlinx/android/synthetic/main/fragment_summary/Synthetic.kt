// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_summary
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_summary

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zaldanor.app.R

/**
 * This has the same name as the pager layouts' rv but is a plain RecyclerView, so the package a
 * caller imports decides which layout's property it gets.
 */
val Fragment.rv: RecyclerView get() = requireView().findViewById(R.id.rv)
