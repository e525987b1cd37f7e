/*
 * Holds a static network check that Java can call.
 */
package learn.studyapp.kerala.video.com.learningapp.utils

import android.content.Context
import android.net.ConnectivityManager

object Constantz {
    /** True when the device has a connected network. */
    @JvmStatic
    fun networkCheck(context: Context?): Boolean {
        // A null context or a missing service gives null here, so the check returns false instead
        // of throwing.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
