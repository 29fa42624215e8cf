/*
 * Singleton that sends CMS search queries to a search server and returns the replies as LiveData.
 * The server client is built in init from the SEARCH_HOST config value, and build can later
 * replace it with another host; both paths check the host first. Each search adds the language and
 * country codes that the app-wide view model holds at the time of the call.
 */
package com.zaldanor.data.repository

import androidx.lifecycle.LiveData
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.cmssearch.generatedAPI.kotlinAPI.cmssearch.CmsSearchMessage
import com.zaldanor.cmssearch.generatedAPI.kotlinAPI.enums.EntranceType
import com.zaldanor.network.ApiServer
import com.zaldanor.network.model.Resource
import java.security.InvalidParameterException

class SearchRepository {
    companion object {
        val instance: SearchRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SearchRepository()
        }
    }

    private var searchServer: ApiServer?

    init {
        val searchHost = AppContext.getConfig("SEARCH_HOST")
        // A bad configured host makes the first access to instance throw.
        checkHost(searchHost)
        this.searchServer = ApiServer.Builder().host(searchHost).build()
    }

    /**
     * Returns this, so a caller can switch hosts and search in one chain; because the instance is
     * shared, the new host applies to every later caller.
     */
    fun build(host: String): SearchRepository {
        checkHost(host)
        this.searchServer = ApiServer.Builder().host(host).build()
        return this
    }

    private fun checkHost(host: String) {
        // Rejects an empty host and the literal text null in any letter case, e.g. "Null".
        if (host.isEmpty() || host.equals("null", ignoreCase = true)) {
            throw InvalidParameterException("Cannot find Search host, please specify a valid Search Host " + "in corresponding Gradle file(dev.gradle, stage.gradle, prod.gradle)")
        }
    }

    /**
     * search network method
     */
    fun searchMethod(keyword: String, entranceType: EntranceType = EntranceType.PLANTS): LiveData<Resource<CmsSearchMessage>> {
        val server = searchServer ?: throw UninitializedPropertyAccessException("search Server not Initialized")
        return server.sendMessage(CmsSearchMessage(keyword, AppViewModel.instance.languageCode,
                AppViewModel.instance.countryCode, entranceType))
    }

}
