/*
 * Shows an exam's chapter, question count and time limit, all read from the launching intent's
 * extras. When the start button is tapped, it passes the test id, chapter text, a summary line and
 * the minutes on to ExamActivity, then closes itself. setupUI must run before the extras are read,
 * because onCreate writes into the views it binds. Back and up navigation both just close the
 * screen.
 */
package learn.studyapp.kerala.video.com.learningapp.exam

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import learn.studyapp.kerala.video.com.learningapp.R

class ExamStartActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * These stay "0" when the intent carries no extras, and a totalTime of "0" keeps onClick from
     * launching the exam.
     */
    var questionCount: String = "0"
    var totalTime: String = "0"
    private lateinit var testId: String
    private lateinit var txtchapter: TextView
    private lateinit var txtcount: TextView
    private lateinit var txttime: TextView
    private lateinit var btNext: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_exam_start)
        val toolbar: Toolbar = this.findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        this.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        this.getSupportActionBar()!!.setHomeAsUpIndicator(R.drawable.bic_back)
        this.getSupportActionBar()!!.setTitle("")
        setupUI()
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // Once extras exist, all four keys must be present, because !! throws on any missing
            // one.
            val exam_chapter: String = bundle.getString("exam_chapter")!!
            questionCount = bundle.getString("exam_qcount")!!
            totalTime = bundle.getString("exam_totaltime")!!
            testId = bundle.getString("exam_testid")!!
            txtchapter.setText(exam_chapter)
            txtcount.setText("Number of Questions : " + questionCount)
            txttime.setText("Total Time : " + totalTime + " Minutes")
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id != null && id == R.id.bt_startnext) {
            val bundle = Bundle()
            bundle.putString("exam_testid", testId)
            bundle.putString("exam_name", txtchapter.getText().toString())
            // For example, a count of "20" and a time of "30" give "20 Questions | 30 minutes".
            bundle.putString("exam_data",questionCount+" Questions | "+totalTime+" minutes")
            bundle.putString("exam_minutes",totalTime)
            // An exam without a time limit is not started
            if (totalTime!="0") {
                val bundleIntent = Intent(this@ExamStartActivity, ExamActivity::class.java)
                bundleIntent.putExtras(bundle)
                startActivity(bundleIntent)
                // Finishing removes this screen from the back stack, so leaving the exam does not
                // return here.
                finish()
            }
        }
    }

    fun setupUI() {
        txtchapter = findViewById(R.id.txt_examChapter)
        txtcount = findViewById(R.id.txt_examquestioncount)
        txttime = findViewById(R.id.txt_examtotaltime)
        btNext = findViewById(R.id.bt_startnext)
        btNext.setOnClickListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The superclass result is ignored, and returning true marks the up action as handled
        // after onBackPressed closes the screen.
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
}
