/*
 * On tap, hands the friend's body-number image to the adapter listener's onClickPicture with
 * arguments 6 and true; the listener must be set.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.view.View

import com.renralin.privilegemore.MenuDetail.Model.GetFriendCode

class FriendCodeBodyNumberListener(private val callback: FriendCodeCallback<*>, private val data: GetFriendCode) : View.OnClickListener {

    override fun onClick(v: View) {
        callback.adapter.listener!!.onClickPicture(data.friend_bodynumber_img, 6,true)
    }
}
