/*
 * Serves as a RecyclerView adapter that is also a MutableList, backed by one private ArrayList.
 * Each mutating list method edits that list and then sends the matching notifyItem call, so the
 * view updates item by item. View holders come from the constructor factory. Binding and view
 * types come from lambdas set through onBindViewHolder and getItemType, which return the adapter
 * so calls can chain. set(collection, callBack) replaces all contents through a DiffUtil diff, and
 * iterators and subList route their changes back through the adapter so those changes notify too.
 */
package com.belvofen.webtv.client.android.ui.leanback.util

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup

/**
 * Simple abstraction over [RecyclerView.Adapter].
 */
class BaseAdapter<T, VH : RecyclerView.ViewHolder>(
    private val factory: (ViewGroup, Int) -> VH

) : RecyclerView.Adapter<VH>(), MutableList<T> {

    /**
     * The default binds nothing, so rows stay blank until a binder is supplied.
     */
    private var onBindHolder: (VH, T) -> Unit = { _, _ -> }
    /**
     * Stores the binder and calls notifyDataSetChanged so rows already on screen rebind with it,
     * then returns this, allowing BaseAdapter(factory).onBindViewHolder { ... }.getItemType { ...
     * }.
     */
    fun onBindViewHolder(onBind: (VH, T) -> Unit) = this
        .apply {
            onBindHolder = onBind
            notifyDataSetChanged()
        }

    /**
     * The item is removed first and then inserted at toIndex in the shortened list: for [a, b, c],
     * move(0, 2) gives [b, c] and then [b, c, a], which is what notifyItemMoved(0, 2) describes.
     */
    fun move(fromIndex: Int, toIndex: Int) {
        list.add(toIndex, list.removeAt(fromIndex))
        notifyItemMoved(fromIndex, toIndex)
    }

    /**
     * The default gives type 0 to every position, so the factory always receives viewType 0 unless
     * another mapping is set.
     */
    private var itemType: (Int, T) -> Int = { _, _ -> 0 }
    fun getItemType(type: (position: Int, element: T) -> Int) = this
        .apply {
            itemType = type
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int) =
        itemType(position, get(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        factory(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) =
        onBindHolder(holder, get(position))

    override fun getItemCount() =
        size

    override val size
        get() = list.size

    override fun contains(element: T) =
        list.contains(element)

    override fun containsAll(elements: Collection<T>) =
        list.containsAll(elements)

    override fun get(index: Int) =
        list[index]

    override fun indexOf(element: T) =
        list.indexOf(element)

    override fun isEmpty() =
        list.isEmpty()

    /**
     * Reads and removals go through get and removeAt, so remove notifies; remove steps position
     * back so next returns the element that slid into the freed slot.
     */
    override fun iterator() = object : MutableIterator<T> {
        private var position = 0

        override fun hasNext() = position < size
        override fun next() = get(position++)
        override fun remove() {
            removeAt(--position)
        }
    }

    override fun lastIndexOf(element: T) =
        list.lastIndexOf(element)

    /**
     * Always reports true, since appending to the list cannot be refused.
     */
    override fun add(element: T) =
        true.also { add(size, element) }

    override fun add(index: Int, element: T) =
        list.add(index, element)
            .also { notifyItemInserted(index) }

    interface CallBack<T> {
        fun areItemsTheSame(oldItem: T, newItem: T): Boolean
        fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    }

    /**
     * calculateDiff runs synchronously while the list still holds the old items, which get reads;
     * clearing first would make the old size 0 and every item look new. dispatchUpdatesTo then
     * sends the insert, remove, move and change calls for the swap.
     */
    fun set(
        collection: Collection<T>,
        callBack: CallBack<in T>
    ) {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callBack.areItemsTheSame(get(oldItemPosition), collection.elementAt(newItemPosition))

            override fun getOldListSize() = size

            override fun getNewListSize() = collection.size

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callBack.areContentsTheSame(get(oldItemPosition), collection.elementAt(newItemPosition))
        })

        list.clear()
        list.addAll(collection)
        result.dispatchUpdatesTo(this)
    }

    /**
     * Notifies only when the list reports a change, so an empty elements sends nothing.
     */
    override fun addAll(index: Int, elements: Collection<T>) =
        list.addAll(index, elements)
            .also {
                if (it)
                    notifyItemRangeInserted(index, elements.size)
            }

    override fun addAll(elements: Collection<T>) =
        addAll(size, elements)

    /**
     * The old size is captured before clearing because notifyItemRangeRemoved needs the count; an
     * already empty adapter sends nothing.
     */
    override fun clear() =
        size.let {
            list.clear()
            if (it > 0)
                notifyItemRangeRemoved(0, it)
        }

    override fun listIterator() =
        listIterator(0)

    /**
     * position is the index next returns; previous decrements first, so next then previous yields
     * the same element.
     */
    override fun listIterator(index: Int) = object : MutableListIterator<T> {
        private var position = index

        override fun hasPrevious() = position > 0

        override fun nextIndex() = position

        override fun previous() = get(--position)

        override fun previousIndex() = position - 1

        // Inserts at the cursor and steps past the new element, so the following next returns what
        // it would have returned before.
        override fun add(element: T) = add(position++, element)

        override fun hasNext() = position < size
        override fun next() = get(position++)
        override fun remove() {
            removeAt(--position)
        }
        // Replaces the element just before the cursor, at position - 1, through the adapter so the
        // change notifies.
        override fun set(element: T) {
            set(position - 1, element)
        }
    }

    /**
     * Removes only the first equal element; when the element is absent it returns false and sends
     * no notification.
     */
    override fun remove(element: T) =
        indexOf(element)
            .takeUnless { it < 0 }
            ?.let { removeAt(it); true }
            ?: false

    override fun removeAll(elements: Collection<T>): Boolean {
        var changed = false
        elements.forEach {
            if (remove(it))
                changed = true
        }
        // True when at least one remove call succeeded.
        return changed
    }

    override fun removeAt(index: Int) =
        list.removeAt(index)
            .also { notifyItemRemoved(index) }

    /**
     * Filters a copy, so the diff compares the old contents with the kept ones; set runs only when
     * something was dropped.
     */
    override fun retainAll(elements: Collection<T>) =
        list.toMutableList()
            .let {
                val result = it.retainAll(elements)
                if (result)
                    set(it, DEFAULT_CALLBACK)
                result
            }

    override fun set(index: Int, element: T) =
        list.set(index, element)
            .also { notifyItemChanged(index) }

    /**
     * A view of the range: its changes go through this adapter, so they notify.
     */
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> =
        object : AbstractMutableList<T>() {
            // Size and indexes refer to the whole adapter; the subList call on this wrapper
            // narrows them to the range and offsets the indexes.
            override val size get() = this@BaseAdapter.size
            override fun get(index: Int) = this@BaseAdapter[index]
            override fun set(index: Int, element: T) = this@BaseAdapter.set(index, element)
            override fun add(index: Int, element: T) = this@BaseAdapter.add(index, element)
            override fun removeAt(index: Int) = this@BaseAdapter.removeAt(index)
        }.subList(fromIndex, toIndex)

    private val list = ArrayList<T>()

    companion object {
        // Equality decides both sameness and content, so an equal item is treated as unchanged and
        // gets no change animation.
        private val DEFAULT_CALLBACK = object : CallBack<Any?> {
            override fun areItemsTheSame(oldItem: Any?, newItem: Any?) =
                oldItem == newItem

            override fun areContentsTheSame(oldItem: Any?, newItem: Any?) =
                oldItem == newItem
        }
    }
}
