/*
 * Lists the subjects from the server in a grid and opens a subject's question papers when one is
 * tapped. setupUI sets the header to the previous-year question paper title, builds the grid and
 * fetches data only when Constantz.networkCheck passes. subjectsfromserver sends the stored token
 * as a Bearer header and binds the returned list through a SubjectAdapter. The screen reads no
 * intent extras: the subject name, title and course code for the next screen come from the tapped
 * cell's text views.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.Adapters.SubjectAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.subjectModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubjectActivity : AppCompatActivity() {
    private lateinit var llMain: LinearLayout
    private lateinit var txtActionbartitle: TextView
    private lateinit var rvSubjects: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // supportActionBar is non-null here only because setSupportActionBar ran on the line
        // before; the !! would otherwise throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back);
        supportActionBar!!.setTitle("");
        // setupUI runs after the toolbar setup, so the header TextView it fills already sits in
        // the action bar layout.
        setupUI()
    }

    private fun setupUI() {
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.setText(getString(R.string.previous_year_qpaper))
        rvSubjects = findViewById(R.id.rv_subject)
        llMain = findViewById(R.id.ll_mainsubject)
        // The grid has three columns.
        val gridLayoutManager = GridLayoutManager(this@SubjectActivity, 3)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        rvSubjects.layoutManager = gridLayoutManager
        rvSubjects.itemAnimator = DefaultItemAnimator()
        // With no network only a snackbar appears: the grid stays empty, nothing retries, and the
        // click listener below is still attached.
        if (!Constantz.networkCheck(this@SubjectActivity)) {
            val snackbar = Snackbar.make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            subjectsfromserver()
        }
        // Tapping a subject opens its question papers
        rvSubjects.addOnItemTouchListener(
            RecyclerItemClickListenr(
                this@SubjectActivity,
                rvSubjects,
                object : RecyclerItemClickListenr.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // All three values are read from the tapped cell's TextViews, so the cell
                        // layout must contain these IDs; position is not used.
                        val subjectName: String = view.findViewById<TextView>(R.id.raw_txtSubjectname).text.toString()
                        val subjectTitle: String = view.findViewById<TextView>(R.id.raw_txtSubjectTitle).text.toString()
                        val course_code: String = view.findViewById<TextView>(R.id.raw_txtSubjectcourse).text.toString()
                        var intent: Intent = Intent(this@SubjectActivity, QuestionpaperActivity::class.java)
                        var bundle: Bundle = Bundle()
                        bundle.putString("subject", subjectName)
                        bundle.putString("subjectTitle", subjectTitle)
                        bundle.putString("course_code", course_code)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        // This screen finishes after starting QuestionpaperActivity, so coming
                        // back depends on that screen starting it again.
                        finish()
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }

                })
        )
    }

    /**
     * onBackPressed is not overridden in this class, so Up uses the default back handling;
     * returning true marks the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    fun subjectsfromserver() {
        var pd = ProgressDialog.progressDialog(this@SubjectActivity)
        // The dialog cannot be cancelled, so each branch of onResponse and onFailure must dismiss
        // it or the screen stays blocked.
        pd.setCancelable(false)
        pd.show()
        // The token is read through PreferenceHelper and only added to the header, so its value is
        // sent exactly as stored.
        val token: String = PreferenceHelper(this@SubjectActivity).getString("")!!
        val authHeader = "Bearer $token"
        var api: ApiInterface = ApiClient.buildService(ApiInterface::class.java)
        var call: Call<subjectModel> = api.subject(getString(R.string.accept), authHeader)
        call.enqueue(object : Callback<subjectModel> {
            override fun onResponse(call: Call<subjectModel>, response: Response<subjectModel>) {
                if (response.isSuccessful) {
                    // An HTTP success with no body makes the !! throw before the dialog is
                    // dismissed.
                    var res: subjectModel = response.body()!!
                    // Only the exact status "TRUE" fills the grid; any other value shows the
                    // server's message, or the text null if there is none.
                    if (res.status == "TRUE") {
                        var subjectAdapter: SubjectAdapter = SubjectAdapter(this@SubjectActivity, res.subject)
                        rvSubjects.adapter = subjectAdapter
                        pd.dismiss()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@SubjectActivity, "" + res.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // On an HTTP error the dialog closes, the grid stays empty and the user is told.
                    pd.dismiss()
                    Toast.makeText(this@SubjectActivity, "Unable to load subjects", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<subjectModel>, t: Throwable) {
                pd.dismiss()
                // The failed call is cancelled and the throwable's message is shown, which appears
                // as null when it has none.
                call.cancel()
                Toast.makeText(this@SubjectActivity, "" + t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
