/*
 * Serves a fixed fragment list to a `ViewPager` by position. The list is kept as passed, so the
 * page count follows its size and each position returns that same fragment.
 */
package com.sylarel.supply.mine.account

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CommonFragmentAdapter(fm: FragmentManager, private var mFragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
