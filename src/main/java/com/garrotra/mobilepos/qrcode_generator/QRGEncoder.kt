package com.garrotra.mobilepos.qrcode_generator

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.util.EnumMap

/**
 * Helps create a QR Code in an Android application. The content type is one of:
 *
 * - "TEXT_TYPE" : Normal text
 * - "EMAIL_TYPE" : One email only
 * - "PHONE_TYPE" : One telephone only
 * - "SMS_TYPE" : One SMS only
 * - "CONTACT_TYPE" : A contact card (a [Bundle] must be passed in the constructor)
 * - "LOCATION_TYPE" : A location (float "LAT" and "LONG" values must be passed in the [Bundle])
 */
class QRGEncoder {
    /**
     * Set together with displayContents and title by the type branches; stays null when nothing
     * was encoded.
     */
    private var contents: String? = null
    private var displayContents: String? = null

    /**
     * Returns a title for the barcode, such as "Text", "Phone", "Contact" or null.
     *
     * @return The title that can be displayed to users.
     */
    var title: String? = null
        private set
    private var format: BarcodeFormat? = null
    var colorWhite = Color.WHITE
    var colorBlack = Color.BLACK
    /**
     * 0 until a constructor that takes a size assigns one, so the writer draws the smallest code;
     * the writer gets this value for both width and height.
     */
    private var dimension = 0
    /**
     * Computed once in the constructor; both bitmap getters return null while this is false.
     */
    private var encoded = false

    /**
     * Creates a QR Code encoder for the given content type.
     *
     * @param data The content String of the QR Code to be encoded
     * @param bundle A [Bundle] which is required if the type is "CONTACT_TYPE" or "LOCATION_TYPE"
     * @param type The type of encoding that's being done
     * @param dimension The size (in pixels) of the resulting barcode.
     */
    constructor(data: String?, bundle: Bundle?, type: String, dimension: Int) {
        this.dimension = dimension
        // The type selects the branch. An unknown type, or a contact or location with no bundle,
        // leaves contents null, so encoded is false.
        encoded = encodeContents(data, bundle, type)
    }

    /**
     * Creates a QR Code encoder that always encodes the data as text.
     *
     * @param data    The content String of the QR Code to be encoded
     * @param type    Not used; the data is encoded as text.
     */
    constructor(data: String?, type: String?) {
        encoded = encodeContents(data, null, "TEXT_TYPE")
    }

    /**
     * Creates a QR Code encoder that always encodes the data as text.
     *
     * @param data    The content String of the QR Code to be encoded
     * @param type    Not used; the data is encoded as text.
     * @param dimension The size (in pixels) of the resulting barcode.
     */
    constructor(data: String?, type: String?, dimension: Int) {
        this.dimension = dimension
        encoded = encodeContents(data, null, "TEXT_TYPE")
    }

    /**
     * Prepares the contents to be encoded as a QR Code.
     *
     * @return True if there are non-empty contents to encode
     */
    private fun encodeContents(data: String?, bundle: Bundle?, type: String): Boolean {
        format = BarcodeFormat.QR_CODE
        if (format == BarcodeFormat.QR_CODE) {
            encodeQRCodeContents(data, bundle, type)
        } else if (data != null && data.length > 0) {
            contents = data
            displayContents = data
            title = "Text"
        }
        // True only for non-null, non-empty contents. Type branches that find nothing to encode
        // leave contents untouched, so it stays null.
        return contents != null && contents!!.length > 0
    }

    // Fills contents, displayContents and title for the given content type
    private fun encodeQRCodeContents(data: String?, bundle: Bundle?, type: String) {
        when (type) {
            "CONTACT_TYPE" -> if (bundle != null) {
                val newValue = StringBuilder(100)
                val newDisplayValue = StringBuilder(100)
                newValue.append("BEGIN:VCARD\n")
                // Each field is trimmed first; blank or whitespace-only values come back null and
                // are left out of the card.
                val name = trim(bundle.getString("name"))
                if (name != null) {
                    newValue.append("N:").append(escapeVCard(name)).append(";\n")
                    newDisplayValue.append(name)
                }
                val address = trim(bundle.getString("postal"))
                if (address != null) {
                    newValue.append("ADR:").append(escapeVCard(address))
                    newValue.append("\n")
                    newDisplayValue.append('\n').append(address)
                }
                // A HashSet drops the same number given under several keys, but it does not keep
                // key order, so TEL lines can come out in any order.
                val uniquePhones: MutableCollection<String> = HashSet(QRGContents.PHONE_KEYS.size)
                for (key in QRGContents.PHONE_KEYS) {
                    val phone = trim(bundle.getString(key))
                    if (phone != null) {
                        uniquePhones.add(phone)
                    }
                }
                for (phone in uniquePhones) {
                    newValue.append("TEL:").append(escapeVCard(phone))
                    newValue.append("\n")
                    // The card holds the raw trimmed number; only the display text is formatted
                    // for the locale.
                    newDisplayValue.append('\n').append(PhoneNumberUtils.formatNumber(phone))
                }
                val uniqueEmails: MutableCollection<String> = HashSet(QRGContents.EMAIL_KEYS.size)
                for (key in QRGContents.EMAIL_KEYS) {
                    val email = trim(bundle.getString(key))
                    if (email != null) {
                        uniqueEmails.add(email)
                    }
                }
                for (email in uniqueEmails) {
                    newValue.append("EMAIL:").append(escapeVCard(email))
                    newValue.append("\n")
                    newDisplayValue.append('\n').append(email)
                }
                val org = trim(bundle.getString("company"))
                if (org != null) {
                    newValue.append("ORG:").append(escapeVCard(org))
                    newValue.append("\n")
                    newDisplayValue.append('\n').append(org)
                }
                val url = trim(bundle.getString("data"))
                if (url != null) {
                    newValue.append("URL:").append(escapeVCard(url))
                    newValue.append("\n")
                    newDisplayValue.append('\n').append(url)
                }
                val note = trim(bundle.getString("notes"))
                if (note != null) {
                    newValue.append("NOTE:").append(escapeVCard(note))
                    newValue.append("\n")
                    newDisplayValue.append('\n').append(note)
                }
                // Make sure we've encoded at least one field.
                if (newDisplayValue.isNotEmpty()) {
                    newValue.append("END:VCARD;")
                    contents = newValue.toString()
                    displayContents = newDisplayValue.toString()
                    this.title = "Contact"
                } else {
                    // Clearing contents here makes encodeContents report false; title keeps its
                    // previous value.
                    contents = null
                    displayContents = null
                }
            }
            "EMAIL_TYPE" -> {
                val email = trim(data)
                if (email != null) {
                    contents = "mailto:$email"
                    displayContents = email
                    title = "E-Mail"
                }
            }
            "PHONE_TYPE" -> {
                val phone = trim(data)
                if (phone != null) {
                    contents = "tel:$phone"
                    displayContents = PhoneNumberUtils.formatNumber(phone)
                    title = "Phone"
                }
            }
            "SMS_TYPE" -> {
                val sms = trim(data)
                if (sms != null) {
                    contents = "sms:$sms"
                    // The sms: URI keeps the raw number; only displayContents is formatted.
                    displayContents = PhoneNumberUtils.formatNumber(sms)
                    title = "SMS"
                }
            }
            "LOCATION_TYPE" -> if (bundle != null) {
                // Latitude and longitude are read as floats; Float.MAX_VALUE marks a missing value.
                val latitude = bundle.getFloat("LAT", Float.MAX_VALUE)
                val longitude = bundle.getFloat("LONG", Float.MAX_VALUE)
                // Both coordinates must be present, e.g. 51.5 and -0.12 give "geo:51.5,-0.12".
                if (latitude != Float.MAX_VALUE && longitude != Float.MAX_VALUE) {
                    contents = "geo:$latitude,$longitude"
                    displayContents = "$latitude,$longitude"
                    title = "Location"
                }
            }
            "TEXT_TYPE" -> if (data != null && data.isNotEmpty()) {
                contents = data
                displayContents = data
                title = "Text"
            }
        }
    }

    /**
     * Generates the barcode with the configured dimension. Returns null if nothing
     * was encoded or encoding fails.
     *
     * @return The barcode ready to be shown to the user in a bitmap
     */
    val bitmap: Bitmap?
        get() {
            var bitmap: Bitmap? = null
            if (encoded) {
                try {
                    // contents is non-null here because encoded is true only when contents is
                    // non-empty.
                    val encoding = guessAppropriateEncoding(contents!!)
                    var hints: MutableMap<EncodeHintType, Any>? = null
                    // Without a hint the writer uses its default character set. UTF-8 is requested
                    // only when the text needs it.
                    if (encoding != null) {
                        hints = EnumMap(EncodeHintType::class.java)
                        hints[EncodeHintType.CHARACTER_SET] = encoding
                    }
                    val result = MultiFormatWriter().encode(
                        contents,
                        format,
                        dimension,
                        dimension,
                        hints
                    )
                    val width = result.width
                    val height = result.height
                    val pixels = IntArray(width * height)

                    for (y in 0 until height) {
                        // Row-major layout: with width 200, module (x=3, y=2) goes to index 403.
                        val offset = y * width
                        for (x in 0 until width) {
                            pixels[offset + x] = if (result[x, y]) colorBlack else colorWhite
                        }
                    }

                    // ARGB_8888 keeps the full alpha of colorWhite and colorBlack.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                } catch (e: Exception) {
                }

            }
            return bitmap
        }

    /**
     * Generates the barcode with the configured dimension and the given margin.
     * Returns null if nothing was encoded or encoding fails.
     *
     * @param margin The margin passed to the barcode writer
     * @return The barcode ready to be shown to the user in a bitmap
     */
    fun getBitmap(margin: Int): Bitmap? {
        var bitmap: Bitmap? = null
        if (encoded) {
            try {
                val hints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
                val encoding = guessAppropriateEncoding(contents!!)
                if (encoding != null) {
                    hints[EncodeHintType.CHARACTER_SET] = encoding
                }
                // MARGIN is the quiet-zone width passed to the writer. Unlike the bitmap property,
                // this hint is always set.
                hints[EncodeHintType.MARGIN] = margin

                val result = MultiFormatWriter().encode(
                    contents,
                    format,
                    dimension,
                    dimension,
                    hints
                )
                val width = result.width
                val height = result.height
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    val offset = y * width
                    for (x in 0 until width) {
                        pixels[offset + x] =
                            if (result[x, y]) {
                                colorBlack
                            } else {
                                colorWhite
                            }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            } catch (e: Exception) {
            }

        }
        return bitmap
    }

    /**
     * Guesses an appropriate encoding for the given string.
     *
     * @return "UTF-8" if any character is outside the ISO 8859-1 range, null otherwise
     */
    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        for (i in 0 until contents.length) {
            // Any char above 0xFF cannot be represented in ISO 8859-1. "café" stays null, while
            // "€" (0x20AC) returns "UTF-8".
            if (contents[i].code > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }

    private fun trim(s: String?): String? {
        if (s == null) {
            return null
        }
        // Removes every leading and trailing char up to ' ', including tabs and newlines. "  x\n"
        // becomes "x" and "   " becomes null.
        val result = s.trim { it <= ' ' }
        return if (result == "") null else result
    }

    private fun escapeVCard(input: String?): String? {
        // The text is copied only when it holds ':' or ';'. Otherwise the same string is returned,
        // and null passes through as null.
        if (input != null && (input.indexOf(':') >= 0 || input.indexOf(';') >= 0)) {
            // Prefix every ':' and ';' with a backslash
            val len = input.length
            val output = StringBuilder(len)
            for (i in 0 until len) {
                val c = input[i]
                if (c == ':' || c == ';') {
                    output.append('\\')
                }
                // For example, "a:b;c" becomes "a\:b\;c".
                output.append(c)
            }
            return output.toString()
        }
        return input
    }
}
