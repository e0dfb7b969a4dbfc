/*
 * Keeps one shared toast: each call cancels the previous one before showing and storing the new
 * one, so messages replace rather than queue.
 */
package com.belvofen.webtv.client.android.ui.util

import android.content.Context
import android.widget.Toast

private var toast: Toast? = null

fun Context.toast(text: CharSequence, length: Int = Toast.LENGTH_LONG) {
    toast?.cancel()
    toast = Toast.makeText(this, text, length).also {
        it.show()
    }
}

fun Context.toast(text: Int, length: Int = Toast.LENGTH_LONG) {
    toast?.cancel()
    toast = Toast.makeText(this, text, length).also {
        it.show()
    }
}
