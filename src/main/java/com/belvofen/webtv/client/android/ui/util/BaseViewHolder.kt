/*
 * RecyclerView holder base: the secondary constructor inflates layoutResId with parent for layout
 * params but leaves attaching to RecyclerView, and subclasses fill views in bind.
 */
package com.belvofen.webtv.client.android.ui.util

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {

    constructor(parent: ViewGroup, layoutResId: Int) : this(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    abstract fun bind(element: T)
}
