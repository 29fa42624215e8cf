// Stands in for the Kotlin Android Extensions synthetic properties of layout activity_notice
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.activity_notice

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zaldanor.app.R

/**
 * Each access runs findViewById on the activity again; nothing is cached.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tbl: TabLayout get() = findViewById(R.id.tbl)
/**
 * The layout must hold a view with this id of this type, or the access fails.
 */
val Activity.vp: ViewPager get() = findViewById(R.id.vp)
