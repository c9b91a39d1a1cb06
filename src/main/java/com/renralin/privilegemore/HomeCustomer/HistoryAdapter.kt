/*
 * Creates a new fragment for each requested page: position 0 gets PrivilegeNewCarFragment and
 * every other position gets PrivilegeOtherFragment. The page count is whatever tabCount the caller
 * passes.
 */
package com.renralin.privilegemore.HomeCustomer

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages of the history tabs: new-car privileges first, other (co-branding) privileges second.
 */
class HistoryAdapter(private val context: Context, fm: FragmentManager, private val tabCount: Int) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return if (position == 0) PrivilegeNewCarFragment() else PrivilegeOtherFragment()
    }

    override fun getCount(): Int {
        return tabCount
    }
}
