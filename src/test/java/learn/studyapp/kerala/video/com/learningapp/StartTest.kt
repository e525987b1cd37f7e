/*
 * Robolectric tests of where the app goes on start. launch() builds SplashActivity, lets
 * main-looper time pass, and returns the class name of the activity it started. With no saved
 * preference, the app opens onboarding, and its get-start button then opens login. With the
 * sign-in marker saved, it opens MainActivity.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.os.Looper
import android.widget.Button
import learn.studyapp.kerala.video.com.learningapp.loginpack.LoginActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.OnboardingActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.SplashActivity
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun launch(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Three seconds of main-looper time let the splash's delayed start run. If it has not run
        // by then, nextStartedActivity gives null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun freshInstallLaunchesIntoOnboardingAndGetStartedOpensLogin() {
        assertEquals(OnboardingActivity::class.java.name, launch())
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        onboarding.findViewById<Button>(R.id.bt_ob_getstart).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserLaunchesIntoMain() {
        // The key "false" holding "TRUE" is the marker that signedInUser also saves at the end of
        // sign-in. It must be saved before launch() so that the splash reads it.
        PreferenceHelper(RuntimeEnvironment.getApplication()).putString("false", "TRUE")
        assertEquals(MainActivity::class.java.name, launch())
    }
}
