/*
 * Derives a UUID for the device from its ANDROID_ID.
 */
package com.zaldanor.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * A stable id for this device, made from its ANDROID_ID; random when the device has none.
 */
class DeviceIdFactory(private val context: Context) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): UUID {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives the same UUID on every
        // call; with no ANDROID_ID, each call returns a new random UUID.
        return if (androidId.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(androidId.toByteArray())
    }
}
