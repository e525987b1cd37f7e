package learn.studyapp.kerala.video.com.learningapp.exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.examDataModel
import learn.studyapp.kerala.video.com.learningapp.R

class ExamFinishActivity : AppCompatActivity() {

    lateinit var correct: String
    lateinit var wrong: String
    lateinit var skipped: String
    lateinit var exam_name: String
    lateinit var exam_data: String
    lateinit var exam_minutes: String
    lateinit var testId: String
    lateinit var score: String
    lateinit var outof: String
    lateinit var grade: String
    lateinit var notes: String
    var listData = ""

    private lateinit var txtScore: TextView
    private lateinit var txtOutOf: TextView
    private lateinit var txtGrade: TextView
    private lateinit var txtComment: TextView
    private lateinit var txtCorrect: TextView
    private lateinit var txtWrong: TextView
    private lateinit var txtUnattempted: TextView
    private lateinit var txtViewSolution: TextView
    private lateinit var rvShowTile: RecyclerView

    private lateinit var questions: List<examDataModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_finish)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.setTitle("")
        val extras = intent.extras
        // Every key is read with !!, so each one must be present in the extras. A missing key
        // throws a NullPointerException.
        if (extras != null) {
            testId = extras.getString("exam_testid")!!
            exam_name = extras.getString("exam_name")!!
            exam_data = extras.getString("exam_data")!!
            exam_minutes = extras.getString("exam_minutes")!!
            testId = extras.getString("exam_testid")!!

            score = extras.getString("score")!!
            outof = extras.getString("outof")!!
            grade = extras.getString("grade")!!
            notes = extras.getString("notes")!!
            correct = extras.getString("correct")!!
            wrong = extras.getString("wrong")!!
            skipped = extras.getString("skipped")!!
            listData = extras.getString("dataList")!!
            val listType = object : TypeToken<List<examDataModel>>() {}.type
            // The TypeToken keeps the element type, which erasure would otherwise lose. Without it
            // Gson would return a list of maps instead of examDataModel objects.
            questions = Gson().fromJson(listData, listType)
        }
        setupUI()

    }

    private fun setupUI() {
        txtScore = findViewById(R.id.etxt_score)
        txtOutOf = findViewById(R.id.etxt_scoreoutof)
        txtGrade = findViewById(R.id.etxt_grade)
        txtComment = findViewById(R.id.etxt_gradecomment)

        txtCorrect = findViewById(R.id.etxt_correct)
        txtWrong = findViewById(R.id.etxt_wrong)
        txtUnattempted = findViewById(R.id.etxt_unattempted)
        txtViewSolution = findViewById(R.id.txt_viewsolutions)

        rvShowTile = findViewById(R.id.rv_showtile)


        // Five tiles per row, so 12 questions fill two full rows and two tiles of a third.
        val manager = GridLayoutManager(this, 5)
        manager.orientation = GridLayoutManager.VERTICAL
        rvShowTile.layoutManager = manager
        rvShowTile.itemAnimator = DefaultItemAnimator()

        txtScore.setText(score)
        txtOutOf.setText("Out of " + outof)
        txtGrade.setText(grade)
        txtComment.setText(notes)
        // The counts come in as strings and are shown unchanged, for example "Correct(7)".
        txtCorrect.setText("Correct($correct)")
        txtWrong.setText("Wrong($wrong)")
        txtUnattempted.setText("Unattempted($skipped)")
        val adapter = rawTileAdapter(this, questions)
        rvShowTile.adapter = adapter

        txtViewSolution.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("exam_testid", testId)
            bundle.putString("exam_name", exam_name)
            bundle.putString("exam_data", exam_data)
            bundle.putString("exam_minutes", exam_minutes)
            // The raw dataList JSON is passed on as received, so the solutions screen gets the
            // same answer list that built these tiles.
            bundle.putString("dataList", listData)
            val intent = Intent(this, ExamActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            // This result screen closes, so backing out of the solutions screen does not return
            // here.
            finish()
        }
    }

    class rawTileAdapter(
        var context: Context,
        var examDataModelData: List<examDataModel>
    ) : RecyclerView.Adapter<rawTileAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.raw_examtile, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return examDataModelData.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model: examDataModel = examDataModelData.get(position)
            // position is zero-based, so tiles are numbered from 1.
            holder.tvTopic.setText((position + 1).toString())

            // The tile colour shows the outcome. An empty user_anser means unattempted, a match
            // with true_ans means correct, and anything else means wrong. Each branch sets both
            // background and text colour, so a recycled holder never keeps the previous tile's
            // look.
            if (model.user_anser.equals("")) {
                holder.tvTopic.setBackgroundResource(R.drawable.bg_examone)
                holder.tvTopic.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            } else if (model.user_anser == model.true_ans) {
                holder.tvTopic.setBackgroundResource(R.drawable.bg_examthree)
                holder.tvTopic.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else if (model.user_anser != model.true_ans) {
                holder.tvTopic.setBackgroundResource(R.drawable.bg_examfour)
                holder.tvTopic.setTextColor(ContextCompat.getColor(context, R.color.white))
            }


        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tvTopic: TextView = itemView.findViewById(R.id.txt_rawtile)
        }

    }

    /**
     * Back always opens MainActivity and closes this screen, instead of returning to whatever
     * launched it.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Toolbar up is sent through onBackPressed, so it behaves exactly like the back key.
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
}
