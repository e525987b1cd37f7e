/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them. onCreate reads
 * the target user id and an optional origin from the intent extras. setupUI then binds the views
 * and, if the network check passes, starts two independent asynchronous requests: one fills the
 * profile details and counters, the other sets the follow button's label from the server's
 * message. Tapping that label sends a follow or unfollow request chosen by its current text. On
 * success the label flips and the follower counter is adjusted locally. Back and toolbar-up both
 * go to a screen chosen by the origin.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.profile
import learn.studyapp.kerala.video.com.learningapp.Model.profileModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the click listener, so onClick picks the action by view id.
 */
class FollowUnfollowActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var txtName: TextView
    lateinit var txtBio: TextView
    lateinit var txtfollow: TextView
    lateinit var ll_main: LinearLayout
    lateinit var txtfollowers: TextView
    lateinit var txtfollowing: TextView
    lateinit var txtanswers: TextView
    lateinit var txtdoubts: TextView
    lateinit var imvprofile: ImageView
    lateinit var imvVerify: ImageView
    /**
     * Set only when the intent carries extras, yet every request sends it, so launching without
     * extras leaves it uninitialized and the first request throws.
     */
    lateinit var userid: String
    /**
     * Origin marker that controls back navigation: "notification", "doubt" or anything else, which
     * falls through to the classroom tab.
     */
    var from: String = "notification"
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_follow_unfollow)
        //set the toolbar
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The non-null assertions rely on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.setTitle("")

        if (intent.getExtras() != null) {
            val extras = intent.getExtras()
            // Throws if extras exist but have no "userid" string.
            userid = extras!!.getString("userid")!!

            if (extras.containsKey("from")) {
                from = extras.getString("from")!!
            }
        }

        // Must run after setContentView, because setupUI looks up the views in that layout.
        setupUI();
    }


    fun setupUI() {
        txtName = findViewById(R.id.tv_myp_name)
        txtBio = findViewById(R.id.tv_myp_medium)
        txtfollow = findViewById(R.id.tv_myp_change)
        ll_main = findViewById(R.id.ll_mainprofile)
        txtfollowing = findViewById(R.id.tv_myp_followingcount)
        txtfollowers = findViewById(R.id.tv_myp_followerscount)
        txtdoubts = findViewById(R.id.tv_myp_doubtscount)
        txtanswers = findViewById(R.id.tv_myp_answerscount)

        imvprofile = findViewById(R.id.imvProfile)
        imvVerify = findViewById(R.id.imv_myp_verify);
        txtfollow.setOnClickListener(this)

        // When the check fails, only a snackbar is shown and nothing retries, so the views keep
        // their layout defaults.
        if (Constantz.networkCheck(this) == false) {

            val snackbar = Snackbar
                    .make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {

            // Both calls are queued at once, and their responses may arrive in either order.
            profilefromserver();
            followingstatusfromserver();
        }


    }


    override fun onClick(v: View?) {

        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.tv_myp_change -> {
                if (Constantz.networkCheck(this) == false) {

                    val snackbar = Snackbar
                            .make(ll_main, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    // Sends the label as shown, which is either the server's message or
                    // "Follow"/"UnFollow" from an earlier toggle.
                    followingstatustoserver(txtfollow.text.toString())
                }
            }
        }
    }


    fun profilefromserver() {

        // Non-cancelable, so the user waits until a response or failure callback dismisses it.
        var pd: Dialog = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()

        // The authorization header is a stored string prefixed with "Bearer ".
        var token: String = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiInterface: ApiInterface = ApiClient.buildService(ApiInterface::class.java)

        val call: Call<profileModel> = apiInterface.profile(getString(R.string.accept), token, userid)
        call.enqueue(object : Callback<profileModel> {
            override fun onResponse(call: Call<profileModel>, response: Response<profileModel>) {
                if (response.isSuccessful) {
                    // Throws if a successful response has an empty body.
                    var model: profileModel = response.body()!!

                    // Only the exact string "TRUE" counts as success; anything else, "true"
                    // included, shows the server message as a toast.
                    if (model.status.equals("TRUE")) {

                        txtName.text = model.userName
                        // The badge appears only for the value "1"; any other value hides it.
                        if (model.userVerifiedStatus.equals("1")) {
                            imvVerify.setVisibility(View.VISIBLE)
                        } else {
                            imvVerify.setVisibility(View.GONE)
                        }
                        txtfollowing.text = model.following
                        txtfollowers.text = model.followers
                        txtdoubts.text = model.doubts
                        txtanswers.text = model.answers
                        var user: profile = model.userDetails
                        // Bio and picture are optional, and when they are missing the layout
                        // defaults stay in place.
                        if (user.bio != null) {
                            txtBio.text = user.bio
                        }
                        var pic: String? = user.profile_pic
                        if (pic != null) {

                            // Empty URLs are skipped, so Picasso is only asked to load a non-empty
                            // path.
                            if (pic.length > 0) {
                                Picasso
                                        .with(this@FollowUnfollowActivity)
                                        .load(pic).into(imvprofile)

                            }
                        }
                        pd.dismiss()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@FollowUnfollowActivity, model.message, Toast.LENGTH_SHORT).show()


                    }

                    pd.dismiss()
                } else {
                    pd.dismiss()
                }
            }

            // Runs for transport errors only; HTTP error codes reach onResponse and just close the
            // dialog.
            override fun onFailure(call: Call<profileModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@FollowUnfollowActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }


    fun followingstatusfromserver() {
        var token: String = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiInterface: ApiInterface = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<commonresponseModel> = apiInterface.followingStatus(getString(R.string.accept), token, userid)
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel>, response: Response<commonresponseModel>) {
                // A non-2xx response leaves the button as the layout defines it, with no message.
                if (response.isSuccessful) {
                    var model: commonresponseModel = response.body()!!

                    // The server's message becomes the button label, for example "Follow" or
                    // "UnFollow", and that text later decides which request a tap sends.
                    if (model.status.equals("TRUE")) {

                        txtfollow.visibility = View.VISIBLE
                        txtfollow.text = model.message

                    } else {
                        // On a non-TRUE status the button is hidden, so no toggle is possible.
                        txtfollow.visibility = View.GONE
                        Toast.makeText(this@FollowUnfollowActivity, model.message, Toast.LENGTH_SHORT).show()


                    }


                }
            }

            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {

                call.cancel()
                Toast.makeText(this@FollowUnfollowActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }


    override fun onSupportNavigateUp(): Boolean {
        // Delegates to onBackPressed, so toolbar-up and the back key take the same origin-based
        // route.
        super.onSupportNavigateUp()
        onBackPressed()
        return true;
    }

    override fun onBackPressed() {

        // Each branch starts its target and then finishes this activity, so it does not stay in
        // the back stack.
        if (from.equals("notification")) {
            startActivity(Intent(this, NotificationActivity::class.java))
            finish()
        } else if (from.equals("doubt")) {
            var bundle = Bundle();
            // The "btselection" extra sent to MainActivity is "doubts" here and "classroom" in the
            // fallback branch.
            bundle.putString("btselection", "doubts")
            var intent = Intent(this, MainActivity::class.java)
            intent.putExtras(bundle);
            startActivity(intent);
            finish()
        } else {

            var bundle = Bundle();
            bundle.putString("btselection", "classroom")
            var intent = Intent(this, MainActivity::class.java)
            intent.putExtras(bundle);
            startActivity(intent);
            finish()

        }

    }


    fun followingstatustoserver(label: String) {
        var token: String = "Bearer " + PreferenceHelper(this).getString("")!!

        val apiInterface: ApiInterface = ApiClient.buildService(ApiInterface::class.java)
        // Declared nullable but assigned in both branches, so Kotlin smart-casts it to non-null at
        // enqueue.
        var call: Call<commonresponseModel>? = null;
        // Trimmed, lowercased comparison: " Follow " becomes "follow" and selects follow, while
        // "UnFollow" becomes "unfollow", fails the match and selects unfollow.
        if (label.trim().toLowerCase().equals("follow")) {
            call = apiInterface.follow(getString(R.string.accept), token, userid)
        } else {
            call = apiInterface.unfollow(getString(R.string.accept), token, userid)
        }

        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel>, response: Response<commonresponseModel>) {
                if (response.isSuccessful) {
                    var model: commonresponseModel = response.body()!!

                    if (model.status.equals("TRUE")) {

                        // Uses the label captured at click time, not the button's current text.
                        if (label.trim().toLowerCase().equals("follow")) {
                            txtfollow.text = "UnFollow"

                            // Assumes the followers view holds a plain integer, otherwise parseInt
                            // throws. The count changes locally without a refetch, for example 12
                            // becomes 13.
                            var followcount = Integer.parseInt(txtfollowers.text.toString())
                            followcount = followcount + 1
                            txtfollowers.text = followcount.toString()
                        } else {
                            txtfollow.text = "Follow"
                            var followcount = Integer.parseInt(txtfollowers.text.toString())
                            // Guarded so the shown count never drops below zero: 0 stays 0, while
                            // 5 becomes 4.
                            if (followcount > 0) {
                                txtfollowers.text = (followcount-1).toString()
                            }
                        }

                    } else {

                        Toast.makeText(this@FollowUnfollowActivity, model.message, Toast.LENGTH_SHORT).show()


                    }


                }
            }

            // Failures are ignored silently, and the label and counts stay unchanged.
            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {

                call.cancel()
            }
        })


    }

}
