/*
 * A FrameLayout that shrinks its unfocused children to scaleFactor and animates a focused child
 * back to full size. While the child is focused, the layout's own translationZ is raised to 1 so
 * it draws above sibling views. Each addView and addViewInLayout override installs the layout as
 * the child's focus listener. onAttachedToWindow reapplies the listener and sets the current scale
 * and elevation without animation. Clipping is turned off during construction, and scaleFactor
 * defaults to 0.8 unless the scaleFactor XML attribute sets it.
 */
package com.belvofen.webtv.client.android.ui.util

import android.content.Context
import android.os.Build
import androidx.core.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belvofen.webtv.client.android.R
import kotlin.properties.Delegates

class ScaleWrapperFrameLayout : FrameLayout, View.OnFocusChangeListener {
    /**
     * Changing the factor only reinstalls the focus listener; children keep their current scale
     * until their focus changes or the view is reattached.
     */
    var scaleFactor: Float by Delegates.observable(0.8f) { _, old, new ->
        if (old != new) {
            (0 until childCount).forEach {
                getChildAt(it).onFocusChangeListener = this
            }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Children drawn beyond this layout's bounds or padding are not cut off.
        clipChildren = false
        clipToPadding = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            clipToOutline = false
        attrs?.run {
            context.obtainStyledAttributes(this, R.styleable.ScaleWrapperFrameLayout).run {
                // The XML value overrides the 0.8 default; assigning it also runs the observer
                // above.
                scaleFactor = getFloat(R.styleable.ScaleWrapperFrameLayout_scaleFactor, 0.8f)
                recycle()
            }
        }
    }

    override fun addView(child: View) {
        super.addView(child)
        child.onFocusChangeListener = this
    }

    override fun addView(child: View, index: Int) {
        super.addView(child, index)
        child.onFocusChangeListener = this
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)
        child.onFocusChangeListener = this
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        child.onFocusChangeListener = this
    }

    override fun addView(child: View, width: Int, height: Int) {
        super.addView(child, width, height)
        child.onFocusChangeListener = this
    }

    override fun addViewInLayout(child: View, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        return super.addViewInLayout(child, index, params).also {
            if (it) {
                child.onFocusChangeListener = this
            }
        }
    }

    override fun addViewInLayout(
            child: View, index: Int, params: ViewGroup.LayoutParams?,
            preventRequestLayout: Boolean
    ): Boolean {
        return super.addViewInLayout(child, index, params, preventRequestLayout).also {
            if (it) {
                child.onFocusChangeListener = this
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (0 until childCount).forEach {
            with(getChildAt(it)) {
                onFocusChangeListener = this@ScaleWrapperFrameLayout
                // Scale is set directly rather than animated, so the starting state appears at
                // once; with the default factor, an unfocused child shows at 0.8.
                scaleX = if (isFocused) 1f else scaleFactor
                scaleY = if (isFocused) 1f else scaleFactor
                // Inside with, parent is the child's parent, which is this layout, so the layout
                // is lifted to Z 1 while the child holds focus.
                ViewCompat.setTranslationZ(parent as View, if (isFocused) 1f else 0f)
            }
        }
    }

    override fun onFocusChange(view: View, focused: Boolean) {
        // The target scale is 1 when focused and scaleFactor otherwise, animated over 100 ms.
        with(if (!focused) scaleFactor else 1f) {
            view.animate().scaleX(this).scaleY(this).setDuration(100L).start()
        }
        // Sets the view's parent to translationZ 1 on focus and back to 0 when focus is lost.
        ViewCompat.setTranslationZ(view.parent as View, if (!focused) 0f else 1f)
    }
}
