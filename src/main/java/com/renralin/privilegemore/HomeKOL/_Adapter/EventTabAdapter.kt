/*
 * Provides the pages of the KOL events tabs. The caller's tabCount sets how many pages exist, and
 * each call to getItem creates a new fragment. FragmentStatePagerAdapter keeps only the saved
 * state of pages that are out of view.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventHistoryFragment
import com.renralin.privilegemore.HomeKOL.MenuEvent.KolEventListFragment

class EventTabAdapter(fm: FragmentManager, private val tabCount: Int) : FragmentStatePagerAdapter(fm) {

    // Page 0 is the event list, page 1 the joined-event history.
    override fun getItem(position: Int): Fragment =
        if (position == 0) KolEventListFragment() else KolEventHistoryFragment()

    override fun getCount(): Int = tabCount
}
