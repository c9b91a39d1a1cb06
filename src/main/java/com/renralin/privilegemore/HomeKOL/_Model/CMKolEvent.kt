package com.renralin.privilegemore.HomeKOL._Model

//JSON response Get Event
data class CMKolEvent(
    val code: String,
    val message: String,
    val result: String,
    val data: List<KolEvent>
)
