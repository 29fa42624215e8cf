// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_capture
// (the compiler plugin is gone in Kotlin 1.9): one property per view the code uses.
package kotlinx.android.synthetic.main.fragment_capture

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldanor.app.R
import com.zaldanor.camera.CameraView

/**
 * Each access looks the view up again through requireView, which throws while the fragment has no
 * view, so callbacks that may run after onDestroyView must not touch these.
 */
val Fragment.btn_allow_access: TextView get() = requireView().findViewById(R.id.btn_allow_access)
val Fragment.btn_shot: ImageView get() = requireView().findViewById(R.id.btn_shot)
val Fragment.btn_unlock: TextView get() = requireView().findViewById(R.id.btn_unlock)
val Fragment.iv_close: ImageView get() = requireView().findViewById(R.id.iv_close)
val Fragment.iv_flash: ImageView get() = requireView().findViewById(R.id.iv_flash)
/**
 * Also declared in the fragment_detail package with the same receiver, so a file importing both
 * cannot use the name unambiguously.
 */
val Fragment.iv_image: ImageView get() = requireView().findViewById(R.id.iv_image)
val Fragment.ll_access_container: LinearLayout get() = requireView().findViewById(R.id.ll_access_container)
val Fragment.ll_unlock_container: LinearLayout get() = requireView().findViewById(R.id.ll_unlock_container)
/**
 * The view with this id must be a SeekBar or a subclass, or the cast fails.
 */
val Fragment.seek_bar: SeekBar get() = requireView().findViewById(R.id.seek_bar)
val Fragment.tv_album: TextView get() = requireView().findViewById(R.id.tv_album)
/**
 * The layout must declare a CameraView under this id.
 */
val Fragment.cv: CameraView get() = requireView().findViewById(R.id.cv)
