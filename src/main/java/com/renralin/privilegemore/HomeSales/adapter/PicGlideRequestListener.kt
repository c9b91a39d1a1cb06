/*
 * Watches Glide image loads without acting on them. Both callbacks return false, so Glide goes on
 * with its default handling: it puts the loaded drawable into the target, or shows the error or
 * placeholder drawable on failure.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PicGlideRequestListener : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning true here would tell Glide the failure was handled and stop it updating the
        // target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {

        return false
    }

}
