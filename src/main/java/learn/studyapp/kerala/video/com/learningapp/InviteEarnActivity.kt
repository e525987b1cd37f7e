/*
 * Shows the user's referral code and lets them share it as plain text through an ACTION_SEND
 * intent. onCreate sets up the toolbar and then calls setupUI, which reads the optional "from" and
 * "code" extras. A passed code is displayed directly; otherwise, if the network check passes,
 * profilefromserver fetches the profile and fills s_code and txt_code. Both click handlers build
 * the share message from s_code when tapped, and back or toolbar-up restarts either MainActivity
 * or MyProfileActivity depending on "from".
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import learn.studyapp.kerala.video.com.learningapp.Model.profileModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteEarnActivity : AppCompatActivity() {
    private  lateinit var txtActionbartitle: TextView
    /**
     * The referral code put into the share text. It stays empty until it is set from the "code"
     * extra or a successful profile response, and it becomes "None" when the server returns no
     * code.
     */
    private var s_code = ""
    private  lateinit var ll_arrow: LinearLayout
    private  lateinit var txt_code: TextView
    private lateinit var clmain: ConstraintLayout
    /**
     * Picks the back destination. Only the exact value "main" returns to MainActivity; any other
     * value, or no extra, goes to MyProfileActivity.
     */
    var from = "profile"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_earn)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""
        setupUI()
    }

    fun setupUI() {
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.text = getString(R.string.invite_amp_earn)

        ll_arrow = findViewById(R.id.ll_invite_arrow)
        txt_code = findViewById(R.id.txt_invitecode)
        clmain = findViewById(R.id.cl_maininvite)
        val extras = intent.extras
        // The "code" extra only skips the network call when an extras bundle exists. With no
        // extras at all, the code always comes from the server.
        if (extras != null) {
            if (extras.containsKey("from")) {
                from = extras.getString("from")!!
            }
            if (extras.containsKey("code")) {
                // The !! assumes the key maps to a non-null String; a null value under "code"
                // throws here.
                s_code = extras.getString("code")!!
                txt_code.text = s_code
            } else {
                // Offline, nothing is fetched. s_code stays empty for sharing and txt_code keeps
                // whatever text the layout gave it.
                if (!Constantz.networkCheck(this@InviteEarnActivity)) {

                    Snackbar.make(clmain, "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {

                    profilefromserver()
                }

            }

        } else {
            if (!Constantz.networkCheck(this@InviteEarnActivity)) {

                Snackbar.make(clmain, "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {

                profilefromserver()
            }

        }

        // The message is built at each tap, so a tap before the profile call returns shares an
        // empty code.
        txt_code.setOnClickListener {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Join StudyNest : Kerala's best learning app.Don't forget to use my referral code $s_code" + " to avail 200 StudyNest coins on signup. https://play.google.com/store/apps/details?id=learn.studyapp.kerala.video.com.learningapp"
            )
            share.type = "text/plain"
            startActivity(share)
        }
        // The arrow performs the same share as tapping the code text.
        ll_arrow.setOnClickListener {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Join StudyNest : Kerala's best learning app.Don't forget to use my referral code $s_code" + " to avail 200 StudyNest coins on signup. https://play.google.com/store/apps/details?id=learn.studyapp.kerala.video.com.learningapp"
            )
            share.type = "text/plain"
            startActivity(share)
        }
    }

    /**
     * Starts a new instance of the calling screen rather than only popping the stack, then
     * finishes this one.
     */
    override fun onBackPressed() {
        if (from == "main") {
            startActivity(Intent(this@InviteEarnActivity, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this@InviteEarnActivity, MyProfileActivity::class.java))
            finish()
        }
    }

    /**
     * Sends the toolbar up arrow through the same routing as back; returning true reports the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * The dialog is not cancelable, so the screen stays blocked until a callback dismisses it.
     * Every branch of onResponse and onFailure calls dismiss.
     */
    fun profilefromserver() {
        val pd = ProgressDialog.progressDialog(this@InviteEarnActivity)
        pd.setCancelable(false)
        pd.show()
        // The token and the user id are read from preferences, and each !! throws if the stored
        // value is null.
        val token = "Bearer " + PreferenceHelper(this@InviteEarnActivity).getString("")!!
        val id = PreferenceHelper(this@InviteEarnActivity).getString("id")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.profile(getString(R.string.accept), token, id)
            .enqueue(object : Callback<profileModel> {
                override fun onResponse(
                    call: Call<profileModel>, response: Response<profileModel>
                ) {
                    if (response.isSuccessful) {
                        val profileModelobj = response.body()!!
                        // Only the literal status "TRUE" counts as success; any other status shows
                        // the server's message in a toast.
                        if (profileModelobj.status == "TRUE") {
                            val userdetails = profileModelobj.userDetails
                            if (userdetails.referralcode != null) {
                                s_code = userdetails!!.referralcode!!
                                txt_code.text = s_code
                            } else {
                                // Only the share text gets "None"; txt_code is left as it was.
                                s_code = "None"
                            }

                            pd.dismiss()
                        } else {
                            pd.dismiss()
                            Toast.makeText(
                                this@InviteEarnActivity,
                                profileModelobj.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        pd.dismiss()
                    } else {
                        pd.dismiss()
                    }
                }

                // Called for network or conversion errors. Concatenating with "" turns a null
                // message into the text "null" rather than crashing.
                override fun onFailure(call: Call<profileModel>, t: Throwable) {

                    pd.dismiss()
                    call.cancel()
                    Toast.makeText(this@InviteEarnActivity, "" + t.message, Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }
}
