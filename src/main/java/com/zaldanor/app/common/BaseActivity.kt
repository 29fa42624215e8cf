/*
 * Base activity that gets the Firebase Analytics instance in the beforeCreate hook and forwards
 * named events, with optional parameters, to it.
 */
package com.zaldanor.app.common

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.zaldanor.base.activity.CommonActivity
import com.google.firebase.analytics.FirebaseAnalytics

abstract class BaseActivity<T : ViewDataBinding>: CommonActivity<T>() {
    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun beforeCreate(savedInstanceState: Bundle?) {
        super.beforeCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * This must not run before beforeCreate. Until then the lateinit field is unset, and reading
     * it throws UninitializedPropertyAccessException.
     */
    fun logEvent(event: String, bundle: Bundle? = null) {
        firebaseAnalytics.logEvent(event, bundle)
    }
}
