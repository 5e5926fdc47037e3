/*
 * Renders text as QR code bitmaps with ZXing, either plain or with a scaled logo drawn over the
 * centre. Both functions sit in the companion object and encode with a UTF-8 character set hint.
 * Each then copies the bit matrix into an ARGB pixel array, row by row, before building the
 * bitmap.
 */
package com.example.datatransfer.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

class QrManager {

    companion object{

    private const val UTF_8 = "utf-8"
    /**
     * Half the side, in pixels, of the centre square kept for the logo; it matches the 100-pixel
     * logo size set in createQRCodeWithLogo.
     */
    private const val IMAGE_HALFWIDTH = 50

    /**
     * Dark modules get codeColor and every other pixel stays 0, which in ARGB_8888 is fully
     * transparent. ZXing throws WriterException if the text cannot be encoded.
     */
    @Throws(WriterException::class)
    fun createQRCode(str: String, size: Int, codeColor: Int): Bitmap {
        val writer = MultiFormatWriter()//把输入的文本转为二维码
        val hst = Hashtable<EncodeHintType, String>()
        hst[EncodeHintType.CHARACTER_SET] = UTF_8
        val matrix = writer.encode(str, BarcodeFormat.QR_CODE,
            size, size, hst)
        val width = matrix.width
        val height = matrix.height

        val pixels = IntArray(width * height)
        for (i in 0 until height) {
            for (j in 0 until width) {
                if (matrix.get(j, i)) {//设置真值的颜色
                    // The array is row-major: row i, column j maps to index i * width + j.
                    pixels[i * width + j] = codeColor
                }
            }
        }

        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        return bmp
    }

    /**
     * High error correction lets the code still decode while the logo covers its centre.
     */
    @Throws(WriterException::class)
    fun createQRCodeWithLogo(str: String, size: Int, codeColor: Int, mBitmap: Bitmap): Bitmap {
        val writer = QRCodeWriter()//把输入的文本转为二维码

        val hst = Hashtable<EncodeHintType, Any>()
        hst[EncodeHintType.CHARACTER_SET] = UTF_8
        hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H//容错级别

        val matrix = writer.encode(
            str, BarcodeFormat.QR_CODE,
            size, size, hst)
        val dueWidth = matrix.width
        val dueHeight = matrix.height
        val symmetryWidth = dueWidth / 2
        val symmetryHeight = dueHeight / 2
        val scaleMatrix = Matrix()//正常比例为100
        // Scales the logo to 100 by 100 pixels whatever its source size, matching the 2 *
        // IMAGE_HALFWIDTH window below.
        scaleMatrix.setScale(100f/mBitmap.width, 100f/mBitmap.height)
        val scaledLogo = Bitmap.createBitmap(
            mBitmap, 0, 0, mBitmap.width,
            mBitmap.height,
            scaleMatrix, false
        )

        // The matrix can be larger than size when the code needs more room, so its own
        // dimensions size the pixels.
        val pixels = IntArray(dueWidth * dueHeight)
        for (i in 0 until dueHeight) {
            for (j in 0 until dueWidth) {

                // The strict bounds give a window 99 pixels wide; for example, with a 400-wide
                // matrix the centre is 200, j runs from 151 to 249, and the logo is sampled at x 1
                // to 99.
                if (j > symmetryWidth - IMAGE_HALFWIDTH && j < symmetryWidth + IMAGE_HALFWIDTH
                    && i > symmetryHeight - IMAGE_HALFWIDTH && i < symmetryHeight + IMAGE_HALFWIDTH) {//logo所在二维码的位置

                    pixels[i * dueWidth + j] = scaledLogo
                        .getPixel(j - symmetryWidth + IMAGE_HALFWIDTH,
                            i - symmetryHeight + IMAGE_HALFWIDTH)
                } else {
                    if (matrix.get(j, i)) {
                        pixels[i * dueWidth + j] = codeColor
                    }
                }
            }
        }

        val bmp = Bitmap.createBitmap(
            dueWidth, dueHeight,
            Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, dueWidth, 0, 0, dueWidth, dueHeight)
        return bmp
    }
}

}
