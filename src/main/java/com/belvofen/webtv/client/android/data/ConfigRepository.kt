/*
 * Holds the server config, fetched with a blocking call when first read through tempLazy and reset
 * by invalidate().
 */
package com.belvofen.webtv.client.android.data

import com.belvofen.webtv.client.android.util.tempLazy
import com.belvofen.webtv.client.api.entities.config.Config

object ConfigRepository {

    private val configLazy = tempLazy(ApiClient.validPeriod) {
        ApiClient.configApi.getConfig().blockingFirst()
    }

    val config: Config by configLazy

    fun invalidate() = configLazy.invalidate()

}
