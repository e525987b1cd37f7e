/*
 * Entry screen that shows a paged image slider with a zoom-out transition and, on "get started",
 * asks the Truecaller SDK for a one-tap profile. When the SDK is unusable, fails or asks for
 * verification, the user is sent to LoginActivity instead. A shared profile's phone and email go
 * to the login API through loginfromServer, whose `info` value picks the next screen:
 * SignupActivity for "0", BoardActivity for "1", MainActivity for "2", after saving user data
 * through PreferenceHelper. The SDK is initialised in onCreate before onClick queries it, and
 * onActivityResult must forward results for sdkCallback to fire.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import learn.studyapp.kerala.video.com.learningapp.Adapters.SliderAdapter
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnboardingActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var btGetstart: Button
    private lateinit var cl_main : ConstraintLayout

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        btGetstart = findViewById(R.id.bt_ob_getstart)
        cl_main = findViewById(R.id.cl_onboardmain)

        btGetstart.setOnClickListener(this)


        val viewPager = findViewById<ViewPager>(R.id.photos_viewpager)

        // SliderAdapter supplies the pages; passing true draws them in reverse order so the zoom
        // transformer controls how neighbouring pages overlap.
        viewPager.adapter = SliderAdapter(this)
        viewPager.setPageTransformer(true, ZoomOutPageTransformer())

        val photosTabLayout = findViewById<TabLayout>(R.id.tab_layout)

        // Setting viewPager to photosTabLayout
        photosTabLayout.setupWithViewPager(viewPager, true)


        // Overwrites "agree" with "falsedata" each time this screen is created. The SDK set up
        // just below reports every profile outcome to sdkCallback.
        PreferenceHelper(this@OnboardingActivity).putString("agree", "falsedata")

        // Truecallersdk
        TruecallerSDK.init(
            TruecallerSdkScope.Builder(this, sdkCallback)
                .consentMode(4)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .consentTitleOption(3)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .privacyPolicyUrl("https://www.truecaller.com")
                .termsOfServiceUrl("https://www.truecaller.com")
                .footerType(2)
                .consentTitleOption(0)
                .sdkOptions(16)
                .build()
        )

    }


    /**
     * position is a page's offset from the centre in page widths: 0 is fully shown, -1 is one page
     * to the left, 1 one page to the right.
     */
    inner class ZoomOutPageTransformer : ViewPager.PageTransformer {
        private val MIN_SCALE = 0.85f
        private val MIN_ALPHA = 0.5f

        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val pageHeight = view.height

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.alpha = 0f
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                val scaleFactor =
                    Math.max(MIN_SCALE, 1 - Math.abs(position))
                // Example with a 500x1000 page at position 0.1: scale = max(0.85, 0.9) = 0.9,
                // vertMargin = 1000*0.1/2 = 50, horzMargin = 500*0.1/2 = 25, and alpha = 0.5 +
                // (0.05/0.15)*0.5 ≈ 0.67.
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                // Left pages shift by horzMargin - vertMargin/2 and right pages by horzMargin +
                // vertMargin/2; with the numbers above that is 0 at -0.1 and 50 at 0.1.
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = horzMargin + vertMargin / 2
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Fade the page relative to its size.
                view.alpha = (
                        (MIN_ALPHA +
                                (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)))
                        )
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.alpha = 0f
            }
        }

    }


    /**
     * Property initialisers run when the activity is constructed, before onCreate, so this object
     * already exists when it is handed to the SDK there.
     */
    private val sdkCallback = object : ITrueCallback {
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            var phone = trueProfile.phoneNumber
            var email = ""
            // Any exception while reading the email is only logged, leaving email empty so the
            // login still proceeds.
            try {
                if (trueProfile.email != null) {

                    email = trueProfile.email
                }
            } catch (e: Exception) {
                Log.d("truecaller", "" + e.toString())

            }

            // Without a network only a snackbar appears; nothing is sent and the user stays here
            // and can tap again.
            if (!Constantz.networkCheck(this@OnboardingActivity)) {
                val snackbar: Snackbar =
                    Snackbar.make(cl_main, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()

            } else {
                // contains is tested, but the first three characters are always cut:
                // "+919876543210" becomes "9876543210". Other numbers are sent exactly as the SDK
                // gave them.
                if (phone.contains("+91")) {
                    phone = ("" + phone).substring(3)
                    loginfromServer(phone, email)

                } else {

                    loginfromServer(phone, email)

                }
            }
        }

        // Any SDK failure falls back to manual number entry.
        override fun onFailureProfileShared(trueError: TrueError) {
            val intent = Intent(this@OnboardingActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Profiles that need verification also go through manual entry rather than being completed
        // here.
        override fun onVerificationRequired() {
            val intent = Intent(this@OnboardingActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()

        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_ob_getstart -> {
                // isUsable false sends the user straight to manual login; otherwise the result
                // comes back through onActivityResult.
                if (TruecallerSDK.getInstance().isUsable()) {
                    TruecallerSDK.getInstance().getUserProfile(this)
                } else {
                    startActivity(Intent(this@OnboardingActivity, LoginActivity::class.java))
                    finish()
                }
            }

        }
    }

    /**
     * The SDK only learns the outcome through this forwarding; without it sdkCallback would never
     * be invoked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data)
    }


    /**
     * Shows a non-cancellable progress dialog and enqueues the login call asynchronously; each
     * callback path dismisses the dialog so the screen is not left blocked.
     */
    fun loginfromServer(mobile: String, email: String) {
        val pd = ProgressDialog.progressDialog(this@OnboardingActivity)
        pd.setCancelable(false)
        pd.show()

        // A service instance is built from ApiClient on every call.
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)

        val acceptHeader = getString(R.string.accept) //Accept header

        val call = apiInterface.login(
            acceptHeader,
            mobile,
            email
        )

        call.enqueue(object : Callback<loginResponseModel> {
            override fun onFailure(call: Call<loginResponseModel>?, t: Throwable) {
                // Network or conversion failures cancel the call, dismiss the dialog and show the
                // throwable's message as a toast.
                call!!.cancel()
                pd.dismiss()
                Toast.makeText(this@OnboardingActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: Call<loginResponseModel>?,
                response: Response<loginResponseModel>
            ) {
                // A non-2xx response or a null body only dismisses the dialog, with no message,
                // leaving the user on this screen.
                if (response.isSuccessful) {
                    if (response.body() != null) {

                        // Exact string match: any status other than "TRUE" goes to the error toast
                        // below.
                        if (response.body()!!.status == "TRUE") {

                            pd.dismiss()

                            // An info value other than "0", "1" or "2" dismisses the dialog and
                            // does nothing else, so the user stays here.
                            if (response.body()!!.info == "0") {
                                val helper =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper.putString("mobile", mobile)
                                startActivity(
                                    Intent(
                                        this@OnboardingActivity,
                                        SignupActivity::class.java
                                    )
                                )
                                finish()

                            } else if (response.body()!!.info == "1") {
                                // Optional fields are saved only when non-null and non-empty, so
                                // previously stored values are kept otherwise.
                                if (response.body()!!.paymentType != null && response.body()!!.paymentType!!.length > 0) {
                                    val helper1 = PreferenceHelper(this@OnboardingActivity)
                                    helper1.putString("ptype", response.body()!!.paymentType)
                                }

                                if (response.body()!!.paymentPlan != null && response.body()!!.paymentPlan!!.length > 0) {
                                    val helper2 =
                                        PreferenceHelper(this@OnboardingActivity)
                                    helper2.putString("pplan", response.body()!!.paymentPlan)
                                }

                                val helper3 = PreferenceHelper(this@OnboardingActivity)
                                helper3.putString("mobile", mobile)

                                val helper4 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper4.putString("", response.body()!!.token)
                                val helper5 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper5.putString("id", response.body()!!.userid)
                                val helper6 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper6.putString("name", response.body()!!.userName)

                                // The "redirect" extra set to "home" is the value passed to
                                // BoardActivity for this path.
                                val intent = Intent(this@OnboardingActivity, BoardActivity::class.java)
                                intent.putExtra("redirect", "home")
                                startActivity(intent)
                                finish()

                            } else if (response.body()!!.info == "2") {
                                if (response.body()!!.paymentType != null && response.body()!!.paymentType!!.length > 0) {
                                    val helper1 =
                                        PreferenceHelper(this@OnboardingActivity)
                                    helper1.putString("ptype", response.body()!!.paymentType)
                                }

                                val helper1 =
                                    PreferenceHelper(this@OnboardingActivity)
                                // Stores "TRUE" under the key "false"; SplashActivity checks that
                                // key to skip onboarding on later launches.
                                helper1.putString("false", "TRUE")

                                val helper2 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper2.putString("mobile", mobile)
                                val helper3 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper3.putString("", response.body()!!.token)
                                val helper4 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper4.putString("id", response.body()!!.userid)
                                val helper5 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper5.putString("name", response.body()!!.userName)
                                val helper6 =
                                    PreferenceHelper(this@OnboardingActivity)
                                helper6.putString("medium", response.body()!!.userCourse)

                                // The picture is saved only when the response holds a non-empty
                                // value.
                                if (response.body()!!.userProfilePic != null && response.body()!!.userProfilePic!!.length > 0) {
                                    val helper7 =
                                        PreferenceHelper(this@OnboardingActivity)
                                    helper7.putString("image", response.body()!!.userProfilePic)


                                }
                                startActivity(
                                    Intent(
                                        this@OnboardingActivity,
                                        MainActivity::class.java
                                    )
                                )
                                finish()
                            }

                        } else {
                            pd.dismiss()
                            // "" + concatenation turns a null message into the text "null" rather
                            // than throwing.
                            Toast.makeText(
                                this@OnboardingActivity,
                                "" + response.body()!!.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pd.dismiss()
                    }


                } else {
                    pd.dismiss()

                }

            }


        })
    }
}
