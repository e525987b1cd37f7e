/*
 * Runs a phone verification step with four one-digit boxes. On start it reads the number passed in
 * the intent under "mobile", asks the server to send a code, and starts a four-minute countdown
 * before it offers a resend. Focus moves forward as the user types and back on delete, and the
 * verify button joins the boxes and sends the code with the number. Each request shows a progress
 * dialog until its callback dismisses it, and the server's message is reported in a toast. Once
 * the code is accepted, a login call saves the returned user fields in preferences and picks
 * sign-up, the board screen or the main screen by the returned info value.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar

import java.util.Locale
import java.util.concurrent.TimeUnit

import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.otpresponse
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var bundle:Bundle
    /**
     * Number read from the extras under "mobile"; verify, resend and login all reuse it, so
     * setupui must assign it before any click handler runs.
     */
    lateinit var mobileVerify:String
    lateinit var btVerify:Button
    lateinit var btResend:Button
    lateinit var ll_main:LinearLayout
    lateinit var ed_pin1:EditText
    lateinit var ed_pin2:EditText
    lateinit var ed_pin3:EditText
    lateinit var ed_pin4:EditText
    /**
     * Shows the countdown text while the timer runs and "00:00" once it ends; it is also
     * registered as a click target.
     */
    lateinit var tvResend:TextView
    lateinit var tvContent:TextView
    /**
     * Nullable so onDestroy can cancel it even if no countdown was started; each resndotp call
     * overwrites it with a new running timer.
     */
    var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizing the window when the soft keyboard opens keeps the pin boxes and buttons in the
        // visible area.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_verification)
        val toolbar: Toolbar =findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar exists here because setSupportActionBar was just called; the up arrow
        // reaches onBackPressed through onSupportNavigateUp.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.title=""
        setupui()
    }
    /**
     * Binds the views and click handlers, then wires the pin boxes through initotp before reading
     * the number, so the boxes are ready while the first send request is still running.
     */
    fun setupui(){
        btVerify=findViewById(R.id.bt_verify)
        btResend=findViewById(R.id.bt_sendotp)
        ll_main=findViewById(R.id.ll_mainverification)
        tvContent=findViewById(R.id.tv_data)
        tvResend=findViewById(R.id.tvresend)
        tvResend.setOnClickListener(this)
        btVerify.setOnClickListener(this)
        btResend.setOnClickListener(this)
        initotp()
         bundle=intent.extras!!
        if(bundle!=null){
            mobileVerify=bundle.getString("mobile")!!
            // Appends the number to the text the layout already gave this view, separated by one
            // space.
            tvContent.text=tvContent.text.toString()+" "+mobileVerify
            // The first code is requested at once, and the countdown starts right after without
            // waiting for the server's reply, because the request is asynchronous.
            sentotpserver(mobileVerify)
            resndotp()
        }else{
            val snackbar: Snackbar = Snackbar.make(ll_main, "Mobilenumber not found.Try Again", Snackbar.LENGTH_LONG) // don't forget to show!
            snackbar.show()
        }

    }
    /*================resend timer=======*/
    fun resndotp(){
        // 240000 ms is four minutes, ticking once per second; each tick rewrites tvResend with the
        // time left.
        timer = object : CountDownTimer(240000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Minutes minus whole hours keeps the minute part in 0 to 59, and seconds minus
                // whole minutes keeps seconds in 0 to 59. For 185000 ms left that gives 3 and 5,
                // shown as "03:05"; the first tick at 240000 ms shows "04:00".
                val hms:String = java.lang.String.format(Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
             tvResend.setText("Re-Send Code In "+hms)
            }

            // Only when the countdown ends does the resend button become visible; a successful
            // resend hides it again and restarts the countdown.
            override fun onFinish() {
                tvResend.setText("00:00")
                btResend.setVisibility(View.VISIBLE)
            }
        }.start()
    }

    /**
     * Wires the four boxes as one code entry. Typing a character moves focus forward, a filled
     * last box closes the keyboard, and delete clears a box and moves focus back one.
     */
    private fun initotp() {
        ed_pin1 = findViewById(R.id.ed_pin_1)
        ed_pin2 = findViewById(R.id.ed_pin_2)
        ed_pin3 = findViewById(R.id.ed_pin_3)
        ed_pin4 = findViewById(R.id.ed_pin_4)
        // Focus starts in the first box, so typing begins there.
        ed_pin1.requestFocus()

        ed_pin1.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Reads the box itself rather than the editable. Once it holds exactly one
                // character, focus jumps to the next box; a box emptied by delete leaves focus
                // where the key listener put it.
                if (ed_pin1.text.toString().length == 1) {
                    ed_pin2.requestFocus()
                }
            }
        })

        ed_pin2.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (ed_pin2.text.toString().length == 1) {
                    ed_pin3.requestFocus()
                }
            }
        })

        ed_pin3.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (ed_pin3.text.toString().length == 1) {
                    ed_pin4.requestFocus()
                }
            }
        })

        ed_pin4.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The fourth box has no next box, so filling it hides the keyboard instead of
                // moving focus.
                if (ed_pin4.text.toString().length == 1) {
                    hideKeyboard(ed_pin4)
                }
            }
        })

        ed_pin1.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only key-down acts: its key-up reaches the box that has focus by then.
                // Returning false lets the EditText also handle the delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    ed_pin1.setText("")
                }
                return false
            }
        })
        ed_pin2.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Delete empties this box and moves focus to the previous one. The first box has
                // no previous box, so its handler only clears it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    ed_pin2.setText("")
                    ed_pin1.requestFocus()
                }
                return false
            }
        })

        ed_pin3.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    ed_pin3.setText("")
                    ed_pin2.requestFocus()
                }
                return false
            }
        })
        ed_pin4.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL && event?.action == KeyEvent.ACTION_DOWN) {
                    ed_pin4.setText("")
                    ed_pin3.requestFocus()
                }
                return false
            }
        })
    }
    /**
     * Asks the server to send a code to the number. Every callback path dismisses the dialog, and
     * both status branches show the server's message; an unsuccessful HTTP response only dismisses
     * the dialog, with no message.
     */
    fun sentotpserver(mobile:String){
        val pd=ProgressDialog.progressDialog(this@VerificationActivity)
        pd.setCancelable(false)
      pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.send_otp(this@VerificationActivity.getString(R.string.accept),mobile)
            .enqueue(object : Callback<otpresponse> {
                override fun onResponse(
                    call: Call<otpresponse>,
                    response: Response<otpresponse>
                ) {
                    if (response.isSuccessful) {
                        val result: otpresponse = response.body()!!
                        // The status is compared as a case-sensitive string to lower-case "true";
                        // any other value takes the failure branch.
                        if (result.status.equals("true")) {
                         pd.dismiss()
                            // Prefixing "" makes the message a String, so a null message is shown
                            // as the text null.
                            Toast.makeText(this@VerificationActivity, ""+result.message, Toast.LENGTH_LONG,).show()
                        } else {
                         pd.dismiss()
                            Toast.makeText(this@VerificationActivity,""+result.message,Toast.LENGTH_LONG, ).show()
                        }
                    }else{
                      pd.dismiss()
                    }
                }

                override fun onFailure(
                    call: Call<otpresponse>,
                    t: Throwable
                ) {
                 pd.dismiss()
                    call.cancel()
                    // A null throwable message becomes the text "null" through toString.
                    Toast.makeText(this@VerificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }

            })

    }
    /**
     * Follows the same flow as sentotpserver against the resend endpoint. Success also restarts
     * the countdown and hides the resend button, and an unsuccessful HTTP response shows a generic
     * toast.
     */
    fun resentotpserver(mobile:String){
        val pd=ProgressDialog.progressDialog(this@VerificationActivity)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.resend_otp(this@VerificationActivity.getString(R.string.accept),mobile)
            .enqueue(object : Callback<otpresponse> {
                override fun onResponse(
                    call: Call<otpresponse>,
                    response: Response<otpresponse>
                ) {
                    if (response.isSuccessful) {
                        val result: otpresponse = response.body()!!
                        if (result.status.equals("true")) {
                            pd.dismiss()
                            // Restarting here means the next resend is offered only after another
                            // full four minutes.
                            resndotp()
                            btResend.visibility=View.GONE
                            Toast.makeText(this@VerificationActivity, ""+result.message, Toast.LENGTH_LONG,).show()
                        } else {
                            pd.dismiss()
                            Toast.makeText(this@VerificationActivity,""+result.message,Toast.LENGTH_LONG, ).show()
                        }
                    }else{
                        pd.dismiss()
                        Toast.makeText(this@VerificationActivity,"Something went wrong",Toast.LENGTH_LONG, ).show()
                    }
                }

                override fun onFailure(
                    call: Call<otpresponse>,
                    t: Throwable
                ) {
                    pd.dismiss()
                    call.cancel()
                    Toast.makeText(this@VerificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }

            })
    }
    //Verify server
    fun verifyotp(mobile:String,otp:String){
        // Sends the joined code with the number. When the code is accepted, connectivity is
        // checked before the login call; a failed check shows a snackbar and leaves the user on
        // this screen with the digits still entered.
        val pd=ProgressDialog.progressDialog(this@VerificationActivity)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.verifyotp(this@VerificationActivity.getString(R.string.accept),mobile,otp)
            .enqueue(object : Callback<commonresponseModel> {
                override fun onResponse(
                    call: Call<commonresponseModel>,
                    response: Response<commonresponseModel>
                ) {
                    if (response.isSuccessful) {
                        val result: commonresponseModel = response.body()!!
                        if (result.status.equals("true")) {
                            pd.dismiss()
                          if(!Constantz.networkCheck(this@VerificationActivity)){
                              val snackbar: Snackbar = Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG) // don't forget to show!
                            snackbar.show()
                          }else{
                              // Passes the field mobileVerify rather than the mobile parameter;
                              // onClick passes that same field, so both hold the same value.
                              loginfromServer(mobileVerify)
                          }
                        } else {
                            pd.dismiss()
                            Toast.makeText(this@VerificationActivity,""+result.message,Toast.LENGTH_LONG, ).show()
                        }
                    }else{
                        pd.dismiss()
                    }
                }

                override fun onFailure(
                    call: Call<commonresponseModel>,
                    t: Throwable
                ) {
                    pd.dismiss()
                    call.cancel()
                    Toast.makeText(this@VerificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }

            })

    }

    /**
     * Dispatches by view id. tvResend is registered as a listener but matches no branch, so
     * tapping it does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_verify ->
                if(ed_pin1.text.toString()!=""){
                    if(ed_pin2.text.toString()!=""){
                        if(ed_pin3.text.toString()!=""){
                            if(ed_pin4.text.toString()!=""){
                               val otpnumber=ed_pin1.text.toString()+ed_pin2.text.toString()+ed_pin3.text.toString()+ed_pin4.text.toString()
                                verifyotp(mobileVerify,otpnumber)
                            }else{
                                Toast.makeText(this,"Incorrect Digit",Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            Toast.makeText(this,"Incorrect Digit",Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(this,"Incorrect Digit",Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this,"Incorrect Digit",Toast.LENGTH_SHORT).show()
                }
            R.id.bt_sendotp ->{
                // The old digits are cleared before the new code is requested, so the boxes start
                // empty for it.
                ed_pin1.setText("")
                ed_pin2.setText("")
                ed_pin3.setText("")
                ed_pin4.setText("")
                resentotpserver(mobileVerify)
            }

        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; flag value 0 requests no
     * special hiding behaviour.
     */
    fun hideKeyboard(view:View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Back always opens the login screen and finishes this one, with no call to super, so the back
     * stack is not simply popped; the boxes are cleared first.
     */
    override fun onBackPressed() {
        ed_pin1.setText("")
        ed_pin2.setText("")
        ed_pin3.setText("")
        ed_pin4.setText("")
        startActivity(Intent(this@VerificationActivity,LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Cancelling stops later onTick and onFinish calls from touching the views of a destroyed
        // activity.
        timer?.cancel()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The result of super is ignored; returning true marks the up event as handled after
        // onBackPressed has moved to login.
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
    /**
     * Logs in with the verified number and routes on result.info. "0" opens sign-up, "1" with a
     * token saves the session and opens the board screen, "1" without a token opens sign-up, and
     * "2" saves the session and opens the main screen. Any other info value clears the boxes but
     * leaves this screen open.
     */
    fun loginfromServer(mobile:String){
        val pd= ProgressDialog.progressDialog(this@VerificationActivity)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.login(this@VerificationActivity.getString(R.string.accept),mobile,"")
            .enqueue(object : Callback<loginResponseModel> {
                override fun onResponse(
                    call: Call<loginResponseModel>,
                    response: Response<loginResponseModel>
                ) {
                    if (response.isSuccessful) {
                        val result: loginResponseModel = response.body()!!
                        // Unlike the code calls, success here is matched against upper-case
                        // "TRUE", and the comparison is case-sensitive.
                        if (result.status.equals("TRUE")) {
                            pd.dismiss()
                            ed_pin1.setText("")
                            ed_pin2.setText("")
                            ed_pin3.setText("")
                            ed_pin4.setText("")
                            if(result.info =="0"){
                                // Only the number is stored before sign-up opens; no token or user
                                // fields are saved on this path.
                                PreferenceHelper(this@VerificationActivity).putString("mobile",mobile)
                                val intent=Intent(this@VerificationActivity,SignupActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                            else if(result.info =="1"){
                                // A null token takes the else branch below, which falls back to
                                // sign-up the same way info "0" does.
                                if(result.token!=null){
                                    if(result.paymentType!=null){
                                        // Payment type, plan and picture are written only when
                                        // present and non-empty, so an absent value never
                                        // overwrites what is stored under that key.
                                        if(result.paymentType.length>0){
                                            PreferenceHelper(this@VerificationActivity).putString("ptype",result.paymentType)
                                        }
                                    }
                                    if(result.paymentPlan!=null){
                                        if(result.paymentPlan.length>0){
                                            PreferenceHelper(this@VerificationActivity).putString("pplan",result.paymentPlan)
                                        }
                                    }
                                    PreferenceHelper(this@VerificationActivity).putString("mobile",mobile)
                                    PreferenceHelper(this@VerificationActivity).putString("",result.token)
                                    PreferenceHelper(this@VerificationActivity).putString("id",result.userid)
                                    PreferenceHelper(this@VerificationActivity).putString("name",result.userName)
                                    if(result.userProfilePic!=null){
                                        if(result.userProfilePic.length>0){
                                            PreferenceHelper(this@VerificationActivity).putString("image",result.userProfilePic)
                                        }
                                    }
                                    val intent=Intent(this@VerificationActivity,BoardActivity::class.java)
                                    // Passes "home" under the "redirect" extra to the board
                                    // screen.
                                    intent.putExtra("redirect","home")
                                    startActivity(intent)
                                    finish()
                                }
                                else{
                                    PreferenceHelper(this@VerificationActivity).putString("mobile",mobile)
                                    val intent=Intent(this@VerificationActivity,SignupActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }

                            }
                            else if(result.info =="2"){
                                // This path stores the token without a null check, adds the course
                                // under "medium", and writes no payment plan.
                                if(result.paymentType!=null){
                                    if(result.paymentType.length>0){
                                        PreferenceHelper(this@VerificationActivity).putString("ptype",result.paymentType)
                                    }
                                }
                                PreferenceHelper(this@VerificationActivity).putString("mobile",mobile)
                                PreferenceHelper(this@VerificationActivity).putString("false","TRUE")
                                PreferenceHelper(this@VerificationActivity).putString("",result.token)
                                PreferenceHelper(this@VerificationActivity).putString("id",result.userid)
                                PreferenceHelper(this@VerificationActivity).putString("name",result.userName)
                                PreferenceHelper(this@VerificationActivity).putString("medium",result.userCourse)
                                if(result.userProfilePic!=null){
                                    if(result.userProfilePic.length>0){
                                        PreferenceHelper(this@VerificationActivity).putString("image",result.userProfilePic)
                                    }
                                }
                                startActivity(Intent(this@VerificationActivity,MainActivity::class.java))
                                finish()
                            }

                        } else {
                            pd.dismiss()
                            Toast.makeText(this@VerificationActivity,""+result.message,Toast.LENGTH_SHORT, ).show()
                        }
                    }
                    else{
                        // An unsuccessful HTTP response only dismisses the dialog, with no
                        // message, and the user stays on this screen.
                        pd.dismiss()
                    }
                }
                override fun onFailure(
                    call: Call<loginResponseModel>,
                    t: Throwable
                ) {
                    // On a failed call the entered digits are kept, so the user can tap verify
                    // again, which repeats the code check before login.
                    pd.dismiss()
                    call.cancel()
                    Toast.makeText(this@VerificationActivity, t.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }

            })

    }
}
