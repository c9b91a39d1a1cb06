/*
 * Supplies rows to an AdapterView from a list of GetCampaign records, inflating a new
 * list_offer_privilege view on every getView call instead of reusing convertView. Each row shows
 * the description as a grouped number when it parses as one, the campaign name, an optional
 * percent and an image loaded by Glide. Tapping the card reports the campaign's id, campaign_full
 * and model_id to the OnClickListenerBanner set through setOnBannerClick, if one is set.
 */
package com.renralin.privilegemore.HomeCustomer.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renralin.privilegemore.MenuIDCode.Model.GetCampaign
import com.renralin.privilegemore.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.DecimalFormat

class OfferAdapter( context: Context, foodsList: List<GetCampaign>): BaseAdapter() {

    var listener: OnClickListenerBanner? = null
    var context:Context? = context
    var privilegeList = foodsList

    interface OnClickListenerBanner{
        fun onClickBanner(idPrivil:String?,namePrivil:String?, modelId:String)
    }
    override fun getCount(): Int {
        return privilegeList.size
    }

    override fun getItem(position: Int): Any {
        return privilegeList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    fun setOnBannerClick(listener: OnClickListenerBanner){
        this.listener = listener
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val privilege = privilegeList.get(position)
        var inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var listviewpri = inflater.inflate(R.layout.list_offer_privilege,null)

        var format:DecimalFormat? = DecimalFormat("#,###,###")
        // campaign_description must be non-null. Whole-number text is grouped: "1500000" becomes
        // "1,500,000". Text that toLongOrNull rejects, such as "12.5" or "Free", is shown
        // unchanged.
        var s = privilege.campaign_description!!.toLongOrNull()?.let { format!!.format(it) } ?: privilege.campaign_description!!

        // The spaces on both sides are part of the shown text.
        listviewpri.findViewById<TextView>(R.id.tvPrice).setText(" " + s + " ")
        listviewpri.findViewById<TextView>(R.id.namePrivilege).setText(privilege.campaign_name!!)

        // The percent is hidden when campaign_percent is null, empty or exactly "0.00"; a value
        // such as "0" still shows. When it shows, the price turns grey at 26dp and tvEmpty becomes
        // invisible while still keeping its space.
        if (privilege.campaign_percent.isNullOrEmpty() || privilege.campaign_percent!! == "0.00"){
            listviewpri.findViewById<TextView>(R.id.tvPercent).visibility = View.GONE
        }else{
            listviewpri.findViewById<TextView>(R.id.tvPercent).visibility = View.VISIBLE
            listviewpri.findViewById<TextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(context!!,R.color.txtGray2))
            listviewpri.findViewById<TextView>(R.id.tvPercent).setText(privilege.campaign_percent!!)
            listviewpri.findViewById<TextView>(R.id.tvPrice).setTextSize(TypedValue.COMPLEX_UNIT_DIP,26.00f)
            listviewpri.findViewById<TextView>(R.id.tvEmpty).visibility = View.INVISIBLE
        }

        // The placeholder icon stays until the image loads, and the image is centre-cropped into
        // imgPic.
        Glide.with(context!!).load(privilege.campaign_image)
            .apply(
                RequestOptions().placeholder(R.drawable.icon_load_pic)
                    .centerCrop())
            .into(listviewpri.findViewById<ImageView>(R.id.imgPic))

        listviewpri.findViewById<LinearLayout>(R.id.btnCardView).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                // listener is checked when the card is tapped, so setting it after rows are built
                // still takes effect, and taps do nothing while it is null. campaign_id must be
                // non-null at that point.
                if (listener != null){
                    listener!!.onClickBanner(privilege.campaign_id!!,privilege.campaign_full,privilege.model_id)
                }
            }
        })
        return listviewpri
    }


}
