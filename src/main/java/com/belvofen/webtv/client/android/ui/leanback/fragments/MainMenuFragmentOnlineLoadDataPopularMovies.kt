/*
 * Requests movies from MovieRepository with the sort key "-rating" and the number 20, anew on each
 * call.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

object MainMenuFragmentOnlineLoadDataPopularMovies : () -> List<VideoTitle> {
    override fun invoke() = MovieRepository.getMovies("-rating", 20)
}
