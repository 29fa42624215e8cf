/*
 * Groups the integer request codes used when starting intents.
 */
package com.zaldanor.base.config

/**
 * Intent request code
 */
object RequestCode {
    const val REQUEST_SELECT_IMAGE = 17
    const val REQUEST_DETAIL = 18
    const val REQUEST_SELECT_SINGLE_IMAGE = 19
    const val REQUEST_BILLING = 20
    const val REQUEST_CAMERA = 21
    /**
     * All eight codes are distinct, so each request can be told apart.
     */
    const val REQUEST_TAKE_PHOTO = 16
    const val REQUEST_GOOGLE_LOGIN = 22
    const val REQUEST_QUESTIONNAIRE = 23
}
