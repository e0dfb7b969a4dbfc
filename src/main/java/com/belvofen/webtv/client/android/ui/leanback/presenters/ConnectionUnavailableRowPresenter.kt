/*
 * Presents a full-width row reporting that the network is unavailable. The row item carries a
 * status code that is handed to a ConnectionStateView, and clicking the row tries to open Wi-Fi
 * settings in the TV settings package. Selection changes fade an overlay through one dimmer shared
 * by all rows of this presenter.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.graphics.ColorOverlayDimmer
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.DeviceRepository
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.ui.leanback.widgets.ConnectionStateView
import com.belvofen.webtv.client.android.ui.util.PACKAGE_TV_SETTINGS
import com.belvofen.webtv.client.android.ui.util.startAction
import com.belvofen.webtv.client.android.ui.util.toast

open class ConnectionUnavailableRowPresenter: RowPresenter() {
    class ConnectionUnavailableRow constructor(val status: Int): Row()

    private var dimmer: ColorOverlayDimmer? = null

    override fun createRowViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.connection_unavailable_row, parent, false)
        val params = view.layoutParams
        // The row is stretched to the device screen width regardless of the parent's size.
        params.width = DeviceRepository.screenSize.x
        view.layoutParams = params
        view.setOnClickListener { v ->
            val context = v.context
            val success = context.startAction(Settings.ACTION_WIFI_SETTINGS, PACKAGE_TV_SETTINGS)
            // When startAction returns false, a toast tells the user the settings screen could not
            // be opened.
            if (!success) {
                context.toast(R.string.cant_open_settings)
            }
        }
        return ViewHolder(view)
    }

    override fun onBindRowViewHolder(vh: ViewHolder, item: Any?) {
        super.onBindRowViewHolder(vh, item)

        val row = item as? ConnectionUnavailableRow

        vh.view.apply {
            // Any item that isn't a ConnectionUnavailableRow shows the AVAILABLE status value.
            findViewById<ConnectionStateView>(R.id.connectionState)
                    .networkState = row?.status ?: NetworkDiagnosticsService.NetworkStatus.AVAILABLE.value
        }
    }

    override fun onSelectLevelChanged(vh: ViewHolder) {
        // The dimmer is created lazily from the first holder's context and reused for every later
        // selection change; its alpha then drives the overlay.
        if (null == dimmer) {
            dimmer = ColorOverlayDimmer.createDefault(vh.view.context)
        }
        dimmer!!.setActiveLevel(vh.selectLevel)
        headerPresenter?.setSelectLevel(vh.headerViewHolder, vh.selectLevel)
        vh.view.findViewById<FrameLayout>(R.id.overlayView).apply {
            alpha = dimmer!!.alphaFloat
        }
    }
}
