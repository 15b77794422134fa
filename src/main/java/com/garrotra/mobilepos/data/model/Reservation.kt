package com.garrotra.mobilepos.data.model

/** A booking taken at the restaurant. */
data class Reservation(
    val customer_name: String?,
    val reservation_date_time: String?,
    val diners: Int?,
)
