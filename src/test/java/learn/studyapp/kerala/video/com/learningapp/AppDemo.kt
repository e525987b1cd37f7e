package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The app's start on this machine (not a test: surefire's default includes skip *Demo). It plays the
 * host's part and no more: creates the launcher activity and each activity the app starts, keeps them
 * in a back stack (a finished one is destroyed and the one below resumes with its result), lets time
 * pass, grants runtime permissions, answers a request for a picture, reports a page loaded for a
 * WebView whose address answers, and plays the store's part of the in-app update ([PlayStore]). It
 * prints the visible text of every screen it reaches and writes its PNG to target/screens/. What a
 * person would do is given as -Dsteps, e.g.
 *   mvn test -Dtest=AppDemo -Dsteps="click bt_ob_getstart; type ed_login_mobile 9876543210; click bt_getcode"
 * (click ID, type ID TEXT, press TEXT, tap LIST ROW [ID [ROW2]], set ID VALUE, wait MINUTES, pick FILE,
 * back). With -Dsteps=@FILE the steps are read from FILE as lines are added to it while the app runs
 * (e.g. the OTP from the server's log), until a line "quit". The API's address comes from
 * -Dapi.base.url as for the app; -Dupdate=available has the store offer an update.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [AppDemo.PlayStore::class],
    instrumentedPackages = ["com.google.android.play.core.appupdate"])
class AppDemo {
    private var shots = 0
    private var lastToast: String? = null

    /** An activity of the back stack, with the request that started it for a result, if one did. */
    private class Screen(val controller: ActivityController<out Activity>, val request: ShadowActivity.IntentForResult) {
        val activity: Activity get() = controller.get()
    }

    private val stack = ArrayList<Screen>()
    private val activity: Activity get() = stack.last().activity

    /** The app's request to the system's gallery or camera, waiting for `pick FILE`, and who made it. */
    private var pending: Pair<Activity, ShadowActivity.IntentForResult>? = null
    private val loaded = HashMap<WebView, String>()
    /** Whether the screen may show other than when it was last printed. */
    private var changed = false

    @Test
    fun run() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(BuildConfig.APPLICATION_ID)
        val info = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(launcher, 0)[0]
        start(ShadowActivity.IntentForResult(Intent(launcher).setClassName(BuildConfig.APPLICATION_ID, info.activityInfo.name), -1, null))
        val given = System.getProperty("steps", "")
        val file = if (given.startsWith("@")) File(given.substring(1)) else null
        val steps = (if (file == null) given.split(';') else emptyList()).map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        var read = 0
        var idle = 0
        while (stack.isNotEmpty()) {
            settle(4000)
            while (stack.isNotEmpty() && host()) settle(1000)
            if (stack.isEmpty()) break
            if (changed) show(activity)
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
                "click" -> find(words[1])?.performClick()
                "type" -> (find(words[1]) as EditText?)?.setText(words.getOrElse(2) { "" })
                "press" -> press(step.substringAfter(' '))
                "tap" -> tap(step.split(' ').drop(1))
                "set" -> find(words[1])?.let { set(it, words[2]) }
                "wait" -> repeat(words[1].toInt() * 60) {
                    Thread.sleep(5)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                }
                "pick" -> pick(File(words[1]))
                "back" -> back()
            }
            changed = true
        }
    }

    /** The view with this id, in the showing dialog or popup first, then the screen. */
    private fun find(name: String): View? {
        val id = activity.resources.getIdentifier(name, "id", BuildConfig.APPLICATION_ID)
        return shown { it.id == id }.firstOrNull() ?: null.also { println("   (nothing on the screen has the id $name)") }
    }

    /** The visible views that [match], topmost window first, and those on the screen before those beside it (a pager's other pages). */
    private fun shown(match: (View) -> Boolean): List<View> =
        windows().flatMap { visibleViews(it).filter(match) }.sortedBy { !it.getGlobalVisibleRect(Rect()) }

    /** The window roots of the current screen, topmost first: its dialogs and popups, then itself. */
    private fun windows(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.map { global.getRootView(it) }
        val own = activity.window.decorView
        val others = stack.map { it.activity.window.decorView }
        return roots.drop(maxOf(0, roots.indexOf(own))).filter { it === own || it !in others }.reversed()
    }

    /** Presses the visible control that shows [text]: a button, tab, list item or snackbar action, or a link in a text. */
    private fun press(text: String) {
        fun link(view: TextView) = (view.text as? Spanned)?.let { spans ->
            spans.getSpans(0, spans.length, ClickableSpan::class.java)
                .firstOrNull { spans.subSequence(spans.getSpanStart(it), spans.getSpanEnd(it)).toString() == text }
        }
        val view = shown { it is TextView && (it.text.toString() == text || link(it) != null) }.firstOrNull() as TextView?
        if (view == null) println("   (nothing on the screen shows \"$text\")")
        else if (view.text.toString() == text) click(view) else link(view)!!.onClick(view)
    }

    private fun visibleViews(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleViews(g.getChildAt(it)) } } ?: emptyList())

    /** A finger on [view]: its nearest clickable holder takes the click, or the list row or list item it lies in. */
    private fun click(view: View) {
        val parent = view.parent
        when {
            view.isClickable || parent !is View -> view.performClick()
            parent is RecyclerView -> tapRow(parent, parent.getChildAdapterPosition(view))
            parent is AdapterView<*> -> parent.getPositionForView(view).let { parent.performItemClick(view, it, parent.getItemIdAtPosition(it)) }
            else -> click(parent)
        }
    }

    /** `tap LIST ROW`, `tap LIST ROW ID` (a view in that row) or `tap LIST ROW ID ROW2` (a row of a list in that row). */
    private fun tap(words: List<String>) {
        val list = find(words[0]) as RecyclerView? ?: return
        val position = words[1].toInt()
        if (words.size == 2) return tapRow(list, position)
        val inner = row(list, position).findViewById<View>(activity.resources.getIdentifier(words[2], "id", BuildConfig.APPLICATION_ID))
        if (words.size > 3) tapRow(inner as RecyclerView, words[3].toInt()) else inner.performClick()
    }

    /** A RatingBar's stars by a finger's tap on the last of them, or the Spinner's item that shows [value]. */
    private fun set(view: View, value: String) {
        if (view is RatingBar) {
            val x = view.paddingLeft + (view.width - view.paddingLeft - view.paddingRight) * value.toFloat() / view.numStars - 1
            val time = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        } else if (view is Spinner) {
            view.setSelection((0 until view.count).first { screenTexts(view.adapter.getDropDownView(it, null, view)).contains(value) }, false)
        }
    }

    /** The system's gallery or camera answers the app's pending request with [file]. */
    private fun pick(file: File) {
        val (requester, request) = pending ?: return println("   (no request for a picture is open)")
        pending = null
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val data = when {
            request.intent.action != MediaStore.ACTION_IMAGE_CAPTURE -> Intent().setData(Uri.fromFile(file.absoluteFile))
            output == null -> Intent().putExtra("data", BitmapFactory.decodeFile(file.path))
            else -> null.also { requester.contentResolver.openOutputStream(output)!!.use { file.inputStream().copyTo(it) } }
        }
        shadowOf(requester).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /** Back, as on a device: the showing dialog takes it, then an open gallery or camera, then the screen. */
    private fun back() {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val open = pending
        when {
            dialog != null -> dialog.onBackPressed()
            open != null -> shadowOf(open.first).receiveResult(open.second.intent, Activity.RESULT_CANCELED, null).also { pending = null }
            else -> activity.onBackPressed()
        }
    }

    /**
     * The host's answer to one thing the app asked of it since the last look: an activity started or
     * finished, a runtime permission, a page to load or the store's update. False when nothing was asked.
     */
    private fun host(): Boolean {
        val next = shadowOf(activity).nextStartedActivityForResult
        val done = stack.indexOfLast { it.activity.isFinishing }
        if (next != null && next.intent.component?.packageName == BuildConfig.APPLICATION_ID) {
            val flags = next.intent.flags
            val top = stack.indexOfLast { it.activity.javaClass.name == next.intent.component!!.className }
            if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
            else if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && top >= 0) stack.drop(top).forEach { it.activity.finish() }
            val below = stack.last().controller.pause()
            start(next)
            below.stop()
            return true
        } else if (next?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            val asked = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
            println("(permission granted: ${asked.joinToString()})")
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, Intent(next.intent)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED }))
        } else if (next != null) {
            println("(the app asked the system for: ${next.intent.action} ${next.intent.data ?: ""})")
            val picture = listOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE)
            if (next.intent.action in picture && next.requestCode >= 0) pending = activity to next
            return true
        } else if (done >= 0) {
            val screen = stack.removeAt(done)
            if (done < stack.size) return true.also { screen.controller.close() }
            screen.controller.pause()
            stack.lastOrNull()?.controller?.restart()?.let { below ->
                if (screen.request.requestCode >= 0) shadowOf(below.get()).receiveResult(
                    screen.request.intent, shadowOf(screen.activity).resultCode, shadowOf(screen.activity).resultIntent)
                below.resume()
            } ?: println("(the app has closed)")
            screen.controller.close()
        } else if (!(loadPages() or (PlayStore.manager?.answer() ?: false))) {
            return false
        }
        changed = true
        return true
    }

    /** A WebView whose address answers hears its page loaded, as from a browser's renderer; no page is drawn. */
    private fun loadPages(): Boolean {
        var any = false
        for (web in visibleViews(activity.window.decorView).filterIsInstance<WebView>()) {
            val url = shadowOf(web).lastLoadedUrl ?: continue
            if (loaded[web] == url) continue
            loaded[web] = url
            val answers = try {
                (URL(url).openConnection() as HttpURLConnection).run { connectTimeout = 2000; readTimeout = 2000; responseCode < 400 }
            } catch (e: Exception) { false }
            if (!answers) continue
            shadowOf(web).webViewClient?.onPageFinished(web, url)
            shadowOf(web).webChromeClient?.onProgressChanged(web, 100)
            println("(page loaded: $url)")
            any = true
        }
        return any
    }

    private fun start(request: ShadowActivity.IntentForResult) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(request.intent.component!!.className) as Class<Activity>
        stack.add(Screen(Robolectric.buildActivity(type, request.intent).setup(), request))
        settle(2000)
        show(activity)
    }

    private fun show(activity: Activity) {
        changed = false
        val name = activity.javaClass.simpleName
        println("== screen ${++shots}: $name")
        screenTexts(activity.window.decorView).forEach { println("   $it") }
        windows().dropLast(1).forEach { window ->
            println("   [dialog]"); screenTexts(window).forEach { println("   $it") }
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

    /**
     * The store's part of the in-app update (the Play Store is not on this device): MainActivity's
     * AppUpdateManagerFactory.create answers Play Core's own FakeAppUpdateManager, with no update, or
     * with -Dupdate=available the next version code. AppDemo then answers as the store and the person.
     */
    @Implements(AppUpdateManagerFactory::class)
    class PlayStore {
        class Manager(context: Context) : FakeAppUpdateManager(context) {
            private var requester: Pair<Activity, Int>? = null

            override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) =
                super.startUpdateFlowForResult(info, type, activity, requestCode).also { requester = activity to requestCode }

            /** The person accepts the offered update, the store downloads it, and installs it once the app asks. */
            fun answer(): Boolean {
                val accepted = isConfirmationDialogVisible
                if (accepted) {
                    userAcceptsUpdate()
                    requester?.let { (activity, code) -> shadowOf(activity).callOnActivityResult(code, Activity.RESULT_OK, null) }
                    downloadStarts()
                    downloadCompletes()
                    println("(the store: update to version ${BuildConfig.VERSION_CODE + 1} accepted and downloaded)")
                }
                if (isInstallSplashScreenVisible) {
                    installCompletes()
                    println("(the store: update installed)")
                    return true
                }
                return accepted
            }
        }

        companion object {
            var manager: Manager? = null

            @JvmStatic
            @Implementation
            fun create(context: Context): AppUpdateManager = Manager(context).also {
                if (System.getProperty("update") == "available") it.setUpdateAvailable(BuildConfig.VERSION_CODE + 1)
                manager = it
            }
        }
    }
}
