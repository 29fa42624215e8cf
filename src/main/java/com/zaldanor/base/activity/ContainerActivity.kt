/*
 * Hosts any fragment class named in its intent, creates it through the fragment manager's factory,
 * puts it in the content view, and offers key presses to it first.
 */
package com.zaldanor.base.activity

import android.os.Bundle
import android.view.KeyEvent
import com.just.agentweb.FragmentKeyDown

/**
 * Shows one fragment full screen: the class named in EXTRA_FRAGMENT, with EXTRA_ARGS as its
 * arguments. FragmentHelper builds the intent. Back leaves the activity, unless the fragment takes
 * the key itself (a web page going back in its history).
 */
class ContainerActivity : RuntimePermissionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the fragment manager has brought the fragment back already.
        if (savedInstanceState == null) {
            // The class name must be present or the !! throws, and the default factory needs a
            // public no-argument constructor on that class.
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        // When there is no fragment, when it isn't a FragmentKeyDown, or when it returns false,
        // the key goes to the default handling.
        return (fragment as? FragmentKeyDown)?.onFragmentKeyDown(keyCode, event) == true
                || super.onKeyDown(keyCode, event)
    }

    companion object {
        const val EXTRA_FRAGMENT = "__extra_fragment"
        const val EXTRA_ARGS = "__extra_args"
    }
}
