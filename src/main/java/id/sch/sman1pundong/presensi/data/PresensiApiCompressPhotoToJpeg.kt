/*
 * Turns a photo file into upright, downscaled JPEG bytes on the IO dispatcher. It decodes the
 * file, applies its EXIF rotation or flip, shrinks it to at most 720 pixels wide and compresses it
 * at quality 82. Each intermediate bitmap is recycled once the next exists.
 */
package id.sch.sman1pundong.presensi.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun compressPhotoToJpeg(file: File): ByteArray = withContext(Dispatchers.IO) {
    // If the file cannot be decoded as a bitmap, its raw bytes are returned unchanged.
    val original = BitmapFactory.decodeFile(file.absolutePath) ?: return@withContext file.readBytes()
    val orientation = ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    // Undo the EXIF orientation so the pixels are stored upright
    val matrix = Matrix().apply {
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f)
        }
    }
    val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
    // createBitmap may return the same instance when no transform applies, and recycling it then
    // would destroy the bitmap still in use.
    if (rotated != original) original.recycle()
    val maxDimension = 720
    // Only the width is capped. For example, 1440x1080 gives scale 0.5 and becomes 720x540, while
    // an image 600 wide gives scale 1 and keeps its size.
    val scale = min(maxDimension, rotated.width).toFloat() / rotated.width.toFloat()
    val target = Bitmap.createScaledBitmap(rotated, min(maxDimension, rotated.width), (rotated.height * scale).toInt().coerceAtLeast(1), true)
    if (target != rotated) rotated.recycle()
    val output = ByteArrayOutputStream()
    target.compress(Bitmap.CompressFormat.JPEG, 82, output)
    target.recycle()
    output.toByteArray()
}
