/*
 * Helpers for fragment transactions that either join a transaction the caller passes in or open
 * their own and commit it with commitAllowingStateLoss. show and hide add the fragment to the
 * container when it isn't added yet, then change its visibility. showAndHide puts both changes
 * into one transaction so they commit together. replace first detaches the fragment from any other
 * FragmentManager before putting it in the container.
 */
package com.zaldanor.app.ext

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * A passed-in transaction belongs to the caller, who must commit it; only a transaction opened
 * here is committed here.
 */
fun FragmentManager.transact(transaction: FragmentTransaction? = null, block: (FragmentTransaction) -> Unit) {
    val transactionSelf = transaction ?: beginTransaction()
    block(transactionSelf)
    if (transaction == null) {
        transactionSelf.commitAllowingStateLoss()
    }
}

fun FragmentManager.show(@IdRes containerId: Int, fragment: Fragment, transaction: FragmentTransaction? = null) {
    // When the fragment is already visible and attached to a manager, nothing is queued.
    if (fragment.isHidden || fragment.fragmentManager == null) {
        transact(transaction) {
            if (!fragment.isAdded) it.add(containerId, fragment)
            it.show(fragment)
        }
    }
}

fun FragmentManager.hide(@IdRes containerId: Int, fragment: Fragment, transaction: FragmentTransaction? = null) {
    // When the fragment is already hidden and attached to a manager, nothing is queued.
    if (!fragment.isHidden || fragment.fragmentManager == null) {
        transact(transaction) {
            if (!fragment.isAdded) it.add(containerId, fragment)
            it.hide(fragment)
        }
    }
}

fun FragmentManager.showAndHide(@IdRes containerId: Int, showFragment: Fragment, hideFragment: Fragment) {
    beginTransaction().apply {
        show(containerId, showFragment, this)
        hide(containerId, hideFragment, this)
        commitAllowingStateLoss()
    }
}

fun FragmentManager.replace(@IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean = false) {
    // A fragment already in the container is left alone, so no transaction or back-stack entry is
    // made.
    if (fragment == findFragmentById(containerId)) return
    transact {
        with(fragment.fragmentManager) {
            // A fragment held by another manager is removed there in a separate transaction, so
            // this transaction can take it.
            if (this != this@replace) {
                this?.beginTransaction()?.remove(fragment)?.commit()
            }
        }
        it.replace(containerId, fragment)
        it.show(fragment)
        if (addToBackStack) {
            it.addToBackStack(null)
        }
    }
}
