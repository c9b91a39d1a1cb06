/*
 * Gson target for one event record: each field is filled from the JSON key given in its
 * SerializedName and keeps an empty string when that key is absent.
 */
package com.renralin.privilegemore.HomeKOL._Model

import com.google.gson.annotations.SerializedName

//JSON response Get Event
class KolEvent {

    @SerializedName("id")
    val event_id: String = ""

    @SerializedName("title")
    val event_name: String = ""

    @SerializedName("start_date")
    val event_start_date: String = ""

    @SerializedName("end_date")
    val event_end_date: String = ""

    /**
     * With no SerializedName, Gson matches this field only by its own name, event_marker.
     */
    val event_marker: String = ""

    @SerializedName("text")
    val event_detail_html: String = ""

    @SerializedName("history_status")
    val event_status_id: String = ""

    @SerializedName("code")
    val event_reward_code: String = ""

    @SerializedName("re_img")
    val event_img: String = ""

    val event_date: String = ""

    @SerializedName("ret_date")
    val ret_date: String = ""

}
