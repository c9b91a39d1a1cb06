/*
 * Builds the customer, cobranding and kol base URLs from the URL_API value in
 * BaseActivity.sharePreSystem. It also holds relative endpoint names that are appended to those
 * bases.
 */
package com.renralin.privilegemore.Utils

import com.renralin.privilegemore.BaseActivity

object API {
    private var api: API? = null

    lateinit var URL: String
    lateinit var URLCo: String
    lateinit var URLKol: String

    var RequestOTP: String? = "requestotp"
    var LoginPhone: String? = "loginphone"

    var UploadProfile: String? = "uploadprofile"
    var EditProfile: String? = "editprofile"

    /**
     * Must run before URL, URLCo or URLKol are read, since they are lateinit. Every call rereads
     * the preference, so a changed base is picked up, and the object returns itself.
     */
    fun newInstance(): API? {
        if (api == null) {
            api = this
        }
        URL = BaseActivity.sharePreSystem.getString("URL_API","")!!+"customer/"
        URLCo = BaseActivity.sharePreSystem.getString("URL_API","")!!+"cobranding/"
        URLKol = BaseActivity.sharePreSystem.getString("URL_API","")!!+"kol/"
        return api
    }

}
