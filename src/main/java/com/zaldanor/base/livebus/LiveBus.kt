/*
 * Keeps one shared EventLiveData per string key. The constants below are the keys, and get creates
 * entries on first use.
 */
package com.zaldanor.base.livebus

import com.zaldanor.android.core.utils.data.EventLiveData

object LiveBus {
    val map by lazy {
        mutableMapOf<String, EventLiveData<Any>>()
    }

    const val LOGIN_SUCCESS = "key_login_success"

    const val LOCALE_CHANGED = "key_locale_changed"

    const val NEW_CONFIG = "key_new_config"

    const val AGREE_AGREEMENT = "key_agree_agreement"

    const val NEW_ITEM = "key_new_item"

    const val NEW_ITEM_RECOGNIZED = "key_new_item_recognized"

    const val REDEEM_SUCCESS = "key_redeem_success"

    const val OFFLINE_RECOGNIZE = "key_offline_recognize"

    /**
     * Creates the entry on the first call for a key. Later calls, whatever T is, return that same
     * instance through an unchecked cast.
     */
    fun <T> get(key: String): EventLiveData<T> {
        if (!map.containsKey(key)) {
            map[key] = EventLiveData<Any>()
        }
        return map[key] as EventLiveData<T>
    }

}
