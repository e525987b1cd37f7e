/*
 * Shows a horizontal strip of subjects and, below it, a vertical feed of doubts loaded page by
 * page from the server. The subject list is fetched once, and an "All" entry is placed in front of
 * it. That load then starts the first doubts page with an empty subject. Tapping a subject row
 * reads its name and course code back from the row's views, resets the feed with refresh() and
 * requests page 1 for that subject. Each page that arrives is appended by setupAdapter, which also
 * re-arms a scroll listener that requests the next page when the user reaches the end. All paging
 * state lives in the fragment's fields, and refresh() resets it.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.content.Context
import android.os.Bundle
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
import learn.studyapp.kerala.video.com.learningapp.Adapters.doubtAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsModel
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsdata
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

class FeedFragment : Fragment() {

    private lateinit var rvSubjects:RecyclerView
    private lateinit var rvDoubts:RecyclerView

    /**
     * Shared with the scroll listener in setupAdapter, which reads its child and item counts to
     * decide when the end of the feed is reached.
     */
    lateinit var mLayoutManagerdoubt: LinearLayoutManager
    /**
     * Replaced with a new list by every refresh(). doubtZfromserver compares list identity to drop
     * pages from an earlier subject. Index 0 always holds a placeholder item, so a size of 1 means
     * no page has arrived yet.
     */
    lateinit var doubtList: ArrayList<doubtsdata>
    lateinit var adapter: doubtAdapter
    lateinit var resultfinal: ArrayList<subjectz>

    lateinit var progressBar: ProgressBar
    /**
     * The subject whose feed is shown. The scroll listener passes this field, not a captured
     * value, when it requests later pages.
     */
    var subject: String = ""
    var course_code: String = ""
    var pageId = 1
    var totalpage = 0
    /**
     * True means one more page may be requested. It is set after a page with data arrives and
     * cleared when the next request fires or on refresh(), so a fast scroll cannot send the same
     * page twice.
     */
    var loading = false

    /**
     * Scratch values from the last downward scroll, used only for the end-of-list test in
     * setupAdapter.
     */
    var totalItemCount = 0
    var visibleItemCount = 0
    var pastVisibleItemCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view =  inflater.inflate(R.layout.fragment_feed, container, false)
        setupUI(view)
        return view
    }

    private fun setupUI(root: View) {
        rvSubjects = root.findViewById(R.id.rv_Subjectfeed)
        rvDoubts = root.findViewById(R.id.rv_doubts)
        progressBar = root.findViewById(R.id.progressbar)

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvSubjects.setHasFixedSize(true)
        rvSubjects.layoutManager = mLayoutManager
        rvSubjects.itemAnimator = DefaultItemAnimator()

        mLayoutManagerdoubt = LinearLayoutManager(context)
        mLayoutManagerdoubt!!.orientation = LinearLayoutManager.VERTICAL
        rvDoubts.layoutManager = mLayoutManagerdoubt
        rvDoubts.setHasFixedSize(true)
        rvDoubts.itemAnimator = DefaultItemAnimator()

        // Only gates the first load. Nothing retries later if the network comes back.
        if (!Constantz.networkCheck(requireContext())){
            val snackBar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
            snackBar.show()
        }else{
            subjectZfromserver()
        }

        rvSubjects.addOnItemTouchListener(RecyclerItemClickListenr(requireContext(), rvSubjects, object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                // The subject name and course code come from the row's text views, which
                // SubjectAdapter fills from the model. Tapping the "All" row yields an empty name,
                // the same value the initial load sends.
                subject = view.findViewById<TextView>(R.id.raw_txtSubjectpass).text.toString()
                course_code = view.findViewById<TextView>(R.id.raw_txtcoursecodepass).text.toString()

                // Reset before fetching so the old subject's pages, page number and scroll state
                // are discarded, and any late response for them is ignored.
                refresh()
                if (!Constantz.networkCheck(requireContext())){
                    val snackBar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
                    snackBar.show()
                }else{
                    doubtZfromserver(subject)
                }
            }
            override fun onItemLongClick(view: View, position: Int) {
            }
        }))
    }

    /**
     * Loads the subject list with a bearer authorization header and hands it to setModel. The
     * progress bar is shown only for this request and is hidden on every outcome.
     */
    fun subjectZfromserver(){

        resultfinal = ArrayList()
        progressBar.visibility = View.VISIBLE
        val token = PreferenceHelper(requireContext()).getString("")!!
        val authorization = "Bearer $token"
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)

        apiInterface.subject(getString(R.string.accept), authorization).enqueue(object : Callback<subjectModel?> {
            override fun onResponse(call: Call<subjectModel?>, response: Response<subjectModel?>) {
                if (response.isSuccessful) {
                    val model = response.body()!!
                    val status = model.status
                    // Only the literal "TRUE" counts as success. Any other status shows the
                    // server's message as a toast.
                    if (status == "TRUE" ){
                        setModel(model.subject)
                        progressBar.visibility = View.GONE
                    }
                    else {
                        progressBar.visibility = View.GONE
                        // The callback can arrive after the fragment is detached. The check comes
                        // before requireContext(), which would throw in that case.
                        if (!isAdded) return
                        Toast.makeText(requireContext(), "" + model.message, Toast.LENGTH_LONG).show()
                    }
                }else{
                    progressBar.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<subjectModel?>, t: Throwable) {
                progressBar.visibility = View.GONE
                // Nothing is retried after a failure. The doubts feed is never started here,
                // because only setModel triggers the first doubts request.
                call.cancel()
                if (!isAdded) return
                Toast.makeText(requireContext(), t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setModel(datalist: List<subjectz>?) {
        // Prepended at position 0, matching SubjectAdapter's initial index of 0, so "All" starts
        // highlighted. Its subject name is empty.
        val allEntry = subjectz("", "", "", "All", "", "")
        resultfinal.add(allEntry)

        // Rebuilds each item field by field into resultfinal. A null or empty list still leaves
        // the single "All" entry.
        if (datalist != null && datalist.size > 0) {
            val size = datalist.size
            for (i in 0 until size) {
                val subject_id: String = datalist[i].subject_id
                val coursecode: String = datalist[i].coursecode
                val subject_name: String = datalist[i].subject_name
                val subject_title: String = datalist[i].subject_title
                val subject_icon: String = datalist[i].subject_icon
                val freeSubject: String = datalist[i].freesubject
                val model = subjectz(subject_id, coursecode, subject_name, subject_title, subject_icon, freeSubject)
                resultfinal.add(model)
            }
        }
        if (isAdded && activity != null) {
            val adapter = SubjectAdapter(requireContext(), resultfinal)
            rvSubjects.adapter = adapter

            if (!Constantz.networkCheck(requireContext())){
                val snackBar = Snackbar.make(requireActivity().findViewById(android.R.id.content),
                    "Network Failure", Snackbar.LENGTH_LONG)
                snackBar.show()
            }else{
                // Once the strip is shown, the feed is reset and page 1 is requested with an empty
                // subject, just as if "All" were tapped.
                refresh()
                doubtZfromserver("")
            }
        }
    }

    /**
     * Requests page pageId for the given subject and feeds the results to setupAdapter. Later
     * pages are requested from the scroll listener using the same pageId field.
     */
    private fun doubtZfromserver(subject:String) {

        val token = PreferenceHelper(requireContext()).getString("")!!
        val authorization = "Bearer $token"
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        // Captured so the response can tell whether refresh() has replaced doubtList since this
        // request was sent.
        val list = doubtList

        apiInterface.doubtsfeed(getString(R.string.accept), authorization, subject, pageId.toString())
            .enqueue(object : Callback<doubtsModel?> {
                override fun onResponse(call: Call<doubtsModel?>, response: Response<doubtsModel?>) {
                    // refresh() has since started another subject's list: this page belongs to the old one.
                    if (list !== doubtList) return
                    if (response.isSuccessful) {
                        val model = response.body()!!
                        val status = model.status
                        if (status == "TRUE" ) {
                            // An empty page leaves loading false, so further scrolling never
                            // requests more pages.
                            if (model.doubts.data.size > 0){
                                totalpage = model.doubts.last_page
                                loading = true
                                // Example: last_page is 3 and pageId is 3, so this page is
                                // appended. Scrolling to the end then asks for page 4. If that
                                // page still has data, it is not appended, because 4 > 3.
                                if (pageId <= totalpage){
                                    val data = model.doubts.data
                                    setupAdapter(data as ArrayList<doubtsdata>)
                                }
                            }

                        } else {
                            if (!isAdded) return
                            Toast.makeText(requireContext(), "" + model.message, Toast.LENGTH_LONG).show()
                        }

                    }

                }

                override fun onFailure(call: Call<doubtsModel?>, t: Throwable) {
                    call.cancel()
                    if (!isAdded) return
                    Toast.makeText(requireContext(), t.message.toString(), Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Clears all paging state back to page 1 and attaches a fresh adapter. That adapter holds only
     * the placeholder item.
     */
    private fun refresh(){
        doubtList = ArrayList()
        totalItemCount = 0
        visibleItemCount = 0
        pastVisibleItemCount = 0
        loading = false
        totalpage = 0
        pageId = 1
        // Detached first so that, if the fragment is not added, the old subject's adapter is not
        // left on screen.
        rvDoubts!!.adapter = null

        // The placeholder keeps doubtList at size 1 until the first page arrives. setupAdapter
        // relies on that size to choose between a new adapter and an insert.
        val model = doubtsdata(0, "", "", "",
            "", "", "", "", "", null, null)
        doubtList.add(model)

        if (isAdded && activity != null) {
            adapter = doubtAdapter(requireContext(), doubtList)
            rvDoubts.adapter = adapter
        }
    }

    private fun setupAdapter(body: ArrayList<doubtsdata>) {

        // First page: the items go after the placeholder and a new adapter is attached. Later
        // pages are announced as an inserted range. Example: 11 items, and a page of 10 arrives,
        // so positions 11 to 20 are inserted.
        if (doubtList.size == 1){
            doubtList.addAll(body)
            if (isAdded && activity != null) {
                adapter = doubtAdapter(requireContext(), doubtList)
                rvDoubts.adapter = adapter
            }
        }else{
            if (isAdded && activity != null) {
                if (body.size > 0){
                    val position = doubtList.size
                    doubtList.addAll(body)
                    adapter!!.notifyItemRangeInserted(position, body.size)
                }
            }
        }

        // Each page calls this again, so the previous listener is dropped first.
        rvDoubts.clearOnScrollListeners()
        rvDoubts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = mLayoutManagerdoubt!!.childCount
                    totalItemCount = mLayoutManagerdoubt!!.itemCount
                    pastVisibleItemCount = (rvDoubts.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (loading) {
                        // Example: 5 rows visible, first visible position 15, and 20 items in
                        // total. Since 5 + 15 >= 20, the next page is requested.
                        if (visibleItemCount + pastVisibleItemCount >= totalItemCount) {
                            loading = false
                            // The page number is advanced before the request. With loading false,
                            // further scroll events wait until this page arrives.
                            pageId++
                            doubtZfromserver(subject)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Binds subjects into the horizontal strip and highlights the row at index. Tapping a title
     * only moves the highlight; loading the feed is done by the fragment's row click listener.
     */
    inner class SubjectAdapter(context: Context, SubjectList: List<subjectz>) :
        RecyclerView.Adapter<SubjectAdapter.ViewHolder?>() {

        var context: Context
        var subjectData: List<subjectz>
        /**
         * Position of the highlighted row. It starts at 0, the "All" entry added by setModel.
         */
        var index = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.raw_doubtsubject, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return subjectData.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model: subjectz = subjectData[position]
            holder.tvTitle.text = model.subject_title
            holder.tvSubject.text = model.subject_name
            holder.tvcoursecode.text = model.coursecode

            // The listener captures this bind's position. notifyDataSetChanged() rebinds every
            // row, which moves the highlight to the tapped title.
            holder.tvTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    index = position
                    notifyDataSetChanged()
                }
            })

            // Both branches set the background and text colour, so a recycled view never keeps the
            // previous row's highlight.
            if (index == position) {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubttwo)
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubtone)
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.rawtext))
            }
        }

        /**
         * Besides the visible title, the holder fills the name and course code views that the
         * fragment's row click listener reads back.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTitle: TextView
            var tvSubject: TextView
            var tvcoursecode: TextView

            init {
                tvTitle = itemView.findViewById<TextView>(R.id.raw_txtSubjectdoubt)
                tvSubject = itemView.findViewById<TextView>(R.id.raw_txtSubjectpass)
                tvcoursecode = itemView.findViewById<TextView>(R.id.raw_txtcoursecodepass)
            }
        }

        init {
            subjectData = SubjectList
            this.context = context
        }
    }
}
