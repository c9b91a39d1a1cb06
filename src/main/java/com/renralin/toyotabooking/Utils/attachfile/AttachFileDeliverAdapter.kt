/*
 * Renders the same two-kind attachment list as AttachFileAdapter, but reports clicks through its
 * own listener interface, whose methods have different names. A class implementing both interfaces
 * therefore receives separate callbacks for each list. The item id is again the view type. Clicks
 * go to the listener set through setOnAttachFileListener, which must be set before any tap. When
 * isRemove is false, the add view and the remove buttons are hidden. Its add holder looks up only
 * the add_file view.
 */
package com.renralin.toyotabooking.Utils.attachfile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide

class AttachFileDeliverAdapter(private val context: Context, private val attachFileList: List<AttachFile>, private val isRemove: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnAttachFileListener? = null

    /**
     * The item id selects the layout: 1 inflates view_add_file, 2 inflates view_add_image, and
     * anything else throws in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return attachFileList[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ADD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_add_file, parent, false)
                return AddFileViewHolder(view)
            }
            IMAGE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_add_image, parent, false)
                return ImageFileViewHolder(view)
            }
            else -> throw NullPointerException("View Type $viewType doesn't match with any existing order detail type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddFileViewHolder -> setUpAddView(holder)
            is ImageFileViewHolder -> setUpImageView(holder, position)
        }
    }

    /**
     * The add item, when present, is counted like any other entry because it lives in
     * attachFileList too.
     */
    override fun getItemCount(): Int {
        return attachFileList.size
    }

    private fun setUpAddView(holder: AddFileViewHolder) {
        if (isRemove) {
            // With editing on, tapping the add view asks the listener to start a new attachment.
            // No position is passed.
            holder.ivAdd.setOnClickListener { listener!!.onAttachTransferClick() }
        } else {
            holder.ivAdd.visibility = View.GONE
        }
    }

    private fun setUpImageView(holder: ImageFileViewHolder, position: Int) {
        // Each bind starts a Glide load into the same ImageView. Glide ties the request to that
        // view, so a recycled holder shows the most recent path.
        Glide.with(context)
                .asBitmap()
                .load(attachFileList[position].path)
                .placeholder(R.drawable.icon_load_pic)
                .into(holder.ivImage)
        holder.ivImage.setOnClickListener { listener!!.onimageDeliverClick(position) }
        if (isRemove) {
            // Reports the bound position only. The adapter never changes attachFileList, so the
            // caller has to remove the entry from its own data and refresh the list.
            holder.btnRemove.setOnClickListener { listener!!.onRemoveTransferClick(position) }
        } else {
            holder.btnRemove.visibility = View.GONE
        }
    }

    fun setOnAttachFileListener(listener: OnAttachFileListener) {
        this.listener = listener
    }

    interface OnAttachFileListener {
        fun onAttachTransferClick()
        fun onimageDeliverClick(position: Int)
        fun onRemoveTransferClick(position: Int)
    }

    class AddFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAdd: ImageView = itemView.findViewById(R.id.add_file)
    }

    class ImageFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.image_attach)
        var btnRemove: ImageButton = itemView.findViewById(R.id.btn_remove)
    }

    companion object {
        private const val ADD = 1
        private const val IMAGE = 2
    }

}
