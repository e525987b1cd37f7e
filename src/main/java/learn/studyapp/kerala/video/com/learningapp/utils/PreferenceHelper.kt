package learn.studyapp.kerala.video.com.learningapp.utils

import android.content.Context

/** The app's saved keys (token, sign-in flag, user details), in one SharedPreferences file. */
class PreferenceHelper(context: Context?) {
    private val prefs = context!!.getSharedPreferences("learningapp", Context.MODE_PRIVATE)

    /** An unset key reads as "". */
    fun getString(key: String): String? = prefs.getString(key, "")

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
