/*
 * Shows the reward screen as two tabs over a swipeable view pager, with both filled by
 * RewardTabAdapter. A page-change listener moves the selected tab, and a tab listener moves the
 * pager, so the two stay in step. A child that returns RESULT_OK for request code 100 causes the
 * whole activity to be recreated.
 */
package com.renralin.privilegemore.HomeKOL.MenuReward

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.R
import kotlinx.android.synthetic.main.activity_kol_reward.*
import com.renralin.privilegemore.HomeKOL._Adapter.RewardTabAdapter

class KolRewardActivity : BaseCustomer() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_reward)
        setClick()
        setTabLayout()
    }

    private fun setClick() {
        btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setTabLayout() {

        tabLayout.addTab(tabLayout.newTab().setText("รับสิทธิ์"))
        tabLayout.addTab(tabLayout.newTab().setText("ประวัติ"))

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // The adapter gets tabCount after both tabs are added, so it is built for 2 pages.
        val adapter = RewardTabAdapter(supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.setSwipePagingEnabled(true)

        // Swiping updates the tab indicator, and the listener below does the reverse, so tab taps
        // switch pages.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, whatever their request code.
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == 100) {
            // recreate rebuilds the activity, and with it the tabs and adapter pages.
            recreate()
        }
    }

}
