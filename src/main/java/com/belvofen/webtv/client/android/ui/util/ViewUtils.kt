/*
 * Ties listeners and RxJava subscriptions to a view's window attachment, so a view only receives
 * values while attached, and builds a RecyclerView adapter over a collection that follows
 * ObservableArrayList change events. The bind functions store the current listener or disposable
 * in view tags (R.id.observable_listener, R.id.disposable), and the unbind functions read those
 * tags back, so unbind only finds something after a matching bind. The rest are small helpers for
 * theme colours, TV detection, placeholder-backed image loading and checking whether text fits.
 */
package com.belvofen.webtv.client.android.ui.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.util.async

import io.reactivex.disposables.Disposable

@Suppress("UNCHECKED_CAST")
fun View.unbind(observable: Observable<*>) {
    // If bind never stored a listener on this view, nothing is removed.
    val listener = getTag(R.id.observable_listener) as? Observable.OnChangeListener<Any?>
    listener?.let { (observable as Observable<Any?>).removeOnChangeListener(it) }
}

fun View.unbind() {
    (getTag(R.id.disposable) as? Disposable)?.dispose()
    setTag(R.id.disposable, null)
}

fun <T, V : View> V.bind(observable: Observable<T>, onChange: V.(T) -> Unit) {
    val listener = object : Observable.OnChangeListener<T> {
        override fun onChange(value: T) =
            this@bind.onChange(value)
    }
    // A second bind on the same view overwrites this tag, so unbind can only remove the latest
    // listener.
    setTag(R.id.observable_listener, listener)
    val onAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View?) {
            observable.addOnChangeListener(listener)
            // Pushes the current value right away so the view shows present state without waiting
            // for the next change.
            listener.onChange(observable.value)
        }

        override fun onViewDetachedFromWindow(v: View?) {
            observable.removeOnChangeListener(listener)
        }
    }
    addOnAttachStateChangeListener(onAttachListener)
    // A view that is already attached gets no attach callback for this attachment, so the callback
    // is run by hand.
    if (ViewCompat.isAttachedToWindow(this)) {
        onAttachListener.onViewAttachedToWindow(this)
    }
}

fun <T, V : View> V.bind(observable: io.reactivex.Observable<T>, onChange: V.(T) -> Unit) {
    val onAttachListener = object : View.OnAttachStateChangeListener {
        private var disposable: Disposable? = null
        override fun onViewAttachedToWindow(v: View?) {
            // A fresh subscription is made on each attach and disposed on detach, so re-attaching
            // subscribes again.
            disposable = observable.subscribe { v -> onChange(v) }
            setTag(R.id.disposable, disposable)
        }

        override fun onViewDetachedFromWindow(v: View?) {
            disposable?.dispose()
            setTag(R.id.disposable, null)
        }
    }
    addOnAttachStateChangeListener(onAttachListener)
    if (ViewCompat.isAttachedToWindow(this)) {
        onAttachListener.onViewAttachedToWindow(this)
    }
}

fun <T, VH : RecyclerView.ViewHolder> RecyclerView.bind(
    collection: Collection<T>, onCreateHolder: (ViewGroup, Int) -> VH
): RecyclerViewAdapter<T, VH> {
    // Returned to the caller as a chainable builder; each setter replaces its lambda and returns
    // the same object, and the defaults are type 0 and an empty bind.
    val binder = object : RecyclerViewAdapter<T, VH> {
        private var type: (Int, T) -> Int = { _, _ -> 0 }
        var onBind: (VH, T) -> Unit = { _, _ -> }
        override fun getItemViewType(type: (Int, T) -> Int): RecyclerViewAdapter<T, VH> {
            this.type = type
            return this
        }

        override fun onBindViewHolder(holder: (VH, T) -> Unit): RecyclerViewAdapter<T, VH> {
            this.onBind = holder
            return this
        }
    }
    val adapter = object : RecyclerView.Adapter<VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            onCreateHolder(parent ?: this@bind, viewType)

        override fun onBindViewHolder(
            holder: VH,
            position: Int
        ) {
            (holder as? BaseViewHolder<T>)?.bind(collection.elementAt(position))
            binder.onBind(holder, collection.elementAt(position))
        }

        override fun getItemCount() =
            collection.size
    }
    this.adapter = adapter
    // Only ObservableArrayList gets live notifications; other collections are not observed.
    if (collection is ObservableArrayList<T>) {
        val listener = object : ObservableArrayList.OnChangeListener {
            override fun onChanged() =
                adapter.notifyDataSetChanged()

            override fun onItemsChanged(position: Int, count: Int) =
                adapter.notifyItemRangeChanged(position, count)

            override fun onItemsInserted(position: Int, count: Int) =
                adapter.notifyItemRangeInserted(position, count)

            override fun onItemsRemoved(position: Int, count: Int) =
                adapter.notifyItemRangeRemoved(position, count)
        }
        // Registration follows window attachment, matching the bind functions above.
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) =
                collection.addOnChangeListener(listener)

            override fun onViewDetachedFromWindow(v: View?) =
                collection.removeOnChangeListener(listener)
        })
        if (ViewCompat.isAttachedToWindow(this)) {
            collection.addOnChangeListener(listener)
        }
    }
    return binder
}

fun Context.getColorFromAttr(attr: Int): Int {
    val value = TypedValue()
    // Passing true resolves references, so an attribute that points to a colour resource yields
    // the final colour int in data.
    theme.resolveAttribute(attr, value, true)
    return value.data
}

val Context.isTV: Boolean
    get() = (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

fun ImageView.loadImage(
    url: String?,
    placeholderResId: Int = R.drawable.ic_placeholder,
    onFinish: (success: Boolean) -> Unit = {}
) =
    post {
        setImageResource(placeholderResId)
        // Pending async work is cancelled before a new load starts.
        async
            .cancelAll()
        async {
            val bitmap = await { getBitmap(url, this@loadImage.width, this@loadImage.height) }
            if (bitmap != null) {
                setImageBitmap(bitmap)
            } else {
                setImageResource(placeholderResId)
            }
            // Reports true only when a bitmap arrived; on failure the placeholder stays.
            onFinish(bitmap != null)
        }
    }

fun TextView.isTextFits(): Boolean {
    val textHeight = lineCount * lineHeight
    // Strict comparison: 3 lines of 20 px give 60, which does not fit a 60 px tall view.
    return textHeight < height
}
