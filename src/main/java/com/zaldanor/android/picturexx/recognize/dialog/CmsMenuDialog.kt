/*
 * Shows a bottom sheet that lists string menu items as numbered rows, highlights and scrolls to
 * the current one, and reports the picked item or the dismissal through listener. newInstance
 * stores the items and current item in arguments. onCreate reads them back, onCreateView builds
 * one text row per item, and onStart sizes the sheet to fit at most 13 rows but no more than 70%
 * of the screen height. When the list is cut short, a mask view is shown at the lower edge of the
 * visible area. Picking a row dismisses the sheet and then calls onSelect, and any dismissal also
 * reaches onDismiss.
 */
package com.zaldanor.android.picturexx.recognize.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import com.zaldanor.android.core.ext.setRipple
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.recognize.R
import com.zaldanor.base.utils.LocaleManager
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.ui.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.min

class CmsMenuDialog : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_ITEMS = "arg_items"
        private const val ARG_CURRENT_ITEM = "arg_current_item"

        fun newInstance(items: List<String>, currentItem: String): CmsMenuDialog {
            return CmsMenuDialog().apply {
                arguments = bundleOf(ARG_ITEMS to items, ARG_CURRENT_ITEM to currentItem)
            }
        }
    }

    private var rootView: View? = null
    private var items: List<String>? = null
    private var currentItem: String? = null

    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)

        arguments?.apply {
            // The list is read back as a serializable. If it is anything other than a List, items
            // stays null and no rows are built.
            items = getSerializable(ARG_ITEMS) as? List<String>
            currentItem = getString(ARG_CURRENT_ITEM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_cms_menu, container, false)
        initView()
        return rootView
    }

    /**
     * Returns the inflated root even before onCreateView has returned, so the view!! lookups in
     * initView, called from onCreateView, find the layout.
     */
    override fun getView(): View? {
        return rootView
    }

    override fun onStart() {
        super.onStart()

        var postHeight = 0f

        activity?.apply {
            val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            manager.defaultDisplay.getSize(point)
            // Height cap is 70% of the screen height.
            val maxHeight = ViewUtils.getScreenHeight() * 0.7f

            val itemCount = items?.size ?: 0
            val itemHeight = ResUtils.getDimension(R.dimen.x74)
            // Header space plus one row height per item, counting at most 13 rows; 20 items give
            // x72 + 13 × x74.
            val contentHeight = ResUtils.getDimension(R.dimen.x72) + itemHeight * min(itemCount, 13)
            postHeight = min(contentHeight, maxHeight)

            // Add mask view
            if (itemCount > 13 || contentHeight > maxHeight) {
                val maskHeight = ResUtils.getDimension(R.dimen.x80)
                (view!!.findViewById<View>(R.id.v_mask).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // Puts the mask's top maskHeight above the sheet's visible bottom; with
                    // postHeight 1000 and maskHeight 80 the margin is 920.
                    topMargin = (postHeight - maskHeight).toInt()
                    view!!.findViewById<View>(R.id.v_mask).requestLayout()
                    view!!.findViewById<View>(R.id.v_mask).visibility = View.VISIBLE
                }
            }

            val dialog = dialog
            if (dialog is BottomSheetDialog) {
                dialog.window?.apply {
                    setGravity(Gravity.BOTTOM)
                    findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                        ?.apply {
                            layoutParams.height = postHeight.toInt()
                            requestLayout()
                        }
                }

                // Peek height equals the sheet height, so the sheet opens directly at its full
                // computed size.
                dialog.behavior.peekHeight = postHeight.toInt()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun initView() {
        // Stays 0 when no item matches currentItem. With duplicate matches the last index wins.
        var currentIndex = 0
        val padding = ResUtils.getDimension(R.dimen.x40).toInt()
        val itemHeight = ResUtils.getDimension(R.dimen.x74).toInt()
        val textSize = ResUtils.getDimension(R.dimen.x32)
        items?.forEachIndexed { index, menu ->
            context?.let {
                val itemView = AppCompatTextView(it).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                    if (LocaleManager.getInstance().language == "ar") {
                        textDirection = View.TEXT_DIRECTION_RTL
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    includeFontPadding = false
                    setPaddingRelative(padding, 0, padding, 0)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    setTextColor(
                        ResUtils.getColor(if (menu == currentItem) R.color.Theme else R.color.Grey)
                    )
                    // Pads single-digit numbers, so index 0 shows "01. name" and index 9 shows
                    // "10. name".
                    text = "${if (index < 9) "0" else ""}${index + 1}. $menu"
                    setRipple()
                    setSingleClickListener {
                        // Dismisses first, then reports the choice. The state-loss variant keeps
                        // the dismiss from throwing if state has already been saved.
                        dismissAllowingStateLoss()
                        listener?.onSelect(menu)
                    }

                    if (menu == this@CmsMenuDialog.currentItem) {
                        currentIndex = index
                    }

                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
                view!!.findViewById<LinearLayout>(R.id.ll_container).addView(itemView)
            }
        }

        // A current item at index 11 or later would sit below the visible rows, so the list jumps
        // to its end. post defers this until the added rows have been laid out.
        if (currentIndex >= 11) {
            view!!.findViewById<NestedScrollView>(R.id.nsv).post {
                view!!.findViewById<NestedScrollView>(R.id.nsv).fullScroll(View.FOCUS_DOWN)
            }
        }

        view!!.findViewById<View>(R.id.v_close).setSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    interface Listener {
        fun onSelect(menu: String)
        fun onDismiss()
    }
}
