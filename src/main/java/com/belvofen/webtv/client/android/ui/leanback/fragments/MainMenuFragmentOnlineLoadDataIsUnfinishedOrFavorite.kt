/*
 * Predicate that is true when a title is in the unfinished list or the favorite list; favorites
 * are searched only when the unfinished lookup misses, and both match by equals.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MainMenuFragmentOnlineLoadDataIsUnfinishedOrFavorite(private val unfinishedMovies: List<VideoTitle>,
                                                           private val favoriteMovies: List<VideoTitle>) : (VideoTitle) -> Boolean {
    override fun invoke(v: VideoTitle) = unfinishedMovies.contains(v) || favoriteMovies.contains(v)
}
