/*
 * Collects picker options in builder fields. start then adds a headless ResultFragment that holds
 * this selector and launches the system content picker from it. When the picker returns, that
 * fragment hands the result to deliver and removes itself.
 */
package com.zaldanor.imagechooser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Picks images through the system picker. Built with create() and its setters, then start(fragment,
 * requestCode); the listener gets the picker's result code and the chosen images: the origin
 * images first, then the new picks, without repeats, at most count. A cancelled pick gives the
 * origin images back.
 */
class MultiImageSelector private constructor() {
    private var multi = false
    private var origin: List<Uri> = emptyList()
    /**
     * Caps the delivered list, origin images included.
     */
    private var count = 9
    private var listener: ((resultCode: Int, data: List<Uri>) -> Unit)? = null

    fun multi() = apply { multi = true }

    /**
     * The list is kept, not copied, and read only when the result is delivered.
     */
    fun origin(images: ArrayList<Uri>) = apply { origin = images }

    fun count(count: Int) = apply { this.count = count }

    fun listener(listener: (resultCode: Int, data: List<Uri>) -> Unit) = apply { this.listener = listener }

    /**
     * The picker is started from a headless child fragment of fragment, which receives the result.
     */
    fun start(fragment: Fragment, requestCode: Int) {
        val host = ResultFragment()
        host.selector = this
        // commitNow attaches the fragment before startActivityForResult is called on it, which
        // needs an attached fragment.
        fragment.childFragmentManager.beginTransaction().add(host, ResultFragment::class.java.name).commitNow()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi)
        @Suppress("DEPRECATION")
        host.startActivityForResult(intent, requestCode)
    }

    private fun deliver(resultCode: Int, data: Intent?) {
        val picked = ArrayList<Uri>()
        if (resultCode == Activity.RESULT_OK && data != null) {
            val clip = data.clipData
            // Several picks arrive in clipData, a single pick in data; clip items without a URI
            // are skipped.
            if (clip != null) (0 until clip.itemCount).mapNotNullTo(picked) { clip.getItemAt(it).uri }
            else data.data?.let { picked.add(it) }
        }
        // For example, origin [a, b], picks [b, c, d] and count 3 give [a, b, c].
        listener?.invoke(resultCode, (origin + picked).distinct().take(count))
    }

    class ResultFragment : Fragment() {
        internal var selector: MultiImageSelector? = null

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Without a selector (the fragment was recreated) the result has nobody to go to.
            selector?.deliver(resultCode, data)
            // The removal goes ahead even if the parent's state has already been saved.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        fun create() = MultiImageSelector()
    }
}
