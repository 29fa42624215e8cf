/*
 * Holds the resource ids for one welcome privilege entry, plus its start flag.
 */
package com.zaldanor.android.picturexx.premium.welcomeprivilege

data class WelcomePrivilegeData(
    val icon: Int,
    val title: Int,
    val content: Int,
    val isStartCard: Boolean = false
)
