/*
 * Gives each fragment a data-bound view, view models scoped to itself or to its activity, EventBus
 * registration tied to the view's lifetime, and a progress dialog that lives only as long as the
 * view.
 */
package com.zaldanor.base.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaldanor.base.activity.newProgressDialog
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's fragments. The view is the data binding of getLayoutResId(); doCreateView runs
 * once that view and the activity's own onCreate are done, so it may use binding, requireView() and
 * what the activity set up (a fragment inflated from the activity's layout is created inside its onCreate).
 */
abstract class CommonFragment<T : ViewDataBinding> : Fragment() {

    lateinit var binding: T

    private var progressDialog: Dialog? = null

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun doCreateView(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)
        return binding.root
    }

    /**
     * Runs after each onCreateView, so a fragment brought back from the back stack goes through
     * doCreateView again with a fresh binding.
     */
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        doCreateView(savedInstanceState)
    }

    /** A view of this fragment's layout, for callers that look views up by id. */
    fun <V : View> findViewById(id: Int): V = requireView().findViewById(id)

    /** A view model of this fragment alone. */
    fun <VM : ViewModel> getViewModel(clazz: Class<VM>): VM = ViewModelProvider(this).get(clazz)

    /** The activity's view model, shared with the other fragments of the same activity. */
    fun <VM : ViewModel> getSharedViewModel(clazz: Class<VM>): VM = ViewModelProvider(requireActivity()).get(clazz)

    /** Registers the @Subscribe methods once; they are unregistered with the view. */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    open fun showProgress() {
        // requireContext throws when the fragment isn't attached, so this works only while it is.
        progressDialog = (progressDialog ?: newProgressDialog(requireContext())).apply { show() }
    }

    open fun hideProgress() {
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        // Unlike in the activity the reference is cleared, because the fragment can outlive its
        // view and the next view gets a new dialog.
        progressDialog = null
        // Registration ends with the view, so a fragment that registers in doCreateView is
        // registered again for each new view.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
