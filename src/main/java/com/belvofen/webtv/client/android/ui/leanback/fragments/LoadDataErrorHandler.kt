/*
 * Reports a loading failure to the user as a toast, using the message that findMessage pulls from
 * the exception.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context

import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.findMessage

class LoadDataErrorHandler(private val context: Context) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        context.toast(exception.findMessage())
    }
}
