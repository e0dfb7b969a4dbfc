/*
 * On click, opens SearchActivity in SearchActivity.MODE_ALL, using the context supplied at
 * construction rather than the clicked view's.
 */
package com.belvofen.webtv.client.android.ui.leanback.fragments

import android.content.Context
import android.view.View

import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity

class SearchClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) = SearchActivity.start(context, SearchActivity.MODE_ALL)
}
