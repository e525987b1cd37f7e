/*
 * Shows the textbook exercises for one chapter in a vertical list, loaded from the server with
 * Retrofit. onCreate copies the subject, course code, chapter number, chapter name and origin from
 * the launching intent's extras into fields. setupUI then builds the list and starts the request
 * only when Constantz.networkCheck passes. The reply either installs a textbookExerciseAdapter or
 * shows the no-data text. Tapping a row and pressing back both copy the chapter fields into a new
 * Bundle for the next screen and finish this one, so the chapter context travels with each intent
 * rather than on the back stack.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.Adapters.textbookExerciseAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.textbookexerciseModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionExerciseActivity : AppCompatActivity() {
    private lateinit var rvQExercise: RecyclerView
    private lateinit var llMain: ConstraintLayout
    private lateinit var txtHeadActionBar: TextView
    private lateinit var txtnoval: TextView
    /**
     * These five fields hold the chapter context; without extras they stay empty strings, and
     * those empty values are then sent to the server and passed on.
     */
    var course_code: String = ""
    var subjectName: String = ""
    var chapter_no: String = ""
    var chapter_name: String = ""
    var fromStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_exercise)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back);
        supportActionBar!!.setTitle("");

        // When extras exist, all five keys must be present, because the !! after each getString
        // throws if one is missing.
        var bundle : Bundle ?=intent.extras
        if(bundle != null){
            subjectName = bundle.getString("subject")!!
            course_code = bundle.getString("course_code")!!
            chapter_no = bundle.getString("chapter_no")!!
            chapter_name = bundle.getString("chapter_name")!!
            fromStr = bundle.getString("fromStr")!!
        }
        // setupUI runs after the fields are filled, because it puts chapter_name in the header and
        // the request uses the other fields.
        setupUI()
    }

    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        // Up is routed through onBackPressed, so both paths lead to ChapterSelectedActivity;
        // returning true marks the event handled.
        onBackPressed()
        return true
    }

    private fun setupUI() {
        rvQExercise = findViewById(R.id.rv_textbookexercise)
        txtHeadActionBar = findViewById(R.id.action_titletwo)
        txtnoval = findViewById(R.id.txt_notifyno)
        llMain = findViewById(R.id.cl_mainqexercise)
        txtHeadActionBar.text=chapter_name
        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this@QuestionExerciseActivity)
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        rvQExercise.layoutManager = linearLayoutManager
        rvQExercise.itemAnimator = DefaultItemAnimator()
        // With no network only a snackbar appears: the list stays empty, nothing retries, and the
        // click listener below is still attached.
        if (!Constantz.networkCheck(this@QuestionExerciseActivity)) {
            var snackbar: Snackbar = Snackbar.make(llMain, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            questionexercisefromserver()
        }
        // Tapping an exercise opens its question bank
        rvQExercise.addOnItemTouchListener(
            RecyclerItemClickListenr(
                this@QuestionExerciseActivity,
                rvQExercise,
                object : RecyclerItemClickListenr.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The group id and title come from the tapped row's own TextViews, so the
                        // row layout must contain both IDs; position is not used.
                        var groupId: String = view.findViewById<TextView>(R.id.raw_txtbook_groupid).text.toString()
                        var title: String = view.findViewById<TextView>(R.id.raw_txtbook_exercisetitle).text.toString()
                        var bundle = Bundle()
                        bundle.putString("course_code", course_code)
                        bundle.putString("subject", subjectName)
                        bundle.putString("chapter_no", chapter_no)
                        bundle.putString("chapter_name", chapter_name)
                        bundle.putString("groupId", groupId)
                        bundle.putString("title", title)
                        bundle.putString("frmStr", fromStr)
                        var intent: Intent = Intent(this@QuestionExerciseActivity, QuestionBankActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        // Finishing removes this screen, so getting back here depends on the next
                        // screen starting it again.
                        finish()
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                })
        )
    }
    fun questionexercisefromserver() {
        // The dialog cannot be cancelled, so every branch of onResponse and onFailure dismisses
        // it; a branch that skipped this would leave the screen blocked.
        var pd = ProgressDialog.progressDialog(this@QuestionExerciseActivity)
        pd.setCancelable(false)
        pd.show()
        val token: String = PreferenceHelper(this@QuestionExerciseActivity).getString("")!!
        val authHeader = "Bearer $token"
        var api: ApiInterface = ApiClient.buildService(ApiInterface::class.java)
        // The request carries the accept string resource, the Bearer header and the three chapter
        // fields; enqueue runs it in the background and calls back later.
        var call: Call<textbookexerciseModel> = api.textualquestion(getString(R.string.accept), authHeader, subjectName, course_code, chapter_no)
        call.enqueue(object : Callback<textbookexerciseModel> {
            override fun onResponse(
                call: Call<textbookexerciseModel>,
                response: Response<textbookexerciseModel>
            ) {
                if (response.isSuccessful) {
                    // An HTTP success with no body makes the !! throw here.
                    var res: textbookexerciseModel = response.body()!!
                    // Status is compared with the exact string "TRUE"; any other value takes the
                    // same path as an empty list and shows the no-data text.
                    if (res.status == "TRUE") {
                        // For example, three questions hide the no-data text and bind three rows,
                        // while zero questions show the text and leave any earlier adapter in
                        // place.
                        if (res.textualQuestions.size > 0) {
                            txtnoval.visibility = View.GONE
                            pd.dismiss()
                            var txtbookExerciseAdapter: textbookExerciseAdapter = textbookExerciseAdapter(this@QuestionExerciseActivity, res.textualQuestions)
                            rvQExercise.adapter = txtbookExerciseAdapter

                        } else {
                            pd.dismiss()
                            txtnoval.visibility = View.VISIBLE
                        }

                    } else {
                        pd.dismiss()
                        txtnoval.visibility = View.VISIBLE
                    }
                } else {
                    // On an HTTP error only the dialog closes; txtnoval keeps the visibility it
                    // already had.
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<textbookexerciseModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                // If the throwable has no message, the toast shows the text null.
                Toast.makeText(this@QuestionExerciseActivity, "" + t.message.toString(), Toast.LENGTH_SHORT).show()
            }

        })

    }

    /**
     * Back starts a new ChapterSelectedActivity with the chapter fields instead of returning to an
     * earlier one, then finishes this screen.
     */
    override fun onBackPressed() {
        var bundle = Bundle()
        bundle.putString("course_code", course_code)
        bundle.putString("subject", subjectName)
        bundle.putString("chapter_no", chapter_no)
        bundle.putString("frmStr", fromStr)
        bundle.putString("chapter_name", chapter_name)
        var intent: Intent = Intent(this@QuestionExerciseActivity, ChapterSelectedActivity::class.java);
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }
}
