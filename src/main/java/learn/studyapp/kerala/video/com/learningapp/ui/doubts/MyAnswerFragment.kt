/*
 * Shows a horizontal strip of subjects and a vertically paged list of the user's answers, both
 * loaded through Retrofit calls built from ApiClient. On creation the subjects are fetched first.
 * When they arrive, an "All" row is put in front and the first answers page is requested. Tapping
 * a subject reads its name from a hidden text view, resets the paging state through refresh and
 * requests page one for that subject. Each answers page goes through setupAdapter, which installs
 * a scroll listener that raises pageId and fetches the next page once the last row comes into
 * view.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import learn.studyapp.kerala.video.com.learningapp.Adapters.myAnswerAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.myanswers
import learn.studyapp.kerala.video.com.learningapp.Model.subjectModel
import learn.studyapp.kerala.video.com.learningapp.Model.subjectz
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAnswerFragment : Fragment() {

    private lateinit var rvSubjects: RecyclerView
    private lateinit var rvDoubts: RecyclerView
    lateinit var mLayoutManagerdoubt: LinearLayoutManager
    /**
     * True only after a non-empty page has been shown. The scroll listener sets it back to false
     * before asking for the next page, so at most one page request is made per arrival.
     */
    var loading: Boolean = false
    var totalItemCount: Int = 0
    var visibleItemCount: Int = 0
    lateinit var progressBar: ProgressBar
    var pastVisibleItemCount: Int = 0
    var totalpage: Int = 0
    lateinit var resultfinal: ArrayList<subjectz>
    /**
     * Name of the selected subject, sent as the answers filter. The scroll listener reads this
     * field rather than a parameter, so later pages follow the last tapped subject.
     */
    var subject: String = ""
    var course_code:String = ""
    private lateinit var ansadapter: myAnswerAdapter
    /**
     * refresh replaces this list rather than clearing it, so a pending callback can compare
     * identities and tell that its page is stale.
     */
    var ansList:MutableList<myanswers.answers> = arrayListOf()
    /**
     * One-based page number, sent to the server as a string.
     */
    var pageId: Int = 1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_answer, container, false)
        setupUI(view)

        return view
    }

    /**
     * Binds the views and layout managers, then starts the subject fetch. The answers fetch only
     * follows from setModel or from a subject tap.
     */
    private fun setupUI(root: View){
        //recyclerview
        rvSubjects = root.findViewById(R.id.rv_Subjectfeed)
        rvDoubts = root.findViewById(R.id.rv_doubts)
        progressBar = root.findViewById(R.id.progressbar)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvSubjects.setHasFixedSize(true)
        rvSubjects.layoutManager = manager
        rvSubjects.itemAnimator = DefaultItemAnimator()
        mLayoutManagerdoubt = LinearLayoutManager(context)
        mLayoutManagerdoubt.orientation = RecyclerView.VERTICAL
        rvDoubts.setHasFixedSize(true)
        rvDoubts.layoutManager = mLayoutManagerdoubt
        rvDoubts.itemAnimator = DefaultItemAnimator()


        // Without a network, only a snackbar is shown and nothing retries the load later.
        if (!Constantz.networkCheck(requireContext())) {
            val snackbar = Snackbar
                    .make(requireActivity().findViewById<View>(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            subjectZfromserver()
        }


        rvSubjects.addOnItemTouchListener(
                RecyclerItemClickListenr(
                        requireContext(),
                        rvSubjects,
                        object : RecyclerItemClickListenr.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                // raw_txtSubjectpass is bound to subject_name by SubjectAdapter,
                                // and the "All" row is built with an empty name. Tapping it
                                // therefore repeats the same request as the initial load.
                                subject = view.findViewById<TextView>(R.id.raw_txtSubjectpass).text.toString()
                                // Resetting before the request makes the new subject start at page
                                // 1 with an empty list. The identity check in myanswersfromserver
                                // then drops any page still arriving for the old subject.
                                refresh()
                                if (!Constantz.networkCheck(requireContext())) {
                                    val snackbar = Snackbar
                                            .make(requireActivity().findViewById<View>(android.R.id.content),
                                                    "Network Failure",
                                                    Snackbar.LENGTH_LONG
                                            )
                                    snackbar.show()
                                } else {
                                    myanswersfromserver(subject)
                                }

                                // Stored for the tapped row; the answers request in this class
                                // does not send it.
                                course_code = view.findViewById<TextView>(R.id.raw_txtcoursecodepass).text.toString()

                            }

                            override fun onItemLongClick(view: View?, position: Int) {}
                        }
                )
        )
    }

    /**
     * Enqueues the subject request with a bearer token read from PreferenceHelper. A response with
     * status "TRUE" goes to setModel; an unsuccessful HTTP response produces no message.
     */
    fun subjectZfromserver( ) {
        // Reset here because setModel appends to it, so a repeated call would otherwise add a
        // second "All" row.
        resultfinal = arrayListOf()
        val token =
                "Bearer " + PreferenceHelper(requireContext()).getString("")!!
        //creating api instance
        val api = ApiClient.buildService(ApiInterface::class.java)
        val listingCall = api.subject(getString(R.string.accept), token)
        listingCall.enqueue(object : Callback<subjectModel> {
            override fun onResponse(
                    call: Call<subjectModel>,
                    response: Response<subjectModel>
            ) {
                if (response.isSuccessful) {
                    val model = response.body()!!

                    if (model.status == "TRUE") {
                        setModel(
                                 model.subject
                        )
                    } else {
                        // The callback can arrive after the fragment is detached, and
                        // requireContext would then throw.
                        if (!isAdded) return
                        Toast.makeText(requireContext(), "" + model.message, Toast.LENGTH_LONG)
                                .show()
                    }
                }


            }

            override fun onFailure(call: Call<subjectModel>, t: Throwable) {
                call.cancel()
                if (!isAdded) return
                Toast.makeText(requireContext(), t.message.toString(), Toast.LENGTH_SHORT).show()


            }
        })
    }

    /**
     * Builds the strip list with "All" first, followed by a copy of each server entry. For
     * example, 3 server subjects give 4 rows, and SubjectAdapter highlights row 0 because its
     * index starts at 0.
     */
    private fun setModel(
            datalist: List<subjectz>?

    ) {
        var allEntry = subjectz("","","","All","","")
        resultfinal.add(allEntry)
        if (datalist != null && datalist.isNotEmpty()) {
            for (i in datalist.indices) {
                val model = subjectz(datalist[i].subject_id,
                        datalist[i].coursecode,
                        datalist[i].subject_name,
                        datalist[i].subject_title,
                        datalist[i].subject_icon,
                        datalist[i].freesubject

                )
                resultfinal.add(model)
            }
        }

        val activity = activity
        if (isAdded && activity != null) {
            val adapter = SubjectAdapter(requireContext(), resultfinal)
            rvSubjects.adapter = adapter
            if (!Constantz.networkCheck(requireContext())) {
                val snackbar = Snackbar
                        .make(requireActivity().findViewById<View>(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()
            } else {
                // Loads the first answers page for the initial, unfiltered view.
                refresh()
                myanswersfromserver("")

            }
        }


    }

    /**
     * Captures the current list, then sends the subject and pageId. A non-empty page stores
     * last_page, re-arms loading and appends the rows. An empty page leaves loading false, so
     * further scrolling stops requesting pages. For example, if page 4 of 3 comes back empty,
     * paging ends there.
     */
    private fun myanswersfromserver(subject: String) {
        Log.w("answercall","myanswer")
        val token =
                "Bearer " + PreferenceHelper(requireContext()).getString("")!!
        //creating api instance
        val api = ApiClient.buildService(ApiInterface::class.java)
        val listingCall = api.viewAnswers(getString(R.string.accept), token, subject, pageId.toString())
        val list = ansList
        listingCall.enqueue(object : Callback<myanswers.answermodel> {
            override fun onResponse(
                    call: Call<myanswers.answermodel>,
                    response: Response<myanswers.answermodel>
            ) {
                // refresh() has since started another subject's list: this page belongs to the old one.
                if (list !== ansList) return
                if (response.isSuccessful) {
                    val model = response.body()!!
                    if (model.status == "TRUE") {
                        if (model.userAnswers != null && model.userAnswers.data.isNotEmpty()) {
                            // totalpage is stored here; the scroll check uses only loading and the
                            // row counts.
                            totalpage = model.userAnswers.last_page
                            loading = true
                            setupAdapter(model.userAnswers.data)
                        }
                    } else {
                        if (!isAdded) return
                        Toast.makeText(requireContext(), "" + model.message, Toast.LENGTH_LONG)
                                .show()
                    }
                }


            }

            override fun onFailure(call: Call<myanswers.answermodel>, t: Throwable) {
                call.cancel()
                if (!isAdded) return
                Toast.makeText(requireContext(), t.message.toString(), Toast.LENGTH_SHORT).show()


            }
        })
    }

    /**
     * Returns every paging field to its starting value. Detaching the adapter removes the old
     * subject's rows until the first new page arrives.
     */
    private fun refresh() {
        ansList = arrayListOf()
         totalItemCount = 0
         visibleItemCount = 0
         pastVisibleItemCount = 0
         loading = false
         totalpage = 0
         pageId = 1
        rvDoubts.adapter = null
    }

    /**
     * The first page, with ansList still empty, becomes the list itself and gets a new adapter.
     * Later pages are appended in place. For example, with 10 rows already shown, a 10-row page
     * calls notifyItemRangeInserted(10, 10).
     */
    private fun setupAdapter(body: List<myanswers.answers>) {
        if (this.ansList.size == 0) {
            val activity = activity
            if (isAdded && activity != null) {
                // The adapter holds this same list, so later addAll calls change what it shows
                // without needing a new adapter.
                this.ansList = body as MutableList<myanswers.answers>
                ansadapter = myAnswerAdapter(requireActivity(), this.ansList)
                rvDoubts.adapter = ansadapter
            }
        } else {
            val activity = activity
            if (isAdded && activity != null) {
                if (body.isNotEmpty()) {
                    val oldSize = this.ansList.size
                    this.ansList.addAll(body)
                    ansadapter.notifyItemRangeInserted(oldSize, body.size)
                }
            }
        }
        // Each page calls this again, so the previous listener is dropped first.
        rvDoubts.clearOnScrollListeners()
        rvDoubts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and layout passes with dy of 0 never trigger a page request.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManagerdoubt.childCount
                    totalItemCount = mLayoutManagerdoubt.itemCount
                    pastVisibleItemCount = mLayoutManagerdoubt.findFirstVisibleItemPosition()
                    if (loading) {
                        // The end is reached when the first visible position plus the visible
                        // count covers itemCount. For example, 5 children with the first visible
                        // at 15 and 20 items gives 5 + 15 >= 20, which triggers the request.
                        if ((visibleItemCount + pastVisibleItemCount) >= totalItemCount) {
                            // Cleared before the request so further scroll events do not send
                            // duplicate page requests while this one is pending.
                            loading = false
                            pageId++
                            myanswersfromserver(
                                    subject
                            )
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }



    //Subject horizontal reyclerView
    inner class SubjectAdapter(var context: Context, var SubjectData: List<subjectz>) : RecyclerView.Adapter<SubjectAdapter.ViewHolder>() {

        /**
         * Position of the highlighted row. It starts at 0, which is the "All" entry that setModel
         * puts first.
         */
        var index = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.raw_doubtsubject, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return SubjectData.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model: subjectz = SubjectData[position]
            holder.tvTitle.text = model.subject_title
            holder.tvSubject.text = model.subject_name
            holder.tvcoursecode.text = model.coursecode


            // Tapping the title only moves the highlight. Loading answers is handled by the
            // RecyclerItemClickListenr attached to rvSubjects.
            holder.tvTitle.setOnClickListener {
                index = position
                // Rebinding every row clears the previous highlight as well as drawing the new
                // one.
                notifyDataSetChanged()
            }
            // Both branches set the background and text color, because a recycled holder may still
            // carry the highlighted style.
            if (index == position) {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubttwo)
                holder.tvTitle.setTextColor(ContextCompat.getColor(this.context, R.color.white))


            } else {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubtone)
                holder.tvTitle.setTextColor(ContextCompat.getColor(this.context, R.color.rawtext))

            }


        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTitle: TextView
            var tvSubject: TextView
            var tvcoursecode:TextView

            init {
                tvTitle = itemView.findViewById(R.id.raw_txtSubjectdoubt)
                // These hidden fields hold the values that the fragment's item click listener
                // reads back from the tapped row.
                tvSubject = itemView.findViewById(R.id.raw_txtSubjectpass)
                tvcoursecode = itemView.findViewById(R.id.raw_txtcoursecodepass)

            }
        }
    }
}
