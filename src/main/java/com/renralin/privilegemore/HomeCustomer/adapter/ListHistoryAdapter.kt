/*
 * Binds a mutable list of GetTransaction records to RecyclerView rows inflated from
 * history_list_item. Each bind fills the row's texts and uses list_type to decide which code to
 * show and whether the car-model block appears. It then uses status to pick an icon and three
 * background colours, with transaction_type mattering only when status is "s". A tap on a row's
 * card reports that record's transaction_id and current index to the listener registered through
 * setOnCardViewClick. removeAt and undoAt edit the same list and notify the RecyclerView, so a
 * removed row can be put back at its old index.
 */
package com.renralin.privilegemore.HomeCustomer.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R

/**
 * items is the list reference the caller passed in, not a copy, so removeAt and undoAt change the
 * caller's list as well.
 */
class ListHistoryAdapter(private val items: MutableList<GetTransaction>, val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Stays null until setOnCardViewClick is called.
     */
    private var listener: OnCardViewClickListener? = null
    /**
     * Overwritten on every bind and read only later in that same bind, so it reflects the row
     * currently being bound and carries nothing between rows.
     */
    private var isMenuCoBranding : Boolean = false

    /**
     * Must match the rows the RecyclerView has been told about, which is why every list change
     * below is paired with a notify call.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every text and the car-block visibility are set on each bind, because the holder may be
     * reused and still show values from an earlier row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.tvBrandCar?.text = items[position].model_name_eng
        holder?.tvDate?.text = items[position].create_date
        holder?.tvText?.text = items[position].status_detail
        holder?.tvTranID?.text = items[position].transaction_id
        holder?.tvStatus?.text = items[position].status

        // Only the exact value "friendcode" hides the car-model block and shows my_friend_code;
        // any other value, null included, shows the block and trans_code.
        if(items[position].list_type == "friendcode"){
            holder?.blockCarModel?.visibility = View.GONE
            holder?.tvCode?.text = items[position].my_friend_code
        }else{
            holder?.blockCarModel?.visibility = View.VISIBLE
            holder?.tvCode?.text = items[position].trans_code
        }

        // Checks the text after it is set, so a null or empty model_name_eng both end up showing
        // "-".
        if(holder?.tvBrandCar?.text == null || holder?.tvBrandCar?.text?.length == 0){
            holder?.tvBrandCar?.text = "-"
        }

        // Example: transaction_type "TM" sets the flag to true, while "MX" or null sets it to
        // false.
        if(items[position].transaction_type == "MC" || items[position].transaction_type == "TM" || items[position].transaction_type == "TC"){
            isMenuCoBranding = true
        }else{
            isMenuCoBranding = false
        }

        // Palettes by status: yellow for r and fc; red for w, d, ckn, fri, rw and fu; green for
        // cky, end and fs; grey for e and fe; orange with an hourglass icon for ck. The icon is
        // noti_his01 for yellow and red, noti_his02 for green and pink, and noti_his_03 for grey.
        when(items[position].status) {
            "r" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
            }
            "w" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "s" -> {
                // "s" is the only status whose look depends on transaction_type: pink for MC, TM
                // or TC, and green otherwise.
                if(isMenuCoBranding){
                    holder.imgType?.setImageResource(R.drawable.noti_his02)
                    holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPinkLight1))
                    holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPink2))
                    holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPink2))
                }else {
                    holder.imgType?.setImageResource(R.drawable.noti_his02)
                    holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                    holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                    holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                }
            }
            "d" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "e" -> {
                holder?.imgType?.setImageResource(R.drawable.noti_his_03)
                holder?.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray6))
                holder?.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
                holder?.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
            }
            "ck" -> {
                holder.imgType?.setImageResource(R.drawable.icon_hourglass)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange))
            }
            "cky" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his02)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
            }
            "ckn" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "fri" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "end" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his02)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
            }
            "rw" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "fc" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
            }
            "fu" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his01)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "fs" -> {
                holder.imgType?.setImageResource(R.drawable.noti_his02)
                holder.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                holder.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                holder.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
            }
            "fe" -> {
                holder?.imgType?.setImageResource(R.drawable.noti_his_03)
                holder?.bgColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray6))
                holder?.bgColorPic?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
                holder?.bgColorLine?.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
            }
        }

        // listener is force-unwrapped, so setOnCardViewClick must be called before any card is
        // tapped. The position is read from the holder when the card is tapped.
        holder?.btnCardView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position captured at bind time goes stale once removeAt or undoAt shift
                // later rows without rebinding them. Reading it at tap time gives the row's
                // current index.
                val pos = holder.adapterPosition
                // NO_POSITION occurs while the holder is being removed or a layout update is
                // pending. The tap is then ignored, so items is never indexed with -1.
                if (pos == RecyclerView.NO_POSITION) return
                listener!!.onClickCard(items!![pos].transaction_id,pos)
            }
        })
    }

    /**
     * Receives the tapped record's transaction_id together with its current adapter index.
     */
    interface OnCardViewClickListener{
        fun onClickCard(tranID:String,position:Int)
    }

    fun setOnCardViewClick(listener: OnCardViewClickListener){
        this.listener = listener
    }

    /**
     * position must lie in 0 until items.size. Example: removing index 2 from five items moves the
     * old index 3 to index 2, and notifyItemRemoved lets the RecyclerView animate that shift.
     */
    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * position may range from 0 to items.size. Passing back the item and index given to removeAt
     * restores the previous order.
     */
    fun undoAt(item : GetTransaction, position : Int) {
        items.add(position,item)
        notifyItemInserted(position)
    }

    /**
     * The view is inflated against parent so it gets the parent's layout params, with attachToRoot
     * false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false)
        return ViewHolder(view)
    }
}
