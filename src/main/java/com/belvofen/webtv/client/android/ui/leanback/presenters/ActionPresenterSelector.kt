package com.belvofen.webtv.client.android.ui.leanback.presenters

import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import android.text.TextUtils

/**
 * Actions with a second label get the two-line button, all others the one-line button. The cast
 * throws for an item that is not an Action.
 */
class ActionPresenterSelector : PresenterSelector() {
    private val oneLinePresenter = OneLineActionPresenter()
    private val twoLinePresenter = TwoLineActionPresenter()
    private val presenters = arrayOf<Presenter>(oneLinePresenter, twoLinePresenter)

    override fun getPresenter(item: Any?): Presenter =
        if (TextUtils.isEmpty((item as Action).label2)) oneLinePresenter else twoLinePresenter

    override fun getPresenters(): Array<Presenter> = presenters
}
