/*
 * Shows attachments in a RecyclerView as two item kinds: an add-file button and an image thumbnail
 * loaded with Glide. Each item's id doubles as its view type, which picks the layout and holder
 * class. Binding then wires every click to the single OnAttachFileListener.
 * setOnAttachFileListener must therefore be called before any tap, or the !! dereference throws.
 * isRemove switches editing on; when it is false, the add button and every remove button are
 * hidden.
 */
package com.renralin.toyotabooking.Utils.attachfile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.renralin.toyotabooking.R
import com.renralin.toyotabooking.Utils.attachfile.model.AttachFile
import com.bumptech.glide.Glide

class AttachFileAdapter(private val context: Context, private val attachFileList: List<AttachFile>, private val isRemove: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnAttachFileListener? = null

    /**
     * The AttachFile id is returned unchanged as the view type, so ids must be ADD (1) or IMAGE
     * (2). For example, an item with id 2 gets view_add_image, and any other id makes
     * onCreateViewHolder throw.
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
        // Dispatches on the holder class created in onCreateViewHolder rather than checking the
        // view type again.
        when (holder) {
            is AddFileViewHolder -> setUpAddView(holder, position)
            is ImageFileViewHolder -> setUpImageView(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return attachFileList.size
    }

    private fun setUpAddView(holder: AddFileViewHolder, position: Int) {
        if (isRemove) {
            holder.ivAdd.setOnClickListener { listener!!.onAttachClick() }
        } else {
            holder.ivAdd.visibility = View.GONE
        }
    }

    private fun setUpImageView(holder: ImageFileViewHolder, position: Int) {
        // The path is loaded as a bitmap, with icon_load_pic displayed until it arrives.
        Glide.with(context)
                .asBitmap()
                .load(attachFileList[position].path)
                .placeholder(R.drawable.icon_load_pic)
                .into(holder.ivImage)
        // The position is captured at bind time and passed back so the caller can index its own
        // copy of the list.
        holder.ivImage.setOnClickListener { listener!!.onImageClick(position) }
        if (isRemove) {
            // Remove only reports the position. This adapter never changes attachFileList itself,
            // so removal and the refresh must happen on the caller's side.
            holder.btnRemove.setOnClickListener { listener!!.onRemoveClick(position) }
        } else {
            holder.btnRemove.visibility = View.GONE
        }
    }

    fun setOnAttachFileListener(listener: OnAttachFileListener) {
        this.listener = listener
    }

    interface OnAttachFileListener {
        fun onAttachClick()
        fun onImageClick(position: Int)
        fun onRemoveClick(position: Int)
    }

    class AddFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivAdd: ImageView = itemView.findViewById(R.id.add_file)
        var imgName: TextView = itemView.findViewById(R.id.imgName)
    }

    class ImageFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.image_attach)
        var btnRemove: ImageButton = itemView.findViewById(R.id.btn_remove)
    }

    companion object {
        /**
         * These are the only AttachFile.id values this adapter can render.
         */
        private const val ADD = 1
        private const val IMAGE = 2
    }

}
