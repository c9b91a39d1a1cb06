/*
 * Glide request listener that sees both outcomes of a load but consumes neither, so Glide's
 * default handling goes on.
 */
package com.renralin.toyotabooking.TransBooking

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SetPicGlideListener : RequestListener<Drawable>
{
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean
    {
        // False lets Glide run its usual failure handling, such as showing an error drawable if
        // one was set.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean
    {
        // False lets Glide put the loaded drawable into the target itself.
        return false
    }

}
