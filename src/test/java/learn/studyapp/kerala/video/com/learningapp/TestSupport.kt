package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import backend.Server
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

/**
 * The backend's replacement, started once in this sandbox on a free port. The app's setting points at
 * it whenever a test asks for it (a test class with another configuration has a server of its own).
 */
object Backend {
    private val started: Server by lazy { Server.start(0) }
    val server: Server
        get() = started.also { System.setProperty("api.base.url", it.baseUrl()) }
}

/**
 * Lets the app's time pass in steps of 100 ms, waiting on the way for the server's replies: before each
 * step, for the app's calls in flight to be answered (up to 3 s in all, for a call a test holds).
 */
fun settle(millis: Long = 1000) {
    var spare = 3000L
    repeat((millis / 100).toInt()) {
        Thread.sleep(20)
        while ((ApiClient.retrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount() > 0 && spare > 0) {
            Thread.sleep(10)
            spare -= 10
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/** Runs [leave] with the app's calls going to a socket that never answers; closing it then fails them. */
fun whileServerSilent(leave: () -> Unit) {
    ServerSocket(0).use {
        System.setProperty("api.base.url", "http://127.0.0.1:${it.localPort}/api/")
        leave()
    }
    Backend.server
}

/** Whether a view of the activity's window (a snackbar's, say) shows the text. */
fun shows(activity: Activity, text: String): Boolean = screenTexts(activity.window.decorView).contains(text)

/** The texts of the visible TextViews under a view (an empty EditText counts with its hint). */
fun screenTexts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    if (view is TextView) {
        val text = if (view.text.isNullOrEmpty() && view is EditText) view.hint else view.text
        return if (text.isNullOrBlank()) emptyList() else listOf(text.toString())
    }
    if (view is ViewGroup) return (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    return emptyList()
}

/** A list's row, scrolled into view (the screen holds only some of the rows). */
fun row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps a list's row, once it is in view, with a finger's down and up, as the list's touch listeners see it. */
fun tapRow(list: RecyclerView, position: Int) {
    val row = row(list, position)
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    val time = SystemClock.uptimeMillis()
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * A user made through the sign-in path's calls (send-otp, verify-otp, register, insertCourse), with
 * the keys that the sign-in screens save. Returns the token.
 */
fun signedInUser(mobile: String, name: String = "Test User", course: String = "KL10EM", referredBy: String = ""): String {
    val server = Backend.server
    val api = ApiClient.buildService(ApiInterface::class.java)
    val accept = "application/json"
    api.send_otp(accept, mobile).execute()
    api.verifyotp(accept, mobile, server.lastOtp(mobile)).execute()
    val user = api.register(accept, name, "91", mobile, "", "", referredBy).execute().body()!!
    api.insertCourse(accept, "Bearer " + user.token, course).execute()
    val prefs = PreferenceHelper(RuntimeEnvironment.getApplication())
    prefs.putString("", user.token)
    prefs.putString("id", user.userid)
    prefs.putString("name", user.userName)
    prefs.putString("mobile", mobile)
    prefs.putString("medium", course)
    prefs.putString("false", "TRUE")
    return user.token
}
