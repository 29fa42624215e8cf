// Stands in for the Kotlin Android Extensions synthetic properties of layout pager_item_image_viewer
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.pager_item_image_viewer.view

import android.view.View
import android.widget.ProgressBar
import com.zaldanor.app.R
import com.zaldanor.app.widget.ImageViewer

/**
 * These extend View rather than Fragment, so they search only under the view they are called on,
 * such as one inflated pager item, and each read repeats the search.
 */
val View.iv: ImageViewer get() = findViewById(R.id.iv)
val View.pb: ProgressBar get() = findViewById(R.id.pb)
