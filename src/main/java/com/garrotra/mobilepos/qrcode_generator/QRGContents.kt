/*
 * Holds the ContactsContract insert keys, in primary, secondary and tertiary order, under which a
 * contact bundle's phone numbers and e-mail addresses are read. Both arrays are static fields for
 * Java callers.
 */
package com.garrotra.mobilepos.qrcode_generator

import android.provider.ContactsContract

/** Bundle keys that QRGEncoder reads for a contact's phone numbers and e-mail addresses. */
object QRGContents {
    @JvmField
    val PHONE_KEYS = arrayOf(
        ContactsContract.Intents.Insert.PHONE,
        ContactsContract.Intents.Insert.SECONDARY_PHONE,
        ContactsContract.Intents.Insert.TERTIARY_PHONE
    )

    @JvmField
    val EMAIL_KEYS = arrayOf(
        ContactsContract.Intents.Insert.EMAIL,
        ContactsContract.Intents.Insert.SECONDARY_EMAIL,
        ContactsContract.Intents.Insert.TERTIARY_EMAIL
    )
}
