/*
 * Walks the sign-in flow one screen at a time. LoginActivity takes the mobile number and starts
 * VerificationActivity, whose four digit boxes take the OTP the test reads back from
 * Backend.server. A correct OTP sends a known user to MainActivity and sends a new user through
 * signup, board and medium choice. Each next screen is built from the intent the previous one
 * started. The last test checks that screens stay put when their own fields are empty.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import learn.studyapp.kerala.video.com.learningapp.loginpack.BoardActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.LoginActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.MediumActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.SignupActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.SplashActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.VerificationActivity
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val prefs get() = PreferenceHelper(RuntimeEnvironment.getApplication())

    /**
     * Builds, sets up and settles the activity, so its first requests finish before it is used.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    /**
     * Takes the most recent started intent off the shadow's queue.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** LoginActivity with the number, then VerificationActivity as it opens (send-otp). */
    private fun verification(mobile: String): VerificationActivity {
        val login = open(LoginActivity::class.java, Intent())
        login.findViewById<EditText>(R.id.ed_login_mobile).setText(mobile)
        // Get code requests the OTP and starts VerificationActivity, which the next line builds
        // from that intent.
        login.findViewById<Button>(R.id.bt_getcode).performClick()
        return open(VerificationActivity::class.java, next(login))
    }

    private fun enter(screen: VerificationActivity, otp: String) {
        // Puts one character of the OTP into each box. The OTP must have at least four characters,
        // or substring throws.
        listOf(R.id.ed_pin_1, R.id.ed_pin_2, R.id.ed_pin_3, R.id.ed_pin_4).forEachIndexed { i, id ->
            screen.findViewById<EditText>(id).setText(otp.substring(i, i + 1))
        }
        screen.findViewById<Button>(R.id.bt_verify).performClick()
        settle()
    }

    private fun pick(screen: Activity, list: Int, next: Int) {
        // Picks the first row, then presses the screen's next button.
        tapRow(screen.findViewById<RecyclerView>(list), 0)
        screen.findViewById<Button>(next).performClick()
        settle()
    }

    @Test
    fun returningUserSignsInWithOtpAfterAWrongOneAndAResend() {
        val server = Backend.server
        // Creating the user and then blanking the stored session preference leaves a user who is
        // registered but signed out.
        signedInUser("9000000001", "Asha")
        prefs.putString("", "")
        val screen = verification("9000000001")
        // Picks a code different from the one the server last issued, so this entry is always
        // wrong.
        enter(screen, if (server.lastOtp("9000000001") == "0000") "1111" else "0000")
        // A wrong OTP starts no activity and shows a toast.
        assertNull(shadowOf(screen).peekNextStartedActivity())
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())

        // Keeps a reference to the stored OTP record, read under the store's lock, for comparison
        // after the resend.
        val first = synchronized(server.store()) { server.store().otps["9000000001"] }
        // Advances 241 seconds so that the resend button's countdown has run out and the button is
        // shown.
        settle(241_000)
        val resend = screen.findViewById<Button>(R.id.bt_sendotp)
        assertEquals(View.VISIBLE, resend.visibility)
        resend.performClick()
        settle()
        // The check compares identity: the resend replaced the stored record instead of leaving
        // the old object in place.
        assertTrue(synchronized(server.store()) { server.store().otps["9000000001"] } !== first)
        enter(screen, server.lastOtp("9000000001"))
        assertEquals(MainActivity::class.java.name, next(screen).component!!.className)
        // After success, the session preference that was blanked above is filled again.
        assertTrue(prefs.getString("")!!.isNotEmpty())
    }

    @Test
    fun newUserSignsUpPicksBoardAndClassAndTheNextLaunchSkipsSignIn() {
        val server = Backend.server
        val screen = verification("9000000002")
        // A number with no account goes from verification to the signup screen.
        enter(screen, server.lastOtp("9000000002"))
        val signup = open(SignupActivity::class.java, next(screen))
        signup.findViewById<EditText>(R.id.ed_reg_name).setText("Ravi")
        signup.findViewById<EditText>(R.id.ed_reg_school).setText("GHSS")
        signup.findViewById<EditText>(R.id.ed_reg_city).setText("Kochi")
        signup.findViewById<Button>(R.id.bt_register).performClick()
        settle()
        // Registration starts BoardActivity. Board and then medium each take their first row.
        val board = open(BoardActivity::class.java, next(signup))
        pick(board, R.id.rv_Board, R.id.bt_boardnext)
        val medium = open(MediumActivity::class.java, next(board))
        pick(medium, R.id.rv_Medium, R.id.bt_mediumnext)
        assertEquals(MainActivity::class.java.name, next(medium).component!!.className)
        // Read under the store's lock, the new user has the entered name and the course code that
        // was saved locally as medium.
        synchronized(server.store()) {
            val user = server.store().users.values.first { it.mobile == "9000000002" }
            assertEquals("Ravi", user.name)
            assertEquals(prefs.getString("medium"), user.courseCode)
        }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // After the splash delay, a saved session goes straight to MainActivity, skipping sign-in.
        settle(3000)
        assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
    }

    @Test
    fun deleteInADigitBoxClearsThatDigitOnly() {
        val screen = verification("9000000003")
        val pins = listOf(R.id.ed_pin_1, R.id.ed_pin_2, R.id.ed_pin_3, R.id.ed_pin_4).map { screen.findViewById<EditText>(it) }
        pins.forEachIndexed { i, pin -> pin.setText("${i + 1}") }
        // A DEL key-down in the fourth box clears that box.
        pins[3].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        pins[2].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))   // focus has stepped back to the third box
        // Only the fourth digit is gone. The DEL key-up in the third box leaves its digit in
        // place.
        assertEquals(listOf("1", "2", "3", ""), pins.map { it.text.toString() })
    }

    @Test
    fun screensCheckTheirOwnFieldsWithoutTheServer() {
        val login = open(LoginActivity::class.java, Intent())
        login.findViewById<Button>(R.id.bt_getcode).performClick()
        // Pressing get code with no number puts an error on the field and starts no activity.
        assertEquals("Field cannot be null", login.findViewById<EditText>(R.id.ed_login_mobile).error)
        assertNull(shadowOf(login).peekNextStartedActivity())

        // MediumActivity gets a board code and a redirect, but no course is chosen before next is
        // pressed.
        val medium = open(MediumActivity::class.java,
            Intent().putExtra("boardcode", "KERALA").putExtra("redirect", "home"))
        medium.findViewById<Button>(R.id.bt_mediumnext).performClick()
        settle(500)
        // settle(500) gives the screen time to show its prompt. shows checks for the text Choose
        // Course, and no activity is started.
        assertTrue(shows(medium, "Choose Course"))
        assertNull(shadowOf(medium).peekNextStartedActivity())
    }
}
