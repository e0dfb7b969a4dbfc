package com.belvofen.webtv.client.android.ui.leanback.presenters

import android.content.pm.ResolveInfo
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import android.view.MenuItem

import com.belvofen.webtv.client.api.entities.common.Application
import com.belvofen.webtv.client.api.entities.common.Picture
import com.belvofen.webtv.client.api.entities.contentgroup.category.Category
import com.belvofen.webtv.client.api.entities.contentgroup.genre.Genre
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.MediaClip
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.customer.Subscription
import com.belvofen.webtv.client.api.entities.dictionary.country.Country
import com.belvofen.webtv.client.api.entities.dictionary.language.Language
import com.belvofen.webtv.client.api.entities.promo.Promo

/**
 * Each kind of presenter is made once and then reused, so an adapter gets one view type per kind
 * and recycles its views. Branches are tried in order, so an item that fits more than one type
 * gets the earlier presenter. A null or unlisted item throws.
 */
object ItemPresenterSelector : PresenterSelector() {
    private val presenters = HashMap<Class<out Presenter>, Presenter>()

    override fun getPresenter(item: Any?): Presenter = when (item) {
        is MenuItem -> MenuItemPresenter()
        is TvChannel -> TvChannelPresenter()
        is Promo -> PromoPresenter()
        is VideoTitle -> VideoTitlePresenter()
        is Language -> ContentGroupPresenter()
        is Category -> ContentGroupPresenter()
        is Genre -> ContentGroupPresenter()
        is Country -> ContentGroupPresenter()
        is ResolveInfo -> ResolveInfoPresenter()
        is Application -> ApplicationPresenter()
        // Branches without "is" compare the item to that value by equality rather than testing its
        // type.
        LoadingItemPresenter.Item -> LoadingItemPresenter()
        is MoreMenuItemPresenter.Item -> MoreMenuItemPresenter()
        NoItemsPresenter.Item -> NoItemsPresenter()
        is ErrorPresenter.Item -> ErrorPresenter()
        ActivateProductPresenter.Item -> ActivateProductPresenter()
        is Subscription -> SubscriptionPresenter()
        is Picture -> PicturePresenter()
        is MediaClip -> MediaClipPresenter()
        else -> throw IllegalArgumentException("Item not supported: ${item?.javaClass?.name}")
    }.let { presenters.getOrPut(it.javaClass) { it } }
}
