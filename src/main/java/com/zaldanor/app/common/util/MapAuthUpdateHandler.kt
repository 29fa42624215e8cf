/*
 * Applies a map-display choice the server accepted to local storage and to the live view model
 * value.
 */
package com.zaldanor.app.common.util

import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.zaldanor.base.model.Resource
import com.zaldanor.base.storage.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.mirivex.generatedAPI.api.user.UpdateMapAuthMessage

/**
 * Keeps the choice the server accepted: the map screen reads it from PersistData and
 * AppViewModel.isMapAuth.
 */
class MapAuthUpdateHandler(private val resource: Resource<UpdateMapAuthMessage>) : DefaultResponseHandler<UpdateMapAuthMessage>() {

    override fun success(data: UpdateMapAuthMessage?) {
        // The value is taken from the request's parameters because the reply carries none. If
        // allow was null, getParams left the key out and nothing is stored.
        val allow = (resource.data?.params?.get("allow") as? Boolean) ?: return
        PersistData.set("key_is_auth_to_display_on_map", allow)
        // Storage is written before the live value, so observers react to a choice that is already
        // saved.
        AppViewModel.getInstance().isMapAuth.value = allow
    }
}
