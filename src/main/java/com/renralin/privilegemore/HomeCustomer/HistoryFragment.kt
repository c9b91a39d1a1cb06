/*
 * Builds a two-tab history screen and opens the detail preview for a tapped history card. The tabs
 * and the view pager are tied both ways: picking a tab moves the pager, and a page change moves
 * the tab indicator. Swiping is turned off, so pages change only through the tabs. Pages come from
 * HistoryAdapter, which gets the tab count.
 */
package com.renralin.privilegemore.HomeCustomer

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.HomeCustomer.adapter.ListHistoryAdapter
import com.renralin.privilegemore.MenuDetail.DetailPreviewActivity
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import kotlinx.android.synthetic.main.fragment_history.view.*

import com.renralin.privilegemore.HomeCustomer.HistoryAdapter

class HistoryFragment : Fragment(), ListHistoryAdapter.OnCardViewClickListener {

    private lateinit var loadDialog : Dialog
    private lateinit var v : View

    /**
     * Assigns `v` before calling setTabLayout, which reads its tabLayout and viewPager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_history, container, false)
        loadDialog = BaseActivity.LoadingDialog(activity)
        setTabLayout()
        return v
    }

    private fun setTabLayout() {
        v.tabLayout.addTab(v.tabLayout.newTab().setText("สิทธิพิเศษรถคันใหม่"))
        v.tabLayout.addTab(v.tabLayout.newTab().setText("สิทธิพิเศษอื่นๆ"))
        v.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // Both tabs are added first, so tabCount is 2 here and the adapter is built for two pages;
        // `context!!` throws if the fragment is not attached.
        val adapter = HistoryAdapter(context!!, childFragmentManager, v.tabLayout.tabCount)
        v.viewPager.adapter = adapter

        v.viewPager.setSwipePagingEnabled(false)
        // This listener moves the tab indicator when the pager page changes; the tab listener
        // below does the reverse.
        v.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(v.tabLayout))
        v.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                v.viewPager.currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Called through ListHistoryAdapter.OnCardViewClickListener when a history card is tapped.
     */
    override fun onClickCard(tranID: String, position: Int) {
        // Wiping the transaction prefs before writing means no key from an earlier transaction is
        // left beside the new TransactID and app type.
        BaseActivity.sharePreTransact.edit().clear().apply()
        BaseActivity.sharePreTransact.edit().putString("TransactID",tranID).putString(Configs.APP_TYPE,"Customer").apply()

        val bundle = Bundle()
        bundle.putBoolean(Configs.IS_FROM_HISTORY,true)
        val intent = Intent(activity, DetailPreviewActivity::class.java)
        // The history flag goes inside a nested Bundle under the "data" extra, not directly on the
        // intent.
        intent.putExtra("data",bundle)
        startActivity(intent)
    }
}
