/*
 * Checks QRGEncoder by rendering codes and reading them back with zxing's QRCodeReader, so most
 * tests compare decoded payloads rather than raw pixels. Encoders are built from text or a Bundle,
 * a type string and a size. The tests then read title, bitmap and getBitmap(margin), and
 * colorBlack and colorWhite may be changed between construction and rendering. The cases cover
 * every content type, margins and colours, and the inputs for which all three results are null.
 */
package com.garrotra.mobilepos.qrcode_generator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.ContactsContract.Intents.Insert
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QRGEncoderTest {

    /** Reads the code in a bitmap with zxing's own QR reader; null when it finds none. */
    private fun decode(bitmap: Bitmap?): String? {
        val width = bitmap!!.width
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, bitmap.height, pixels)))
        return try {
            // PURE_BARCODE tells the reader that the image holds only an unrotated code on a plain
            // background, so it skips the detector. A ReaderException means nothing was read.
            QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    /** The first pixel on the diagonal that is not the background: a dark module. */
    private fun firstDarkPixel(bitmap: Bitmap, background: Int) =
        (0 until bitmap.width).map { bitmap.getPixel(it, it) }.first { it != background }

    private fun bundleOf(vararg pairs: Pair<String, Any>) = Bundle().apply {
        // Floats go in as floats, which the location case needs for LAT and LONG. Any other value
        // is cast to String, so other types throw ClassCastException.
        for ((key, value) in pairs) if (value is Float) putFloat(key, value) else putString(key, value as String)
    }

    @Test
    fun encodesEachContentType() {
        // The name has padding and the vCard special characters ':' and ';', and the secondary
        // phone repeats the first one, to exercise trimming, escaping and duplicate removal.
        val contact = bundleOf(
            Insert.NAME to " Ana: table 7; VIP ",
            Insert.PHONE to "555 0100",
            Insert.SECONDARY_PHONE to "555 0100",
            Insert.EMAIL to "ana@example.com",
            Insert.COMPANY to "Garrotra",
        )
        // Each triple holds the encoder, the expected title and the expected decoded text. E-mail
        // and name are trimmed, phone and SMS keep their inner spaces, and the vCard has one TEL
        // line because the duplicate number is dropped.
        val cases = listOf(
            Triple(QRGEncoder("Table 7, order 1042", null, "TEXT_TYPE", 240), "Text", "Table 7, order 1042"),
            Triple(QRGEncoder("Mesa 7 — 2 × café", null, "TEXT_TYPE", 240), "Text", "Mesa 7 — 2 × café"),
            Triple(QRGEncoder(" ana@example.com ", null, "EMAIL_TYPE", 240), "E-Mail", "mailto:ana@example.com"),
            Triple(QRGEncoder("555 0100", null, "PHONE_TYPE", 240), "Phone", "tel:555 0100"),
            Triple(QRGEncoder("555 0100", null, "SMS_TYPE", 240), "SMS", "sms:555 0100"),
            Triple(
                QRGEncoder(null, bundleOf("LAT" to 51.5f, "LONG" to -0.12f), "LOCATION_TYPE", 240),
                "Location", "geo:51.5,-0.12"
            ),
            Triple(
                QRGEncoder(null, contact, "CONTACT_TYPE", 240), "Contact",
                "BEGIN:VCARD\nN:Ana\\: table 7\\; VIP;\nTEL:555 0100\nEMAIL:ana@example.com\nORG:Garrotra\nEND:VCARD;"
            ),
        )
        for ((encoder, title, contents) in cases) {
            assertEquals(contents, title, encoder.title)
            val bitmap = encoder.bitmap!!
            assertEquals(title, contents, decode(bitmap))
            // The quiet zone around the code leaves the top-left corner in the background colour.
            assertEquals(title, encoder.colorWhite, bitmap.getPixel(0, 0))
        }
    }

    @Test
    fun getBitmapUsesGivenMargin() {
        val encoder = QRGEncoder("Table 7", null, "TEXT_TYPE", 240)
        val wide = encoder.getBitmap(10)!!
        val none = encoder.getBitmap(0)!!

        assertEquals("Table 7", decode(wide))
        // Version 1 at 240 px: margin 10 leaves 67 px of background, margin 0 only 4 px before the finder pattern.
        assertEquals(Color.WHITE, wide.getPixel(10, 10))
        assertEquals(Color.BLACK, none.getPixel(10, 10))
    }

    @Test
    fun textOnlyConstructorIgnoresType() {
        // With the three-argument constructor the type string is not used, so a phone number is
        // encoded as plain text without a tel: prefix.
        val encoder = QRGEncoder("555 0100", "PHONE_TYPE", 240)

        assertEquals("Text", encoder.title)
        assertEquals("555 0100", decode(encoder.bitmap))
        // The two-argument form, with no size given, must still produce a readable code.
        assertEquals("Table 7", decode(QRGEncoder("Table 7", "TEXT_TYPE").bitmap))
    }

    @Test
    fun customColoursPaintModulesAndBackground() {
        val encoder = QRGEncoder("Table 7", null, "TEXT_TYPE", 240)
        // The colours are set after construction, so both the default-margin bitmap and getBitmap
        // must read them when drawing.
        encoder.colorBlack = Color.rgb(0, 0, 128)
        encoder.colorWhite = Color.rgb(255, 255, 200)

        for (bitmap in listOf(encoder.bitmap!!, encoder.getBitmap(2)!!)) {
            assertEquals(encoder.colorWhite, bitmap.getPixel(0, 0))
            assertEquals(encoder.colorBlack, firstDarkPixel(bitmap, encoder.colorWhite))
        }
    }

    @Test
    fun nothingToEncodeGivesNull() {
        // Every field is whitespace or empty, so after trimming the contact has nothing to encode.
        val blankContact = bundleOf(Insert.NAME to "  ", Insert.PHONE to "\t", Insert.EMAIL to "")
        // The null cases are blank text for each simple type, a blank or missing contact bundle, a
        // location without LONG, and a type string the encoder does not handle.
        val encoders = listOf(
            QRGEncoder("", null, "TEXT_TYPE", 240),
            QRGEncoder("  ", null, "EMAIL_TYPE", 240),
            QRGEncoder(" ", null, "PHONE_TYPE", 240),
            QRGEncoder("\n", null, "SMS_TYPE", 240),
            QRGEncoder(null, blankContact, "CONTACT_TYPE", 240),
            QRGEncoder(null, null, "CONTACT_TYPE", 240),
            QRGEncoder(null, bundleOf("LAT" to 51.5f), "LOCATION_TYPE", 240),
            QRGEncoder("Table 7", null, "BARCODE_TYPE", 240),
        )
        for ((i, encoder) in encoders.withIndex()) {
            assertNull("case $i", encoder.title)
            assertNull("case $i", encoder.bitmap)
            assertNull("case $i", encoder.getBitmap(2))
        }
    }
}
