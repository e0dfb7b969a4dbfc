/*
 * Supplies Fresco's bitmap memory cache limits, computed afresh on every get call from the
 * device's per-app memory class.
 */
package com.belvofen.webtv.client.android.util

import android.app.ActivityManager
import com.facebook.common.internal.Supplier
import com.facebook.common.util.ByteConstants
import com.facebook.imagepipeline.cache.MemoryCacheParams

/**
 * Fresco's bitmap memory cache takes a quarter of the app's memory class.
 */
class LollipopBitmapMemoryCacheParamsSupplier(private val activityManager: ActivityManager) : Supplier<MemoryCacheParams> {

    override fun get(): MemoryCacheParams {
        // memoryClass is in megabytes, so a memory class of 192 gives 192 * 1048576 / 4 = 50331648
        // bytes, which is 48 MB.
        val maxCacheSize = activityManager.memoryClass * ByteConstants.MB / 4
        return MemoryCacheParams(maxCacheSize, 256, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
    }
}
