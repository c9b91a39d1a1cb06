/*
 * Shows a back button and a pager with two tabs, and keeps the tabs and pages in step in both
 * directions. Swiping a page moves the tab indicator, and tapping a tab sets the pager's current
 * page. A result with request code 100 and RESULT_OK recreates the activity, which runs onCreate
 * again and rebuilds the tabs and pages.
 */
package com.renralin.privilegemore.HomeKOL.MenuEvent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.R

import kotlinx.android.synthetic.main.activity_kol_event.*

import com.renralin.privilegemore.HomeKOL._Adapter.EventTabAdapter

class KolEventActivity : BaseCustomer() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kol_event)
        setClick()
        setTabLayout()
    }

    private fun setClick() {
        btnBack.setOnClickListener { onBackPressed() }
    }

    private fun setTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("\u0e01\u0e34\u0e08\u0e01\u0e23\u0e23\u0e21"))
        tabLayout.addTab(tabLayout.newTab().setText("\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // The adapter gets the tab count at this point, so its page count follows the two tabs
        // added above; a tab added after this line would have no page.
        val adapter = EventTabAdapter(supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
        viewPager.setSwipePagingEnabled(true)
        // This listener only moves the tab indicator when a page changes, and the tab listener
        // below moves the pager when a tab is tapped, so each side follows the other.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 100) {
            recreate()
        }
    }

}
