/*
 * Provides a leanback browse title bar, built from its own layout, holding a title, a badge image
 * and a search orb. Leanback drives it through the TitleViewAdapter returned by
 * getTitleViewAdapter. That adapter looks the child views up by id on every call. It keeps the
 * last visibility flags and whether a search listener exists, and recomputes orb visibility from
 * both whenever either changes.
 */
package com.belvofen.webtv.client.android.ui.leanback.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.leanback.widget.SearchOrbView
import androidx.leanback.widget.TitleViewAdapter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R

class MainMenuTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.browseTitleViewStyle
) : FrameLayout(context, attrs, defStyle), TitleViewAdapter.Provider {

    private val adapter: TitleViewAdapter = object : TitleViewAdapter() {

        private var mHasSearchListener = false

        // Starts with every component visible, so a listener set before any flags arrive already
        // shows the orb.
        private var flags = FULL_VIEW_VISIBLE

        override fun getTitle() = findViewById<TextView>(R.id.browse_title).text

        override fun setTitle(titleText: CharSequence?) {
            findViewById<TextView>(R.id.browse_title).text = titleText
        }

        override fun getBadgeDrawable() = findViewById<ImageView>(R.id.browse_badge).drawable

        override fun setBadgeDrawable(drawable: Drawable?) {
            findViewById<ImageView>(R.id.browse_badge).setImageDrawable(drawable)
        }

        // browse_orb must be a SearchOrbView in the layout, or these casts throw
        // ClassCastException.
        override fun getSearchAffordanceColors() =
            (searchAffordanceView as SearchOrbView).orbColors

        override fun setSearchAffordanceColors(colors: SearchOrbView.Colors?) {
            (searchAffordanceView as SearchOrbView).orbColors = colors
        }

        override fun setOnSearchClickedListener(listener: View.OnClickListener?) {
            mHasSearchListener = listener != null
            (searchAffordanceView as SearchOrbView).setOnOrbClickedListener(listener)
            updateSearchOrbViewVisiblity()
        }

        private fun updateSearchOrbViewVisiblity() {
            // Shown only when a listener exists and the search bit is set; otherwise INVISIBLE
            // keeps the orb's slot in the layout.
            searchAffordanceView.visibility = if (mHasSearchListener && flags and SEARCH_VIEW_VISIBLE == SEARCH_VIEW_VISIBLE) View.VISIBLE else View.INVISIBLE
        }

        override fun updateComponentsVisibility(flags: Int) {
            val mBadgeView = findViewById<ImageView>(R.id.browse_badge)
            val mTextView = findViewById<TextView>(R.id.browse_title)

            this.flags = flags

            // With only the branding bit set, the badge or title is shown and the orb hidden;
            // without the branding bit, both badge and title are GONE.
            if (flags and BRANDING_VIEW_VISIBLE == BRANDING_VIEW_VISIBLE) {
                updateBadgeVisibility()
            } else {
                mBadgeView.visibility = View.GONE
                mTextView.visibility = View.GONE
            }

            updateSearchOrbViewVisiblity()
        }

        private fun updateBadgeVisibility() {
            val mBadgeView = findViewById<ImageView>(R.id.browse_badge)
            val mTextView = findViewById<TextView>(R.id.browse_title)

            // Badge and title never show together: a non-null badge drawable hides the title.
            if (badgeDrawable != null) {
                mBadgeView.visibility = View.VISIBLE // Show badge if set
                mTextView.visibility = View.GONE
            } else {
                mBadgeView.visibility = View.GONE
                mTextView.visibility = View.VISIBLE // Else show title.
            }
        }

        // Colour animation runs only on a focused orb, so enabling it has no effect while focus is
        // elsewhere.
        override fun setAnimationEnabled(enable: Boolean) {
            (searchAffordanceView as SearchOrbView).enableOrbColorAnimation(enable && searchAffordanceView.hasFocus())
        }

        override fun getSearchAffordanceView() = findViewById<View>(R.id.browse_orb)
    }

    init {
        // Adds the layout's children to this frame; every adapter lookup relies on them being
        // present.
        LayoutInflater.from(context).inflate(R.layout.view_main_menu_title, this)
    }

    override fun getTitleViewAdapter(): TitleViewAdapter = adapter
}
