/*
 * Waits on the upload-and-identify request held by the shared view model and reacts to its result.
 * The photo shown comes from vm.cropImageUri. A success stores the item and names on the view
 * model, raises the local recognition count and moves to the info page. An error reports through
 * the default handler before retaking.
 */
package com.zaldanor.app.view.core

import android.os.Bundle
import com.bumptech.glide.Glide
import com.zaldanor.app.R
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.app.common.util.data.ResponseUtil
import com.zaldanor.app.databinding.FragmentResultBinding
import com.zaldanor.app.ext.navigate
import com.zaldanor.base.storage.PersistData
import com.mirivex.generatedAPI.api.item.UploadFlowerToSaveMessage

/**
 * Shown while the photo is uploaded and identified: the photo under a progress sign. The reply
 * gives the item and its candidate names, which the info page then shows; a failed upload goes
 * back to the camera.
 */
class ResultFragment : BaseResultFragment<FragmentResultBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_result

    override fun doCreateView(savedInstanceState: Bundle?) {
        Glide.with(this).load(vm.cropImageUri.value).into(binding.ivImage)
        // Observing with this fragment as owner ties the subscription to its lifecycle, so results
        // stop arriving once it is destroyed.
        vm.getObservable(UploadFlowerToSaveMessage::class.java).observe(this) { res ->
            ResponseUtil.handleResult(res, object : DefaultResponseHandler<UploadFlowerToSaveMessage>() {
                override fun success(data: UploadFlowerToSaveMessage?) {
                    vm.item = data?.item
                    // PersistData.get defaults to 0, so the first success stores 1.
                    PersistData.set(PersistData.KEY_LOCAL_RECOGNIZE_COUNT, PersistData.get(PersistData.KEY_LOCAL_RECOGNIZE_COUNT, 0) + 1)
                    vm.flowerNameInfos.value = data?.flowerNameInfos
                    // Navigation comes last, so the view model already holds the item and names
                    // when the next page opens.
                    navigate(R.id.info_fragment)
                }

                override fun error(e: Throwable?) {
                    super.error(e)
                    retake()
                }
            })
        }
    }
}
