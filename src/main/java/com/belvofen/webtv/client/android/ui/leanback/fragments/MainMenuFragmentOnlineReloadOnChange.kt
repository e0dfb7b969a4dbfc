/*
 * Reacts to any emitted list of content items by reloading the online fragment's data; the list's
 * contents are ignored.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.api.entities.contentitem.ContentItem

import io.reactivex.functions.Consumer

class MainMenuFragmentOnlineReloadOnChange(private val online: MainMenuFragmentOnline) : Consumer<List<ContentItem>> {
    override fun accept(it: List<ContentItem>) {
        online.loadData()
    }
}
