package com.zaldanor.app.common.firebase

/**
 * Event names shared by more than one screen.
 */
object LogEvents {
    /**
     * Kept here so that every screen logs this event under the same spelling.
     */
    const val PAGE_INFO = "Info"
}
