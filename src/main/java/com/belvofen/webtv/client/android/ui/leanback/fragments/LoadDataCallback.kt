package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context

import com.belvofen.webtv.client.android.util.AsyncController

/**
 * The loading block of the fragment: LoadDataBody builds the rows, then the saved position is
 * restored once they are laid out.
 */
class LoadDataCallback(val fragment: MainMenuFragmentOnline, private val context: Context) :
        suspend (AsyncController) -> Unit {
    override suspend fun invoke(controller: AsyncController) {
        controller.loadDataBody(fragment, context)
        // The old item views are gone with the old rows
        fragment.lastSelectedView = null
        fragment.view?.post(LoadDataRestorePositionRunnable(this))
    }
}
