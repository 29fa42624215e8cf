/*
 * Builds the S3 endpoint, object keys and public urls for uploads. When the system property
 * zaldanor.api.url is set, both the endpoint and the access urls point at that server, with
 * trailing slashes trimmed.
 */
package com.zaldanor.app.common.util.s3

import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.zaldanor.base.viewmodel.AppViewModel
import com.mirivex.generatedAPI.api.model.User

import java.util.UUID

object S3Config {
    private const val ACCESS_URL_PREFIX = "https://uploads.example/"
    const val END_POINT = "https://s3.amazonaws.com"
    const val BUCKET_NAME = "picturefish-app"
    val REGION = Region.getRegion(Regions.US_EAST_1)

    /**
     * The setting zaldanor.api.url, when set, names the server that takes the uploads and serves
     * them back.
     */
    private val serverUrl: String?
        get() = System.getProperty("zaldanor.api.url")?.trimEnd('/')

    fun getEndPoint(): String = serverUrl ?: END_POINT

    fun getAccessUrl(objectKey: String): String {
        // With a server set, the url is server/bucket/key in path style. Otherwise it is the fixed
        // prefix followed by the key.
        serverUrl?.let { return "$it/$BUCKET_NAME/$objectKey" }
        return ACCESS_URL_PREFIX + objectKey
    }

    fun getObjectKey(scope: String): String {
        // The key is production/users/userId/scope/random name. It needs a User in AppViewModel; a
        // null or any other value makes the cast throw.
        return "production/users/${(AppViewModel.getInstance().user.value as User).userId}/$scope/${getRandomName()}"
    }

    private fun getRandomName():String{
        // num lies in [100000, 110000); for example, a random value of 0.5 gives 105000. The name
        // then adds the first 13 uuid characters, which are 8 hex digits, a dash and 4 hex digits.
        val num = (Math.random() * 10000 + 100000).toLong()
        val uuid = UUID.randomUUID().toString()
        return "${num}_${uuid.substring(0, 13)}.jpg"
    }

}
