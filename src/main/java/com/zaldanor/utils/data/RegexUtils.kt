/*
 * Matches the whole input against an email shape: word groups, an @, then at least one
 * dot-separated part.
 */
package com.zaldanor.utils.data

object RegexUtils {
    private val EMAIL = Regex("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")

    /**
     * Null or empty input is not an email address.
     */
    fun isEmail(input: CharSequence?): Boolean = input != null && EMAIL.matches(input)
}
