/*
 * Shows a detail page for one VideoTitle that is first filled from the title carried in the
 * intent. It then refreshes with the full record from MovieRepository. The movie property reads
 * and writes the "movie" intent extra, so the refreshed title is what later reads, such as the
 * play keys, see. start builds the intent and adds a shared-element poster transition when it can.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.vod

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.View
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MovieDetailsFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.getPicture
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MovieDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContentView, so the shared-element enter animation is held back until
        // it is resumed.
        ActivityCompat.postponeEnterTransition(this)

        setContentView(R.layout.activity_movie_details)

        val detailFragment =
            supportFragmentManager.findFragmentById(R.id.detailsFragment) as MovieDetailsFragment
        detailFragment.movie = movie

        // Loads the background from the cached title at once; a null path is passed through
        // unchanged.
        movie.getPicture()?.path.let(::loadBackground)

        async {
            await { MovieRepository.getMovie(movie.id) }.also {
                // Writing back through the setter stores the fetched title in the intent, so the
                // play key below uses the full record.
                movie = it
                detailFragment.movie = it
                loadBackground(it.getPicture()?.path)
            }
        }.onError {
            toast(it.findMessage())
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY -> true.also {
                MoviePlayerActivity.start(this, movie, true)
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Each read deserializes the "movie" extra again.
     */
    var movie: VideoTitle
        get() = intent.getSerializableExtra("movie") as VideoTitle
        set(value) {
            intent.putExtra("movie", value)
        }

    companion object {
        const val EXTRA_MOVIE = "movie"

        fun start(context: Context, movie: VideoTitle, itemView: View? = null) {
            // A scene transition needs an Activity and a source view; if either is missing,
            // options stay null and the activity opens without the "movie_poster" shared element.
            val options =
                if (context !is Activity || itemView == null) null
                else ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    itemView,
                    "movie_poster"
                ).toBundle()
            ActivityUtil.on(context, MovieDetailsActivity::class)
                .putArgs("movie", movie)
                .setOptions(options)
                .start()
        }
    }
}
