/*
 * Feeds a spinner or other AdapterView with rows that show the name of each SpinnerModel in list.
 * getView reuses a recycled row when one is given and otherwise inflates list_spinner, then sets
 * its text. getCount follows the current list.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.renralin.privilegemore.HomeKOL._Model.SpinnerModel
import com.renralin.privilegemore.R

class SpinnerCustomAdapter(val context: Context, var list: List<SpinnerModel>) :
    BaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // When convertView is null a fresh row is inflated. Otherwise the recycled row is
        // rewritten, so the text must be set on every call.
        var view = convertView
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_spinner, parent, false)
        }

        view!!.findViewById<TextView>(R.id.tvText).text = list[position].name
        return view
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
