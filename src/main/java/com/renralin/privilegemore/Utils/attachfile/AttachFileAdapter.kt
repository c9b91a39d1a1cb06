/*
 * A RecyclerView adapter for an attachment list: each item's id picks its layout, and binding
 * wires the row's views to an OnAttachFileListener. The adapter only reads the list and forwards
 * clicks, so adding, removing and notifying happen on the listener's side. setOnAttachFileListener
 * must be called before any click, because every click handler dereferences the listener with !!.
 */
package com.renralin.privilegemore.Utils.attachfile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide

/**
 * Attachment row for CommentActivity: id 1 is the "add" slot, id 2 an image (AttachFile.img).
 * With isNoEdit the add slot and the remove buttons are hidden.
 */
class AttachFileAdapter(private val context: Context, private val attachFileList: List<AttachFile>, private val isNoEdit: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnAttachFileListener? = null

    /**
     * The item's id is the view type, so any id other than 1 gets the image layout.
     */
    override fun getItemViewType(position: Int): Int = attachFileList[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) AddFileViewHolder(inflater.inflate(R.layout.view_add_file, parent, false))
        else ImageFileViewHolder(inflater.inflate(R.layout.view_add_image, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddFileViewHolder) {
            // In read-only mode the add slot is hidden, but its row still exists and is counted by
            // getItemCount.
            if (isNoEdit) holder.ivAdd.visibility = View.GONE
            else holder.ivAdd.setOnClickListener { listener!!.onAttachClick() }
        } else if (holder is ImageFileViewHolder) {
            val url = attachFileList[position].img
            Glide.with(context).asBitmap().load(url).into(holder.ivImage)
            // The same url that Glide loads is passed on together with the row's views, so the
            // listener can show or change them.
            holder.ivImage.setOnClickListener { listener!!.onImageClick(url, holder.ivImage, holder.btnRemove) }
            if (isNoEdit) holder.btnRemove.visibility = View.GONE
            else holder.btnRemove.setOnClickListener { listener!!.onRemoveClick(position) }
        }
    }

    override fun getItemCount(): Int = attachFileList.size

    fun setOnAttachFileListener(listener: OnAttachFileListener) {
        this.listener = listener
    }

    interface OnAttachFileListener {
        fun onAttachClick()
        fun onImageClick(url: String?, ivImage: ImageView, btnRemove: ImageButton)
        fun onRemoveClick(position: Int)
    }

    class AddFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAdd: ImageView = itemView.findViewById(R.id.add_file)
    }

    class ImageFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.image_attach)
        val btnRemove: ImageButton = itemView.findViewById(R.id.btn_remove)
    }
}
