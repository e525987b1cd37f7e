/*
 * Builds the dashboard screen: it fills a greeting and avatar from stored preferences, wires every
 * tile to one click handler, and asks the server for activity points and the unread notification
 * count. setupUI runs once per view creation and starts both network calls only when
 * Constantz.networkCheck passes. The points response drives most of the shared state: it writes
 * "email" and "ptype" back into PreferenceHelper, and later clicks read "ptype" again to pick the
 * payment destination. Failure paths end in modal dialogs. Two of them, for a banned account and
 * an expired session, clear the stored preferences and restart at OnboardingActivity in a fresh
 * task.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.ActivatePremiumActivity
import learn.studyapp.kerala.video.com.learningapp.ChapterActivity
import learn.studyapp.kerala.video.com.learningapp.DownloadQuestionpaperWebviewActivity
import learn.studyapp.kerala.video.com.learningapp.InviteEarnActivity
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.unreadcount
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.NotificationActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.SubjectActivity
import learn.studyapp.kerala.video.com.learningapp.SubscriptionPlanActivity
import learn.studyapp.kerala.video.com.learningapp.WalletActivity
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
 * Acts as its own View.OnClickListener, so every tile registered in setupUI is routed through the
 * single onClick and told apart only by view id.
 */
public class DashboardFragment : Fragment(), View.OnClickListener {

    /**
     * Every lateinit view below is bound in setupUI from the inflated layout. The network
     * callbacks touch them only after checking isAdded, because they can return after the fragment
     * has left its activity.
     */
    private lateinit var clMain: ConstraintLayout

    private lateinit var txtUnread: TextView
    private lateinit var txtPayment: TextView
    private lateinit var txtPoints: TextView
    private lateinit var txtUsername: TextView
    private lateinit var txtprofile: TextView

    private lateinit var imageViewProfile: ImageView
    private lateinit var linearProfile: LinearLayout
    private lateinit var cardProfile: LinearLayout
    private lateinit var imvNotification: ImageView
    private lateinit var imvClassesNotes: ImageView
    private lateinit var imvLiveclasses: ImageView
    /**
     * Despite its name this is an ImageView: pointsfromserver loads the server's homeImage into
     * it, and clicking it opens the payment flow.
     */
    private lateinit var cardPayment: ImageView
    private lateinit var cardQuestionPaper: CardView
    private lateinit var cardExercises: CardView
    private lateinit var cardRevise: CardView
    private lateinit var cardPractise: CardView
    private lateinit var cardDoubt: CardView
    private lateinit var cardTextbook: CardView
    private lateinit var cardDashPoints: LinearLayout
    private lateinit var cardInvite: ImageView

    /**
     * Inflates the layout and binds it before returning, so the fields are ready before any
     * callback can use them.
     */
    public override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        setupUI(root);
        return root
    }

    /**
     * Order matters here: views are bound first, then the greeting and avatar come from
     * preferences, then the listeners are set, and the network calls start last so their callbacks
     * find initialised views.
     */
    private fun setupUI(root: View) {

        imageViewProfile = root.findViewById(R.id.imv_profileimage)
        linearProfile = root.findViewById(R.id.ll_profileimage)
        cardProfile = root.findViewById(R.id.card_dash_profile)
        txtUnread = root.findViewById(R.id.tv_unread)
        txtPoints = root.findViewById(R.id.tv_dash_walletamount)
        txtUsername = root.findViewById(R.id.txt_home_username)
        txtprofile = root.findViewById(R.id.tv_dash_prefixname)
        imvNotification = root.findViewById(R.id.radio_dash_notification)
        clMain = root.findViewById(R.id.cl_maindash)
        imvClassesNotes = root.findViewById(R.id.imv_dash_classesnotes)
        imvLiveclasses = root.findViewById(R.id.imv_dash_liveclass)
        cardPayment = root.findViewById(R.id.imV_dash_payment)
        cardQuestionPaper = root.findViewById(R.id.card_dash_qp)
        cardExercises = root.findViewById(R.id.card_dash_exercise)
        cardRevise = root.findViewById(R.id.card_dash_revise)
        cardPractise = root.findViewById(R.id.card_dash_practise)
        cardDoubt = root.findViewById(R.id.card_dash_doubts)
        cardTextbook = root.findViewById(R.id.card_dash_textbook)
        cardDashPoints = root.findViewById(R.id.card_dash_points)
        cardInvite = root.findViewById(R.id.card_dash_new)
        txtPayment = root.findViewById(R.id.txt_home_payment)

        // The name is read once and reused for both the greeting and the initial. An empty string
        // means no greeting and no initial.
        val name = PreferenceHelper(context).getString("name")!!
        if (name != "") {
            txtUsername.setText("Hello, " + name)
        }
        // Three outcomes. A non-empty stored image shows the picture and hides the initial. A
        // stored but empty image with a name shows the initial instead. With no stored image at
        // all, only the initial text is set and visibility is left as the layout defines it.
        if (PreferenceHelper(context).getString("image") != null) {
            val image = PreferenceHelper(context).getString("image")
            if (image != null && image.isNotEmpty()) {
                imageViewProfile.visibility = View.VISIBLE
                linearProfile.visibility = View.GONE
                Picasso.with(context)
                        .load(PreferenceHelper(context).getString("image"))
                        .into(imageViewProfile)

            } else if (name != "") {
                // No profile picture: show the first letter of the name instead
                linearProfile.visibility = View.VISIBLE
                imageViewProfile.visibility = View.GONE
                // Only the first character is upper-cased with Locale.ROOT, so results do not
                // change with the device language; a stored name of "xavier" shows "X".
                val initial = name[0].toString().toUpperCase(Locale.ROOT)
                txtprofile.setText(initial)
            }
        } else if (name != "") {
            val initial = name[0].toString().toUpperCase(Locale.ROOT)
            txtprofile.setText(initial)
        }
        // All fifteen clickable views share this fragment as listener; onClick decides what to do
        // from v.id.
        cardProfile.setOnClickListener(this)
        imvNotification.setOnClickListener(this)
        imvClassesNotes.setOnClickListener(this)
        imvLiveclasses.setOnClickListener(this)
        cardPayment.setOnClickListener(this)
        cardQuestionPaper.setOnClickListener(this)
        cardExercises.setOnClickListener(this)
        cardRevise.setOnClickListener(this)
        cardPractise.setOnClickListener(this)
        cardDoubt.setOnClickListener(this)
        cardTextbook.setOnClickListener(this)
        cardDashPoints.setOnClickListener(this)
        cardInvite.setOnClickListener(this)
        txtPoints.setOnClickListener(this)
        txtPayment.setOnClickListener(this)

        // Without a network, only a long Snackbar is shown and neither request starts, so the
        // points text and unread badge keep their layout defaults.
        if (!Constantz.networkCheck(context)) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            pointsfromserver()
            unreadnotificationfromserver()
        }

    }

    /**
     * Every branch except the wallet-amount text first checks the network and shows the "Network
     * Failure" Snackbar instead of navigating. Some branches finish the host activity after
     * starting the next one, while the chapter, question-paper, exercise, practise and revise
     * tiles leave it on the back stack.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_dash_profile -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, MyProfileActivity::class.java)
                    startActivity(intent)
                    // Finishing the host means the user cannot press back to return to this
                    // dashboard from the profile screen.
                    requireActivity().finish()
                }
            }
            R.id.imv_dash_classesnotes -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, ChapterActivity::class.java)
                // Learn, exercise, practise and revise all open ChapterActivity; only the "from"
                // extra ("learn", "exercise", "practise", "revise") tells the entry points apart.
                intent.putExtra("from","learn")
                    startActivity(intent)
                }
            }
            R.id.radio_dash_notification -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, NotificationActivity::class.java)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            R.id.card_dash_qp -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, SubjectActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.card_dash_exercise -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, ChapterActivity::class.java)
                    intent.putExtra("from","exercise")
                    startActivity(intent)
                }
            }
            R.id.card_dash_practise -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, ChapterActivity::class.java)
                    intent.putExtra("from","practise")
                    startActivity(intent)
                }
            }
            R.id.card_dash_revise -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, ChapterActivity::class.java)
                    intent.putExtra("from","revise")
                    startActivity(intent)
                }
            }
            R.id.imv_dash_liveclass -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    // Live classes and doubts reopen MainActivity with a "btselection" extra,
                    // "classroom" or "doubts", and finish the current instance so only one copy
                    // stays in the task.
                    val bundle = Bundle()
                    bundle.putString("btselection", "classroom")
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            R.id.card_dash_doubts -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val bundle = Bundle()
                    bundle.putString("btselection", "doubts")
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            R.id.card_dash_textbook -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, DownloadQuestionpaperWebviewActivity::class.java)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            // The payment image and the payment text below both hand off to paymenttypeclick,
            // which picks a screen from the stored "ptype".
            R.id.imV_dash_payment -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    paymenttypeclick()
                }
            }
            R.id.card_dash_points -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    // The wallet and invite screens both receive "from" set to "main" in their
                    // extras.
                    val bundle = Bundle()
                    bundle.putString("from", "main")
                    val intent = Intent(context, WalletActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            // Forwards the click to the points card so the wallet amount text reuses that branch,
            // network check included, without repeating it.
            R.id.tv_dash_walletamount -> {
                cardDashPoints.performClick()
            }
            R.id.card_dash_new -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val bundle = Bundle()
                    bundle.putString("from", "main")
                    val intent = Intent(context, InviteEarnActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            R.id.txt_home_payment -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    paymenttypeclick()
                }
            }
        }
    }

    /**
     * Fetches the unread notification count and shows it on the badge. Nothing is shown for a
     * failed HTTP status, and a Toast with the error message is shown when the call itself fails.
     */
    fun unreadnotificationfromserver() {

        // The auth token is stored under the empty key
        val token = "Bearer " + PreferenceHelper(context).getString("")!!

        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        // The Accept header comes from the accept string resource, and the Authorization header is
        // the stored token prefixed with "Bearer ".
        apiInterface.unreadNotifications(getString(R.string.accept), token).enqueue(object : Callback<unreadcount> {
            override fun onResponse(call: Call<unreadcount>, response: Response<unreadcount>) {
                if (response.isSuccessful) {
                    val data = response.body()!!
                    // Status is compared as the exact string "TRUE"; any other value hides the
                    // badge.
                    if (data.status == "TRUE") {
                        if (isAdded && activity != null) {
                            // data.count is converted with toInt. A count of 4 sets the badge to
                            // "4" and makes it visible, while 0 leaves the badge as it was.
                            val unreadcount = data.count.toInt()
                            if (unreadcount > 0) {
                                txtUnread.text = unreadcount.toString()
                                txtUnread.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        if (isAdded && activity != null) {
                            txtUnread.visibility = View.GONE
                        }
                    }
                }
            }

            // The isAdded check keeps the Toast from using a context the fragment no longer has.
            override fun onFailure(call: Call<unreadcount>, t: Throwable) {
                call.cancel()
                if (!isAdded) return
                Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Loads the points total, home image, email and payment state in one request and blocks the
     * screen with a non-cancelable progress dialog until an answer arrives. The same method is
     * re-run from serverDialog's Refresh button.
     */
    fun pointsfromserver() {

        val pd = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        val token = "Bearer " + PreferenceHelper(context).getString("")!!
        // The stored "onesignal" value is sent with the request next to the Accept header and
        // bearer token.
        val onesignal = PreferenceHelper(context).getString("onesignal")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.activitypoint(getString(R.string.accept), token, onesignal).enqueue(object : Callback<unreadcount> {
            override fun onResponse(call: Call<unreadcount>, response: Response<unreadcount>) {
                if (response.isSuccessful) {
                    val data = response.body()!!
                    if (data.status == "TRUE") {
                        // The dialog is cancelled before the isAdded check, so it goes away even
                        // if the fragment has already been detached.
                        pd.cancel()
                        if (isAdded && activity != null) {

                            val points = data.totalPoints
                            txtPoints.setText(points)
                            // The server image replaces whatever the payment image shows in the
                            // layout, but only when homeImage is neither null nor empty.
                            if (data.homeImage != null && data.homeImage.isNotEmpty()) {
                                Picasso.with(context)
                                        .load(data.homeImage)
                                        .into(cardPayment)
                            }

                            if(data.email != null){
                                    PreferenceHelper(context).putString("email",data.email)
                            }

                        // A non-empty paymentType overwrites "ptype", and the label is then chosen
                        // from the stored value. So if the server sends "", the last stored value
                        // still picks the label.
                        if (data.paymentType != null){
                            if (data.paymentType.isNotEmpty()) {
                                PreferenceHelper(context).putString("ptype", data.paymentType)
                            }

                            val paymenttype = PreferenceHelper(context).getString("ptype")!!

                            // Checks run in this order: exact "premium", then a case-insensitive
                            // "expired", then "ordered". For example, "Plan_Expired" lower-cases
                            // to "plan_expired" and shows expired_buycourse. Any other value uses
                            // remainingDays: 5 gives "EXPIRES IN 5 DAYS", and 0 or below leaves
                            // the text unchanged.
                            if (paymenttype == "premium") {
                                txtPayment.setText(getString(R.string.premium_member))
                            }else if (paymenttype.toLowerCase(Locale.ROOT).contains("expired")) {
                                txtPayment.setText(getString(R.string.expired_buycourse))
                            }else if (paymenttype.toLowerCase(Locale.ROOT).contains("ordered")){
                                txtPayment.setText(getString(R.string.activate_course))
                            }else {
                                val daysremaining = data.remainingDays.toInt()
                                if (daysremaining > 0){
                                    txtPayment.setText("EXPIRES IN $daysremaining DAYS")
                                }
                            }
                        }


                        }
                    } else {
                        // Any status other than "TRUE" blanks the points text; while the fragment
                        // is still added, a "banned" paymentType is stored and then forces the
                        // logout dialog with the server's message.
                        pd.cancel()
                        // The points text is set to blank spaces rather than cleared, and only
                        // while the fragment is attached.
                        if (isAdded && activity != null) {
                            txtPoints.setText("  ")
                        }
                        // Returning here skips the preference write and the dialog, both of which
                        // need a live context.
                        if (!isAdded) return

                        if (data.paymentType != null) {
                            if (data.paymentType.isNotEmpty()) {
                                PreferenceHelper(context).putString("ptype", data.paymentType)
                                // Only a "banned" value leads to logoutDialog. Other non-TRUE
                                // values are just stored in "ptype" for paymenttypeclick and the
                                // next label update.
                                if (data.paymentType == "banned") {
                                    logoutDialog(data.message)
                                }
                            }
                        }
                    }
                } else {
                    // HTTP errors only close the dialog, except 401 with an error body, which
                    // opens the session-expired dialog.
                    pd.dismiss()
                    if (!isAdded) return
                    if (response.errorBody() != null) {
                        val code = response.code()
                        if (code == 401) {
                            unauthenticatedDialog()
                        }
                    }
                }
            }

            // A transport failure opens serverDialog, whose Refresh button calls pointsfromserver
            // again and so shows a new progress dialog.
            override fun onFailure(call: Call<unreadcount>, t: Throwable) {
                pd.cancel()
                call.cancel()
                if (!isAdded) return
                serverDialog()
            }
        })
    }

    /**
     * The dialog cannot be dismissed, so OK is the only way out, and it always starts the server
     * logout.
     */
    private fun logoutDialog(msg: String) {
        AlertDialog.Builder(requireContext())
                .setTitle("Alert")
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, position ->
                    callLogoutService()
                }).show()
    }

    /**
     * If the network check fails, only a Snackbar appears and the dialog is already gone, so the
     * user stays on the dashboard without being logged out.
     */
    private fun callLogoutService() {
        if (!Constantz.networkCheck(context)) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            logoutfromserver()
        }
    }

    /**
     * Calls the logout endpoint with the stored bearer token. Only a "TRUE" status clears the
     * local session and restarts onboarding; any other outcome closes the dialog and leaves the
     * preferences as they are.
     */
    fun logoutfromserver() {
        val pd = ProgressDialog.progressDialog(requireActivity())
        pd.setCancelable(false)
        pd.show()
        val token = "Bearer " + PreferenceHelper(requireActivity()).getString("")!!

        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.logout(getString(R.string.accept), token).enqueue(object : Callback<loginResponseModel> {
            override fun onResponse(call: Call<loginResponseModel>, response: Response<loginResponseModel>) {
                if (response.isSuccessful) {
                    val data = response.body()!!
                    if (data.status == "TRUE") {
                        pd.dismiss()
                        // Session values are overwritten with empty strings, not removed. This is
                        // the same key list that unauthenticatedDialog writes, so a new stored key
                        // must be added to both.
                        PreferenceHelper(requireActivity()).putString("false", "false")
                        PreferenceHelper(requireActivity()).putString("", "")
                        PreferenceHelper(requireActivity()).putString("mobile", "")
                        PreferenceHelper(requireActivity()).putString("id", "")
                        PreferenceHelper(requireActivity()).putString("medium", "")
                        PreferenceHelper(requireActivity()).putString("board", "")
                        PreferenceHelper(requireActivity()).putString("ptype", "")
                        PreferenceHelper(requireActivity()).putString("name", "")
                        PreferenceHelper(requireActivity()).putString("image", "")
                        PreferenceHelper(requireActivity()).putString("pplan", "")
                        PreferenceHelper(requireActivity()).putString("agree", "")
                        PreferenceHelper(requireActivity()).putString("onesignal", "")
                        PreferenceHelper(requireActivity()).putString("email", "")
                        // CLEAR_TASK with NEW_TASK starts OnboardingActivity in a fresh task, so
                        // back cannot return to any screen of the old session.
                        val intent = Intent(requireActivity(), OnboardingActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        requireActivity().finish()
                    } else {
                        pd.dismiss()
                        // A non-TRUE logout response shows the server's message and keeps the user
                        // logged in on this screen.
                        Toast.makeText(requireActivity(), "" + data.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<loginResponseModel>, t: Throwable) {
                call.cancel()
                pd.dismiss()
                Toast.makeText(requireActivity(), t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs after a 401 from the points request. Pressing OK clears the session locally without
     * calling the logout endpoint, then restarts at onboarding the same way logoutfromserver does.
     */
    private fun unauthenticatedDialog() {
        AlertDialog.Builder(requireContext())
                .setTitle("Alert")
                .setCancelable(false)
                .setMessage("Session Expired. Please login again..")
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, position ->
                    PreferenceHelper(requireActivity()).putString("false", "false")
                    // These writes must match the keys cleared in logoutfromserver so both exit
                    // paths leave the same state behind.
                    PreferenceHelper(requireActivity()).putString("", "")
                    PreferenceHelper(requireActivity()).putString("mobile", "")
                    PreferenceHelper(requireActivity()).putString("id", "")
                    PreferenceHelper(requireActivity()).putString("medium", "")
                    PreferenceHelper(requireActivity()).putString("board", "")
                    PreferenceHelper(requireActivity()).putString("ptype", "")
                    PreferenceHelper(requireActivity()).putString("name", "")
                    PreferenceHelper(requireActivity()).putString("image", "")
                    PreferenceHelper(requireActivity()).putString("pplan", "")
                    PreferenceHelper(requireActivity()).putString("agree", "")
                    PreferenceHelper(requireActivity()).putString("onesignal", "")
                    PreferenceHelper(requireActivity()).putString("email", "")
                    val intent = Intent(requireActivity(), OnboardingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    requireActivity().finish()
                }).show()
    }

    /**
     * The only way out is Refresh, so a transport failure keeps asking until pointsfromserver
     * reaches the server.
     */
    private fun serverDialog() {
        AlertDialog.Builder(requireContext())
                .setTitle("Alert")
                .setCancelable(false)
                .setMessage("Something Went Wrong")
                .setPositiveButton("Refresh", DialogInterface.OnClickListener { dialog, position ->
                    pointsfromserver()
                }).show()
    }

    /**
     * Reads "ptype" as last stored by pointsfromserver and uses exact, case-sensitive matches.
     * "ordered" opens ActivatePremiumActivity, "premium" reopens MainActivity on the classroom
     * selection, and any other value, including "expired" or an empty string, opens
     * SubscriptionPlanActivity. Each path checks the network again and finishes the host activity.
     */
    private fun paymenttypeclick() {
        val paymenttype = PreferenceHelper(context).getString("ptype")!!
        if (paymenttype == "ordered") {
            if (!Constantz.networkCheck(context)) {
                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {
                val intent = Intent(context, ActivatePremiumActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        } else if (paymenttype == "premium") {
            if (!Constantz.networkCheck(context)) {
                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {
                val bundle = Bundle()
                bundle.putString("btselection", "classroom")
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                requireActivity().finish()
            }
        } else {
            if (!Constantz.networkCheck(context)) {
                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {
                val intent = Intent(context, SubscriptionPlanActivity::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        }
    }
}
