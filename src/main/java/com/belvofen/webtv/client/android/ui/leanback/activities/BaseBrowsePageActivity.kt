/*
 * Turns the browse screen into pages, where each header row is a PageRow whose content is a
 * fragment kept in a map keyed by HeaderItem. add stores the fragment and appends its row. remove
 * drops matching rows and their map entries. The factory is registered for PageRow in onCreate,
 * and the browse fragment asks it for a row's fragment when the row is opened.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.PageRow
import androidx.leanback.widget.Row
import androidx.fragment.app.Fragment

@SuppressLint("Registered")
open class BaseBrowsePageActivity : BaseBrowseActivity() {

    private val factory = PageRowFragmentFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainFragmentRegistry.registerFragment(PageRow::class.java, factory)
    }

    /**
     * The same fragment instance is returned each time this header is opened.
     */
    fun add(header: HeaderItem, fragment: Fragment) {
        factory.map[header] = fragment
        listRowAdapter.add(PageRow(header))
    }

    fun remove(headerId: Long) {
        // Walk backwards so removals don't shift the indices still to visit
        (listRowAdapter.size() - 1 downTo 0).forEach { index ->
            listRowAdapter.get(index).let {
                // Casts every row to PageRow, so the adapter must hold only rows added through
                // add. Every row whose header id matches is removed, not just the first.
                val headerItem = (it as PageRow).headerItem
                if (headerItem.id == headerId) {
                    listRowAdapter.remove(it)
                    factory.map.remove(it.headerItem)
                }
            }
        }
    }

    class PageRowFragmentFactory: BrowseSupportFragment.FragmentFactory<Fragment>() {

        internal val map: HashMap<HeaderItem, Fragment> = hashMapOf()

        /**
         * Throws for a header with no stored fragment, for example one already removed.
         */
        override fun createFragment(row: Any): Fragment {
            val headerItem = (row as Row).headerItem
            return map[headerItem]
                ?: throw IllegalArgumentException("Invalid row: $row")
        }
    }
}
