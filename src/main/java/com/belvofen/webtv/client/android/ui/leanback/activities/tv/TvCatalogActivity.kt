/*
 * Shows a browse screen of TV channels, which can be narrowed by a category, genre, language and
 * country read from the launching intent. onCreate fills one adapter per row inside an async
 * block, with the repository-backed rows first. It then subscribes to the user's recent,
 * most-watched and favorite streams, and each emission rebuilds the visible row list through
 * getRows. Clicking a channel starts playback along with the channels of the row it came from.
 * Clicking a group item reopens this screen with that filter added to the ones already active.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.tv

import android.content.Context
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowseActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.ItemPresenterSelector
import com.belvofen.webtv.client.android.ui.leanback.presenters.NoItemsPresenter
import com.belvofen.webtv.client.android.ui.leanback.util.IconHeaderItem
import com.belvofen.webtv.client.android.ui.leanback.util.setElements
import com.belvofen.webtv.client.android.ui.leanback.util.toList
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.ifEmpty
import com.belvofen.webtv.client.android.util.subListOrLess
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class TvCatalogActivity : BaseBrowseActivity() {
    /**
     * The adapters are kept as fields so that getRows can test their sizes and onItemClicked can
     * read their contents after loading.
     */
    val recentAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val favoritesAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val mostWatchedAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val popularAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val latestAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val channelsAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val categoriesAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val genresAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val languagesAdapter = ArrayObjectAdapter(ItemPresenterSelector)
    val countriesAdapter = ArrayObjectAdapter(ItemPresenterSelector)

    /**
     * The lazy delegate postpones getString until the first getRows call, once the activity is
     * attached, and keeps the same ListRow instance across rebuilds.
     */
    private val recentRow by lazy {
        ListRow(
                IconHeaderItem(R.drawable.ic_recent_category, getString(R.string.recent)),
                recentAdapter
        )
    }

    private val mostWatchedRow by lazy {
        ListRow(
                IconHeaderItem(R.drawable.ic_most_watched, getString(R.string.most_watched)),
                mostWatchedAdapter
        )
    }

    private val favoritesRow by lazy {
        ListRow(
                IconHeaderItem(R.drawable.ic_favorites_category, getString(R.string.favorites)),
                favoritesAdapter
        )
    }

    /**
     * Each getter reads the intent anew on every access, and a missing extra yields null, meaning
     * that dimension is not filtered.
     */
    val category get() = intent.getSerializableExtra("category") as Category?
    val genre get() = intent.getSerializableExtra("genre") as Genre?
    val language get() = intent.getSerializableExtra("language") as Language?
    val country get() = intent.getSerializableExtra("country") as Country?

    val userContent get() = UserContent.get(this)

    /**
     * Holds the merged user-content subscription so onDestroy can dispose it.
     */
    val subscriptions = CompositeDisposable()

    override val shouldShowSearch get() = true
    override fun onSearchClicked() = SearchActivity.start(this, SearchActivity.MODE_TV)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For example, a genre titled News plus a country named France gives a baseTitle of "News
        // France".
        title = getString(R.string.placeholder_channels, baseTitle)

        async(this) {
            showProgress()

            // An empty result is replaced by a single NoItemsPresenter.Item so the row shows a
            // placeholder instead of nothing.
            await { TvRepository.getLatestChannels().ifEmpty { listOf(NoItemsPresenter.Item) } }
                    .let { latestAdapter.setElements(it) }

            // Negating the rating sorts in descending order, so ratings 3, 9, 5 become 9, 5, 3,
            // and at most the first ten are kept.
            await { TvRepository.channels.sortedBy { -it.rating }.subListOrLess(0, 10).ifEmpty { listOf(NoItemsPresenter.Item) } }
                    .let { popularAdapter.setElements(it) }

            // The group rows below keep only the groups that at least one filtered channel belongs
            // to. Picking any of them therefore narrows the current result rather than emptying
            // it.
            await { getFilteredChannels(category?.id, genre?.id, language?.id, country?.id) }.also { channels ->
                channelsAdapter.setElements(channels.ifEmpty { listOf(NoItemsPresenter.Item) })

                await { TvRepository.categories.filter { category -> channels.any { it.categories.contains(category.id) } }.ifEmpty { listOf(NoItemsPresenter.Item) } }
                        .let { categoriesAdapter.setElements(it) }

                await { TvRepository.genres.filter { genre -> channels.any { it.genres.contains(genre.id) } }.ifEmpty { listOf(NoItemsPresenter.Item) } }
                        .let { genresAdapter.setElements(it) }

                await { TvRepository.languages.filter { language -> channels.any { it.languages.contains(language.id) } }.ifEmpty { listOf(NoItemsPresenter.Item) } }
                        .let { languagesAdapter.setElements(it) }

                await { TvRepository.countries.filter { country -> channels.any { it.countries.contains(country.id) } }.ifEmpty { listOf(NoItemsPresenter.Item) } }
                        .let { countriesAdapter.setElements(it) }
            }

            // The row list is assigned only inside this subscriber, so the rows appear when any of
            // the three streams first emits. Each emission refills its own adapter before all rows
            // are rebuilt.
            subscriptions.add(Observable.merge(
                    userContent.recentChannels.doOnNext { recentAdapter.setElements(it) },
                    userContent.mostWatchedChannels.doOnNext { mostWatchedAdapter.setElements(it) },
                    userContent.favoriteChannels.doOnNext { favoritesAdapter.setElements(it) }
            ).subscribe { listRowAdapter.setElements(getRows()) })
        }.onError {
            // A failure in any await step ends the block and is shown as a toast; the finally step
            // hides progress on success and on failure.
            toast(it.findMessage())
        }.finally {
            hideProgress()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the user-content streams from touching adapters after the activity is
        // gone.
        subscriptions.dispose()
    }

    fun getRows() = mutableListOf<ListRow>().apply {
        // With no filter active, the three user rows appear only when non-empty, followed by the
        // popular and latest rows. With any filter, a single row of the matching channels is shown
        // instead.
        if (category == null && genre == null && language == null && country == null) {
            if (recentAdapter.size() > 0) add(recentRow)

            if (mostWatchedAdapter.size() > 0) add(mostWatchedRow)

            if (favoritesAdapter.size() > 0) add(favoritesRow)

            add(ListRow(
                    IconHeaderItem(R.drawable.ic_popular, getString(R.string.popular)),
                    popularAdapter
            ))

            add(ListRow(
                    IconHeaderItem(R.drawable.ic_latest_additions, getString(R.string.latest_additions)),
                    latestAdapter
            ))
        } else {
            add(ListRow(IconHeaderItem(baseIcon, channelsHeader), channelsAdapter))
        }

        // A group row is skipped for the dimension already filtered, and also when it holds one
        // entry or fewer, which includes the lone placeholder.
        if (category == null && categoriesAdapter.size() > 1)
            add(ListRow(IconHeaderItem(R.drawable.ic_categories, categoryHeader), categoriesAdapter))

        if (genre == null && genresAdapter.size() > 1)
            add(ListRow(IconHeaderItem(R.drawable.ic_genres, genreHeader), genresAdapter))

        if (language == null && languagesAdapter.size() > 1)
            add(ListRow(IconHeaderItem(R.drawable.ic_languages_category, languageHeader), languagesAdapter))

        if (country == null && countriesAdapter.size() > 1)
            add(ListRow(IconHeaderItem(R.drawable.ic_countries, countriesHeader), countriesAdapter))
    }

    /**
     * Titles are joined in the order category, genre, language, country, and the trailing space is
     * trimmed.
     */
    private val baseTitle
        get() = buildString {
            category?.also { append(it.title).append(" ") }
            genre?.also { append(it.title).append(" ") }
            language?.also { append(it.name).append(" ") }
            country?.also { append(it.commonName) }
        }.trim()

    /**
     * When several filters are set, the icon follows the priority country, language, genre,
     * category. The value 0 only arises with no filter, and that case never uses baseIcon in
     * getRows.
     */
    private val baseIcon
        get() = when {
            country != null -> R.drawable.ic_countries
            language != null -> R.drawable.ic_languages_category
            genre != null -> R.drawable.ic_genres
            category != null -> R.drawable.ic_categories
            else -> 0
        }

    /**
     * trim removes surrounding whitespace, for example when baseTitle is empty.
     */
    private val channelsHeader get() = getString(R.string.placeholder_channels, baseTitle).trim()
    private val categoryHeader get() = getString(R.string.placeholder_by_category, baseTitle).trim()
    private val genreHeader get() = getString(R.string.placeholder_by_genre, baseTitle).trim()
    private val languageHeader get() = getString(R.string.placeholder_by_language, baseTitle).trim()
    private val countriesHeader get() = getString(R.string.placeholder_by_country, baseTitle).trim()

    /**
     * Channel clicks start playback, while group clicks open a new instance of this screen with
     * the clicked group replacing the filter of its own type.
     */
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) = when (item) {
        is TvChannel -> {
            // The row is identified by its header text. Only the popular and latest rows pass
            // their channels as the playback list, and the recent, most-watched and favorite rows
            // pass an empty list.
            if (category == null && genre == null && language == null && country == null) {
                (row?.headerItem?.name ?: "").let { header ->
                    val containerAdapter = when (header) {
                        getString(R.string.popular) -> popularAdapter
                        getString(R.string.latest_additions) -> latestAdapter
                        else -> null
                    }
                    // filterIsInstance drops the NoItemsPresenter placeholder and any other
                    // non-channel items.
                    val destination = containerAdapter?.toList()?.filterIsInstance<TvChannel>() ?: emptyList()
                    TvChannelPlaybackActivity.start(this, item, header, itemViewHolder?.view, destination)
                }
            } else {
                // In filtered mode, the whole matching-channel row is handed to playback under the
                // same header shown on screen.
                TvChannelPlaybackActivity.start(this, item, channelsHeader, itemViewHolder?.view, channelsAdapter.toList().filterIsInstance<TvChannel>())
            }
        }
        is Category -> start(this, item, genre, language, country)
        is Genre -> start(this, category, item, language, country)
        is Language -> start(this, category, genre, item, country)
        is Country -> start(this, category, genre, language, item)
        else -> Unit
    }

    companion object {
        /**
         * Every filter is put into the intent even when null, and the getters above treat null as
         * an absent filter.
         */
        fun start(context: Context, category: Category? = null, genre: Genre? = null, language: Language? = null, country: Country? = null) {
            ActivityUtil.on(context, TvCatalogActivity::class)
                    .putArgs("category", category)
                    .putArgs("genre", genre)
                    .putArgs("language", language)
                    .putArgs("country", country)
                    .start()
        }

        /**
         * A null id skips its filter and every non-null id must match, so the filters combine with
         * AND. For example, a genre and a country return only channels listing both.
         */
        fun getFilteredChannels(categoryId: String?, genreId: String?, languageId: String?, countryId: String?) = TvRepository.channels
                .filter { categoryId == null || it.categories.contains(categoryId) }
                .filter { genreId == null || it.genres.contains(genreId) }
                .filter { languageId == null || it.languages.contains(languageId) }
                .filter { countryId == null || it.countries.contains(countryId) }
    }
}
