/*
 * Plays one trailer of a movie, both read from the launching intent, and lets the viewer toggle
 * that movie as a favorite. Two subscriptions held in one CompositeDisposable drive the screen:
 * favorites redraw the favorite button, and network status either starts playback or saves the
 * player position and shows progress. Both are disposed in onDestroy.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.content.Context
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.widgets.ExoVideoView
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import io.reactivex.disposables.CompositeDisposable

class TrailerPlayerActivity : VideoPlayerActivity() {

    /**
     * Re-read from the intent extras on every access; the cast throws if the extra is missing.
     */
    private val movie: VideoTitle
        get() = intent.getSerializableExtra(MOVIE) as VideoTitle

    private val trailer: MediaClip
        get() = intent.getSerializableExtra(TRAILER) as MediaClip

    private val userContent by lazy { UserContent.get(this) }
    private val subscription = CompositeDisposable()

    /**
     * Starts at 0, so the first available network status plays from the beginning.
     */
    private var lastPosition = 0L

    override fun onCreate(savedInstanceState: Bundle?) = super.onCreate(savedInstanceState).run {
        setTitle(movie.title)
        findViewById<TextView>(R.id.movieSubTitle).text = trailer.title
        subscription.add(userContent.favoriteMovies.subscribe { favorites ->
            val isFavorite = movie.id in favorites.map { it.id }
            findViewById<ImageButton>(R.id.favorite).setImageResource(if (isFavorite) R.drawable.ic_favorites_checked else R.drawable.ic_favorites)
            findViewById<TextView>(R.id.favoriteLabel).setText(if (isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites)
        })

        findViewById<ImageButton>(R.id.favorite).setOnClickListener {
            userContent.toggleFavoriteMovie(movie.id)
            showUiDelayed()
        }

        subscription.add(NetworkDiagnosticsService.networkStatus.subscribe { networkStatus ->
            when {
                NetworkDiagnosticsService.NetworkStatus.AVAILABLE.test(networkStatus) -> playTrailer(lastPosition)
                else -> {
                    // Saved before showing progress so that the next AVAILABLE status resumes the
                    // trailer where it stopped.
                    lastPosition = findViewById<ExoVideoView>(R.id.videoView).player.currentPosition
                    showProgress()
                }
            }
        })

        // run returns its last expression, so this makes the override return Unit instead of the
        // Boolean from subscription.add.
        Unit
    }

    private fun playTrailer(position: Long) = async {
        showProgress()
        val trailers = movie.trailers
        // The result is -1 if no trailer in the list has this id. The repository is given this
        // index, not the trailer id.
        val index = trailers.indexOfFirst { it.id == trailer.id }
        val mediaSource = await {
            MovieRepository.getMovieTrailerSource(
                movie.id,
                index
            )
        }
        play(mediaSource, position)
    } onError {
        toast(it.findMessage())
    } finally {
        hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription.dispose()
    }

    companion object {
        const val MOVIE = "movie"
        const val TRAILER = "trailer"

        fun start(context: Context, movie: VideoTitle, trailer: MediaClip) {
            ActivityUtil.on(context, TrailerPlayerActivity::class)
                .putArgs(MOVIE, movie)
                .putArgs(TRAILER, trailer)
                .start()
        }
    }

}
