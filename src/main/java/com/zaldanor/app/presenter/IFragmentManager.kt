/*
 * Builds transaction and lookup shortcuts on the FragmentManager supplied by the implementer.
 */
package com.zaldanor.app.presenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

interface IFragmentManager {

    fun getSupportFragmentManager(): FragmentManager

    fun transact(block: FragmentTransaction.()->Unit) {
        getSupportFragmentManager().beginTransaction().run {
            // The block only configures the transaction and must not commit it itself, because
            // commit is called here right after.
            block()
            commit()
        }
    }

    fun findFragmentById(id: Int): Fragment? = getSupportFragmentManager().findFragmentById(id)
}
