/*
 * Serves a caller-supplied mutable list of fragments to FragmentPagerAdapter, so each page index
 * maps directly to a list position.
 */
package com.zero.xbzx.module.chat.page.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPageFragmentAdapter(fm: FragmentManager, private var fragments: MutableList<Fragment>) : FragmentPagerAdapter(fm) {


    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * A null list is ignored; other lists are appended to the same list that getItem and getCount
     * read.
     */
    fun addFragments(list: List<Fragment>?) {
        if (list != null)
            fragments.addAll(list)
    }


}
