/*
 * Sends the device's identity fields with each of three synchronous auth calls: fetching an
 * authorization code, exchanging a code for a token, and refreshing a token.
 */
package com.belvofen.webtv.client.android.data

import android.os.Build
import com.belvofen.webtv.client.api.entities.auth.AuthToken
import com.belvofen.webtv.client.api.entities.auth.AuthorizationCode
import java.io.IOException

object AuthRepository {

    fun getAuthCode(): AuthorizationCode = with(ApiClient) {
        // execute() blocks the calling thread. A null body, which Retrofit gives for an
        // unsuccessful response, becomes an empty AuthorizationCode rather than an error.
        authApi.getAuthCode(
            DeviceRepository.udid,
            DeviceRepository.deviceType.toString(),
            Build.MODEL,
            "ANDROID",
            Build.BRAND,
            DeviceRepository.serial,
            DeviceRepository.ethernetOrWifiMac
        ).execute().body() ?: AuthorizationCode()
    }

    /**
     * Declared for Java callers because execute() throws IOException on network failure. An
     * unsuccessful response still yields an empty AuthToken.
     */
    @Throws(IOException::class)
    fun refreshToken(refreshToken: String): AuthToken = with(ApiClient) {
        authApi.refreshToken(
            refreshToken,
            DeviceRepository.udid,
            DeviceRepository.deviceType.toString(),
            Build.MODEL,
            "ANDROID",
            Build.BRAND,
            DeviceRepository.serial,
            DeviceRepository.ethernetOrWifiMac
        ).execute().body() ?: AuthToken()
    }

    fun getToken(code: String): AuthToken = with(ApiClient) {
        authApi.getToken(
            code,
            DeviceRepository.udid,
            DeviceRepository.deviceType.toString(),
            Build.MODEL,
            "ANDROID",
            Build.BRAND,
            DeviceRepository.serial,
            DeviceRepository.ethernetOrWifiMac
        ).execute().body() ?: AuthToken()
    }
}
