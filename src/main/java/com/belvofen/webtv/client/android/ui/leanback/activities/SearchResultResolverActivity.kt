/*
 * Turns a search-result VIEW intent into the matching screen. handleIntent asks
 * GlobalSearchProvider what kind of content the URI points to, loads the channel or movie inside
 * await, and opens its playback or details activity. onCreate and onNewIntent both pass their
 * intent to handleIntent. Every path ends in finish(), and a failed lookup shows a toast first.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.Window

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.providers.GlobalSearchProvider
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage

class SearchResultResolverActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_deeplink_processing)

        handleIntent(intent)
    }

    /**
     * Handles an intent delivered to an instance that is already running, using the same
     * resolution as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Get the selected search result URI.
        if (intent?.action != Intent.ACTION_VIEW) {
            finish()
        } else {
            // A VIEW intent is expected to carry a URI; if the data is null, this line throws.
            val uri = intent.data!!
            when (GlobalSearchProvider.getContentType(uri)) {
                GlobalSearchProvider.ContentType.TV_CHANNEL -> {
                    // The lookup runs in await; finally closes this screen after either the start
                    // or the error toast, so it never stays open.
                    async {
                        val tvChannel = await { GlobalSearchProvider.getTvChannelForUri(uri) }
                        TvChannelPlaybackActivity.start(this@SearchResultResolverActivity, tvChannel)
                    }.onError {
                        toast(it.findMessage())
                    }.finally {
                        finish()
                    }
                }
                // Follows the channel branch step for step, but resolves a movie and opens its
                // details screen instead of playback.
                GlobalSearchProvider.ContentType.MOVIE -> {
                    async {
                        val movie = await { GlobalSearchProvider.getMovieByUri(uri) }
                        MovieDetailsActivity.start(this@SearchResultResolverActivity, movie)
                    }.onError {
                        toast(it.findMessage())
                    }.finally {
                        finish()
                    }
                }
                else -> {
                    finish()
                }
            }


        }
    }
}
