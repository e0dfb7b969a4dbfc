/*
 * Loads the movie genres from MovieRepository and adds one header row per genre, each backed by a
 * MoviesGenreFragment. The fragments report items through a callback into currentItem, which the
 * play keys read. An optional genre id from start picks the row shown first once loading ends.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.view.KeyEvent

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowsePageActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MoviesGenreFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MovieGenresActivity : BaseBrowsePageActivity() {

    companion object {
        fun start(context: Context, selectedGenreId: String? = null) = ActivityUtil.on(context, MovieGenresActivity::class)
                .putArgs("genreId", selectedGenreId)
                .start()
    }

    private var currentItem: Any? = null
    /**
     * Read from the launch intent on every access; null when start got no genre id.
     */
    private val selectedGenre get() = intent.getStringExtra("genreId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        async {
            val genres = await { MovieRepository.genres }
            for (genre in genres) add(
                HeaderItem(genre.title),
                MoviesGenreFragment.create(this@MovieGenresActivity, genre) { currentItem = it }
            )
            // indexOfFirst gives -1 for a missing id, and takeIf drops both -1 and 0, so these
            // fall back to row 0; a match at index 3 selects row 3.
            selectedPosition = genres
                .indexOfFirst { it.id == selectedGenre }
                .takeIf { it > 0 }
                ?: 0
        }.onError { toast(it.findMessage()) }
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item is VideoTitle)
            // Passes the clicked card's main_image view, or null if the holder has no view.
            MovieDetailsActivity.start(this, item, itemViewHolder?.view?.findViewById(R.id.main_image))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_MEDIA_PLAY,
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> currentItem.also { item ->
            if (item is VideoTitle) MoviePlayerActivity.start(this, item, true)
        } is VideoTitle
        else -> super.onKeyDown(keyCode, event)
    }
}
