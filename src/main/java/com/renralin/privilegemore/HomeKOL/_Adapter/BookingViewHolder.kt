/*
 * Holds one row inflated from list_kol_fgf, which KolFgfAdapter uses; the parent-taking
 * constructor inflates without attaching, leaving attachment to RecyclerView.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.R

class BookingViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.list_kol_fgf, parent, false))
}
