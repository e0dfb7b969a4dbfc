/*
 * Builder contract for adapters: callers pass a view-type lambda and a bind lambda, and each call
 * returns the adapter for chaining.
 */
package com.belvofen.webtv.client.android.ui.util

import androidx.recyclerview.widget.RecyclerView

interface RecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> {
    fun getItemViewType(type: (position: Int, item: T) -> Int): RecyclerViewAdapter<T, VH>
    fun onBindViewHolder(holder: (holder: VH, item: T) -> Unit): RecyclerViewAdapter<T, VH>
}
