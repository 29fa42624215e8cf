package com.zaldanor.app.common.util

import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.mirivex.generatedAPI.api.user.UpdateMapAuthMessage

/**
 * A failed update leaves the stored choice unchanged; the error is reported the default way.
 */
class MapAuthErrorHandler : DefaultResponseHandler<UpdateMapAuthMessage>()
