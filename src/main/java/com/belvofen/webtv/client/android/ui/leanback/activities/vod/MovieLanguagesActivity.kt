/*
 * Loads the movie languages from MovieRepository and adds one header row per language, each backed
 * by a MoviesLanguageFragment. The fragments report items through a callback into currentItem,
 * which the play keys read. An optional language id from start picks the row shown first once
 * loading ends.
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
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MoviesLanguageFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.Extra
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MovieLanguagesActivity : BaseBrowsePageActivity() {

    companion object {
        fun start(context: Context, selectedLanguageId: String? = null) = ActivityUtil.on(context, MovieLanguagesActivity::class)
                .putArgs("languageId", selectedLanguageId)
                .start()
    }

    /**
     * Last value given to a fragment callback; only a VideoTitle here makes the play keys start
     * playback.
     */
    private var currentItem: Any? = null
    private val languageId by Extra<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        async {
            val languages = await { MovieRepository.languages }
            for (language in languages) add(
                HeaderItem(getString(R.string.placeholder_movies, language.name)),
                MoviesLanguageFragment.create(this@MovieLanguagesActivity, language) { currentItem = it }
            )
            // indexOfFirst gives -1 for an unknown or null id, and takeIf drops both -1 and 0, so
            // either shows row 0; a match at index 2 selects row 2.
            selectedPosition = languages
                .indexOfFirst { it.id == languageId }
                .takeIf { it > 0 }
                ?: 0
        }.onError { toast(it.findMessage()) }
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item is VideoTitle)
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
