/*
 * Maps a customer profile and its car details from JSON; every property is nullable and stays null
 * when its key is absent.
 */
package com.renralin.privilegemore.Utils.Model

import com.google.gson.annotations.SerializedName

class Profile {

    @SerializedName("customer_id")
    var customerId: String? = null
    @SerializedName("token_access")
    var tokenAccess: String? = null
    @SerializedName("customer_number")
    var customerNumber: String? = null
    @SerializedName("user_type")
    var userType: String? = null

    /**
     * Without SerializedName, Gson matches the key by the property name itself, so email, sex,
     * phone and birthday are read from keys of those exact names.
     */
    var email: String? = null

    var sex: String? = null
    @SerializedName("first_name")
    var firstName: String? = null
    @SerializedName("last_name")
    var lastName: String? = null
    var phone: String? = null
    /**
     * The JSON key is profile, not imageProfile; likewise car_brand fills carBand and car_number
     * fills carnumber.
     */
    @SerializedName("profile")
    var imageProfile: String? = null
    var birthday: String? = null
    @SerializedName("id_card")
    var idCard: String? = null

    @SerializedName("car_model")
    var carModel: String? = null
    @SerializedName("car_number")
    var carnumber: String? = null
    @SerializedName("car_brand")
    var carBand: String? = null
    @SerializedName("buy_year")
    var buyYear: String? = null
    @SerializedName("model_look")
    var modelLook: String? = null
    @SerializedName("body_number")
    var bodyNumber: String? = null


}
