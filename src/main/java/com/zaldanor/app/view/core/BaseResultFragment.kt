/*
 * Base for result screens that share CoreViewModel and send system back presses through goBack.
 * Back either re-identifies the current item with the chosen or first candidate name, or quits.
 * Quitting posts the item, resets the model, then pops to capture or finishes the activity.
 */
package com.zaldanor.app.view.core

import android.os.Bundle
import androidx.activity.addCallback
import androidx.databinding.ViewDataBinding
import androidx.navigation.fragment.findNavController
import com.zaldanor.app.R
import com.zaldanor.app.common.BaseFragment
import com.zaldanor.app.vm.core.CoreViewModel
import com.zaldanor.data.events.IdentifyItemEvent
import com.mirivex.generatedAPI.api.enums.ResultFrom
import org.greenrobot.eventbus.EventBus

abstract class BaseResultFragment<T : ViewDataBinding> : BaseFragment<T>() {

    protected lateinit var vm: CoreViewModel

    private var retake = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = getSharedViewModel(CoreViewModel::class.java)
        // Tied to this fragment's lifecycle, so it intercepts back only while the fragment is
        // started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            goBack()
        }
    }

    protected open fun goBack(){
        if (vm.needIdentify) {
            logEvent("Result_NotTop1")
        }

        // With an item id present this path returns without quitting, even with no candidate name;
        // targetIndex 3 on a two-name list falls back to index 0.
        vm.item?.itemId?.let { itemId ->
            val targetFlowerName = vm.flowerNameInfos.value?.getOrNull(vm.targetIndex)
            if (targetFlowerName != null) {
                vm.identifyFlower(itemId, targetFlowerName.name, targetFlowerName.uid, ResultFrom.RECOGNIZE)
                showProgress()
            } else {
                vm.flowerNameInfos.value?.getOrNull(0)?.let {
                    vm.identifyFlower(itemId, it.name, it.uid, ResultFrom.RECOGNIZE)
                    showProgress()
                }
            }
            return
        }
        quitPage()
    }

    protected fun retake() {
        retake = true
        goBack()
    }

    protected open fun quitPage() {
        vm.item?.let {
            EventBus.getDefault().post(IdentifyItemEvent(it))
        }

        vm.reset()

        // retake chooses popping back to capture_fragment, which stays on the stack, over
        // finishing the host; it is cleared after either path.
        if (retake) {
            findNavController().popBackStack(R.id.capture_fragment, false)
        } else {
            activity?.finish()
        }

        retake = false
    }
}
