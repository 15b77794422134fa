package com.garrotra.mobilepos.data.model

/** A date header row in a booking list. */
data class DateHeader(val date: String)
