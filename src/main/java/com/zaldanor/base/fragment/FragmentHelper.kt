/*
 * Collects argument values in a builder, then starts ContainerActivity with the fragment's class
 * name and the argument bundle as extras.
 */
package com.zaldanor.base.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zaldanor.base.activity.ContainerActivity

/**
 * Opens a fragment full screen in a ContainerActivity, with the values put as its arguments.
 */
object FragmentHelper {

    @JvmStatic
    fun open(fragment: Class<out Fragment>): Builder = Builder(fragment)

    class Builder(private val fragment: Class<out Fragment>) {

        private val args = Bundle()

        // bundleOf picks the Bundle setter from the value's runtime type and throws
        // IllegalArgumentException for a type a Bundle can't hold; a repeated key overwrites the
        // earlier value.
        fun put(key: String, value: Any?): Builder = apply { args.putAll(bundleOf(key to value)) }

        /** Does nothing without a context. */
        fun launch(context: Context?) = launchWithFlags(context, 0)

        fun launchWithFlags(context: Context?, flags: Int) {
            context ?: return
            val intent = Intent(context, ContainerActivity::class.java)
                .putExtra(ContainerActivity.EXTRA_FRAGMENT, fragment.name)
                .putExtra(ContainerActivity.EXTRA_ARGS, args)
                .addFlags(flags)
            // Starting an activity from a non-activity context, such as the application, needs a
            // new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
