/*
 * Inflates a menu resource into a standalone MenuBuilder that needs no activity or toolbar, and
 * flattens a menu into a list of only its visible items, in index order.
 */
package com.belvofen.webtv.client.android.ui.util

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import android.view.Menu
import android.view.MenuItem

@SuppressLint("RestrictedApi")
fun Context.inflateMenu(menuResId: Int): Menu {
    val menu = MenuBuilder(this)
    SupportMenuInflater(this).inflate(menuResId, menu)
    return menu
}

fun Menu.toList(): List<MenuItem> = (0 until size())
        .map { position: Int -> getItem(position) }
        .filter { it.isVisible }
