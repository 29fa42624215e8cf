/*
 * Gives implementers a layout inflation helper built on whatever Context they supply.
 */
package com.zaldanor.app.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

interface IContext {

    fun getContext(): Context?

    fun inflate(@LayoutRes layoutId: Int, viewGroup: ViewGroup? = null, attachToRoot: Boolean = false): View? {
        // Returns null without inflating when getContext() yields null; by default the view is not
        // attached to the parent.
        return getContext()?.let {
            LayoutInflater.from(it).inflate(layoutId, viewGroup, attachToRoot)
        }
    }
}
