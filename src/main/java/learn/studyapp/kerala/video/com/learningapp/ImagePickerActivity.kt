/*
 * Runs as a screenless step between the caller and a picker. onCreate launches the camera or the
 * gallery once. onActivityResult decodes the answer, optionally crops and shrinks it, saves it as
 * a JPEG in the cache directory and finishes with the result.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Picks an image from the camera ("image_picker_option" 0) or the gallery (1), crops it to the
 * asked aspect ratio when "lock_aspect_ratio" is set, caps its size when
 * "set_bitmap_max_width_height" is set, and returns it as a file Uri under "path".
 */
class ImagePickerActivity : AppCompatActivity() {
    private val REQUEST_CAMERA = 0
    private val REQUEST_GALLERY = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity is already waiting for the picker's result, so launching again
        // would open a second picker.
        if (savedInstanceState != null) return
        // Any other option, including a missing extra (-1), opens the gallery.
        if (intent.getIntExtra("image_picker_option", -1) == 0) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        } else {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera reply carries a small thumbnail Bitmap in the "data" extra; a gallery reply
        // carries a content Uri, which is decoded here.
        val picked: Bitmap? = if (resultCode != Activity.RESULT_OK || data == null) null
        else if (requestCode == REQUEST_CAMERA) data.extras?.get("data") as Bitmap?
        else data.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        if (picked == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        var bitmap: Bitmap = picked
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            val x = intent.getIntExtra("aspect_ratio_x", 1)
            val y = intent.getIntExtra("aspect_ratio_Y", 1)
            // Picks the widest centred crop with ratio x:y that fits. For 1000x800 at 16:9, width
            // is min(1000, 800*16/9=1422)=1000, height is 1000*9/16=562, and the offset is
            // (0,119).
            val width = minOf(bitmap.width, bitmap.height * x / y)
            val height = width * y / x
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // Capping the scale at 1 means small images are never enlarged. For 2000x1000 with max
            // 1000x1000, the scale is min(1, 0.5, 1)=0.5, giving 1000x500.
            val scale = minOf(
                1f,
                intent.getIntExtra("max_width", bitmap.width).toFloat() / bitmap.width,
                intent.getIntExtra("max_height", bitmap.height).toFloat() / bitmap.height
            )
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true
                )
            }
        }
        val file = File(cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().putExtra("path", Uri.fromFile(file)))
        finish()
    }
}
