/*
 * Shows a shared, mutable list of GetTransaction records as RecyclerView cards, one card per
 * record, using ViewHolder's cached views. onCreateViewHolder inflates each card. onBindViewHolder
 * fills the texts and picks the icon, colours and deliver icon from trans_status. Tapping a card
 * sends that record's transaction_id and adapter position to the listener set through
 * setOnCardViewClick. removeAt changes the list and notifies the RecyclerView, which keeps the row
 * count and the data in step.
 */
package com.renralin.toyotabooking.HomeBooking.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.toyotabooking.BookingBaseActivity
import com.renralin.toyotabooking.HomeBooking.Model.GetTransaction
import com.renralin.toyotabooking.R

class ListHomeBookingAdapter(private val items : MutableList<GetTransaction>, val context: Context)
    : RecyclerView.Adapter<ViewHolder>(){

    /**
     * Null until setOnCardViewClick is called. One listener serves every card.
     */
    private var listener: OnCardViewClickListener? = null

    // เมธอดกำหนดขนาดของ list ที่จะแสดง
    override fun getItemCount(): Int {
        // The count is read straight from the backing list, so changes to items must be reported
        // to the RecyclerView, as removeAt does, or rows and data fall out of step.
        return items.size
    }

    // เมธอดกำหนด Resource ไฟล์ XML ของ Layout ที่จะแสดง
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the view itself. The parent is
        // passed only so the layout params of the XML root are built for it.
        val view = mInflater.inflate(R.layout.home_booking_list_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(position == 0) {
            // Set margin layoutParams
            val layoutParams = holder.btnCardView.layoutParams as ViewGroup.MarginLayoutParams
            // The values are raw pixels in the order left, top, right, bottom, so the first card
            // gets 32px on each side and at the bottom and 16px at the top.
            layoutParams.setMargins(32, 16, 32, 32)
            holder.btnCardView.layoutParams = layoutParams
        }

        // Hidden on every bind, so a recycled card never shows it.
        holder.blockIsTransfer.visibility = View.GONE
        // A record with series_name "A" and model_name "B" shows "A\nB". With an empty model_name
        // it shows only "A".
        if(items[position].model_name.isNotEmpty()) {
            holder.tvBrandCar.text = BookingBaseActivity.defTextEmpty(items[position].series_name) + "\n" + BookingBaseActivity.defTextEmpty(items[position].model_name)
        }else {
            holder.tvBrandCar.text = BookingBaseActivity.defTextEmpty(items[position].series_name)
        }
        // The prefix is joined before defTextEmpty is applied, so that call never receives an
        // empty string, even when cus_name is empty.
        holder.tvName.text = BookingBaseActivity.defTextEmpty("คุณ " + items[position].cus_name)
        holder.tvText.text = BookingBaseActivity.defTextEmpty(items[position].status_description)
        holder.tvTranID.text = BookingBaseActivity.defTextEmpty(items[position].transaction_id)
        holder.tvStatus.text = BookingBaseActivity.defTextEmpty(items[position].trans_status)
        holder.tvCode.text = BookingBaseActivity.defTextEmpty(items[position].otp)

        // Status ของ Booking ในแต่ละขั้นตอน
        holder.imageDeliver.visibility = View.GONE
        // Only "d", "s" and "e" are handled. Any other status matches no branch, so tvDate, the
        // icon and the three backgrounds are not set on this bind.
        when(items[position].trans_status) {
            "d" -> {
                holder.tvDate.text = BookingBaseActivity.defTextEmpty(items[position].update_date)
                holder.imgType.setImageResource(R.drawable.ic_paper_edit_white)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
            }
            "s" -> {
                // deliver_type "1" uses the history_blue colours and shows the deliver icon. Any
                // other value uses the underscore-suffixed colours and hides it. Both cases show
                // quota_date.
                if(items[position].deliver_type == "1") {
                    holder.imageDeliver.visibility = View.VISIBLE
                    holder.tvDate.text = "รับรถ : ${BookingBaseActivity.defTextEmpty(items[position].quota_date)}"
                    holder.imgType.setImageResource(R.drawable.ic_paper_success_white)
                    holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue_light))
                    holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue))
                    holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue))
                }else {
                    holder.imageDeliver.visibility = View.GONE
                    holder.tvDate.text = "รับรถ : ${BookingBaseActivity.defTextEmpty(items[position].quota_date)}"
                    holder.imgType.setImageResource(R.drawable.ic_paper_success_white)
                    holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue_light_))
                    holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue_))
                    holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_blue_))
                }
            }
            "e" -> {
                holder.tvDate.text = BookingBaseActivity.defTextEmpty(items[position].update_date)
                holder.imgType.setImageResource(R.drawable.ic_error_01)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray6))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
            }
        }

        // Event On item click
        holder.btnCardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // setOnCardViewClick must be called before a card is tapped, or the !! throws.
                // The position is read at the time of the tap.
                listener!!.onClickCard(items[holder.adapterPosition].transaction_id, holder.adapterPosition)
            }
        })

    }

    // กำหนด Onclick ของ adapter
    fun setOnCardViewClick(listener: OnCardViewClickListener) {
        // Replaces any listener set earlier.
        this.listener = listener
    }

    // Interface กำหนดตัวแปรสำหรับส่งค่าออกไป
    interface OnCardViewClickListener {
        /**
         * tranID is the tapped record's transaction_id, and position is its adapter position at
         * the moment of the tap.
         */
        fun onClickCard(tranID: String, position: Int)
    }

    // Delete item on list
    fun removeAt(position: Int) {
        // The list is changed first, so the RecyclerView sees the new size when it is notified.
        // Later rows shift down by one. An index outside the list throws here, before any
        // notification is sent.
        items.removeAt(position)
        notifyItemRemoved(position)
    }

}
