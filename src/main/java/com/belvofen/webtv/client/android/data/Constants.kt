/*
 * Sets an inactivity timeout of five hours, which is 18,000,000 milliseconds.
 */
package com.belvofen.webtv.client.android.data

import java.util.concurrent.TimeUnit

object Constants {

    val INACTIVITY_TIMEOUT = TimeUnit.HOURS.toMillis(5)

}
