/*
 * Trims the EditText's content in afterTextChanged and moves the cursor to the end; the activity
 * is only kept for subclasses.
 */
package com.zaldanor.base.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps the text of an EditText at maxLength characters at most: whatever goes past it, typed or
 * pasted, is cut off.
 */
open class MaxLengthWatcher(
    private val maxLength: Int,
    private val editText: EditText,
    protected val activity: Activity?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > maxLength) {
            // Editing s runs this watcher again, now within the limit.
            s.delete(maxLength, s.length)
            // The cursor goes to the end of the kept text: pasting 12 characters with maxLength 10
            // deletes characters 10 and 11 and leaves the cursor at 10.
            editText.setSelection(s.length)
        }
    }
}
