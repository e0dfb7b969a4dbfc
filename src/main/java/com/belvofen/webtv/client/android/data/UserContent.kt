/*
 * Keeps the user's per-account lists (recent, favorite, most watched and unfinished channels and
 * movies), channel watch tracking and movie playback state in one private SharedPreferences file.
 * Each list is stored as a string set of "id:time" entries, which TimeItem writes and parses. The
 * mutating methods all follow the same read-parse-change-write cycle, and each write goes through
 * apply(). The Rx observables re-emit whenever their key changes, resolving ids through
 * TvRepository or MovieRepository, newest or largest time first. Channel tracking keeps one
 * session in memory between startChannelTracking and stopChannelTracking, and the stop call folds
 * the session into the most-watched totals.
 */
package com.belvofen.webtv.client.android.data

import android.content.Context
import android.content.SharedPreferences
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only way to get an instance is through the companion's get
 * operator, which builds one on first use and caches it.
 */
class UserContent private constructor(context: Context) {
    companion object {
        /**
         * Cached instance reused by every later get call, whatever Context those calls pass.
         */
        private var userContent: UserContent? = null

        /**
         * Two minutes in milliseconds (120000): the shortest channel session that counts toward
         * totals, and the shortest movie position that is kept.
         */
        val MIN_TRACK_TIME = TimeUnit.MINUTES.toMillis(2)

        /**
         * Five days in milliseconds (432000000), the window within which a channel's last watch
         * start must fall for it to stay in the most-watched list.
         */
        val MAX_DAYS = TimeUnit.DAYS.toMillis(5)

        /**
         * Clears every key in the file: all lists, watch dates, positions and durations. In-memory
         * tracking fields are left as they are.
         */
        fun reset(context: Context) {
            get(context).sharedPref.edit().clear().apply()
        }

        /**
         * Returns the cached instance, or creates one and caches it through apply before returning
         * it.
         */
        operator fun get(context: Context) = userContent ?: UserContent(context).apply {
            userContent = this
        }
    }

    private val sharedPref: SharedPreferences =
        context.getSharedPreferences("user_content", Context.MODE_PRIVATE)

    /**
     * Rx wrapper over the same SharedPreferences, so the writes below are what make the
     * observables emit again.
     */
    private val pref: RxSharedPreferences = RxSharedPreferences.create(sharedPref)

    /**
     * Parsing and lookup run on the io scheduler, and results arrive on the main thread. Entries
     * are sorted by stored time, newest first. An id with no matching channel, or a lookup that
     * throws, is dropped from the list rather than failing the stream.
     */
    val recentChannels: Observable<List<TvChannel>> = pref.getStringSet("recentChannels", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }.map { items ->
            items.mapNotNull { row ->
                runCatching { TvRepository.channels.find { it.id == row.id } }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same pipeline as recentChannels, ordered by the time a channel was last added to favorites.
     */
    val favoriteChannels: Observable<List<TvChannel>> = pref.getStringSet("favoriteChannels", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }.map { items ->
            items.mapNotNull { row ->
                runCatching { TvRepository.channels.find { it.id == row.id } }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Here the stored time is the accumulated watch duration, not a timestamp. The descending sort
     * therefore puts the channel with the most total viewing first.
     */
    val mostWatchedChannels: Observable<List<TvChannel>> = pref.getStringSet("mostWatchedChannels", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }.map { items ->
            items.mapNotNull { row ->
                runCatching { TvRepository.channels.find { it.id == row.id } }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Each id is resolved through MovieRepository.getMovie. Null results and thrown failures are
     * both skipped, so the list can be shorter than the stored set.
     */
    val favoriteMovies: Observable<List<VideoTitle>> = pref.getStringSet("favoriteMovies", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }
        .map { items ->
            items.mapNotNull { row ->
                runCatching { MovieRepository.getMovie(row.id) }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    val recentMovies: Observable<List<VideoTitle>> = pref.getStringSet("recentMovies", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }
        .map { items ->
            items.mapNotNull { row ->
                runCatching { MovieRepository.getMovie(row.id) }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Filled and emptied by setMoviePlaybackPosition, depending on whether the saved position
     * passes MIN_TRACK_TIME.
     */
    val unfinishedMovies: Observable<List<VideoTitle>> = pref.getStringSet("unfinishedMovies", setOf()).asObservable()
        .observeOn(Schedulers.io())
        .map { it.map(::TimeItem).sortedByDescending { i -> i.time } }
        .map { items ->
            items.mapNotNull { row ->
                runCatching { MovieRepository.getMovie(row.id) }.getOrNull()
            }
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Adds the id with the current time, or refreshes the time of an existing entry so it moves to
     * the top of unfinishedMovies. The whole set is then rewritten.
     */
    fun addMovieToUnfinished(movieId: String) {
        val items = sharedPref.getStringSet("unfinishedMovies", setOf()).map(::TimeItem).toMutableList()
        val item = items.find { it.id == movieId }

        if (item == null) {
            items += TimeItem(movieId, System.currentTimeMillis())
        } else {
            // Changing the found object is enough, because the list holds the same TimeItem
            // instances that get serialized below.
            item.time = System.currentTimeMillis()
        }

        sharedPref.edit()
            .putStringSet("unfinishedMovies", items.map { it.toString() }.toSet())
            .apply()
    }

    /**
     * Writes only when at least one entry with this id was removed, so an unknown id causes no
     * preference change and no emission.
     */
    fun removeMovieFromUnfinished(movieId: String) {
        val items = sharedPref.getStringSet("unfinishedMovies", setOf()).map(::TimeItem).toMutableList()
        if (items.removeAll { it.id == movieId }) {
            sharedPref.edit()
                .putStringSet("unfinishedMovies", items.map { it.toString() }.toSet())
                .apply()
        }
    }

    fun addMovieToRecent(movieId: String) {
        val items = sharedPref.getStringSet("recentMovies", setOf()).map(::TimeItem).toMutableList()
        val item = items.find { it.id == movieId }

        if (item == null) {
            items += TimeItem(movieId, System.currentTimeMillis())
        } else {
            item.time = System.currentTimeMillis()
        }

        sharedPref.edit()
            .putStringSet("recentMovies", items.map { it.toString() }.toSet())
            .apply()
    }

    fun removeMovieFromRecent(movieId: String) {
        val items = sharedPref.getStringSet("recentMovies", setOf()).map(::TimeItem).toMutableList()
        if (items.removeAll { it.id == movieId }) {
            sharedPref.edit()
                .putStringSet("recentMovies", items.map { it.toString() }.toSet())
                .apply()
        }
    }

    fun addChannelToRecent(channelId: String) {
        val items = sharedPref.getStringSet("recentChannels", setOf()).map(::TimeItem).toMutableList()
        val item = items.find { it.id == channelId }

        if (item == null) {
            items += TimeItem(channelId, System.currentTimeMillis())
        } else {
            item.time = System.currentTimeMillis()
        }

        sharedPref.edit()
            .putStringSet("recentChannels", items.map { it.toString() }.toSet())
            .apply()
    }

    fun removeChannelFromRecent(channelId: String) {
        val items = sharedPref.getStringSet("recentChannels", setOf()).map(::TimeItem).toMutableList()
        if (items.removeAll { it.id == channelId }) {
            sharedPref.edit()
                .putStringSet("recentChannels", items.map { it.toString() }.toSet())
                .apply()
        }
    }

    /**
     * Returns the new state: true if the channel is now a favorite, false if it was just removed.
     */
    fun toggleFavoriteChannel(tvChannelId: String): Boolean {
        return if (isChannelFavorite(tvChannelId)) {
            removeChannelFromFavorite(tvChannelId)
            false
        } else {
            addChannelToFavorite(tvChannelId)
            true
        }
    }

    fun toggleFavoriteMovie(movieId: String): Boolean {
        return if (isMovieFavorite(movieId)) {
            removeMovieFromFavorite(movieId)
            false
        } else {
            addMovieToFavorite(movieId)
            true
        }
    }

    /**
     * Parses the whole stored set on each call and matches by id only, ignoring the stored time.
     */
    fun isChannelFavorite(tvChannelId: String): Boolean {
        val items = sharedPref.getStringSet("favoriteChannels", setOf()).map(::TimeItem).toMutableList()
        return items.find { it.id == tvChannelId } != null
    }

    fun isMovieFavorite(movieId: String): Boolean {
        val items = sharedPref.getStringSet("favoriteMovies", setOf()).map(::TimeItem).toMutableList()
        return items.find { it.id == movieId } != null
    }

    fun addChannelToFavorite(channelId: String) {
        val items = sharedPref.getStringSet("favoriteChannels", setOf()).map(::TimeItem).toMutableList()
        // Re-adding an existing favorite only updates its time, so each id keeps a single entry.
        val itemIndex = items.indexOfFirst { it.id == channelId }

        if (itemIndex < 0) {
            items += TimeItem(channelId, System.currentTimeMillis())
        } else {
            items[itemIndex].time = System.currentTimeMillis()
        }

        sharedPref.edit()
            .putStringSet("favoriteChannels", items.map { it.toString() }.toSet())
            .apply()
    }

    fun removeChannelFromFavorite(channelId: String) {
        val items = sharedPref.getStringSet("favoriteChannels", setOf()).map(::TimeItem).toMutableList()
        if (items.removeAll { it.id == channelId }) {
            sharedPref.edit()
                .putStringSet("favoriteChannels", items.map { it.toString() }.toSet())
                .apply()
        }
    }

    fun addMovieToFavorite(movieId: String) {
        val items = sharedPref.getStringSet("favoriteMovies", setOf()).map(::TimeItem).toMutableList()
        val itemIndex = items.indexOfFirst { it.id == movieId }

        if (itemIndex < 0) {
            items += TimeItem(movieId, System.currentTimeMillis())
        } else {
            items[itemIndex].time = System.currentTimeMillis()
        }

        sharedPref.edit()
            .putStringSet("favoriteMovies", items.map { it.toString() }.toSet())
            .apply()
    }

    fun removeMovieFromFavorite(movieId: String) {
        val items = sharedPref.getStringSet("favoriteMovies", setOf()).map(::TimeItem).toMutableList()
        if (items.removeAll { it.id == movieId }) {
            sharedPref.edit()
                .putStringSet("favoriteMovies", items.map { it.toString() }.toSet())
                .apply()
        }
    }

    /**
     * Only one tracking session exists at a time. Calling startChannelTracking again replaces the
     * channel and start time without counting the earlier session.
     */
    private var channelId: String? = null
    private var startTime = 0L
    private var endTime = 0L

    fun startChannelTracking(channelId: String) {
        this.channelId = channelId
        this.startTime = System.currentTimeMillis()

        // tvWatchDates keeps, for each channel, the start time of its latest session.
        // stopChannelTracking reads it to age channels out of the most-watched list.
        val watchedDates = sharedPref.getStringSet("tvWatchDates", setOf()).map(::TimeItem).toMutableList()
        val index = watchedDates.indexOfFirst { it.id == channelId }

        TimeItem(channelId, startTime).let { item ->
            if (index < 0) watchedDates += item else watchedDates[index] = item
        }

        sharedPref.edit()
            .putStringSet("tvWatchDates", watchedDates.map { it.toString() }.toSet())
            .apply()
    }

    fun stopChannelTracking() {
        val channelId = this.channelId ?: return
        // One stop for each start, so a second stop adds nothing
        this.channelId = null

        this.endTime = System.currentTimeMillis()

        // Sessions of two minutes or less are discarded. For example, 90000 ms of viewing returns
        // here, and 300000 ms goes on to be counted.
        if (endTime - startTime <= MIN_TRACK_TIME) {
            return
        }

        var mostWatched = sharedPref.getStringSet("mostWatchedChannels", setOf()).map(::TimeItem).toMutableList()
        val index = mostWatched.indexOfFirst { it.id == channelId }

        // Adds this session to the stored total. For example, a previous total of 600000 plus a
        // 300000 session gives 900000. A channel seen for the first time starts from 0.
        val totalWatchTime = (if (index < 0) 0L else mostWatched[index].time) + (endTime - startTime)

        TimeItem(channelId, totalWatchTime).let { item ->
            if (index < 0) mostWatched += item else mostWatched[index] = item
        }

        // Indexed by channel id, so each channel's latest start can be looked up during the filter
        // below.
        val watchedDates = sharedPref.getStringSet("tvWatchDates", setOf())
            .map(::TimeItem).associate { it.id to it.time }.toMutableMap()

        // Keep only channels whose last watch start lies within MAX_DAYS
        sharedPref.edit()
            .putStringSet(
                "mostWatchedChannels",
                mostWatched
                    .filter { (endTime - (watchedDates[it.id] ?: System.currentTimeMillis())) < MAX_DAYS }
                    .map { it.toString() }
                    .toSet(),
            ).apply()
    }

    /**
     * Positions under MIN_TRACK_TIME read as 0, so playback restarts from the beginning. A missing
     * key also yields 0.
     */
    fun getMoviePlaybackPosition(movieId: String): Observable<Long> {
        return pref.getLong("movie_${movieId}_playback_position", 0L).asObservable()
            .map { if (it < MIN_TRACK_TIME) 0L else it }
    }

    fun setMoviePlaybackPosition(movieId: String, position: Long) {
        val prefId = "movie_${movieId}_playback_position"
        // A short position deletes the stored value and takes the movie out of unfinishedMovies. A
        // longer one stores it and adds or refreshes the movie there.
        if (position < MIN_TRACK_TIME) {
            sharedPref.edit().remove(prefId).apply()
            removeMovieFromUnfinished(movieId)
        } else {
            sharedPref.edit().putLong(prefId, position).apply()
            addMovieToUnfinished(movieId)
        }
    }

    /**
     * If no duration was saved, the movie's runtime is used as the default, treated as seconds and
     * converted to milliseconds.
     */
    fun getMovieDuration(movie: VideoTitle): Observable<Long> {
        return pref.getLong("${movie.id}_duration", TimeUnit.SECONDS.toMillis(movie.runtime.toLong())).asObservable()
    }

    fun setMovieDuration(movieId: String, duration: Long) {
        sharedPref.edit().putLong("${movieId}_duration", duration).apply()
    }

    /**
     * One list entry: an id paired with either a timestamp or, in mostWatchedChannels, a total
     * duration. Its time is mutable so callers can update an entry in place.
     */
    class TimeItem(val id: String, var time: Long) {
        // Parses the "id:time" form produced by toString()
        constructor(data: String) : this(
            id = data.split(":").getOrNull(0).orEmpty(),
            time = data.split(":").getOrNull(1)?.toLongOrNull() ?: 0L
        )

        /**
         * Serialized form stored in the preference string sets, read back by the String
         * constructor.
         */
        override fun toString(): String = "$id:$time"

        override fun equals(other: Any?): Boolean = id == other

        override fun hashCode(): Int = id.hashCode()
    }
}
