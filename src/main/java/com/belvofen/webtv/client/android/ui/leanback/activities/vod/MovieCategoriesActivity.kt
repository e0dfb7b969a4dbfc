/*
 * Builds a leanback browse page of movie categories. The categories load asynchronously from
 * MovieRepository, and each one becomes a header row with its own MoviesCategoryFragment. The page
 * opens at the category whose id was passed in the intent. Each fragment reports the focused item
 * through a callback into currentItem, which the play keys use to start playback directly.
 * Clicking a VideoTitle opens its details along with its image view.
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
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseBrowsePageActivity
import com.belvofen.webtv.client.android.ui.leanback.fragments.vod.MoviesCategoryFragment
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle

class MovieCategoriesActivity : BaseBrowsePageActivity() {
    companion object {
        fun start(context: Context, selectedCategoryId: String? = null) {
            ActivityUtil.on(context, MovieCategoriesActivity::class)
                    .putArgs("categoryId", selectedCategoryId)
                    .start()
        }
    }

    val selectedCategory
        get() = intent.getStringExtra("categoryId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        async {
            val categories = await { MovieRepository.categories }

            categories.forEach {
                add(HeaderItem(it.title), MoviesCategoryFragment.create(this@MovieCategoriesActivity, it) { currentItem = it })
            }

            val currentSelectedCategory = categories.indexOfFirst { it.id == selectedCategory }

            // indexOfFirst gives -1 when nothing matches, including a null id. The "> 0" test
            // sends both -1 and 0 to position 0, and a match at index 3 selects 3.
            selectedPosition = if (currentSelectedCategory > 0) {
                currentSelectedCategory
            } else {
                0
            }
        }.onError { toast(it.findMessage()) }
    }

    private var currentItem: Any? = null

    /**
     * Returns true only when the focused item is a VideoTitle. For any other item the play keys
     * report unhandled without reaching super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when (keyCode) {
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY -> {
            (currentItem as? VideoTitle)?.let { MoviePlayerActivity.start(this, it, true) } != null
        }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        (item as? VideoTitle)?.let {
            // May be null when the view holder or image is missing. It is passed on as is.
            val itemView = itemViewHolder?.view?.findViewById<View>(R.id.main_image)

            MovieDetailsActivity.start(this, it, itemView)
        }
    }
}
