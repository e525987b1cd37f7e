/*
 * Shows one doubt whose details arrive as string intent extras, loads its answers, and lets the
 * user post a URL-encoded answer with an optional image or report the doubt. onCreate calls
 * setupUI, which reads the extras and then calls setUpQuestionInfo to bind the header and, when
 * the network is up, start the answer-list and already-answered requests. An image comes from
 * imvPick through permission checks, selectImage, ImagePickerActivity and onActivityResult, and
 * loadimagefrom then sets postPath, camerabitmap and cameradone. submitAnswersToserver reads those
 * three fields to choose a multipart or plain upload, and after a successful post it reruns both
 * lookups.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import learn.studyapp.kerala.video.com.learningapp.Adapters.doubtansweredAdapter
import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.ImagePickerActivity
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.answerModel
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One onClick handles the post button, the report flag and the image picker, because setupUI
 * registers this activity as the click listener on all three views.
 */
class AnswerDoubtActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var txtActionbartitle: TextView
    private lateinit var doubtid: String
    private lateinit var doubt: String
    private lateinit var views: String
    private lateinit var answered: String
    private lateinit var addedtime: String
    private lateinit var image: String
    private lateinit var name: String
    private lateinit var verified: String
    private lateinit var userid: String
    private lateinit var ptype: String
    private lateinit var llMain: LinearLayout
    private lateinit var imvUser: ImageView
    private lateinit var imvUserverified: ImageView
    private lateinit var txtName: TextView
    private lateinit var txtptype: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtDoubt: TextView
    private lateinit var txtViews: TextView
    private lateinit var txtAnsered: TextView
    private lateinit var txtNoAns: TextView
    private lateinit var etPostAnswer: EditText
    private lateinit var imvPick: ImageView
    private lateinit var txtalreadyanswered: TextView
    private lateinit var btPostAnswer: Button
    private lateinit var rvAnswers: RecyclerView
    lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var q_or_ansAttach: String
    lateinit var imvAttachment: ImageView
    lateinit var raw_ans_flag: ImageView
    private lateinit var ll_postdoubt: LinearLayout
    private lateinit var nested: NestedScrollView
    /**
     * Passed to ManagePermissions and matched again in onRequestPermissionsResult, so both places
     * must use this value.
     */
    private val PermissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions
    private var fileUri: Uri? = null
    private var mediaPath: String? = null

    private var mImageFileLocation = ""
    /**
     * An empty string means the answer has no attachment. onActivityResult sets it, "Remove Photo"
     * clears it, and submitAnswersToserver checks it to choose the multipart call.
     */
    private lateinit var postPath: String
    /**
     * loadimagefrom sets this for both the camera and the gallery option. When postPath is
     * non-empty, it makes submitAnswersToserver upload camerabitmap rather than the file at
     * postPath.
     */
    var cameradone = false
    /**
     * Assigned only in loadimagefrom, in the same call that sets cameradone, and read only when
     * cameradone is true, so it is initialised before any read.
     */
    private lateinit var camerabitmap: Bitmap
    /**
     * The request covers the camera and external storage permissions together, and the picker
     * opens only when all of them are granted.
     */
    val permissionList = listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Both launch methods use this request code, and onActivityResult accepts results only for it.
     */
    val REQUEST_IMAGE = 100


    /**
     * The action bar title is left empty because setupUI writes the screen title into the
     * side_title TextView. managePermissions is built here, before any click can reach onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_doubt)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.setTitle("")
        managePermissions = ManagePermissions(this, permissionList, PermissionsRequestCode)
        setupUI()
    }

    fun setupUI() {
        // Starts with no attachment, so a fresh screen posts a text-only answer until an image is
        // picked.
        postPath = ""
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.text = getString(R.string.answer_this_doubt)
        imvUser = findViewById(R.id.raw_feedans_imvUser)
        imvAttachment = findViewById(R.id.imvAttachment)
        imvUserverified = findViewById(R.id.raw_feedans_imvVerified)
        txtName = findViewById(R.id.raw_feedans_Name)
        txtptype = findViewById(R.id.raw_feedans_ptype)

        txtTime = findViewById(R.id.raw_feedans_txttime)
        txtDoubt = findViewById(R.id.raw_feedans_txtdoubt)
        txtViews = findViewById(R.id.raw_feedans_txtviews)
        txtAnsered = findViewById(R.id.raw_feedans_txtanswered)
        txtNoAns = findViewById(R.id.txt_noans)
        etPostAnswer = findViewById(R.id.et_answer)
        imvPick = findViewById(R.id.imV_answer_pick)
        btPostAnswer = findViewById(R.id.bt_postanswer)
        txtalreadyanswered = findViewById(R.id.txt_feedans_alreadyans)
        rvAnswers = findViewById(R.id.rv_answersdoubt)
        raw_ans_flag = findViewById(R.id.raw_ans_flag)
        llMain = findViewById(R.id.ll_mainanswerdoubt)
        ll_postdoubt = findViewById(R.id.ll_postdoubt)
        nested = findViewById(R.id.nested)
        imvPick.setOnClickListener(this)
        // Loads the add-picture placeholder, the same drawable that "Remove Photo" puts back.
        Picasso.with(this@AnswerDoubtActivity).load(R.drawable.bic_addpic).into(imvPick);
        raw_ans_flag.setOnClickListener(this)
        val bundle = this.intent.extras
        if (bundle != null) {
            // Every one of these extras must be present as a string, except "image" and "verified",
            // which callers leave out when the doubt has no user entry. A missing bundle leaves the
            // lateinit fields unset, and setUpQuestionInfo then fails on the first read.
            userid = bundle.getString("userid")!!
            doubtid = bundle.getString("doubtid")!!
            doubt = bundle.getString("doubt")!!
            views = bundle.getString("views")!!
            answered = bundle.getString("answered")!!
            addedtime = bundle.getString("addedtime")!!
            image = bundle.getString("image") ?: ""
            name = bundle.getString("name")!!
            verified = bundle.getString("verified") ?: ""
            ptype = bundle.getString("ptype")!!
            q_or_ansAttach = bundle.getString("q_or_ansAttach")!!
            // Only the presence of the "ans" key is checked, and any value hides the posting area.
            // checkAlreadyAnsweredfromserver can still make that area visible again when its reply
            // is anything other than "answered".
            if (bundle.containsKey("ans")) {
                ll_postdoubt.visibility = View.GONE
            }
        }
        btPostAnswer.setOnClickListener(this)
        mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvAnswers.setHasFixedSize(true)
        rvAnswers.layoutManager = mLayoutManager
        rvAnswers.itemAnimator = (DefaultItemAnimator())
        etPostAnswer.isFocusable = true
        // Focuses the answer box with the cursor at the start so the user can type at once.
        etPostAnswer.requestFocus()
        etPostAnswer.setSelection(0)
        // Must run after the extras are read, because it reads every field set from them.
        setUpQuestionInfo()
    }

    private fun setUpQuestionInfo() {
        txtName.text = name
        // Only the exact string "1" shows the badge. An empty value from a missing "verified"
        // extra hides it.
        if (verified == "1") {
            imvUserverified.visibility = View.VISIBLE
        } else {
            imvUserverified.visibility = View.GONE
        }
        if (ptype != "") {
            txtptype.visibility = View.VISIBLE
            txtptype.text = ptype
        } else {
            txtptype.visibility = View.GONE
        }
        txtTime.text = addedtime
        txtDoubt.text = decodeEmoji(doubt)
        // Callers may pass a bare count or an already labelled string. For example, "12" becomes
        // "12 Views", while "12 Views" contains "Vie" and is shown unchanged.
        if (views.contains("Vie")){
            txtViews.text = views
        }else{
            txtViews.text = views+" Views"
        }
        // Same rule as views: "3" becomes "3 Answers", and a value already containing "Ans" is
        // kept as it is.
        if (answered.contains("Ans")){
            txtAnsered.text = answered
        }else{
            txtAnsered.text = answered+" Answers"
        }
        // Hidden until checkAlreadyAnsweredfromserver reports that this user has answered.
        txtalreadyanswered.visibility = View.GONE

        // An empty image extra leaves the layout's default picture in imvUser.
        if(image != ""){
            Picasso.with(this).load(image).into(imvUser)
        }

        // Compares the stored user id with the doubt's userid. Another user's avatar opens
        // FollowUnfollowActivity with from=doubt, and your own opens MyProfileActivity. Either way
        // this activity finishes, so back does not return here.
        imvUser.setOnClickListener{
            val sharedHelper = PreferenceHelper(this)
            if (sharedHelper.getString("id")!! != userid) {
                val b = Bundle()
                b.putString("userid", userid)
                b.putString("from", "doubt")
                val i = Intent(this, FollowUnfollowActivity::class.java)
                i.putExtras(b)
                startActivity(i)
                finish()
            } else {
                val i = Intent(this, MyProfileActivity::class.java)
                startActivity(i)
                finish()
            }
        }

        txtName.setOnClickListener {
            // The name reuses the avatar's click logic, so both views always navigate the same
            // way.
            imvUser.performClick()
        }

        // An empty q_or_ansAttach extra hides the attachment view. Otherwise Picasso loads the
        // URL, and adjustViewBounds lets the view take the image's aspect ratio.
        if (q_or_ansAttach!= ""){
            Picasso.with(this).load(q_or_ansAttach).into(imvAttachment)
            imvAttachment.setAdjustViewBounds(true)
            imvAttachment.requestLayout()
        }else{
            imvAttachment.visibility = View.GONE
        }

        imvAttachment.setOnClickListener {
            if(q_or_ansAttach.isNotEmpty()){
                // Opens the attachment in a titleless dialog with a transparent background,
                // showing the same URL at full size with a close button.
                val d = Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                d.requestWindowFeature(Window.FEATURE_NO_TITLE)
                d.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                d.setContentView(R.layout.raw_imagefullview)
                val closeButton = d.findViewById<ImageView>(R.id.img_btn_close)
                val popupImage = d.findViewById<ImageView>(R.id.im_popup)
                Picasso.with(this).load(q_or_ansAttach).into(popupImage)
                closeButton.setOnClickListener {
                    d.dismiss()
                    d.dismiss()
                }
                d.show()
            }
        }

        // With no network, neither request is sent, so the answer list stays empty and the posting
        // area keeps whatever visibility setupUI left it.
        if (!Constantz.networkCheck(this)) {
            val snackbar = Snackbar
                    .make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            val sharedHelper = PreferenceHelper(this)
            // The asker of the doubt is never offered the posting area. Any other user asks the
            // server whether they have already answered.
            if (sharedHelper.getString("id")!! != userid){
                checkAlreadyAnsweredfromserver()
            }else{
                txtalreadyanswered.visibility = View.GONE
                ll_postdoubt.visibility = View.GONE
            }
            // The answer list loads in both cases, for the asker and for other users.
            Answersfromserver()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_postanswer -> {
                // An empty field is rejected before the length rule so the user gets the more
                // specific message.
                if (etPostAnswer.text.toString() == "") {
                    etPostAnswer.error = "Feild cannot be null"
                    etPostAnswer.requestFocus()
                }else if (etPostAnswer.text.toString().replace(" ", "").trim().length < 10) {
                    etPostAnswer.error = "Please lengthen this text to 10 characters or more"
                    etPostAnswer.requestFocus()
                } else{
                    if (!Constantz.networkCheck(this)) {
                        val snackbar = Snackbar
                                .make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
                        snackbar.show()
                    } else {
                        // The untrimmed original text is sent, and submitAnswersToserver
                        // URL-encodes it.
                        submitAnswersToserver(etPostAnswer.text.toString())
                    }
                }
            }

            R.id.raw_ans_flag ->{
                show_spamdialog(doubtid)
            }

            R.id.imV_answer_pick ->{
                // Runtime permissions apply only from API 23, and older devices open the picker
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When checkPermissions returns false, the picker is opened from
                    // onRequestPermissionsResult once all permissions in permissionList are granted.
                    if (managePermissions.checkPermissions()) {
                        selectImage()
                    }
                } else {
                    selectImage()
                }
            }

        }
    }

    /**
     * Back always starts MainActivity on its doubts tab and finishes this activity, instead of
     * returning to whatever screen opened it. Reporting success and submit failure also leave
     * through here.
     */
    override fun onBackPressed() {
        val b = Bundle()
        b.putString("btselection", "doubts")
        val i = Intent(this, MainActivity::class.java)
        i.putExtras(b)
        startActivity(i)
        finish()
    }

    /**
     * Up navigation routes through onBackPressed so both exits land on the same screen, and
     * returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Fetches the answers for doubtid under a non-cancelable progress dialog, which every branch
     * dismisses. Retrofit on Android delivers these callbacks on the main thread, so views can be
     * touched directly.
     */
    private fun Answersfromserver() {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        // The Authorization header is "Bearer " followed by the token stored in PreferenceHelper.
        // The same construction appears in every request method here.
        val bearerToken = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<answerModel> = apiService.answers(getString(R.string.accept), bearerToken, doubtid)
        call.enqueue(object : Callback<answerModel> {
            override fun onResponse(
                    call: Call<answerModel>,
                    response: Response<answerModel>
            ) {
                if (response.isSuccessful()) {
                    val model = response.body()

                    // The server reports success with the string "TRUE" in status, on top of the
                    // HTTP success code.
                    if (model!!.status == "TRUE") {
                        pd.dismiss()
                       if (model.answers.size > 0){
                           txtNoAns.visibility = View.GONE
                           if(model.answers != null) {
                               // A new adapter is set on every call, so a refresh after posting
                               // rebuilds the list from the server's current answers.
                               rvAnswers.adapter = doubtansweredAdapter(this@AnswerDoubtActivity, model.answers)
                           }else{
                               txtNoAns.visibility=View.VISIBLE
                           }
                       }else{
                           txtNoAns.visibility=View.VISIBLE
                       }
                    } else {
                        txtNoAns.visibility=View.VISIBLE
                        pd.dismiss()
                    }

                } else if (response.code() == 401) {
                    pd.dismiss()
                } else {
                    pd.dismiss()
                }
            }

            // A transport failure shows the throwable's message and leaves the list as it was.
            override fun onFailure(call: Call<answerModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@AnswerDoubtActivity, t.message.toString() + "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Decides whether the posting area is shown. There is no progress dialog here, and an
     * unsuccessful HTTP response changes nothing on screen.
     */
    private fun checkAlreadyAnsweredfromserver() {
        val bearerToken = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<commonresponseModel> = apiService.checkanswered(getString(R.string.accept), bearerToken, doubtid)
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(
                    call: Call<commonresponseModel>,
                    response: Response<commonresponseModel>
            ) {
                if (response.isSuccessful()) {
                    val model = response.body()

                    // Only status "TRUE" together with message "answered" hides the posting area.
                    // Every other successful reply shows it.
                    if (model!!.status == "TRUE" && model!!.message=="answered") {
                        txtalreadyanswered.visibility = View.VISIBLE
                        ll_postdoubt.visibility = View.GONE
                    } else {
                        txtalreadyanswered.visibility = View.GONE
                        ll_postdoubt.visibility = View.VISIBLE
                    }

                }
            }

            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                call.cancel()
                Toast.makeText(this@AnswerDoubtActivity, t.message.toString() + "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Posts the answer under a cancelable progress dialog. The body is multipart when an image is
     * attached and a plain call otherwise, and the answer text is URL-encoded in both cases.
     */
    private fun submitAnswersToserver(ans: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(true)
        pd.show()
        val bearerToken = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)

        val call = if (postPath != ""){
            // After a picker result, camerabitmap (already rotated by loadimagefrom) is written
            // into MediaStore. getRealPathFromURI then resolves it back to a file path for upload.
            val file = if (cameradone) {
                File(getRealPathFromURI(getImageUri(applicationContext, camerabitmap)))
            } else {
                File(postPath)
            }
            //MULTIPART BODY
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The server receives the image under the form field name "attachment".
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("attachment", file.name, requestBody)
            // The text is encoded the same way as in the plain call. For example, "hi 😊" is sent
            // as "hi+%F0%9F%98%8A", which decodeEmoji turns back when doubts are shown.
            val answerBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), encodeEmoji(ans))
            val doubtidBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), doubtid)
            apiService.addAnswerwthttachment(getString(R.string.accept), bearerToken, doubtidBody, answerBody, body)
        }else{
            apiService.addAnswer(getString(R.string.accept), bearerToken, doubtid, encodeEmoji(ans))
        }
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(
                    call: Call<commonresponseModel>,
                    response: Response<commonresponseModel>
            ) {
                if (response.isSuccessful()) {

                    pd.dismiss()
                    val model = response.body()

                    // After a successful post, the server's message is shown. Both lookups then
                    // rerun, which normally hides the posting area and adds the new answer to the
                    // list.
                    if (model!!.status == "TRUE") {
                        Toast.makeText(this@AnswerDoubtActivity, ""+model.message, Toast.LENGTH_LONG).show()
                        if (!Constantz.networkCheck(this@AnswerDoubtActivity)) {
                            val snackbar = Snackbar
                                    .make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
                            snackbar.show()
                        } else {
                            checkAlreadyAnsweredfromserver()
                            Answersfromserver()
                        }
                    } else {
                        Toast.makeText(this@AnswerDoubtActivity, ""+model.message, Toast.LENGTH_LONG).show()
                    }

                } else if (response.code() == 401) {
                    pd.dismiss()
                } else {
                    pd.dismiss()
                }
            }

            // A transport failure leaves the screen through onBackPressed, so the typed answer and
            // any picked image are lost.
            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@AnswerDoubtActivity, t.message.toString() + "", Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        })
    }

    /**
     * The reason is the text of the first checked radio button, tested in order rb1 to rb4. With
     * none checked, a snackbar asks for a choice and the dialog stays open.
     */
    fun show_spamdialog(id: String) {
        val d = Dialog(this)
        d.setCancelable(true)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        d.setContentView(R.layout.popup_spam)
        val bt_submit = d.findViewById<Button>(R.id.bt_submit)
        val txt = d.findViewById<TextView>(R.id.t)
        txt.setText("Reason for Reporting this\nQuestion")
        val rb1 = d.findViewById<RadioButton>(R.id.rb1)
        val rb2 = d.findViewById<RadioButton>(R.id.rb2)
        val rb3 = d.findViewById<RadioButton>(R.id.rb3)
        val rb4 = d.findViewById<RadioButton>(R.id.rb4)
        bt_submit.setOnClickListener {
            val rsn = if (rb1.isChecked) {
                rb1.getText().toString()
            } else if (rb2.isChecked) {
                rb2.getText().toString()
            } else if (rb3.isChecked) {
                rb3.getText().toString()
            } else if (rb4.isChecked) {
                rb4.getText().toString()
            } else {
                ""
            }
            if (rsn != "") {
                // The dialog closes before the network check, so when offline the chosen reason is
                // dropped and must be picked again.
                d.dismiss()
                if (!Constantz.networkCheck(this)) {
                    val snackbar = Snackbar
                            .make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    reportToserver(doubtid, rsn)
                }
            } else {
                val snackbar = Snackbar
                        .make(llMain, "Choose one reason", Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        }
        d.show()
    }

    /**
     * Reports the item with the type "question". On success the server message is shown and the
     * screen exits through onBackPressed, and on a server refusal the user stays here.
     */
    private fun reportToserver(id: String, rsn: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(true)
        pd.show()
        val bearerToken = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<commonresponseModel> = apiService.report(getString(R.string.accept), bearerToken, id, rsn, "question")
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(
                    call: Call<commonresponseModel>,
                    response: Response<commonresponseModel>
            ) {
                if (response.isSuccessful()) {
                    val model = response.body()

                    if (model!!.status == "TRUE") {
                        pd.dismiss()
                        Toast.makeText(this@AnswerDoubtActivity, ""+model.message, Toast.LENGTH_LONG).show()
                        onBackPressed()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@AnswerDoubtActivity, ""+model.message, Toast.LENGTH_LONG).show()
                    }

                } else if (response.code() == 401) {
                    pd.dismiss()
                } else {
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                Toast.makeText(this@AnswerDoubtActivity, t.message.toString() + "", Toast.LENGTH_SHORT).show()
                call.cancel()
            }
        })
    }

    /**
     * MediaStore.insertImage stores the bitmap in the shared image collection under the title
     * "Title" and returns a content URI string. The bitmap is then parsed into a Uri.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Reads the DATA column of the first row, which holds the file-system path of the MediaStore
     * image. The query and the row are both required: a null cursor throws at the !!, and an empty
     * cursor makes getString fail.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        val cursor = getContentResolver().query(uri!!, null, null, null, null)!!
        cursor.moveToFirst()
        val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        return cursor.getString(idx).also { cursor.close() }
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering on. At 90 or 270 degrees
     * the width and height swap, for example 800x600 becomes 600x800.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                matrix, true)
    }


    /**
     * Each option is matched by its label, so renaming an entry in options also requires changing
     * the comparison here.
     */
    private fun selectImage() {

        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery","Remove Photo")

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")

        builder.setItems(options) { dialog, item ->
            if (options[item] == "Take Photo") {
                launchCameraIntent()
                dialog.dismiss()
            } else if (options[item] == "Choose from Gallery") {
                launchGalleryIntent()
                dialog.dismiss()
            } else if (options[item] == "Remove Photo") {
                // Clearing postPath is enough to post without an attachment, because
                // submitAnswersToserver checks postPath before cameradone. The placeholder goes
                // back at a fixed 305x300 pixel size.
                postPath = ""
                Picasso.with(this).load(R.drawable.bic_addpic).into(imvPick);
                imvPick.layoutParams.width = 305
                imvPick.layoutParams.height = 300
                imvPick.requestLayout()
                dialog.dismiss()
            }

        }

        val dialog: AlertDialog = builder.create()

        if (!dialog.isShowing) {
            builder.show()
        }
    }


    /**
     * Passes option 0 to ImagePickerActivity with a free aspect ratio and a 1000x1000 size cap.
     * The result returns through onActivityResult under REQUEST_IMAGE.
     */
    private fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        intent.putExtra("lock_aspect_ratio", false)
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Passes option 1 to the picker with no size-cap extras, and the result goes through the same
     * onActivityResult path.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)
        intent.putExtra("lock_aspect_ratio", false)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Only this activity's own request code is handled. Granting all permissions opens the picker
     * that the original click asked for, and a refusal only shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionsRequestCode ->{
                val isPermissionsGranted = managePermissions.processPermissionsResult(requestCode, permissions, grantResults)
                if (isPermissionsGranted) {
                    // Do the task now
                    selectImage()
                    toast("Permissions granted.")
                } else {
                    toast("Permissions denied.")
                }
                return
            }
        }
    }

    /**
     * A member extension, so it can be called only inside this class, where the receiver is the
     * activity.
     */
    fun Context.toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Accepts only a successful REQUEST_IMAGE result carrying a Uri extra named "path". Any
     * failure, including a missing Uri, is printed and leaves the previous preview in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode==Activity.RESULT_OK){
            if (data != null) {
                val uri = data.getParcelableExtra<Uri>("path")
                try {
                    // Keeps only the path part of the Uri, which ExifInterface and File read
                    // later. postPath is assigned before decoding, so it keeps the new path even
                    // if decoding throws.
                    postPath = uri!!.path.toString()
                    val myImage: Bitmap
                    // MediaStore.getBitmap is used below API 28, and ImageDecoder from API 28 on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        myImage = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                        loadimagefrom(myImage, postPath)
                    } else {
                        val source = ImageDecoder.createSource(this.contentResolver, uri)
                        myImage = ImageDecoder.decodeBitmap(source)
                        loadimagefrom(myImage, postPath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows the picked image in imvPick, upright, and stores it for upload. ExifInterface reads
     * the file at ppath, and an unreadable file throws IOException into onActivityResult's catch.
     */
    @Throws(IOException::class)
    fun loadimagefrom(myImage: Bitmap, ppath: String) {
        val ei: ExifInterface = ExifInterface(ppath)
        // A missing tag reads as 0, which like every mirrored orientation falls to the else branch
        // and is left unrotated. From API 28 ImageDecoder has already applied the tag.
        val orientation: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ExifInterface.ORIENTATION_UNDEFINED else ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        var rotatedBitmap: Bitmap? = null
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotatedBitmap = rotateImage(myImage, 90f)!!
            ExifInterface.ORIENTATION_ROTATE_180 -> rotatedBitmap = rotateImage(myImage, 180f)!!
            ExifInterface.ORIENTATION_ROTATE_270 -> rotatedBitmap = rotateImage(myImage, 270f)!!
            else -> rotatedBitmap = myImage
        }

        imvPick.setImageBitmap(rotatedBitmap)
        val x = rotatedBitmap.width
        val y = rotatedBitmap.height


        // Divides the pixel size by screen density and uses the result as the view's pixel size.
        // For example, a 1000-pixel-wide bitmap at density 2.0 gives a view 500 pixels wide.
        val dpx: Int = (x/Resources.getSystem().displayMetrics.density).toInt()
        val dpy: Int = (y/Resources.getSystem().displayMetrics.density).toInt()


        imvPick.layoutParams.width = dpx
        imvPick.layoutParams.height = dpy

        imvPick.requestLayout()

        // Together with cameradone, this tells submitAnswersToserver to upload this rotated bitmap
        // instead of the original file.
        camerabitmap = rotatedBitmap ?: myImage
        cameradone = true
    }


    /**
     * URL-encodes the text as UTF-8 so emoji and symbols survive the request. UTF-8 is always
     * supported on the JVM, so the fallback returning the raw text is not expected to run.
     */
    fun encodeEmoji(message: String): String {
        return try {
            URLEncoder.encode(message, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            message
        }
    }

    /**
     * Reverses encodeEmoji for doubt text stored on the server.
     */
    fun decodeEmoji(message: String): String {
        return try {
            // URLDecoder turns "+" into a space. A "%" not followed by two hex digits throws
            // IllegalArgumentException, and the raw text is shown.
            URLDecoder.decode(message, "UTF-8")
        } catch (e: Exception) {
            message
        }
    }
}
