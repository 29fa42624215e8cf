/*
 * Helpers called from fragments, activities and views. The navigation helpers send any Exception
 * to an error callback instead of throwing. The start helpers build an Intent with optional extras
 * and the clear-top flag, and pick startActivityForResult when a request code is given. The click
 * helpers can drop clicks that come within a set number of milliseconds of the last accepted one.
 */
package com.zaldanor.app.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController

/**
 * Navigates without throwing; navigation failures are passed to [error].
 */
fun Fragment.navigate(
    @IdRes resId: Int,
    args: Bundle? = null,
    options: NavOptions? = null,
    extras: Navigator.Extras? = null,
    error: () -> Unit = {},
) {
    // Passes every argument on unchanged to navigateSafe.
    return navigateSafe(resId, args, options, extras, error)
}

fun Fragment.navigateSafe(
    @IdRes resId: Int,
    args: Bundle? = null,
    options: NavOptions? = null,
    extras: Navigator.Extras? = null,
    error: () -> Unit = {},
) {
    // Exceptions from findNavController or navigate, for example when the fragment has no
    // NavController, reach error instead of the caller.
    tryCatch(tried = {
        findNavController().navigate(resId, args, options, extras)
    }) {
        error()
    }
}

fun Fragment.finish() {
    activity?.finish()
}

/**
 * JvmName keeps this apart from Fragment.finish, which has the same JVM signature.
 */
@JvmName("finishOf")
fun finish(fragment: Fragment) = fragment.finish()

fun Fragment.navigateUp(error: () -> Unit = {}) {
    tryCatch(tried = {
        findNavController().navigateUp()
    }) {
        error()
    }
}

fun <T : Activity> Fragment.start(
    clazz: Class<T>,
    args: Bundle? = null,
    requestCode: Int? = null,
    optionsCompat: ActivityOptionsCompat? = null,
    isClearTop: Boolean = false,
    enterTransition: Boolean = false
) {
    // Without a context nothing starts. With enterTransition set and no options, the call repeats
    // once with scene-transition options, and enterTransition is then false.
    val context = context ?: return
    // An enter transition starts the activity with the scene transition animation.
    if (enterTransition && optionsCompat == null) return start(clazz, args, requestCode,
        ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity()), isClearTop)
    val intent = Intent(context, clazz)
    if (isClearTop) {
        // The flags are assigned rather than combined, so the intent carries only the clear-top
        // flag.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    if (args != null) {
        intent.putExtras(args)
    }
    // With a request code, the result comes back to this fragment.
    if (requestCode != null) {
        startActivityForResult(intent, requestCode, optionsCompat?.toBundle())
    } else {
        startActivity(intent, optionsCompat?.toBundle())
    }
}

/**
 * The same as fragment.start(...), for callers without a Fragment receiver.
 */
@JvmName("startFrom")
fun <T : Activity> start(
    fragment: Fragment,
    clazz: Class<T>,
    args: Bundle? = null,
    requestCode: Int? = null,
    optionsCompat: ActivityOptionsCompat? = null,
    isClearTop: Boolean = false
) = fragment.start(clazz, args, requestCode, optionsCompat, isClearTop)

/**
 * Mirrors Fragment.start but skips the context check and has no enterTransition option.
 */
fun Activity.start(
    clazz: Class<out Activity>,
    args: Bundle? = null,
    requestCode: Int? = null,
    optionsCompat: ActivityOptionsCompat? = null,
    isClearTop: Boolean = false
) {
    val intent = Intent(this, clazz)
    if (isClearTop) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
    if (args != null) {
        intent.putExtras(args)
    }
    if (requestCode != null) {
        startActivityForResult(intent, requestCode, optionsCompat?.toBundle())
    } else {
        startActivity(intent, optionsCompat?.toBundle())
    }
}

fun View.setSingleClickListener(
    duration: Long = 0,
    listener: (View) -> Unit,
) {
    setSingleClickListener(duration, View.OnClickListener { listener.invoke(it) })
}

/**
 * The same as view.setSingleClickListener(elapse, listener), for callers without a View receiver.
 */
@JvmName("setSingleClickListenerOf")
fun setSingleClickListener(view: View, elapse: Long = 0, listener: (View) -> Unit) {
    // The JVM name differs so it can't clash with the View extension that has the same parameter
    // types.
    view.setSingleClickListener(elapse, listener)
}

fun View.setSingleClickListener(elapse: Long = 0, listener: View.OnClickListener?) {
    // An elapse of zero or less sets the listener with no throttling, and a null listener clears
    // it.
    if (elapse <= 0 || listener == null) {
        setOnClickListener(listener)
        return
    }
    // Each call installs a new wrapper, so the timing starts over.
    setOnClickListener(object : View.OnClickListener {
        // 记录上一次点击的时间
        var lastClickTime: Long = 0
        override fun onClick(v: View) {
            val nowTime = System.currentTimeMillis()
            // With elapse 500 and clicks at times T, T+300 and T+600, the second is dropped; the
            // third is 600 after the last accepted click, so it runs. lastClickTime starts at 0,
            // so the first click always passes.
            if (nowTime - lastClickTime > elapse) {
                listener.onClick(v)
                lastClickTime = nowTime
            }
        }
    })
}
