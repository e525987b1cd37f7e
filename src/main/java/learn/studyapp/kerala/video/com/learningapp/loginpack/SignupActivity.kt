/*
 * Registers a new user whose mobile number is already stored in preferences. onCreate sets up the
 * toolbar and calls setupUI, which binds the views, makes this activity their focus and click
 * listener, and fills in the locked mobile field. A register click runs verifyData, which checks
 * the fields and connectivity before signuptoserver sends the Retrofit request. A successful reply
 * saves the user details to preferences and opens BoardActivity; any other reply shows a toast.
 * Back and Up both return to LoginActivity.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.rilixtech.CountryCodePicker

import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : AppCompatActivity(),
    View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Input fields. Each is bound in setupUI, so no method that reads them may run before
     * onCreate.
     */
    lateinit var etName: EditText
    lateinit var etSchool: EditText
    lateinit var etMobile: EditText
    lateinit var etCity: EditText
    lateinit var etreferral: EditText
    lateinit var btRegister: Button
    /**
     * Wrapper layouts whose backgrounds onFocusChange swaps. ll_main anchors the network snackbar.
     */
    lateinit var llName: LinearLayout
    lateinit var llSchool: LinearLayout
    lateinit var llMobile: LinearLayout
    lateinit var llCity: LinearLayout
    lateinit var ll_main: LinearLayout
    lateinit var ll_referral: LinearLayout
    lateinit var ccp_lo: CountryCodePicker
    /**
     * Sent as the country code. It keeps this default until the picker reports a change.
     */
    var _countrycode = "91"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.setTitle("")
        setupUI()

    }
    /**
     * Binds every view before any listener can fire. The mobile number comes from the "mobile"
     * preference and the field is disabled, so the user cannot edit it here.
     */
    fun setupUI(){
        etMobile  = findViewById(R.id.ed_reg_mobile)
        etName = findViewById(R.id.ed_reg_name)
        etSchool = findViewById(R.id.ed_reg_school)
        etCity = findViewById(R.id.ed_reg_city)
        etreferral = findViewById(R.id.ed_reg_referral)
        ccp_lo = findViewById(R.id.ccp_lo)
        etMobile.setOnFocusChangeListener(this)
        etName.setOnFocusChangeListener(this)
        etSchool.setOnFocusChangeListener(this)
        etCity.setOnFocusChangeListener(this)
        etreferral.setOnFocusChangeListener(this)
        llMobile = findViewById(R.id.ll_loginmobile)
        llName = findViewById(R.id.ll_loginname)
        llSchool = findViewById(R.id.ll_loginschool)
        llCity = findViewById(R.id.ll_logincity)
        ll_main = findViewById(R.id.ll_mainsignup)
        ll_referral = findViewById(R.id.ll_loginreferralcode)
        btRegister = findViewById(R.id.bt_register)
        btRegister.setOnClickListener(this)
        val mobile = PreferenceHelper(this).getString("mobile")
        etMobile.setText(mobile)
        etMobile.setFocusable(true)
        etMobile.setEnabled(false)
        // Each country pick replaces _countrycode. verifyData reads it when Register is pressed.
        ccp_lo.setOnCountryChangeListener {
            _countrycode = it.phoneCode
        }
    }

    /**
     * Only the register button is routed here. Any other id falls through without doing anything.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.bt_register -> {
                verifyData()
            }
        }
    }
    /**
     * Starts a new LoginActivity and finishes this one, so signup does not stay on the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this,LoginActivity::class.java)

        startActivity(intent)
        finish()
    }
    /**
     * The toolbar Up arrow takes the same path as Back and returns true to mark the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()

        return  true
    }

    /**
     * Gives the focused field's wrapper bg_edittexttwo and restores bg_edittextone when it loses
     * focus. Views not listed are ignored.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when(v?.id) {
            R.id.ed_reg_mobile->{
                if (hasFocus) {
                    llMobile.setBackgroundResource(R.drawable.bg_edittexttwo);

                } else {
                    llMobile.setBackgroundResource(R.drawable.bg_edittextone);
                }
            }
            R.id.ed_reg_name->{
                if (hasFocus) {
                    llName.setBackgroundResource(R.drawable.bg_edittexttwo);

                } else {
                    llName.setBackgroundResource(R.drawable.bg_edittextone);
                }
            }
            R.id.ed_reg_school->{
                if (hasFocus) {
                    llSchool.setBackgroundResource(R.drawable.bg_edittexttwo);

                } else {
                    llSchool.setBackgroundResource(R.drawable.bg_edittextone);
                }
            }
            R.id.ed_reg_city->{
                if (hasFocus) {
                    llCity.setBackgroundResource(R.drawable.bg_edittexttwo);

                } else {
                    llCity.setBackgroundResource(R.drawable.bg_edittextone);
                }
            }
            R.id.ed_reg_referral->{
                if (hasFocus) {
                    ll_referral.setBackgroundResource(R.drawable.bg_edittexttwo);

                } else {
                    ll_referral.setBackgroundResource(R.drawable.bg_edittextone);
                }
            }
        }
    }
    /**
     * Checks fields in a fixed order (name, country code, mobile, school, city) and marks only the
     * first empty one. For example, with a name given but school and city blank, only school shows
     * an error. The referral code is never checked, so it may be empty.
     */
    fun verifyData(){
        val name = etName.text.toString()
        val countryCode = _countrycode
        val mobile = etMobile.text.toString()
        val school = etSchool.text.toString()
        val city = etCity.text.toString()
        val refcode = etreferral.text.toString()

        if (name == ""){
            etName.setFocusable(true)
            etName.setError("The name field is required.")
        }else if (countryCode == ""){
            etMobile.setFocusable(true)
            etMobile.setError("The country code field is required.")
        }else if (mobile == ""){
            etMobile.setFocusable(true)
            etMobile.setError("The mobile field is required.")
        }else if (school == ""){
            etSchool.setFocusable(true)
            etSchool.setError("The school field is required.")
        }else if (city == ""){
            etCity.setFocusable(true)
            etCity.setError("The city field is required.")
        }else{
            // With no network, a snackbar appears and no request is sent.
            if (!Constantz.networkCheck(this)){
                val snackbar = Snackbar
                    .make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()
            }else{
                signuptoserver(name,countryCode,mobile,school,city,refcode)
            }

        }
    }

    /**
     * The dialog cannot be cancelled, so the user cannot act while the call is running. The
     * response and failure branches below each dismiss it.
     */
    fun signuptoserver(name: String, ccode: String, mobile: String, school: String, city: String,referal: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)

        // Only the name is trimmed. The other values are sent exactly as they were read from the
        // fields.
        val call = apiInterface.register(
            getString(R.string.accept),
            name.trim(),
            ccode,
            mobile,
            school,
            city,
            referal
        )
        // Retrofit delivers these callbacks on the main thread, so they can touch the views and
        // start activities.
        call.enqueue(object : Callback<loginResponseModel> {
            override fun onResponse(call: Call<loginResponseModel>, response: Response<loginResponseModel>) {
                if (response.isSuccessful) {
                    val resModel = response.body()
                    // Success depends on the status string being exactly "TRUE". An
                    // HTTP-successful reply with any other status goes to the toast branch and
                    // shows the server message.
                    if (resModel!!.status == "TRUE") {
                        pd.dismiss()
                        PreferenceHelper(this@SignupActivity).putString("", resModel.token)
                        PreferenceHelper(this@SignupActivity).putString("id", resModel.userid)
                        PreferenceHelper(this@SignupActivity).putString("name", resModel.userName)
                        // Payment fields are saved only when they are non-null and non-empty. For
                        // example, a paymentType of "" leaves any previously stored "ptype" value
                        // in place.
                        if ( resModel.paymentType != null && resModel.paymentType.length > 0){
                            PreferenceHelper(this@SignupActivity).putString("ptype", resModel.paymentType)
                        }
                        if ( resModel.paymentPlan != null && resModel.paymentPlan.length > 0){
                            PreferenceHelper(this@SignupActivity).putString("pplan", resModel.paymentPlan)
                        }
                        val intent = Intent(this@SignupActivity,
                            BoardActivity::class.java)
                        // BoardActivity receives "redirect" = "home". finish() keeps this screen
                        // out of the back stack.
                        intent.putExtra("redirect","home")
                        startActivity(intent)
                        finish()

                    } else {
                        pd.dismiss()
                        Toast.makeText(
                            this@SignupActivity,
                            "" + resModel.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } else {
                    pd.dismiss()
                    try {
                        // A non-2xx body is parsed as JSON and its "message" is shown. If the body
                        // is not JSON or has no "message" key, the exception's own message is
                        // toasted instead.
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        Toast.makeText(
                            this@SignupActivity,
                            jObjError.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@SignupActivity, e.message, Toast.LENGTH_LONG
                        ).show()
                    }

                }

            }
            // Called on transport failures such as no connection or timeout. The throwable's
            // message is shown briefly.
            override fun onFailure(call: Call<loginResponseModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@SignupActivity, t.message.toString(),
                    Toast.LENGTH_SHORT).show()
            }
        })

    }
}
