/*
 * Predicate that is true for a title found in the given unfinished list, matched by equals through
 * contains.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MainMenuFragmentOnlineLoadDataIsUnfinished(private val unfinishedMovies: List<VideoTitle>) : (VideoTitle) -> Boolean {
    override fun invoke(v: VideoTitle) = unfinishedMovies.contains(v)
}
