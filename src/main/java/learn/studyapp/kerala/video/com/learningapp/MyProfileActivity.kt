/*
 * Shows the signed-in user's profile. It fetches the profile from the server, fills the name,
 * course, verification badge, counts and picture, and keeps the editable details in string fields
 * for later screens. setupUI binds the views and, when online, starts the fetch and may reveal the
 * activation row from the stored plan type. Each tap goes to onClick, which checks the network,
 * starts another activity with any extras it needs and finishes this one. Logout runs through a
 * confirmation dialog, a second network check and a server call; success clears stored preferences
 * and restarts onboarding in a new task.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.profileModel
import learn.studyapp.kerala.video.com.learningapp.loginpack.BoardActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.OnboardingActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own click listener for every tappable view wired in setupUI, so a single
 * when in onClick dispatches by view id.
 */
class MyProfileActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Made visible only by the plan-type check in setupUI; nothing in this class hides it again
     * afterwards.
     */
    lateinit var  llactivation: LinearLayout
    lateinit var  txtName: TextView
    lateinit var  txtMedium: TextView
    lateinit var  txtclass: TextView
    lateinit var  txtfollowers: TextView
    lateinit var  txtfollowing: TextView
    lateinit var  txtdoubts: TextView
    lateinit var  txtanswers: TextView
    lateinit var  txtclickhere: TextView
    lateinit var  cardwallet: CardView
    lateinit var  cardpurchases: CardView
    lateinit var  cardprogress: CardView
    lateinit var  cardinvite: CardView
    lateinit var  cardhelp: CardView
    lateinit var  cardlogout: CardView
    lateinit var  ll_main: LinearLayout
    lateinit var  btEdit: TextView
    lateinit var imvprofile: ImageView
    lateinit var imvVerify: ImageView

    /**
     * These start empty and are overwritten only when the matching profile field is non-empty, so
     * a blank server value leaves the earlier value in place. onClick forwards them to
     * EditProfileActivity and InviteEarnActivity.
     */
    var s_name = ""
    var s_email = ""
    var s_mobile = ""
    var s_school = ""
    var s_city = ""
    var s_bio = ""
    var s_image = ""
    var s_referalcode = ""

    /**
     * The toolbar's back arrow reaches onSupportNavigateUp, which routes it to onBackPressed. The
     * title is blanked so the toolbar shows only that arrow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""
        setupUI()
    }

    /**
     * All lateinit views are assigned before any listener is attached or any network callback can
     * run, since both read these views.
     */
    fun setupUI() {
        txtName = findViewById(R.id.tv_myp_name)
        txtMedium = findViewById(R.id.tv_myp_medium)
        txtclass = findViewById(R.id.tv_myp_change)
        cardwallet = findViewById(R.id.card_myp_wallet)
        cardpurchases = findViewById(R.id.card_myp_purchases)
        cardprogress = findViewById(R.id.card_myp_progress)
        cardinvite = findViewById(R.id.card_myp_invite)
        cardhelp = findViewById(R.id.card_myp_help)
        cardlogout = findViewById(R.id.card_myp_logout)
        ll_main = findViewById(R.id.ll_mainprofile)
        txtfollowing = findViewById(R.id.tv_myp_followingcount)
        txtfollowers = findViewById(R.id.tv_myp_followerscount)
        txtdoubts = findViewById(R.id.tv_myp_doubtscount)
        txtanswers = findViewById(R.id.tv_myp_answerscount)
        imvprofile = findViewById(R.id.imvProfile)
        btEdit = findViewById(R.id.btprofile)
        imvVerify = findViewById(R.id.imv_myp_verify)
        txtclickhere = findViewById(R.id.textViewClickhere)
        llactivation = findViewById(R.id.lllactvation)

        txtclickhere.setOnClickListener(this)
        txtclass.setOnClickListener(this)
        cardwallet.setOnClickListener(this)
        cardpurchases.setOnClickListener(this)
        cardprogress.setOnClickListener(this)
        cardinvite.setOnClickListener(this)
        cardhelp.setOnClickListener(this)
        cardlogout.setOnClickListener(this)
        btEdit.setOnClickListener(this)


        // When offline, only a snackbar appears: the profile is not requested, and the activation
        // row keeps its layout visibility.
        if (!Constantz.networkCheck(this)) {
            val snackbar: Snackbar = Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            profilefromserver()
            // Show the activation prompt for ordered, trial or expired plans
            var regstatus = "Bearer " + PreferenceHelper(this).getString("ptype")!!
            // These are substring matches, so a stored type such as "expired_plan" also matches
            // "expire". The "Bearer " prefix contains none of the three words, so it never changes
            // the outcome.
            if(regstatus!!.contains("order") || regstatus.contains("trial") || regstatus.contains("expire")){
                llactivation.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every branch uses the same guard. Offline shows a "Network Failure" snackbar and stays on
     * this screen. Online starts the target screen and finishes this one, so the profile screen
     * does not stay on the back stack. A null view or an id not listed here matches no branch and
     * does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.textViewClickhere->{
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    // The "from" extra tells ActivatePremiumActivity which screen opened it. The
                    // wallet branch sends the different value "profile" under the same key.
                    val bd=Bundle()
                    bd.putString("from","myprofile")
                    val intent = Intent(this, ActivatePremiumActivity::class.java)
                    intent.putExtras(bd)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.tv_myp_change -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    val intent = Intent(this, BoardActivity::class.java)
                    // Tells BoardActivity, through the "redirect" extra, that the request came
                    // from the profile screen.
                    intent.putExtra("redirect", "profile")
                    startActivity(intent)
                    finish()
                }
            }
            R.id.btprofile -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    // Passes the values cached by profilefromserver. If the button is tapped
                    // before the response arrives, every extra is the empty string the fields
                    // start with.
                    val bundle: Bundle = Bundle()
                    bundle.putString("name", s_name)
                    bundle.putString("email", s_email)
                    bundle.putString("mobile", s_mobile)
                    bundle.putString("school", s_school)
                    bundle.putString("city", s_city)
                    bundle.putString("bio", s_bio)
                    bundle.putString("image", s_image)
                    var intent = Intent(this, EditProfileActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.card_myp_logout -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    // Logout does not happen on this tap. The dialog asks first, and
                    // callLogoutService checks the network again once the user confirms.
                    logoutDialog()
                }
            }
            R.id.card_myp_wallet -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    val bd = Bundle()
                    bd.putString("from","profile")
                    var intent = Intent(this, WalletActivity::class.java)
                    intent.putExtras(bd)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.card_myp_invite -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    val bd = Bundle()
                    // The referral code is empty unless the profile response supplied a non-empty
                    // one.
                    bd.putString("code",s_referalcode)
                    var intent = Intent(this, InviteEarnActivity::class.java)
                    intent.putExtras(bd)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.card_myp_purchases -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    var intent = Intent(this, PurchasesActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.card_myp_help -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    var intent = Intent(this, webviewActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            R.id.card_myp_progress -> {
                if (!Constantz.networkCheck(this)) {
                    val snackbar: Snackbar =
                        Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    val bd = Bundle()
                    // Tells MainActivity, through "btselection", to open with its progress
                    // selection instead of its default.
                    bd.putString("btselection", "progress")
                    var intent = Intent(this, MainActivity::class.java)
                    intent.putExtras(bd)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Shows a non-cancellable progress dialog, then sends the profile request asynchronously with
     * the accept header string resource, a bearer token and the stored user id. Each of the four
     * outcome branches dismisses the dialog first.
     */
    fun profilefromserver() {
        var pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        var token = "Bearer " + PreferenceHelper(this).getString("")!!
        var id=PreferenceHelper(this).getString("id")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        val call = apiInterface?.profile(getString(R.string.accept),token,id)
        call!!.enqueue(object : Callback<profileModel> {
            override fun onResponse(call: Call<profileModel>, response: Response<profileModel>) {
                if (response.isSuccessful) {
                    val myprofile = response.body()!!
                    // The status is compared with the exact string "TRUE". Any other value, such
                    // as "true" or "FALSE", takes the branch that shows the server message and
                    // leaves through onBackPressed.
                    if (myprofile.status == "TRUE") {
                        pd.dismiss()
                        // Only the name and the picture URL are saved to preferences. The other
                        // details live only in this activity's fields.
                        PreferenceHelper(this@MyProfileActivity).putString("name",myprofile.userName)
                        txtName.text=myprofile.userName
                        // Only "1" shows the verification badge; any other value, such as "0",
                        // hides it.
                        if(myprofile.userVerifiedStatus.equals("1")){
                            imvVerify.visibility=View.VISIBLE
                        }else{
                            imvVerify.visibility=View.GONE
                        }

                        txtMedium.text=myprofile.userCourse
                        txtfollowing.text=myprofile.following
                        txtfollowers.text=myprofile.followers
                        txtdoubts.text=myprofile.doubts
                        txtanswers.text=myprofile.answers

                        // When userDetails is null, none of the cached fields change and no
                        // picture is loaded.
                        val profile = myprofile.userDetails
                        if (profile != null) {
                            // An empty or missing picture URL leaves whatever image the layout
                            // already shows in imvprofile.
                            if (!profile.profile_pic.isNullOrEmpty()) {
                                PreferenceHelper(this@MyProfileActivity).putString("image",profile.profile_pic)
                                s_image = profile.profile_pic
                                Picasso.with(this@MyProfileActivity).load(profile.profile_pic)
                                    .into(imvprofile)
                            }
                            if (!profile.name.isNullOrEmpty()) {
                                s_name = profile.name
                            }
                            if (!profile.email.isNullOrEmpty()) {
                                s_email = profile.email
                            }
                            if (!profile.mobile.isNullOrEmpty()) {
                                s_mobile = profile.mobile
                            }
                            if (!profile.school.isNullOrEmpty()) {
                                s_school = profile.school
                            }
                            if (!profile.location.isNullOrEmpty()) {
                                s_city = profile.location
                            }
                            if (!profile.bio.isNullOrEmpty()) {
                                s_bio = profile.bio
                            }
                            if (!profile.referralcode.isNullOrEmpty()) {
                                s_referalcode = profile.referralcode
                            }
                        }
                    } else {
                        pd.dismiss()
                        Toast.makeText(
                            this@MyProfileActivity,
                            myprofile.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        // onBackPressed is overridden to open MainActivity, so a rejected request
                        // sends the user there, not to whichever screen came before.
                        onBackPressed()
                    }
                } else {
                    pd.dismiss()
                    onBackPressed()
                }
            }

            // On a network or parsing error, the throwable's message is shown; a throwable with no
            // message shows the text "null", because toString on a null String? returns that. The
            // screen is then left through onBackPressed, as in the error branches above.
            override fun onFailure(call: Call<profileModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@MyProfileActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        })
    }

    /**
     * Follows the same dialog-and-enqueue pattern as profilefromserver, but sends no user id. Only
     * a "TRUE" status clears local data and navigates; every other outcome keeps the user on this
     * screen with the stored session untouched.
     */
    fun logoutfromserver() {
        var pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        var token = "Bearer " + PreferenceHelper(this).getString("")!!

        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        val call = apiInterface?.logout(getString(R.string.accept),token)
        call!!.enqueue(object : Callback<loginResponseModel> {
            override fun onResponse(
                call: Call<loginResponseModel>,
                response: Response<loginResponseModel>
            ) {
                if (response.isSuccessful) {
                    val model = response.body()!!
                    if (model.status == "TRUE") {
                        pd.dismiss()
                        // Each stored key, including user id, plan type, name, picture and email,
                        // is overwritten with an empty string. Later reads therefore see empty
                        // values instead of the previous user's data.
                        PreferenceHelper(this@MyProfileActivity).putString("false", "false")
                        PreferenceHelper(this@MyProfileActivity).putString("", "")
                        PreferenceHelper(this@MyProfileActivity).putString("mobile", "")
                        PreferenceHelper(this@MyProfileActivity).putString("id", "")
                        PreferenceHelper(this@MyProfileActivity).putString("medium", "")
                        PreferenceHelper(this@MyProfileActivity).putString("board", "")
                        PreferenceHelper(this@MyProfileActivity).putString("ptype", "")
                        PreferenceHelper(this@MyProfileActivity).putString("name", "")
                        PreferenceHelper(this@MyProfileActivity).putString("image", "")
                        PreferenceHelper(this@MyProfileActivity).putString("pplan", "")
                        PreferenceHelper(this@MyProfileActivity).putString("agree", "")
                        PreferenceHelper(this@MyProfileActivity).putString("onesignal", "")
                        PreferenceHelper(this@MyProfileActivity).putString("email", "")

                        // CLEAR_TASK combined with NEW_TASK starts onboarding in a fresh task and
                        // removes every earlier activity, so back cannot return to signed-in
                        // screens.
                        var intent =
                            Intent(this@MyProfileActivity, OnboardingActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else {
                        pd.dismiss()
                        Toast.makeText(
                            this@MyProfileActivity,
                            "" + model.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // An HTTP error status only dismisses the dialog. No message is shown, and the
                    // preferences stay as they were.
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<loginResponseModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@MyProfileActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The dialog is non-cancellable, so the user has to pick a button. Logout goes on to
     * callLogoutService, and Cancel only closes the dialog.
     */
    private fun logoutDialog() {
        AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setCancelable(false)
            .setMessage("Are you sure want to logout?")
            .setPositiveButton(
                "Logout",

                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        callLogoutService()
                    }
                })
            .setNegativeButton(
                "Cancel",

                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
            .show()
    }

    /**
     * The network is checked again here because the dialog may stay open for some time. If the
     * device is offline by then, the snackbar appears and no logout request is sent.
     */
    private fun callLogoutService() {
        if (!Constantz.networkCheck(this)) {
            val snackbar: Snackbar = Snackbar.make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            logoutfromserver()

        }
    }

    /**
     * Replaces the default back behaviour without calling super. MainActivity is always opened and
     * this screen finished, whether the trigger is the back key, the toolbar arrow or the error
     * paths in profilefromserver.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,MainActivity::class.java))
        finish()
    }

    /**
     * The result of super is ignored. Returning true reports the up navigation as handled after
     * onBackPressed has already run.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
}
