/*
 * Renders video titles as poster cards whose progress bar shows how much of the title has been
 * played. onCreateViewHolder builds and sizes a card, and onBindViewHolder fills in the poster,
 * title and year. Binding also subscribes to duration and playback-position streams from
 * UserContent, which update the bar as values arrive. Those subscriptions are kept per view holder
 * and disposed on unbind, so a recycled card stops receiving updates for its old title.
 */
package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.graphics.Color
import androidx.leanback.widget.Presenter
import androidx.core.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.ui.leanback.widgets.FrescoImageCardView
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import io.reactivex.disposables.CompositeDisposable

class VideoTitlePresenter : Presenter() {
  /**
   * Holds one disposable set per holder; a second bind before an unbind adds to the same set
   * instead of replacing it.
   */
  private val subscriptions = HashMap<ViewHolder, CompositeDisposable>()

  override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
    val context = parent.context
    return with(FrescoImageCardView(context)) {
      // The bar's range is 100 until the duration stream sets it.
      max = 100
      mainImageView.scaleType = ImageView.ScaleType.CENTER_CROP
      val res = parent.resources
      val cardWidth = res.getDimensionPixelSize(R.dimen.poster_card_width)
      val cardHeight = res.getDimensionPixelSize(R.dimen.poster_card_height)
      setMainImageDimensions(cardWidth, cardHeight)
      // A translucent black backing keeps the title text readable over the poster.
      findViewById<View>(R.id.info_field).setBackgroundColor(Color.parseColor("#80000000"))
      ViewCompat.setTransitionName(mainImageView, "movie_poster")
      ViewHolder(this@with)
    }
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
    // Items that are not a VideoTitle bind as null, which gives the placeholder image, empty texts
    // and no subscriptions.
    val video =item as? VideoTitle
    val subscription = subscriptions.getOrPut(viewHolder) { CompositeDisposable() }
    with(viewHolder.view as FrescoImageCardView) {
      setImageUrl(
          video?.posters?.firstOrNull()?.path,
          R.drawable.ic_movie_poster_placeholder)
      titleText = video?.title
      contentText = video?.let {
        video.year.toString()
      }

      with(UserContent.get(viewHolder.view.context)) {
        video?.let {
          subscription.add(getMovieDuration(video)
              .subscribe {
                max = it.toInt()
              })
        }

        video?.let {
            subscription.add(getMoviePlaybackPosition(video.id)
                .subscribe {
                  // The bar is hidden when the position is 0, for example a title that has never
                  // been played.
                  isProgressVisible = it > 0
                  progress = it.toInt()
                })
        }
      }
    }
  }

  override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    // remove returns null for a holder that was never bound, so the safe call then does nothing.
    subscriptions.remove(viewHolder)?.dispose()
  }
}
