/*
 * Handles the server reply to a friend-code check made from a dialog. A reply that passes the text
 * and JSON checks is parsed into CMGetFriendCode. On success the dialog closes and the code is
 * stored on the shared ViewPageVerifyAdapter. The friend's details and images are filled into the
 * adapter's detail view, and the image taps are wired to open the picture. Then the labels are set
 * from the scan type. On a failed result, or a reply that is empty or not JSON, the message goes
 * on the dialog's input field instead.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.BaseActivity
import com.renralin.privilegemore.MenuDetail.Model.CMGetFriendCode
import com.renralin.privilegemore.MenuDetail.Model.GetFriendCode
import com.renralin.privilegemore.R
import com.renralin.privilegemore.Utils.Configs
import com.renralin.privilegemore.Utils.HttpRequestCode
import com.renralin.toyota.privilegemore.R as ToyotaR
import com.google.gson.GsonBuilder
import com.koushikdutta.async.future.FutureCallback

class FriendCodeCallback<T>(val adapter: ViewPageVerifyAdapter, private val dialog: Dialog, private val strFriendCode: String) : FutureCallback<String> {

    /**
     * e is never read, so a failed request is handled only through a null or non-JSON response.
     */
    override fun onCompleted(e: Exception?, response: String?) {
        BaseActivity.isLog(HttpRequestCode.GETFRIENDCODE, "->>$response")

        // Responses that fail the text or JSON check show an error on the input, and the dialog stays open.
        if (BaseActivity.isTextNoEmpty(response) && BaseActivity.isJsonType(response)) {

            // serializeNulls only affects writing JSON, so it does not change how this reply is
            // parsed.
            val cmGetTFriendCode = GsonBuilder().serializeNulls().create().fromJson(response, CMGetFriendCode::class.java)

            // Any result other than Configs.Success keeps the dialog open and shows the server's
            // message as the error.
            if (cmGetTFriendCode.result == Configs.Success) {
                dialog.dismiss()
                // The code that was sent is stored and shown, not any code echoed back in the
                // reply.
                adapter.isFriendCode = strFriendCode
                adapter.tvFriendCode.text = strFriendCode
                adapter.blockInputFriend.visibility = View.VISIBLE
                // The yes button differs between the transfer and non-transfer layouts, so the
                // adapter's mode picks which id to check.
                if (adapter.isTransfer()) {
                    adapter.radioGroupFriend.check(ToyotaR.id.rb_yes_tf)
                } else {
                    adapter.radioGroupFriend.check(ToyotaR.id.rb_yes)
                }

                val cmGetFriendCode =
                    GsonBuilder().serializeNulls().create().fromJson(response, CMGetFriendCode::class.java)
                adapter.isDetailFriend = true
                // A success reply must carry at least one entry, since an empty list makes this
                // index throw IndexOutOfBoundsException; only the first entry is used.
                val data = cmGetFriendCode.data[0]

                //detail friend
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name2).text = data.friend_name
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name3).text = data.friend_idcard
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name4).text = data.friend_bodynumber
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name11).text = data.friend_car_brand
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name5).text = data.friend_phone
                adapter.viewDetailFriend.findViewById<TextView>(R.id.tv_name_customer).text = data.friend_code
                // Both images load through the adapter's own helper into the two ImageViews of the
                // detail view.
                adapter.setPicGlide(data.friend_idcard_img, adapter.viewDetailFriend.findViewById(R.id.img_id_card))
                adapter.setPicGlide(data.friend_bodynumber_img, adapter.viewDetailFriend.findViewById(R.id.img_id_frame))

                adapter.viewDetailFriend.findViewById<ImageView>(R.id.img_id_card).setOnClickListener(FriendCodeIdCardListener(this, data))
                adapter.viewDetailFriend.findViewById<ImageView>(R.id.img_id_frame)
                    .setOnClickListener(FriendCodeBodyNumberListener(this, data))
                // A View keeps only its last click listener, so the FriendCodeIdCardListener2 and
                // FriendCodeBodyNumberListener2 instances are the ones that handle taps.
                adapter.viewDetailFriend.findViewById<ImageView>(R.id.img_id_card).setOnClickListener(FriendCodeIdCardListener2(this, data))
                adapter.viewDetailFriend.findViewById<ImageView>(R.id.img_id_frame)
                    .setOnClickListener(FriendCodeBodyNumberListener2(this, data))

                adapter.isScanCardTypeFriend = data.friend_scan_type

                // Maps the server's scan type to the adapter's codes: "idcard" becomes "0" and
                // "other" becomes "1". Any other value stays as received and matches neither
                // branch below, so the labels keep their previous text.
                if (adapter.isScanCardTypeFriend == "idcard") {
                    adapter.isScanCardTypeFriend = "0"
                } else if (adapter.isScanCardTypeFriend == "other") {
                    adapter.isScanCardTypeFriend = "1"
                }

                // With "0", fixed ID-card strings are used for the labels. With "1", the
                // BaseActivity helpers choose the titles from adapter.isCardOtherTypeFriend.
                if (adapter.isScanCardTypeFriend == "0") {
                    adapter.viewDetailFriend.findViewById<TextView>(R.id.textView56)
                        .text = adapter.mContext.getString(R.string.fullname_title)
                    adapter.viewDetailFriend.findViewById<TextView>(R.id.textView47)
                        .text = adapter.mContext.getString(R.string.card_number_my)
                    adapter.viewDetailFriend.findViewById<TextView>(R.id.tvPicTypeFriend)
                        .text = adapter.mContext.getString(R.string.card_id_my)

                } else if (adapter.isScanCardTypeFriend == "1") {
                    BaseActivity.setTitlePicIDCard(
                        adapter.mContext,
                        adapter.isCardOtherTypeFriend,
                        adapter.viewDetailFriend.findViewById(R.id.tvPicTypeFriend),
                        adapter.viewDetailFriend.findViewById(R.id.tvPicTypeFriend_selfie)
                    )
                    BaseActivity.setTitleTextIDCard(
                        adapter.mContext,
                        adapter.isCardOtherTypeFriend,
                        adapter.viewDetailFriend.findViewById(R.id.textView47),
                        adapter.viewDetailFriend.findViewById(R.id.textView56)
                    )
                }
            } else {
                // The error shows the server's message as it arrives, including when it is null.
                adapter.edtFriendCodeDialog.error = cmGetTFriendCode.message
            }
        } else {
            // An empty or non-JSON reply shows a generic cannot-connect-to-server message on the
            // input.
            adapter.edtFriendCodeDialog.error = adapter.mContext.getString(R.string.alert_no_connect_server)
        }
    }
}
