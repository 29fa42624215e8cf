/*
 * Gives each activity a data-bound layout, view models scoped to the activity, EventBus
 * registration that ends in onDestroy, and one reusable blocking progress dialog that showProgress
 * and hideProgress share.
 */
package com.zaldanor.base.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's activities. onCreate runs beforeCreate, then sets the layout from
 * getLayoutResId() as the data binding, then doCreateView.
 */
abstract class CommonActivity<T : ViewDataBinding> : RuntimePermissionActivity() {

    lateinit var binding: T

    private var progressDialog: Dialog? = null

    /** The root of the layout, null before it is set. */
    val view: View?
        get() = if (::binding.isInitialized) binding.root else null

    /** This activity as a context, in the form fragments use (NoticeActivity). */
    val context: Context
        get() = this

    @LayoutRes
    abstract fun getLayoutResId(): Int

    abstract fun doCreateView(savedInstanceState: Bundle?)

    /**
     * Runs before the content view exists, so binding must not be read here, because the lateinit
     * field is still unset; the default does nothing.
     */
    open fun beforeCreate(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutResId())
        // With the activity as lifecycle owner, LiveData bound in the layout updates the views
        // only while the activity is started.
        binding.lifecycleOwner = this
        doCreateView(savedInstanceState)
    }

    /** View models live as long as this activity. */
    fun <VM : ViewModel> getViewModel(clazz: Class<VM>): VM = ViewModelProvider(this).get(clazz)

    /** Registers the @Subscribe methods once; they are unregistered in onDestroy. */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    open fun showProgress() {
        // The dialog is built on the first call and reused afterwards, so repeated calls show the
        // same dialog instead of stacking new ones.
        progressDialog = (progressDialog ?: newProgressDialog(this)).apply { show() }
    }

    open fun hideProgress() {
        progressDialog?.dismiss()
    }

    override fun onDestroy() {
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed before destruction.
        progressDialog?.dismiss()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

/** A spinner that blocks the screen until it is dismissed. */
internal fun newProgressDialog(context: Context): Dialog = Dialog(context).apply {
    setContentView(ProgressBar(context))
    // Back and outside taps can't close it, so only hideProgress or the owner's teardown does.
    setCancelable(false)
    // A transparent window background leaves only the spinner visible, without the dialog's own
    // frame.
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}
