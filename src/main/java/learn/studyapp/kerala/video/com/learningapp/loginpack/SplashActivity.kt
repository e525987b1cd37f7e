/*
 * Plays a Lottie splash animation for three seconds, then routes by the stored "false" preference:
 * "TRUE" opens MainActivity and anything else, including no value, opens OnboardingActivity. The
 * value is read once before the delay, so changes made during the wait are not seen.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper

class SplashActivity : AppCompatActivity() {
    /**
     * Created with the activity on the main thread, so the delayed navigation runs on the UI
     * thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val animationView = findViewById<LottieAnimationView>(R.id.animation_view)
        animationView.setImageAssetsFolder("images/")
        animationView.setAnimation("images/brainsprepsplashanm.json")
        animationView.playAnimation()
        //getprefs
        val helper = PreferenceHelper(this@SplashActivity)
        val loginStatus = helper.getString("false")
        handler.postDelayed({
            if (loginStatus == "TRUE") {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(intent)
                finish()

            } else {
                val intent = Intent(this@SplashActivity, OnboardingActivity::class.java)
                startActivity(intent)
                finish()
            }

        }, 3000)
    }

    override fun onDestroy() {
        // Drops the pending navigation so leaving during the animation does not open the next
        // screen after this one is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
