/*
 * Shows the question papers for one subject and course, fetches them and a list of years from the
 * server with Retrofit, and downloads a paper the user taps. onCreate reads the subject and course
 * extras before setupUI, because setupUI and both server calls use them. The year spinner filters
 * the list by calling questionPaperfromserver again with the chosen year. A tap saves the row's
 * file text in qpfile and asks for confirmation. If storage permission is not yet granted,
 * onRequestPermissionsResult starts the download later from that same qpfile.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.Adapters.questionPaperAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.questionPaperModel
import learn.studyapp.kerala.video.com.learningapp.Model.questionyearModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.DownloadTask
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionpaperActivity : AppCompatActivity() {
    /**
     * Request code passed to ManagePermissions; onRequestPermissionsResult acts only on results
     * carrying this same value.
     */
    private val PermissionsRequestCode = 123
    private lateinit var coursecode: String
    private lateinit var llMain: ConstraintLayout
    private lateinit var rvQp: RecyclerView
    private lateinit var subjectTitle: String
    private lateinit var subject: String
    /**
     * Spinner items: index 0 is always the "Choose year" placeholder, followed by the years the
     * server returned, in order.
     */
    lateinit var yearlist: ArrayList<String>
    private lateinit var spYear: Spinner
    private lateinit var txtnoval: TextView
    private lateinit var managePermissions: ManagePermissions
    private lateinit var txtsub: TextView
    /**
     * File text of the last tapped row. It is kept as a field because the permission callback runs
     * later and needs the same value to start the download.
     */
    var qpfile: String = ""

    /**
     * The two storage permissions checked before a download on Android M and later.
     */
    val storagePermissions: List<String> = listOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionpaper)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""
        val bundle = intent.extras
        // If there are no extras, the lateinit fields stay unset, and setupUI's read of
        // subjectTitle then throws. Callers must pass all three keys.
        if (bundle != null) {
            subjectTitle = bundle.getString("subjectTitle")!!
            subject = bundle.getString("subject")!!
            coursecode = bundle.getString("course_code")!!
        }
        setupUI()
    }

    private fun setupUI() {

        rvQp = findViewById(R.id.rv_qp)
        spYear = findViewById(R.id.sp_year)
        llMain = findViewById(R.id.ll_mainqp)
        txtnoval = findViewById(R.id.txt_notifyno)
        txtsub=findViewById(R.id.txtsub)
        yearlist = ArrayList()
        txtsub.text=subjectTitle
        // Built before any tap so that the click handler and onRequestPermissionsResult share one
        // instance with the same request code.
        managePermissions = ManagePermissions(this,storagePermissions,PermissionsRequestCode)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        rvQp.layoutManager = mLayoutManager
        rvQp.itemAnimator = DefaultItemAnimator()
        // When offline, neither the years nor the papers are requested, so the spinner has no
        // adapter and the list stays empty until the activity is recreated.
        if (!Constantz.networkCheck(this)) {
            Snackbar.make(llMain, "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            yearsfromserver()
            // An empty year asks for papers without a year filter, the same value the "Choose
            // year" entry sends later.
            questionPaperfromserver("")
        }

        rvQp.addOnItemTouchListener(
            RecyclerItemClickListenr(this, rvQp, object :
                RecyclerItemClickListenr.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The file is read from the tapped row's view text, not from the model list,
                    // so position goes unused. Whatever the adapter put in that TextView is what
                    // gets downloaded.
                    qpfile = view.findViewById<TextView>(R.id.raw_txtQpfile).text.toString()
                    if (qpfile != null) {
                        if (qpfile.equals("")) {
                            Toast.makeText(this@QuestionpaperActivity, "No Url Found", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            val alertDialog = AlertDialog.Builder(
                                ContextThemeWrapper(
                                    this@QuestionpaperActivity,
                                    androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
                                )
                            )
                            alertDialog.setMessage("Are you sure want to download ? ")
                            alertDialog.setCancelable(false)
                            // Network state is checked again at confirmation time, since it may
                            // have changed since the list was loaded.
                            alertDialog.setPositiveButton("Yes") { dialog, which ->
                                dialog.dismiss()
                                if (!Constantz.networkCheck(this@QuestionpaperActivity)) {
                                    Snackbar.make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
                                        .show()
                                } else {

                                        // Before Android M, permissions are granted at install
                                        // time, so the download starts directly. From M on, it
                                        // starts here only if checkPermissions reports true.
                                        // Otherwise it waits for onRequestPermissionsResult.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (managePermissions.checkPermissions()) {
                                                DownloadTask(this@QuestionpaperActivity, qpfile.trim())
                                            }
                                        }else DownloadTask(this@QuestionpaperActivity, qpfile.trim())

                                }
                            }
                            alertDialog.setNegativeButton("No"
                            ) { dialog, which -> dialog.dismiss() }
                            alertDialog.show()
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {}
            })
        )
    }

    /**
     * Up navigation goes through onBackPressed, so both the toolbar arrow and the back key open
     * SubjectActivity.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Rebuilds yearlist from scratch, so a repeated call does not stack duplicate years after the
     * placeholder.
     */
    fun yearsfromserver() {
        yearlist = ArrayList()
        yearlist.add("Choose year")
        val preferenceHelper = PreferenceHelper(this)
        // The stored token gets the Bearer prefix. The !! throws if the helper returns null.
        val authToken = "Bearer " + preferenceHelper.getString("")!!
        val service = ApiClient.buildService(ApiInterface::class.java)
        val call = service.questionyear(getString(R.string.accept), authToken,subject,coursecode)
        call.enqueue(object : Callback<questionyearModel.qyModel> {
            override fun onResponse(
                call: Call<questionyearModel.qyModel>,
                response: Response<questionyearModel.qyModel>
            ) {
                if (response.isSuccessful) {
                    val model = response.body()!!
                    // Only the exact string "TRUE" counts as success. Any other status shows the
                    // server's message and leaves the spinner without an adapter.
                    if (model.status == "TRUE") {
                        if (model.questionPaper.size > 0) {

                            // Each returned entry adds its qpyear in server order. For example,
                            // entries for 2019 and 2020 give ["Choose year", "2019", "2020"].
                            for (i in model.questionPaper.indices) {
                                yearlist.add(model.questionPaper[i].qpyear)
                            }
                            // The selection listener is attached only when at least one year came
                            // back. With an empty result, the spinner shows just the placeholder
                            // and choosing it does nothing.
                            spYear.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        if (yearlist.size > 0) {
                                            val year = spYear.selectedItem.toString()
                                            // Choosing the placeholder reloads the unfiltered
                                            // list, so the user can return from a filtered view.
                                            // Any other entry reloads papers for that year,
                                            // checking the network first either way.
                                            if (year.equals("Choose year")) {
                                                if (!Constantz.networkCheck(this@QuestionpaperActivity)) {
                                                    Snackbar.make(
                                                        llMain,
                                                        "Network Failure",
                                                        Snackbar.LENGTH_LONG
                                                    ).show()
                                                } else {
                                                    questionPaperfromserver("")
                                                }
                                            } else {
                                                if (!Constantz.networkCheck(this@QuestionpaperActivity)) {
                                                    Snackbar.make(
                                                        llMain,
                                                        "Network Failure",
                                                        Snackbar.LENGTH_LONG
                                                    ).show()
                                                } else {
                                                    questionPaperfromserver(year)
                                                }

                                            }
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                                }

                        }
                        // The adapter wraps yearlist itself and is set after the listener,
                        // whenever status is "TRUE".
                        val adapter =
                            ArrayAdapter(this@QuestionpaperActivity, R.layout.spinner_item, yearlist)
                        adapter.setDropDownViewResource(R.layout.spinner_item)
                        spYear.adapter = adapter
                    } else {
                        Toast.makeText(
                            this@QuestionpaperActivity,
                            "" + model.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<questionyearModel.qyModel>, t: Throwable) {
                // Cancelling is harmless here: the call has already failed. The Throwable's
                // message is shown as is, and it may print "null".
                call.cancel()
                Toast.makeText(this@QuestionpaperActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Shows a modal progress dialog and replaces the list's adapter with the returned papers.
     * Every branch of both callbacks dismisses the dialog, whether the result is success, empty, a
     * non-TRUE status, an HTTP error or a transport failure.
     */
    fun questionPaperfromserver(year: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val preferenceHelper = PreferenceHelper(this)
        val authToken = "Bearer " + preferenceHelper.getString("")!!
        val service = ApiClient.buildService(ApiInterface::class.java)
        val call =
            service.questionpaper(getString(R.string.accept), authToken, subject, coursecode,year)
        call.enqueue(object : Callback<questionPaperModel> {
            override fun onResponse(
                call: Call<questionPaperModel>,
                response: Response<questionPaperModel>
            ) {
                if (response.isSuccessful) {
                    val model = response.body()!!
                    if (model.status == "TRUE") {
                        if (model.questionPaper.size > 0) {
                            // A non-empty result hides the "no data" text and attaches a fresh
                            // adapter, so a year change fully replaces the rows.
                            txtnoval.visibility = View.GONE
                            val adapter =
                                questionPaperAdapter(this@QuestionpaperActivity, model.questionPaper)
                            rvQp.adapter = adapter
                            pd.dismiss()
                        } else {
                            // An empty result only shows the "no data" text. The adapter set by an
                            // earlier call is not replaced here.
                            txtnoval.visibility = View.VISIBLE
                            pd.dismiss()
                        }
                    } else {
                        pd.dismiss()
                        Toast.makeText(
                            this@QuestionpaperActivity,
                            "" + model.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // HTTP error responses close the dialog without any message to the user.
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<questionPaperModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@QuestionpaperActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Replaces the default back behaviour: SubjectActivity is started and this activity finished,
     * rather than returning to whatever was below it on the stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, SubjectActivity::class.java))
        finish()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Other request codes are ignored. On a grant, the download starts from qpfile, the row
        // tapped before the permission prompt appeared.
        if (requestCode == PermissionsRequestCode) {
            val isPermissionsGranted = managePermissions
                .processPermissionsResult(requestCode, permissions, grantResults)
            if (isPermissionsGranted) {
                toast("Permissions granted.")
                DownloadTask(this, qpfile.trim())
            } else {
                toast("Permissions denied.")
            }
        }
    }

    /**
     * Short toast helper, used only for the permission results.
     */
    fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
