/*
 * Row holder for the rating list. The secondary constructor inflates list_kol_reward_rating into
 * the parent without attaching it, leaving attachment to RecyclerView.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renralin.privilegemore.R

class KolRatingListViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
    constructor(view: ViewGroup):this(LayoutInflater.from(view.context)
        .inflate(R.layout.list_kol_reward_rating,view, false))
}
