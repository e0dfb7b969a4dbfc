/*
 * Shows a browse page with one header row per movie country, each backed by a
 * MoviesCountryFragment. Countries come from the "movieCountries" intent extra or, failing that,
 * from MovieRepository. Each fragment reports its focused item through a callback into
 * currentItem, which the play keys read to launch playback. Clicks on a VideoTitle open
 * MovieDetailsActivity with the poster view as the shared element.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.view.KeyEvent
import android.view.View
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowsePageActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MoviesCountryFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.dictionary.country.Country

class MovieCountriesActivity : BaseBrowsePageActivity() {
    /**
     * Last item a country fragment reported through its callback; it stays null until one does.
     */
    private var currentItem: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        async {
            // The intent list wins over MovieRepository.countries. Because start puts only
            // "countryId", a launch through start reads MovieRepository.countries.
            val countries = await { getCountries() ?: MovieRepository.countries }
            countries.forEach { country ->
                add(
                    HeaderItem(country.commonName),
                    MoviesCountryFragment.create(this@MovieCountriesActivity, country) { currentItem = it }
                )
            }
            // indexOfFirst gives -1 when "countryId" is absent or matches no country, and
            // coerceAtLeast turns that into 0, so the first row is selected.
            selectedPosition = (
                countries.indexOfFirst { it.id == getSelectedCountry() }.coerceAtLeast(0)
            )
        }.onError {
            // Any failure while loading or adding rows ends up here as a toast, and no rows are
            // added after the failure.
            toast(it.findMessage())
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY -> currentItem.let {
                if (it is VideoTitle) MoviePlayerActivity.start(this, it, true)
                it is VideoTitle
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        (item as? VideoTitle)?.let {
            // The main_image view becomes the shared element; it is null when the holder has no
            // such view.
            MovieDetailsActivity.start(
                this,
                it,
                itemViewHolder?.view?.findViewById<View?>(R.id.main_image)
            )
        }
    }

    private fun getSelectedCountry(): String? {
        return intent.getStringExtra("countryId")
    }

    @Suppress("UNCHECKED_CAST")
    private fun getCountries(): List<Country>? {
        return intent.getSerializableExtra("movieCountries") as? List<Country>
    }

    companion object {
        /**
         * Passes only the selected country id; a null id is handled by the fallback to row 0.
         */
        fun start(
            context: Context,
            selectedCountryId: String? = null
        ) {
            ActivityUtil.on(context, MovieCountriesActivity::class)
                .putArgs("countryId", selectedCountryId)
                .start()
        }
    }
}
