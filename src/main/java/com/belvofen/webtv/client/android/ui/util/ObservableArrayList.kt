/*
 * An ArrayList that tells registered listeners about structural changes. Its add, addAll, clear,
 * remove, removeAt, set and retainAll overrides first call the base list, then report the affected
 * index range through the notify methods. Single-element adds and removes go through add(index,
 * element) and removeAt, so each one sends a per-item event, including those made through the
 * custom iterators. Callers can also call the notify methods directly after changing an element in
 * place.
 */
package com.belvofen.webtv.client.android.ui.util

class ObservableArrayList<T>(elements: Collection<T> = emptyList())
    : ArrayList<T>(elements) {
    interface OnChangeListener {
        fun onChanged()
        fun onItemsChanged(index: Int, count: Int)
        fun onItemsRemoved(index: Int, count: Int)
        fun onItemsInserted(index: Int,count: Int)
    }

    /**
     * The HashSet keeps each listener only once and gives no fixed call order.
     */
    private val listeners = HashSet<OnChangeListener>()

    fun addOnChangeListener(listener: OnChangeListener) {
        listeners.add(listener)
    }

    fun removeOnChangeListener(listener: OnChangeListener) {
        listeners.remove(listener)
    }

    fun notifyChanged() {
        listeners.forEach {
            it.onChanged()
        }
    }

    fun notifyItemsChanged(index: Int, count: Int) {
        listeners.forEach {
            it.onItemsChanged(index, count)
        }
    }

    fun notifyItemsRemoved(index: Int, count: Int) {
        listeners.forEach {
            it.onItemsRemoved(index, count)
        }
    }

    fun notifyItemsInserted(index: Int, count: Int) {
        listeners.forEach {
            it.onItemsInserted(index, count)
        }
    }

    fun notifyItemChanged(index: Int) {
        notifyItemsChanged(index, 1)
    }

    fun notifyItemRemoved(index: Int) {
        notifyItemsRemoved(index, 1)
    }

    fun notifyItemInserted(index: Int) {
        notifyItemsInserted(index, 1)
    }

    /**
     * Delegates to the indexed add so the append is reported; for example, adding to a 3-element
     * list reports onItemsInserted(3, 1).
     */
    override fun add(element: T): Boolean {
        add(size, element)
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        notifyItemInserted(index)
    }

    /**
     * Reports the whole incoming size at the start index, and only when the base list changed, so
     * an empty collection sends nothing.
     */
    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        return super.addAll(index, elements)
                .also { if (it) notifyItemsInserted(index, elements.size) }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        return addAll(size, elements)
    }

    /**
     * Size is captured before clearing because it is zero afterwards; clearing an empty list sends
     * no event.
     */
    override fun clear() {
        val size = this.size
        super.clear()
        if (size > 0) notifyItemsRemoved(0, size)
    }

    override fun listIterator(): MutableListIterator<T> {
        return listIterator(0)
    }

    /**
     * Built on the list's own get, add, removeAt and set, so changes made through the iterator
     * fire notifications; position is the index that next() will return.
     */
    override fun listIterator(index: Int): MutableListIterator<T> {
        return object : MutableListIterator<T> {
            var position = index

            override fun hasPrevious(): Boolean {
                return position > 0
            }

            override fun nextIndex(): Int {
                return position
            }

            override fun previous(): T {
                return get(--position)
            }

            override fun previousIndex(): Int {
                return position - 1
            }

            /**
             * Inserts before position and moves past the new element, so next() still returns the
             * element it would have returned.
             */
            override fun add(element: T) {
                this@ObservableArrayList.add(position++, element)
            }

            override fun hasNext(): Boolean {
                return position < size
            }

            override fun next(): T {
                return get(position++)
            }

            /**
             * Expects the last call to have been next(): removes the element just before position
             * and steps back so the following next() skips nothing.
             */
            override fun remove() {
                this@ObservableArrayList.removeAt(--position)
            }

            override fun set(element: T) {
                // Replaces the element just before position, which is the one last returned by
                // next().
                this@ObservableArrayList[position - 1] = element
            }
        }
    }

    /**
     * Removes only the first equal element, through removeAt so its index is reported.
     */
    override fun remove(element: T): Boolean {
        indexOf(element).also { index ->
            return if (index < 0) {
                false
            } else {
                removeAt(index)
                true
            }
        }
    }

    /**
     * Removes one occurrence for each element of the argument, each with its own removal event;
     * for example, [a, a, b] minus [a] leaves [a, b].
     */
    override fun removeAll(elements: Collection<T>): Boolean {
        var changed = false
        elements.forEach {
            if (remove(it)) changed = true
        }
        return changed
    }

    override fun removeAt(index: Int): T {
        return super.removeAt(index).also {
            notifyItemRemoved(index)
        }
    }

    /**
     * The surviving elements can be scattered, so one whole-list onChanged is sent instead of
     * ranges.
     */
    override fun retainAll(elements: Collection<T>): Boolean {
        return super.retainAll(elements)
                .also { if (it) notifyChanged() }
    }

    override fun set(index: Int, element: T): T {
        return super.set(index, element).also {
            notifyItemChanged(index)
        }
    }

    /**
     * Forward-only iterator using the same index scheme; remove() deletes the element just
     * returned and steps back so none is skipped.
     */
    override fun iterator(): MutableIterator<T> {
        return object : MutableIterator<T> {
            var index = 0
            override fun hasNext(): Boolean {
                return index < size
            }
            override fun next(): T {
                return get(index++)
            }
            override fun remove() {
                this@ObservableArrayList.removeAt(--index)
            }
        }
    }
}
