package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start on this machine (not a test: surefire's default includes skip *Demo). It plays the
 * host's part and no more: creates the launcher activity, lets time pass, and creates each activity
 * the app starts, printing the visible text of every screen it reaches and writing its PNG to
 * target/screens/. What a person would do on a screen is given as -Dsteps, e.g.
 *   mvn test -Dtest=AppDemo -Dsteps="click bt_ob_getstart; type ed_login_mobile 9876543210; click bt_getcode"
 * (click ID, type ID TEXT, tap LIST ROW, back). With -Dsteps=@FILE the steps are read from FILE as lines are
 * added to it while the app runs (e.g. the OTP from the server's log), until a line "quit".
 * The API's address comes from -Dapi.base.url as for the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppDemo {
    private var shots = 0
    private var lastToast: String? = null

    @Test
    fun run() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(BuildConfig.APPLICATION_ID)
        val info = org.robolectric.RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(launcher, 0)[0]
        var activity = start(Intent(launcher).setClassName(BuildConfig.APPLICATION_ID, info.activityInfo.name))
        val given = System.getProperty("steps", "")
        val file = if (given.startsWith("@")) File(given.substring(1)) else null
        val steps = (if (file == null) given.split(';') else emptyList()).map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        var read = 0
        var idle = 0
        while (true) {
            settle(4)
            val next = shadowOf(activity).nextStartedActivity
            if (next != null && next.component?.packageName == BuildConfig.APPLICATION_ID) {
                activity = start(next)
                continue
            }
            if (next != null) println("(the app asked the system for: ${next.action} ${next.data ?: ""})")
            if (steps.isEmpty() && file != null && file.exists()) {
                val lines = file.readLines()
                steps.addAll(lines.drop(read).map { it.trim() }.filter { it.isNotEmpty() })
                read = lines.size
            }
            if (steps.isEmpty() && (file == null || ++idle > 600)) break
            if (steps.isEmpty()) continue
            idle = 0
            val step = steps.removeAt(0)
            if (step == "quit") break
            println("> $step")
            val words = step.split(' ', limit = 3)
            when (words[0]) {
                "click" -> find(activity, words[1]).performClick()
                "type" -> (find(activity, words[1]) as EditText).setText(words.getOrElse(2) { "" })
                "tap" -> tapRow(find(activity, words[1]) as RecyclerView, words[2].toInt())
                "back" -> activity.onBackPressed()
            }
            settle(4)
            show(activity)
        }
    }

    private fun find(activity: Activity, name: String): View {
        val id = activity.resources.getIdentifier(name, "id", BuildConfig.APPLICATION_ID)
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
            ?: activity.findViewById(id)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle(2)
        show(activity)
        return activity
    }

    /** Lets [seconds] of the app's time pass, waiting for replies from the network on the way. */
    private fun settle(seconds: Int) {
        repeat(seconds * 10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen ${++shots}: $name")
        screenTexts(activity.window.decorView).forEach { println("   $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            println("   [dialog]"); screenTexts(dialog).forEach { println("   $it") }
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("   [toast] $toast")
        lastToast = toast
        val window = activity.window
        val view = window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val file = File("target/screens/%02d-%s.png".format(shots, name))
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }
}
