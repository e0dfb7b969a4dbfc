/*
 * Builds and posts an ongoing, local-only notification in the recommendation category, which is
 * styled with the theme's accent color. Each setter stores one value and returns the builder, so
 * calls can be chained. show() reads every stored value once to build the notification, creates
 * the channel on Android 8.0+ and posts it under mId. hide() cancels by the same mId, so set the
 * same id before calling show() and hide().
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.ui.util.getColorFromAttr

class RecommendationBuilder {

    private var mTitle = ""
    private var mDescription = ""
    private var mLargeIcon: Bitmap? = null
    /**
     * show() creates the channel on Android 8.0+, where a notification posted to a channel that
     * does not exist is not shown.
     */
    private var mChannelId = "recommendation"
    private var mPriority = NotificationCompat.PRIORITY_DEFAULT
    private var mContentIntent: PendingIntent? = null
    /**
     * Starts as an empty Bundle; setExtras() replaces it as a whole and does not merge keys into
     * it.
     */
    private var mExtras = Bundle()

    /**
     * Used as the notification id by both show() and hide(). Posting again with the same id
     * replaces the earlier notification instead of adding a second one.
     */
    private var mId = 0

    fun setTitle(title: String): RecommendationBuilder {
        mTitle = title
        return this
    }

    fun setDescription(description: String): RecommendationBuilder {
        mDescription = description
        return this
    }

    fun setLargeIcon(icon: Bitmap?): RecommendationBuilder {
        mLargeIcon = icon
        return this
    }

    fun setChannelId(channelId: String): RecommendationBuilder {
        mChannelId = channelId
        return this
    }

    fun setPriority(priority: Int): RecommendationBuilder {
        mPriority = priority
        return this
    }

    fun setContentIntent(intent: PendingIntent): RecommendationBuilder {
        mContentIntent = intent
        return this
    }

    fun setExtras(extras: Bundle): RecommendationBuilder {
        mExtras = extras
        return this
    }

    fun setId(id: Int): RecommendationBuilder {
        mId = id
        return this
    }


    fun show(context: Context) {
        val notificationBuilder = NotificationCompat.Builder(context, mChannelId)
            .setContentTitle(mTitle)
            .setContentText(mDescription)
            .setPriority(mPriority)
            .setLocalOnly(true)
            .setOngoing(true).setColor(context.getColorFromAttr(R.attr.colorAccent))

        // Notification.CATEGORY_RECOMMENDATION only exists from API 21, so the category is set
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_RECOMMENDATION)
        }

        // The large icon, small icon, content intent and extras are set on the shared builder
        // before the style wraps it. build() on the style then produces the final notification.
        val notification = NotificationCompat.BigPictureStyle(notificationBuilder.setLargeIcon(mLargeIcon)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(mContentIntent)
            .setExtras(mExtras))
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel whose id already exists does not change its importance, so
            // calling show() repeatedly keeps the first settings.
            notificationManager.createNotificationChannel(NotificationChannel(mChannelId, context.getString(R.string.recommendations), NotificationManager.IMPORTANCE_DEFAULT))
        }
        notificationManager.notify(mId, notification)
    }

    /**
     * Only removes a notification that was posted under the current mId.
     */
    fun hide(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(mId)
    }
}
