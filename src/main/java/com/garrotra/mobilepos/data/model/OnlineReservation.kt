package com.garrotra.mobilepos.data.model

/** A booking made online; status is for example "Pending". */
data class OnlineReservation(
    val customer_name: String?,
    val booking_date: String?,
    val guest_count: Int?,
    val status: String?,
)
