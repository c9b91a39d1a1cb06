/*
 * Provides the pages of the KOL reward tabs. tabCount comes from the caller, every position other
 * than 0 gets a new KolRewardHistoryFragment, and FragmentStatePagerAdapter keeps only the saved
 * state of off-screen pages.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardHistoryFragment
import com.renralin.privilegemore.HomeKOL.MenuReward.KolRewardListFragment

class RewardTabAdapter(fm: FragmentManager, private val tabCount: Int) : FragmentStatePagerAdapter(fm) {

    // Page 0 is the reward catalogue, page 1 the claimed-reward history.
    override fun getItem(position: Int): Fragment =
        if (position == 0) KolRewardListFragment() else KolRewardHistoryFragment()

    override fun getCount(): Int = tabCount
}
