/*
 * Shows a full-screen sample photo with a hint and two actions, shoot or close. The image comes
 * from the A/B-test sample id, resolved by name to a drawable, with a default image when that
 * fails. Both buttons log an event and then dismiss. The shoot button also passes the chosen
 * drawable and sample id to the callback first. Every dismissal ends with Callback.onDismiss.
 */
package com.zaldanor.android.picturexx.recognize.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.ext.setSingleClickListener
import com.zaldanor.android.picturexx.recognize.R
import com.zaldanor.base.dialog.BaseCenterDialog
import com.zaldanor.data.abtest.AbTestUtil
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils

class SampleDialog : BaseCenterDialog() {

    /**
     * Set by the host; onShot always arrives before onDismiss because the shoot handler calls it
     * before dismiss().
     */
    interface Callback {
        fun onShot(@DrawableRes drawableRes: Int, sampleUid: String?)
        fun onDismiss()
    }

    // Resolves a drawable id by its resource name, falling back to the default sample image
    @DrawableRes
    private fun getDrawableResourceByName(imageName: String?): Int {
        // Null and empty names both return the default image without any reflection.
        return if (TextUtils.isEmpty(imageName)) {
            R.drawable.sample
        } else {
            try {
                // Looks up a field of that exact name on the R.drawable class, so a name with no
                // matching drawable throws and falls to the default.
                val field = R.drawable::class.java.getDeclaredField(imageName ?: "")
                // The field is static, so the object passed to getInt is ignored and the resource
                // id itself is returned.
                field.getInt(field)
            } catch (e: Exception) {
                if (AppContext.isDebugMode()) {
                    LogUtils.e(Log.getStackTraceString(e))
                }
                R.drawable.sample
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stretches the dialog window to fill the screen in both directions; if there is no dialog
        // or window yet, the safe calls skip this.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_sample, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for any dismissal, whether from either button or otherwise.
        callback?.onDismiss()
    }

    var callback: Callback? = null
    /**
     * Only chooses which event names the two buttons log; it does not change what the dialog
     * shows.
     */
    var isAuto: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tv_hint).setText(
            ResUtils.getString(
                R.string.text_sample_hint_1,
            ) + "\n" + ResUtils.getString(R.string.camera_text_guide_2)
        )
        val sampleId = AbTestUtil.sampleId
        // For example, sample id "3" looks up "sample_3". A null id passes a null name and gets
        // the default image.
        val drawableRes = getDrawableResourceByName(sampleId?.let { "sample_$it" })
        // Falling back to the default image clears the id, so events log an empty id and onShot
        // receives null. This happens even when an id was given but its drawable was missing.
        val sid = if (drawableRes == R.drawable.sample) null else sampleId
        requireView().findViewById<View>(R.id.btn_shot).setSingleClickListener(600){
            // Logs before the callback and dismiss, so the event is recorded even if the host
            // reacts by leaving.
            logEvent(if (isAuto) "photograph_sample_auto_shooting" else "photograph_sample_shooting", bundleOf("id" to sid.orEmpty()))
            callback?.onShot(drawableRes, sid)
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            logEvent(if (isAuto) "photograph_sample_auto_close" else "photograph_sample_close", bundleOf("id" to sid.orEmpty()))
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv).setImageResource(drawableRes)
    }


}
