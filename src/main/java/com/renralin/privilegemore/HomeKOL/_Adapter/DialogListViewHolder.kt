/*
 * Holds one row inflated from rv_select_list for DialogListAdapter; the parent constructor
 * inflates unattached because RecyclerView attaches rows itself.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.R

class DialogListViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
    constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.rv_select_list, parent, false))
}
