/*
 * Gathers facts about the device and app for the update service, and downloads and installs update
 * packages. Identity values (UDID, serial, MAC addresses, signature hash, device type) are read on
 * demand through getters, and several of them block on network or permission callbacks.
 * getUpdateInfo sends these facts to the updater URL held in Preferences and returns the OTA
 * description. downloadFileAsync then writes the package to a file, reporting progress through
 * ProgressResponseBody. installApk tries a silent shell install first and falls back to the system
 * installer.
 */
package com.belvofen.webtv.client.android.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.net.Uri
import android.os.Build
import com.belvofen.webtv.client.android.BuildConfig
import com.belvofen.webtv.client.android.util.FutureValue
import com.belvofen.webtv.client.android.util.Permissions
import com.belvofen.webtv.client.android.util.Shell
import com.belvofen.webtv.client.android.util.UniqueId
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.getMd5
import com.belvofen.webtv.client.api.PrivateApi
import com.belvofen.webtv.client.api.entities.common.OtaInfo
import com.belvofen.webtv.client.api.entities.customer.device.DeviceType
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.net.NetworkInterface
import java.net.SocketException
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import org.apache.commons.io.IOUtils
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DeviceRepository {

    val udid: String
        get() = UniqueId.get(ApiClient.context)

    /**
     * blockingFirst makes each read of this property a network round trip that holds the calling
     * thread until the first value or an error arrives; publicIp below works the same way.
     */
    val apiClientVersion: String
        get() = ApiClient.publicApi.getVersion().blockingFirst().version

    val publicIp: String
        get() = ApiClient.publicApi.getPublicIp().blockingFirst().ip

    val ethernetMac: String
        get() = getMacAddress(getEthernetInterface())

    val wifiMac: String
        get() = getMacAddress(getWifiInterface())

    @get:SuppressLint("HardwareIds")
    val serial: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, Build.getSerial needs READ_PHONE_STATE.
            if (ApiClient.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Build.getSerial()
            } else {
                // Ask for the permission and block until the user has answered
                FutureValue<String>().apply {
                    // An empty refused list means every requested permission was granted, so the
                    // real serial is read; otherwise the value falls back to Build.SERIAL.
                    Permissions.request(ApiClient.context, arrayOf(Manifest.permission.READ_PHONE_STATE)) { _, refused ->
                        set(if (refused.isEmpty()) Build.getSerial() else Build.SERIAL)
                    }
                }.get()
            }
        } else {
            Build.SERIAL
        }

    /**
     * Prefers eth0 and uses wlan0 only when the Ethernet address is blank; when neither interface
     * exists the result is an empty string.
     */
    val ethernetOrWifiMac: String get() {
        var mac = ethernetMac
        if (mac.isBlank()) {
            mac = wifiMac
        }
        return mac
    }

    private fun getWifiInterface(): NetworkInterface? {
        return NetworkInterface.getByName("wlan0")
    }

    private fun getEthernetInterface(): NetworkInterface? {
        return NetworkInterface.getByName("eth0")
    }

    /**
     * A missing interface, or a SocketException, ends as an empty byte array, so the method
     * returns an empty string instead of throwing.
     */
    private fun getMacAddress(networkInterface: NetworkInterface?): String {
        val macBytes: ByteArray? = try {
            networkInterface?.hardwareAddress
        } catch (e: SocketException) {
            e.printStackTrace()
            null
        } ?: byteArrayOf()
        if (macBytes != null) {
            val mac = StringBuilder()
            for (b in macBytes) {
                // Each byte becomes two uppercase hex digits plus a colon, and the trailing colon
                // is removed afterwards, so bytes 0x0A, 0x1B give "0A:1B".
                mac.append(String.format("%02X:", b))
            }
            if (mac.isNotEmpty()) {
                mac.deleteCharAt((mac.length - 1))
            }
            return mac.toString().toUpperCase()
        }
        return ""
    }

    val isAppSystem: Boolean
        get() {
            val context = ApiClient.context
            // Returns true when FLAG_SYSTEM is set, or when FLAG_UPDATED_SYSTEM_APP is set for an
            // updated preinstalled app.
            val userApp = context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0
            val systemApp = context.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
            return systemApp || !userApp
        }

    fun getUpdateInfo(): OtaInfo {
        val context = ApiClient.context
        // A separate Retrofit instance is built on every call because its base URL is the updater
        // URL from Preferences, read with a blocking call, rather than the main API host.
        val client = ApiClientFactory.getDefaultClientBuilder(context, null).build()
        val api = Retrofit.Builder()
                .client(client)
                .baseUrl(Preferences[context].updaterUrl.blockingFirst())
                .addConverterFactory(GsonConverterFactory.create(ApiClientFactory.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PrivateApi::class.java)
        // The update query carries the package name, device type, platform, brand, model, OS
        // release, both MAC addresses, this build's version code and the signing-certificate hash.
        return api.getOtaInfo(
                ApiClient.context.packageName,
                deviceType,
                "ANDROID",
                Build.BRAND,
                Build.MODEL,
                "Android ${Build.VERSION.RELEASE}",
                ethernetMac,
                wifiMac,
                BuildConfig.VERSION_CODE,
                getSignatureHash()
        ).blockingFirst()
    }

    /**
     * MD5 of the first signing certificate, upper case, with a colon between each byte.
     */
    @SuppressLint("PackageManagerGetSignatures")
    fun getSignatureHash(): String {
        val context = ApiClient.context
        val signatures = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                .signatures
        signatures?.let {
            it.firstOrNull()?.let {
                val md5 = it.toByteArray().getMd5().toUpperCase()
                val sb = StringBuilder()
                // A colon follows every odd index except the last, so each pair of characters is
                // split off: "ABCD" becomes "AB:CD".
                md5.forEachIndexed { index, c ->
                    sb.append(c)
                    if (index > 0 && index % 2 > 0 && index < md5.length - 1) {
                        sb.append(":")
                    }
                }
                return sb.toString()
            }
        }
        // Returns an empty string when the package has no signatures.
        return ""
    }

    fun downloadFile(url: String, file: File) {
        val request = Request.Builder().url(url).build()
        val client = ApiClientFactory.getDefaultClientBuilder(null, null).build()
        // Runs synchronously on the calling thread; use closes the response even if copying fails,
        // and a missing body throws NullPointerException.
        client.newCall(request).execute().run { use {
            val inStream = body()?.byteStream() ?: throw NullPointerException("Response body is null")
            file.outputStream().use { IOUtils.copy(inStream, it) }
            body()?.close()
        } }
    }

    fun downloadFileAsync(url: String, file: File, onProgress: (Long, Long, Boolean) -> Unit, onError: (Throwable) -> Unit): Closeable {
        // The absolute file path is the async key, so the Closeable returned below can cancel
        // exactly this file's download.
        val key = file.absolutePath
        async(key) {
            val request = Request.Builder().url(url).build()
            // Because this is a network interceptor, every body read through the client passes
            // through ProgressResponseBody, which drives onProgress while IOUtils.copy consumes
            // the stream.
            val client = ApiClientFactory.getDefaultClientBuilder(null, null).addNetworkInterceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                return@addNetworkInterceptor originalResponse.newBuilder()
                        .body(ProgressResponseBody(originalResponse.body(), onProgress))
                        .build()
            }.build()
            await {
                client.newCall(request).execute()
            }.run {
                // If the response has no body stream, the block ends without creating the file.
                val inStream = await { body()?.byteStream() } ?: return@async
                val outputStream = FileOutputStream(file)
                await { outputStream.use { IOUtils.copy(inStream, it) } }
                await { body()?.close() }
            }
        }.onError(onError)
        // Closing cancels the running download
        return object : Closeable {
            override fun close() {
                key.async.cancelAll()
            }
        }
    }

    fun installApk(context: Context, file: File, onComplete: (Boolean) -> Unit) {
        async(this@DeviceRepository) {
            await {
                // Whitespace in the path is escaped for the shell, so "/sdcard/My App.apk" becomes
                // "/sdcard/My\ App.apk"; -r lets the package replace an installed one.
                Shell.exec("pm install -r ${file.absolutePath.replace("\\s".toRegex(), "\\ ")}")
            }
            onComplete(true)
        }.onError {
            // Silent install failed, fall back to the system installer
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                context.startActivity(intent)
                // Here true means only that the installer screen was opened, not that installation
                // succeeded; false is reported only when starting the activity throws.
                onComplete(true)
            } catch (e: Throwable) {
                onComplete(false)
            }
        }
    }

    /**
     * Wraps a response body so that every read reports the running byte total, the total length
     * and whether the end of the stream was reached.
     */
    class ProgressResponseBody(private val responseBody: ResponseBody?,
                               private val listener: (Long, Long, Boolean) -> Unit) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody?.contentType()
        }

        override fun contentLength(): Long {
            // An absent body reports a length of 0; otherwise the wrapped body's own value is
            // returned.
            return responseBody?.contentLength() ?: 0L
        }

        override fun source(): BufferedSource? {
            // The wrapped source is cached so that repeated source() calls share one stream and
            // one byte counter instead of wrapping the raw source again.
            if (bufferedSource != null) {
                return bufferedSource
            }
            return responseBody?.source()?.let { source ->
                Okio.buffer(source(source)).also { bufferedSource = it }
            }
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                private var totalBytesRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)

                    // -1 marks the end of the stream; it adds nothing to the total and makes the
                    // third listener argument true.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                    responseBody?.let {
                        listener(totalBytesRead, it.contentLength(), bytesRead == -1L)
                    }
                    return bytesRead
                }
            }
        }
    }

    val deviceType: DeviceType get() {
        val res = Resources.getSystem()
        return when {
            // The TV check comes first, so a television-mode device is TV whatever its screen
            // size; a large non-TV screen maps to STB.
            res.configuration.uiMode and Configuration.UI_MODE_TYPE_TELEVISION == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
            isTablet() -> DeviceType.STB
            else -> DeviceType.MOBILE
        }
    }

    /**
     * A screen diagonal of at least 7 inches counts as a tablet.
     */
    fun isTablet(): Boolean {
        val res = Resources.getSystem()
        val metrics = res.displayMetrics
        // Physical inches come from pixels divided by dots per inch: a 1920x1080 screen at 320 dpi
        // is 6 by 3.375 inches, a diagonal of about 6.88, so it is not a tablet.
        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi
        val widthSquared = Math.pow(widthInches.toDouble(), 2.0)
        val heightSquared = Math.pow(heightInches.toDouble(), 2.0)
        return Math.sqrt(widthSquared + heightSquared) >= 7.0
    }

    val screenSize: Point
        get() {
            // Uses system resources, so the size is that of the whole display in pixels and may
            // change with orientation.
            val res = Resources.getSystem()
            val metrics = res.displayMetrics
            return Point(metrics.widthPixels, metrics.heightPixels)
        }
}
