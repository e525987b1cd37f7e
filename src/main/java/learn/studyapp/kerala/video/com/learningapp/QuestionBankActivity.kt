/*
 * Shows a vertical list of questions for one chapter, loaded from the server, in a window that
 * blocks screenshots. onCreate copies the launch extras into the string fields, then setupUI binds
 * the views and, if the device is online, picks one of two requests by whether groupId is empty:
 * the chapter question bank or a group's exercise questions. Both requests run asynchronously
 * through Retrofit, and their callbacks either hand the returned list to questionbankAdapter or
 * reveal the "no questions" text. Back and Up navigation rebuild the chapter extras and reopen the
 * screen that matches the same groupId choice.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.Adapters.questionbankAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.questionbankModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionBankActivity : AppCompatActivity() {

    /**
     * These strings start empty and are filled only from the intent extras in onCreate; they are
     * then reused as request parameters and as the extras passed back on navigation.
     */
    var subjectName: String = ""
    var course_code: String = ""
    var chapter_no: String = ""
    /**
     * An empty groupId selects the question bank request and the ChapterSelectedActivity return
     * path; any other value selects the exercise request and QuestionExerciseActivity.
     */
    var groupId: String = ""
    var chapter_name: String = ""
    var fromStr: String = ""
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title: String = ""

    /**
     * Bound in setupUI, which onCreate calls after setContentView, so they must not be touched
     * before that.
     */
    private lateinit var rvQBank: RecyclerView
    private lateinit var clMain: ConstraintLayout
    private lateinit var txtnoval: TextView
    private lateinit var txtHeadActionBar: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank)
        // FLAG_SECURE stops screenshots and screen recording of this window and hides its content
        // in the recent apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""
        // When extras exist, every key read with !! must be present, or a NullPointerException
        // ends onCreate; only title is optional and keeps its empty default when absent.
        val extras = intent.extras
        if (extras != null) {
            subjectName = extras.getString("subject")!!
            course_code = extras.getString("course_code")!!
            chapter_no = extras.getString("chapter_no")!!
            chapter_name = extras.getString("chapter_name")!!
            fromStr = extras.getString("frmStr")!!
            groupId = extras.getString("groupId")!!
            if (extras.containsKey("title")) {
                title = extras.getString("title")!!
            }
        }

        setupUI()
    }

    private fun setupUI() {
        rvQBank = findViewById(R.id.rvQBank)
        clMain = findViewById(R.id.cl_mainqb)
        txtnoval = findViewById(R.id.txt_noquestionbank)
        txtHeadActionBar = findViewById(R.id.action_titletwo)

        val linearLayoutManager = LinearLayoutManager(this@QuestionBankActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvQBank.layoutManager = linearLayoutManager
        rvQBank.itemAnimator = DefaultItemAnimator()
        rvQBank.setHasFixedSize(true)

        // Offline, only a Snackbar is shown: no request is sent, nothing retries later, and the
        // list stays empty.
        val isConnected = Constantz.networkCheck(this@QuestionBankActivity)

        if (!isConnected) {
            val snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            // The heading follows the same choice: the string resource for the question bank, or
            // the title extra for exercises, which can still be empty.
            if(groupId == "") {
                questionbankfromserver()
                txtHeadActionBar.text = getString(R.string.question_bank)
            }else{
                exercisequestionsfromserver()
                txtHeadActionBar.text = title
            }
        }
    }

    /**
     * Instead of popping the back stack, this starts the previous screen anew with the saved
     * chapter values and then finishes this one; groupId and title are not passed on.
     */
    override fun onBackPressed() {
        if(groupId == "") {
            val bundle = Bundle()

            bundle.putString("course_code", course_code)
            bundle.putString("subject", subjectName)
            bundle.putString("chapter_no", chapter_no)
            bundle.putString("frmStr", fromStr)
            bundle.putString("chapter_name", chapter_name)
            val intent = Intent(this@QuestionBankActivity, ChapterSelectedActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }else{
            val bundle = Bundle()

            bundle.putString("course_code", course_code)
            bundle.putString("subject", subjectName)
            bundle.putString("chapter_no", chapter_no)
            bundle.putString("fromStr", fromStr)
            bundle.putString("chapter_name", chapter_name)
            val intent = Intent(this@QuestionBankActivity, QuestionExerciseActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Routes the toolbar Up arrow through the same navigation as Back; returning true reports the
     * event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Shows a non-cancelable progress dialog before the call; every callback branch dismisses it,
     * so the user cannot interact until the request ends.
     */
    fun questionbankfromserver() {

        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The token read from preferences is sent in the Bearer form; !! throws if the stored
        // value is null.
        val accessToken = "Bearer " + PreferenceHelper(this).getString("")!!

        val service = ApiClient.buildService(ApiInterface::class.java)
        val accept = getString(R.string.accept)
        val call = service.questionbank(accept, accessToken, subjectName, course_code, chapter_no)
        call.enqueue(object : Callback<questionbankModel> {
            override fun onResponse(call: Call<questionbankModel>, response: Response<questionbankModel>) {

                if (response.isSuccessful) {
                    val questionBank = response.body()!!
                    // Only the exact string "TRUE" counts as success; any other status shows the
                    // empty-state text without a message.
                    if (questionBank.status == "TRUE") {
                        // A null or empty QB list both show the empty-state text and the server's
                        // message in a Toast; "" + makes a null message print as "null".
                        if (questionBank.QB != null) {
                            if (questionBank.QB.size > 0) {
                                txtnoval.visibility = View.GONE
                                val adapter = questionbankAdapter(this@QuestionBankActivity, questionBank.QB)
                                rvQBank.setAdapter(adapter)
                                progressDialog.dismiss()

                            } else {
                                progressDialog.dismiss()
                                txtnoval.visibility = View.VISIBLE
                                Toast.makeText(this@QuestionBankActivity, "" + questionBank.message, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            progressDialog.dismiss()
                            txtnoval.visibility = View.VISIBLE
                            Toast.makeText(this@QuestionBankActivity, "" + questionBank.message, Toast.LENGTH_LONG).show()

                        }
                    } else {
                        progressDialog.dismiss()
                        txtnoval.visibility = View.VISIBLE

                    }
                } else {
                    progressDialog.dismiss()

                }

            }

            // Retrofit calls this for transport errors or a response body that cannot be parsed;
            // the throwable's message is shown, or "null" when it has none.
            override fun onFailure(call: Call<questionbankModel>, t: Throwable) {
                progressDialog.dismiss()
                call.cancel()
                Toast.makeText(this@QuestionBankActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }


    /**
     * Same flow as questionbankfromserver, but it also sends groupId and reads textualQuestions
     * from the response instead of QB.
     */
    fun exercisequestionsfromserver() {

        val progressDialog = ProgressDialog.progressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val accessToken = "Bearer " + PreferenceHelper(this).getString("")!!

        val service = ApiClient.buildService(ApiInterface::class.java)
        val accept = getString(R.string.accept)
        val call = service.getQuestion(accept, accessToken, subjectName, course_code, chapter_no,groupId)
        call.enqueue(object : Callback<questionbankModel> {
            override fun onResponse(call: Call<questionbankModel>, response: Response<questionbankModel>) {

                if (response.isSuccessful) {
                    val questionBank = response.body()!!
                    if (questionBank.status == "TRUE") {
                            // Unlike the question bank path, an empty list here shows the
                            // empty-state text without any Toast.
                            if (questionBank.textualQuestions.size > 0) {
                                txtnoval.visibility = View.GONE
                                val adapter = questionbankAdapter(this@QuestionBankActivity, questionBank.textualQuestions)
                                rvQBank.setAdapter(adapter)
                                progressDialog.dismiss()
                            }
                        else {
                            progressDialog.dismiss()
                            txtnoval.visibility = View.VISIBLE
                        }
                    } else {
                        progressDialog.dismiss()
                        txtnoval.visibility = View.VISIBLE
                    }
                } else {
                    progressDialog.dismiss()

                }

            }

            override fun onFailure(call: Call<questionbankModel>, t: Throwable) {
                progressDialog.dismiss()
                call.cancel()
                Toast.makeText(this@QuestionBankActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })

    }
}
