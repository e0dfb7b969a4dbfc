/*
 * Answers OkHttp's authentication challenge with a retry request that carries an Authorization
 * header, or with null to give up. With no stored token, it first tries a refresh token derived
 * from the Ethernet MAC and then the Wi-Fi MAC, but only on the listed device models. If that
 * fails, it blocks on AuthorizationActivity. With a rejected token, it invalidates that token and
 * tries the stored refresh token. If that fails, it removes the account and runs authenticate
 * again. All server calls go through ApiClient.authApi.
 */
package com.belvofen.webtv.client.android.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.belvofen.webtv.client.android.auth.AuthorizationActivity
import com.belvofen.webtv.client.android.auth.TokenUtil
import com.belvofen.webtv.client.android.util.UniqueId
import com.belvofen.webtv.client.android.util.getMd5
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class ApiClientAuthenticator(private val context: Context?) : Authenticator {
	@SuppressLint("HardwareIds")
	override fun authenticate(route: Route?, response: Response?): Request? {
		val requestBuilder = response?.request()?.newBuilder()
		return when {
			//No context: pass the request through without authenticating
			context == null -> requestBuilder?.build()
			//We do not have a token - so let's get one
			!TokenUtil.isAuthenticated -> {
				// Only models named in ZEBRA_DEVICES try the MAC-derived token; a failed attempt
				// or an empty body falls through to the interactive authorization below.
				if (Build.MODEL in ZEBRA_DEVICES) {
					val ethMac = DeviceRepository.ethernetMac
					val wifiMac = DeviceRepository.wifiMac

					var refreshToken = getRefreshTokenFromMac(ethMac)
					var serverResult = getTokenFromServer(context, refreshToken, ethMac)
					// A null result (refused token) and a non-successful response both count as
					// failure, so the Wi-Fi MAC gets a second try.
					if (serverResult?.isSuccessful != true) {
						refreshToken = getRefreshTokenFromMac(wifiMac)
						serverResult = getTokenFromServer(context, refreshToken, wifiMac)
					}
					if (serverResult?.isSuccessful == true) {
						serverResult.body()?.let { serverToken ->
							TokenUtil.updateAccount(serverToken.accessToken, serverToken.tokenType, serverToken.refreshToken)
							return requestBuilder?.header("Authorization", "${serverToken.tokenType} ${serverToken.accessToken}")?.build()
						}
					}
				}

				// If startBlocking returns null, the whole method returns null and OkHttp does not
				// retry the request.
				AuthorizationActivity.startBlocking(context)?.let { newAuth ->
					requestBuilder?.header("Authorization", newAuth)?.build()
				}
			}
			//We have a token that was rejected
			//First, we invalidate it in the storage
			//Then we try to refresh it with a refresh token, if we have one
			else -> {
				TokenUtil.invalidateToken()
				val refreshToken = TokenUtil.getRefreshToken()
				if (refreshToken == null) {
					TokenUtil.removeAccount()
					// Re-runs authenticate with the same arguments; the branch it then takes
					// depends on TokenUtil.isAuthenticated after removeAccount.
					authenticate(route, response)
				} else {
					val mac = DeviceRepository.ethernetOrWifiMac
					val newTokenResponse = getTokenFromServer(context, refreshToken, mac)
					if (newTokenResponse?.isSuccessful != true) {
						TokenUtil.removeAccount()
						authenticate(route, response)
					} else {
						newTokenResponse.body()?.let { newToken ->
							TokenUtil.setToken(newToken.accessToken, newToken.tokenType)
							TokenUtil.setRefreshToken(newToken.refreshToken)
							requestBuilder
									?.header("Authorization", "${newToken.tokenType} ${newToken.accessToken}")
									?.build()
						}
					}
				}
			}
		}
	}

	// A refused refresh token comes as ApiClientFactory's ApiException (ErrorInterceptor), given here as null
	private fun getTokenFromServer(context: Context, refreshToken: String, mac: String) = try {
			ApiClient.authApi.refreshToken(
					refreshToken,
					UniqueId.get(context),
					DeviceRepository.deviceType.toString(),
					Build.MODEL,
					"ANDROID",
					Build.BRAND,
					DeviceRepository.serial,
					mac
			).execute()
	} catch (e: ApiClientFactory.ApiException) {
		null
	}

	/**
	 * For "aa:bb:cc:dd:ee:ff", this uppercases and strips colons to "AABBCCDDEEFF", then prefixes
	 * the getMd5 of that string with "migration:".
	 */
	private fun getRefreshTokenFromMac(mac: String) = "migration:${mac.toUpperCase().replace(":", "").getMd5()}"

	companion object {
		val ZEBRA_DEVICES = arrayOf("LN6000N", "ZAAPTV", "HD609N")
	}

	private val handler = Handler(Looper.getMainLooper())
}
