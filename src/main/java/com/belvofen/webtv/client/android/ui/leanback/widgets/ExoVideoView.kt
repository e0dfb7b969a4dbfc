package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * The video view of the TV, movie and trailer players, declared in their layouts as videoView.
 */
class ExoVideoView : com.jarvanmo.exoplayerview.ui.ExoVideoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
