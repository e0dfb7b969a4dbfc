/*
 * Supplies the unfinished movies from the fragment's user content, blocking the caller until the
 * first list is emitted.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MainMenuFragmentOnlineLoadDataUnfinishedMovies(private val online: MainMenuFragmentOnline) :
        () -> List<VideoTitle> {
    override fun invoke() = online.userContent.unfinishedMovies.blockingFirst()
}
