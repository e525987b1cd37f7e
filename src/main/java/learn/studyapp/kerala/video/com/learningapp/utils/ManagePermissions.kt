package learn.studyapp.kerala.video.com.learningapp.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Asks for a group of runtime permissions at once, under one request code. */
class ManagePermissions(val activity: Activity, val list: List<String>, val code: Int) {

    /** True when all are granted; otherwise asks for them and returns false. */
    fun checkPermissions(): Boolean {
        val missing = list.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), code)
        return false
    }

    fun processPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        requestCode == code && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
