package com.reactlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.sqrt

/**
 * Convert - class for transformation components.
 * Can converted value toByteArray, toBase64, toBitmap
 * or convert from that value.
 * toDrawable[BitmapDrawable] - builds a drawable scaled by the display density.[only from base64]
 * */
object Convert {
    /**
     * Null input gives null. Decoding expects base64 with no line breaks, and invalid base64
     * throws IllegalArgumentException.
     */
    fun String?.toByteArray(): ByteArray? =
        this?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun ByteArray?.toBase64(): String? =
        this?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun String?.toBitmap(): Bitmap? =
        this?.let { base64 ->
            base64.toByteArray()!!.let { bytes ->
                var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // images larger than 5,000,000 bytes are downscaled
                val factor = bitmap.byteCount / 5000000.0
                // Each side is divided by the square root of the ratio, so the result fits in
                // 5,000,000 bytes. For example, 20,000,000 bytes gives a factor of 4, which halves
                // the width and the height.
                if (bitmap.byteCount > 5000000) bitmap =
                    Bitmap.createScaledBitmap(
                        bitmap,
                        (bitmap.width / sqrt(factor)).toInt(),
                        (bitmap.height / sqrt(factor)).toInt(),
                        false
                    )
                bitmap
            }
        }

    fun Bitmap?.toBase64(): String? =
        this?.let { image ->
            ByteArrayOutputStream().let { out ->
                image.compress(Bitmap.CompressFormat.JPEG, 100, out)
                // JPEG stores no alpha channel, so transparency is lost.
                out.toByteArray().toBase64()
            }
        }

    fun String?.toDrawable(context: Context): BitmapDrawable? =
        this?.let { base64 ->
            base64.toByteArray()!!.let { bytes ->
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let {
                    val multiplier =
                        context.resources.displayMetrics.density
                    // Sizes are scaled by the display density. At a density of 2.0, a 100x50
                    // bitmap becomes 200x100.
                    val drawableWidth = (it.width * multiplier).toInt()
                    val drawableHeight = (it.height * multiplier).toInt()
                    BitmapDrawable(
                        context.resources,
                        Bitmap.createScaledBitmap(
                            it,
                            drawableWidth,
                            drawableHeight,
                            false
                        )
                    )
                }
            }
        }

}
