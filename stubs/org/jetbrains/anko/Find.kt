/*
 * Stand-in for anko's `find`, which is not served here: the child view with the given id, cast to
 * the asked type (a missing view throws).
 */
package org.jetbrains.anko

import android.view.View

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
