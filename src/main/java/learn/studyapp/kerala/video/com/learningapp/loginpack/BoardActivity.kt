/*
 * Lets the user pick an education board from a grid filled by a server call, then passes the
 * choice on to MediumActivity. onCreate sets up the toolbar and calls setupUI. setupUI reads the
 * redirect extra and seeds boardcode from the saved preference. When the network check passes, it
 * calls boardfromserver, which fetches the list and installs boardAdapter. A tap on a grid item
 * copies the board code from that item's id TextView into boardcode, while the adapter separately
 * tracks which card shows the check mark. The Next button forwards boardcode and redirect, and
 * back navigation returns to OnboardingActivity or MyProfileActivity depending on redirect.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import learn.studyapp.kerala.video.com.learningapp.Model.boardModel
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BoardActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Decides where back navigation goes: only the value "home" leads to OnboardingActivity, and
     * any other value leads to MyProfileActivity. setupUI replaces it with the intent extra.
     */
    var redirect = "home"
    private lateinit var txtTitle: TextView
    lateinit var btNext: Button
    lateinit var rvBoard: RecyclerView
    /**
     * Code of the chosen board, sent to MediumActivity. It is set from the saved "board"
     * preference when present, then overwritten by each grid tap.
     */
    lateinit var boardcode: String
    lateinit var clMain: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.title = ""

        setupUI()
    }

    fun setupUI() {
        // The caller must supply the "redirect" extra; the !! throws if it is absent.
        redirect = intent.getStringExtra("redirect")!!
        btNext = findViewById(R.id.bt_boardnext)
        rvBoard = findViewById(R.id.rv_Board)
        txtTitle = findViewById(R.id.action_title)
        clMain = findViewById(R.id.cl_mainboard)

        btNext.setOnClickListener(this)
        // Two columns, filled row by row from top to bottom.
        val layoutManager: GridLayoutManager = GridLayoutManager(this, 2)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvBoard.layoutManager = layoutManager
        rvBoard.itemAnimator = DefaultItemAnimator()
        txtTitle.text = getString(R.string.selectboard)
        // Preselects the previously saved board so Next works without a new tap.
        if (PreferenceHelper(this).getString("board") != null) {
            boardcode = PreferenceHelper(this).getString("board").toString()
        }

        // Without a connection the list is never fetched and the grid stays empty; the user only
        // sees the snackbar.
        if (!Constantz.networkCheck(this)) {
            val snack: Snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
            snack.show()
        } else {
            boardfromserver()
        }

        // Reads the board code from the tapped item's id TextView. onBindViewHolder fills that
        // view with model.boardcode, so its text is the value forwarded on Next.
        rvBoard.addOnItemTouchListener(
            RecyclerItemClickListenr(
                this,
                rvBoard,
                object : RecyclerItemClickListenr.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        boardcode = view.findViewById<TextView>(R.id.raw_txtboardid).text.toString()
                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }

                })
        )

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_boardnext -> {
                // An empty code means no board was chosen; the user is asked to choose one and
                // stays on this screen.
                if (boardcode == "") {
                    val snack: Snackbar = Snackbar.make(clMain, "Choose Board", Snackbar.LENGTH_LONG)
                    snack.show()
                } else {
                    val bundle = Bundle()
                    bundle.putString("boardcode", boardcode)
                    bundle.putString("redirect", redirect)
                    val intent = Intent(this, MediumActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    // Closes this screen once the medium step has been started.
                    finish()
                }
            }
        }
    }

    /**
     * Starts the screen named by redirect explicitly and then finishes, instead of returning to
     * whatever launched this one.
     */
    override fun onBackPressed() {
        if (redirect == "home") {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, MyProfileActivity::class.java))
            finish()
        }
    }

    fun boardfromserver() {
        // The dialog is not cancelable, so the user waits for the request; the callbacks below
        // dismiss it.
        val pd: Dialog = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        // The header value is the stored token prefixed with the Bearer scheme.
        val token: String = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService: ApiInterface = ApiClient.buildService(ApiInterface::class.java)
        val headerAccept: String = this.getString(R.string.accept)
        val call: Call<boardModel> = apiService.board(headerAccept, token)
        // enqueue runs the request off the main thread and delivers the callbacks on it, so the
        // views can be touched directly.
        call.enqueue(object : Callback<boardModel> {
            override fun onResponse(call: Call<boardModel>, response: Response<boardModel>) {
                if (response.isSuccessful) {
                    val res: boardModel = response.body()!!
                    // An HTTP success can still carry a failed result. Only status "TRUE" fills
                    // the grid; otherwise the server's message is shown.
                    if (res.status == "TRUE") {
                        rvBoard.adapter = boardAdapter(this@BoardActivity, res.board!!)
                        pd.dismiss()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@BoardActivity, "" + res.message, Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    pd.dismiss()
                    try {
                        // For error codes the body is expected to be JSON with a message field. If
                        // reading or parsing fails, the exception's own message is shown instead.
                        val errorMessage: String = response.errorBody()!!.string()
                        val jsonObject = JSONObject(errorMessage)
                        Toast.makeText(
                            this@BoardActivity,
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(this@BoardActivity, e.message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // On a network or conversion failure the dialog is closed and the throwable's message
            // is shown; the grid keeps its previous adapter, if any.
            override fun onFailure(call: Call<boardModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@BoardActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Binds each board to a card and draws the check mark from its own index and flag state,
     * independent of the activity's boardcode.
     */
    class boardAdapter(context: Context, data: List<learn.studyapp.kerala.video.com.learningapp.Model.board>) :
        RecyclerView.Adapter<boardAdapter.ViewHolder>() {
        var context: Context = context
        var boardList: List<learn.studyapp.kerala.video.com.learningapp.Model.board> = data
        /**
         * Position of the card last tapped; -1 means no tap yet.
         */
        var index: Int = -1
        /**
         * Becomes true on the first tap and never resets, which moves the check mark from the
         * saved board to index.
         */
        var flag = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.raw_boardlayout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return boardList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model: learn.studyapp.kerala.video.com.learningapp.Model.board = boardList.get(position)
            holder.textViewBoardId.text = model.boardcode
            holder.textviewBoard.text = model.board_name
            holder.textviewBoardDesc.text = model.board_descp
            // The icon is loaded only for a non-empty URL; otherwise nothing is loaded into the
            // image view.
            if (model.board_icon != null && model.board_icon!!.length > 0) {
                Picasso.with(context).load(model.board_icon).into(holder.imageviewBoard)
            }

            // Example: tapping the card at position 2 sets index to 2 and flag to true.
            // notifyDataSetChanged then rebinds all rows, so only position 2 shows the check and
            // the saved board's mark disappears.
            holder.cardviewBoard.setOnClickListener {
                index = position
                flag = true
                notifyDataSetChanged()
            }

            if (index == position) {
                holder.imageviewcheck.visibility = View.VISIBLE
            } else {
                holder.imageviewcheck.visibility = View.GONE
            }

            // Until the user picks a card, mark the board saved in preferences
            val saveCode = PreferenceHelper(context).getString("board")!!
            // Runs after the index check, so it can only add a check mark, never remove one.
            if (model.boardcode == saveCode) {
                if (!flag) holder.imageviewcheck.visibility = View.VISIBLE
            }

        }

        /**
         * Holds the six child views of one raw_boardlayout card, looked up once when the holder is
         * created.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textviewBoard: TextView = itemView.findViewById<TextView>(R.id.raw_txtboard)
            var textviewBoardDesc: TextView = itemView.findViewById<TextView>(R.id.raw_txtboarddata)
            var imageviewBoard: ImageView = itemView.findViewById<ImageView>(R.id.raw_imvboard)
            var imageviewcheck: ImageView = itemView.findViewById<ImageView>(R.id.raw_imvboardcheck)
            var cardviewBoard: CardView = itemView.findViewById<CardView>(R.id.raw_cardboard)
            var textViewBoardId: TextView = itemView.findViewById<TextView>(R.id.raw_txtboardid)


        }
    }

    /**
     * The toolbar's up arrow takes the same route as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

}
