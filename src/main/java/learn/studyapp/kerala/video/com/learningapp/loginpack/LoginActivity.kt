/*
 * Collects a mobile number and passes it to VerificationActivity under the "mobile" extra,
 * finishing itself so it drops off the back stack. The country picker overwrites _countrycode,
 * which starts as "91", whenever a country is chosen. The back button and the toolbar up arrow
 * both lead to a fresh OnboardingActivity rather than returning to whatever screen was below.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.rilixtech.Country
import com.rilixtech.CountryCodePicker
import learn.studyapp.kerala.video.com.learningapp.R

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var etMobile: EditText
    lateinit var btGetcode: Button
    lateinit var ll_main: ConstraintLayout
    lateinit var mob: String

    lateinit var ccp_lo: CountryCodePicker
    var _countrycode = "91"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window when the keyboard opens so the number field and button are not hidden
        // behind it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.setTitle("")

        setupUI()
    }

    /**
     * Must run after setContentView, because every lateinit view field is bound here and reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    fun setupUI() {
        etMobile = findViewById(R.id.ed_login_mobile)
        ll_main = findViewById(R.id.ll_mainlogin)
        btGetcode = findViewById(R.id.bt_getcode)
        ccp_lo = findViewById(R.id.ccp_lo)
        btGetcode.setOnClickListener(this)

        ccp_lo.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected(country: Country?) {
                _countrycode = country!!.phoneCode
            }

        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_getcode -> {

                // Only a completely empty field is rejected; any other text, such as spaces or a
                // short number, is passed on as typed.
                if (!etMobile.text.toString().equals("")) {

                    mob = etMobile.text.toString()

                        var bundle = Bundle()
                        bundle.putString("mobile", mob)
                        var intent = Intent(this@LoginActivity, VerificationActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()


                } else {
                    // Leaves the user on this screen with an error shown on the field instead of
                    // navigating.
                    etMobile.setFocusable(true)
                    etMobile.setError("Field cannot be null")
                }
            }


        }

    }

    /**
     * super is not called, so the default back handling never runs; onboarding is always restarted
     * and this screen finished.
     */
    override fun onBackPressed() {
        var intent = Intent(this, OnboardingActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true to mark the up navigation as handled once onBackPressed has redirected.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
}
