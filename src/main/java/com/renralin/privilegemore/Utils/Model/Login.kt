/*
 * Maps a login response onto nullable properties, with Gson's SerializedName mapping JSON keys
 * such as user_id and token_access to the emp-prefixed names.
 */
package com.renralin.privilegemore.Utils.Model

import com.google.gson.annotations.SerializedName

class Login {
    @SerializedName("user_id")
    var empUserID: String? = null

    @SerializedName("token_access")
    var empTokenAccess: String? = null

    @SerializedName("sa_number")
    var empSaNumber: String? = null
    @SerializedName("sa_phone")
    var empPhone:String?=null

    @SerializedName("first_name")
    var empFirstName: String? = null
    @SerializedName("last_name")
    var empLastName: String? = null

    @SerializedName("type")
    var empType: String? = null

    /**
     * Each element of the dealer array becomes one Dealer, and a missing key leaves null.
     */
    @SerializedName("dealer")
    var empDealer: List<Dealer>? = null

    // Filled by Gson only; not exposed
    @SerializedName("dealer_name")
    private lateinit var empDealerName:String
}
