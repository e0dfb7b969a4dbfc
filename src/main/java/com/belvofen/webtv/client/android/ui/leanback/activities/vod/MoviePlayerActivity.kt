/*
 * Plays one movie passed in the launching intent, and tracks its favorite state and its saved
 * playback position. onCreate logs the view and keeps the favorite button in sync with the
 * favorites stream. It also fills a subtitle from repository lookups and picks the start position.
 * Network status then drives playback: an AVAILABLE emission fetches the source and plays from
 * lastPosition, and any other emission records the position and whether it was playing. onDestroy
 * saves the position, reports the elapsed time and disposes the shared subscriptions.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageButton
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.ReportingService
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.widgets.ExoVideoView
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class MoviePlayerActivity : VideoPlayerActivity() {

    private var lastPosition: Long = 0
    /**
     * Captured when the activity is constructed; onDestroy subtracts it, so the reported time
     * includes loading and paused time.
     */
    private val startTime = SystemClock.elapsedRealtime()

    internal val userContent by lazy { UserContent[this] }
    /**
     * Read from the intent on every access; the cast throws if the extra is absent or of another
     * type.
     */
    private val movie get() = intent.getSerializableExtra("movie") as VideoTitle
    private val resume get() = intent.getBooleanExtra("resume", false)
    private val subscription = CompositeDisposable()

    /**
     * Starts true so the first playback runs; it is false only if the network dropped while
     * paused, and then playMovie pauses right after playing.
     */
    private var wasPlaying = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = movie.title
        ReportingService.getInstance(this).logView(movie)

        subscription.add(userContent.favoriteMovies
            .subscribe { favorites ->
                val isFavorite = favorites.map { it.id }.contains(movie.id)
                findViewById<ImageButton>(R.id.favorite).setImageResource(if (isFavorite) R.drawable.ic_favorites_checked else R.drawable.ic_favorites)
                findViewById<TextView>(R.id.favoriteLabel).setText(if (isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites)
            })

        findViewById<ImageButton>(R.id.favorite).setOnClickListener {
            userContent.toggleFavoriteMovie(movie.id)
            showUiDelayed()
        }

        async {
            // Each lookup keeps the repository entries whose ids the movie lists; the three title
            // lists are joined with ", ".
            val genres = await { MovieRepository.genres.filter { movie.genres.contains(it.id) } }.map { it.title }
            val categories = await { MovieRepository.categories.filter { movie.categories.contains(it.id) } }.map { it.title }
            val countries = await { MovieRepository.countries.filter { movie.countries.contains(it.id) } }.map { it.commonName }

            findViewById<TextView>(R.id.movieSubTitle).text = (genres + categories + countries).joinToString()
        }.onError {
            toast(it.findMessage())
        }

        // Restart from the beginning when less than two minutes remain
        lastPosition = if (resume) {
            // blockingFirst blocks the main thread until the stored position arrives. Example:
            // runtime 5400 s is 5,400,000 ms, and a saved position of 5,300,000 ms leaves 100,000
            // ms, which is at most 120,000, so playback starts at 0.
            var progress = userContent.getMoviePlaybackPosition(movie.id).blockingFirst()
            if (TimeUnit.SECONDS.toMillis(movie.runtime.toLong()) - progress <= TimeUnit.MINUTES.toMillis(2)) {
                progress = 0
            }
            progress
        } else 0

        subscription.add(NetworkDiagnosticsService.networkStatus.subscribe {
            // Every AVAILABLE emission fetches the source again and restarts from lastPosition.
            if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE test it) {
                setConnectionAlive(true)
                playMovie(lastPosition)
            } else {
                // save current position
                lastPosition = findViewById<ExoVideoView>(R.id.videoView).player.currentPosition
                wasPlaying = isPlaying
                showProgress()
            }
        })
    }

    private fun playMovie(position: Long) {
        async {
            showProgress()
            val source = await { MovieRepository.getMovieSource(movie.id) }
            // Reached only after the source fetch succeeds; a failure skips to the toast, and
            // finally hides progress either way.
            userContent.addMovieToRecent(movie.id)
            play(source, position)
            if (!wasPlaying) pause()
        }.onError {
            toast(it.findMessage())
        }.finally {
            hideProgress()
        }
    }

    override fun onDestroy() {

        // A position at or past the duration is saved as 0 so the next resume starts over; this
        // runs before super.onDestroy while the view still exists.
        val position = if (duration <= findViewById<ExoVideoView>(R.id.videoView).player.currentPosition) 0L else findViewById<ExoVideoView>(R.id.videoView).player.currentPosition
        userContent.setMoviePlaybackPosition(movie.id, position)
        ReportingService.getInstance(this).logMovieWatched(movie, SystemClock.elapsedRealtime() - startTime)

        subscription.dispose()
        super.onDestroy()
    }

    override fun onPlayerReady() {
        // The duration is stored once the player reports it is ready.
        userContent.setMovieDuration(movie.id, duration)
    }

    companion object {
        /**
         * resume defaults to false, which makes onCreate start at position 0.
         */
        fun start(context: Context, movie: VideoTitle, resume: Boolean = false) {
            ActivityUtil.on(context, MoviePlayerActivity::class)
                    .putArgs("movie", movie)
                    .putArgs("resume", resume)
                    .start()
        }
    }
}
