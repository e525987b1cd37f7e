/*
 * Shows a chapter list whose headings depend on the "from" extra, and fills the list from a
 * Retrofit request. onCreate reads that extra into fromStr before setupUI runs, because setupUI
 * chooses the headings from it and chaptersfromserver passes it to the list adapter. setupUI binds
 * the views and prepares the RecyclerView. It then starts the request only when
 * Constantz.networkCheck passes; otherwise it shows a Snackbar. A non-cancelable progress dialog
 * covers the request and is dismissed in each callback branch.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.Adapters.chapterverticalAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.chaptersModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChapterActivity : AppCompatActivity() {
    lateinit var rvChapter: RecyclerView
    lateinit var clMain: ConstraintLayout
    lateinit var txtHead: TextView
    lateinit var txtHeadActionBar: TextView
    /**
     * Replaced in onCreate. Any value other than the four checked in setupUI falls through to the
     * generic heading.
     */
    private var fromStr: String = "home"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back);
        supportActionBar!!.setTitle("")
        // The launching intent must carry a "from" string, because the !! throws if it is absent.
        // It is read before setupUI, which branches on it.
        fromStr = intent.getStringExtra("from")!!

        setupUI()

    }

    fun setupUI() {
        rvChapter = findViewById(R.id.rv_chapters)
        clMain = findViewById(R.id.cl_mainchapter)
        txtHead = findViewById(R.id.chapter_head)
        txtHeadActionBar = findViewById(R.id.action_titletwo)
        // The comparison is case-sensitive. For example, "revise" sets both texts below, but
        // "Revise" gets only the generic heading.
        if (fromStr.equals("exercise")) {
            txtHead.setText(getString(R.string.browse_textbook_exercises))
            txtHeadActionBar.setText(getString(R.string.textbook_exercises_answers))
        } else if(fromStr.equals("revise")){
            txtHead.setText(getString(R.string.choose_chapter_for_revise))
            txtHeadActionBar.setText(getString(R.string.revise_for_exam))
        }

        else if(fromStr.equals("practise")){
            txtHead.setText(getString(R.string.choose_chapter_for_practise))
            txtHeadActionBar.setText(getString(R.string.practise_for_exam))
        }

        else if(fromStr.equals("learn")){
            txtHead.setText(getString(R.string.choose_chapter_for_learn))
            txtHeadActionBar.setText(getString(R.string.watchlearn))
        }


        else {

            // Only the body heading is set here, so the toolbar title keeps its layout text.
            txtHead.setText("Choose a Chapter")
        }
        val mLayoutManager = LinearLayoutManager(this);
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvChapter.setLayoutManager(mLayoutManager);
        rvChapter.setItemAnimator(DefaultItemAnimator());
        rvChapter.setHasFixedSize(true);
        // Without a connection no request is made and no adapter is set, so the list stays blank.
        if (Constantz.networkCheck(this) == false) {
            val snackbar: Snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG);
            snackbar.show()
        } else {
            chaptersfromserver();
        }
    }

    /* return set true when supportActionBar clicked */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true;
    }

    fun chaptersfromserver() {
        val progressDialog = ProgressDialog.progressDialog(this);
        // The user cannot dismiss it during the request. Only the callbacks below close it.
        progressDialog.setCancelable(false)
        progressDialog.show();
        // The header is "Bearer " followed by the string from PreferenceHelper. The !! throws if
        // that string is null.
        val token = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<chaptersModel> =
            apiService.chapter(getString(R.string.accept), token)
        // Retrofit on Android delivers these callbacks on the main thread, so views and Toasts are
        // used directly inside them.
        call.enqueue(object : Callback<chaptersModel> {
            override fun onResponse(call: Call<chaptersModel>, response: Response<chaptersModel>) {
                if (response.isSuccessful()) {
                    val chaptersResponse = response.body()
                    // The status must equal "TRUE" exactly. Any other status, like a non-2xx
                    // response, only closes the dialog and shows no message.
                    if (chaptersResponse!!.status.equals("TRUE")) {
                        if (chaptersResponse.chapters.size > 0) {
                            val verticalAdapter =
                                chapterverticalAdapter(
                                    this@ChapterActivity,
                                    chaptersResponse.chapters, fromStr
                                )
                            rvChapter.adapter = verticalAdapter
                            progressDialog.dismiss()
                        } else {
                            progressDialog.dismiss()
                            // An empty chapter list is reported with the server's message. The ""
                            // + prefix makes it a String, so a null message appears as "null".
                            Toast.makeText(
                                this@ChapterActivity,
                                "" + chaptersResponse.message,
                                Toast.LENGTH_LONG
                            ).show();

                        }

                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();


                }
            }


            override fun onFailure(call: Call<chaptersModel>, t: Throwable) {

                progressDialog.dismiss();
                // The failed call is cancelled, and the throwable's message is shown using the
                // same null handling.
                call.cancel();
                Toast.makeText(this@ChapterActivity, "" + t.message, Toast.LENGTH_SHORT).show();

            }
        })
    }
}
