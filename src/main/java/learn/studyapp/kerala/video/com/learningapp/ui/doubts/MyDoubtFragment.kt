/*
 * Shows a horizontal strip of subjects and, below it, a vertically paged list of doubts filtered
 * by the chosen subject. The subject fetch runs first. When it returns, setModel puts an All entry
 * in front, installs the strip and loads page 1 with an empty query. Tapping a subject later calls
 * refresh() and loads page 1 for that subject's name. doubtZfromserver, setupAdapter and the
 * scroll listener share the paging fields: each non-empty page sets loading, and the listener
 * clears it, bumps pageId and asks for the next page. refresh() swaps in a new doubtList, which
 * restarts paging and lets stale responses recognise themselves by list identity.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.net.URLDecoder
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsModel
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsdata
import learn.studyapp.kerala.video.com.learningapp.Model.subjectModel
import learn.studyapp.kerala.video.com.learningapp.Model.subjectz
import learn.studyapp.kerala.video.com.learningapp.MyProfileActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment holding both lists; the fields below are shared between the request callbacks, the
 * scroll listener and refresh(), all on the main thread.
 */
class MyDoubtFragment : Fragment() {

    private lateinit var rvSubjects : RecyclerView
    private lateinit var rvDoubts : RecyclerView
    lateinit var progressBar: ProgressBar
    /**
     * Items shown in the subject strip. It is reset by subjectZfromserver and filled by setModel,
     * which always puts the All entry at index 0.
     */
    lateinit var resultfinal: ArrayList<subjectz>
    /**
     * last_page from the most recent non-empty doubt page; rows are handed to setupAdapter only
     * while pageId is at most this value.
     */
    var totalpage = 0
    /**
     * Created on the first page of each list and reused for later pages, so it exists whenever
     * setupAdapter reaches its append branch.
     */
    lateinit var myadapter: MyDoubtFragment.doubtAdapter
    /**
     * The scroll listener reads child and item counts from this manager, so refresh() replaces it
     * together with the one set on rvDoubts.
     */
    lateinit var mLayoutManagerdoubt : LinearLayoutManager
    /**
     * True after a non-empty page arrives. The scroll listener fetches only while it is true and
     * clears it before requesting, so a run of scroll events sends one request until the next
     * response sets it again.
     */
    var loading : Boolean = false
    /**
     * Snapshot of the layout manager's counts, taken on each downward scroll and zeroed by
     * refresh().
     */
    var totalItemCount = 0
    var visibleItemCount = 0
    var pastVisibleItemCount = 0
    /**
     * Subject name of the tapped strip item, reused as the query for every later page. The All
     * entry has an empty name, so choosing it gives an empty query.
     */
    var subject:String =""
    var course_code:String =""
    /**
     * Backing list of the doubt adapter. Its identity marks which load is current: refresh()
     * replaces it, and each in-flight callback compares it with the list it captured.
     */
    var doubtList: MutableList<doubtsdata> = ArrayList()
    /**
     * Page number sent with each doubt request; it starts at 1, and refresh() sets it back to 1.
     */
    var pageId:Int=1

    @SuppressLint("WrongConstant")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragment_feed supplies both RecyclerViews and the progress bar that setupUI looks up.
        val v: View = inflater.inflate(R.layout.fragment_feed, container, false)
        setupUI(v)
        return v
    }

    @SuppressLint("WrongConstant")
    private fun setupUI(root: View) {
        rvSubjects = root.findViewById(R.id.rv_Subjectfeed)
        rvDoubts = root.findViewById(R.id.rv_doubts)
        progressBar = root.findViewById(R.id.progressbar)

        // Subject strip scrolls sideways; the doubt list below uses its own vertical manager.
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvSubjects.setLayoutManager(mLayoutManager)
        rvSubjects.setItemAnimator(DefaultItemAnimator())

        // Kept in a field rather than a local because the scroll listener in setupAdapter reads
        // its counts.
        mLayoutManagerdoubt = LinearLayoutManager(context)
        mLayoutManagerdoubt.orientation = LinearLayoutManager.VERTICAL
        rvDoubts.setHasFixedSize(true)
        rvDoubts.layoutManager = mLayoutManagerdoubt
        rvDoubts.itemAnimator = DefaultItemAnimator()

        // Without network the subject fetch is skipped, and with it the first doubt load chained
        // after it; only a snackbar is shown.
        if (!Constantz.networkCheck(requireContext())) {
            val snackbar = Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Network Failure",
                Snackbar.LENGTH_LONG
            )
            snackbar.show()
        } else {
            subjectZfromserver()
        }
        // Tapping a subject reads its name and course code back from text views that
        // SubjectAdapter filled in the tapped row, so the values come from the bound row rather
        // than the position.
        rvSubjects.addOnItemTouchListener(
            RecyclerItemClickListenr(
                requireContext(),
                rvSubjects,
                object : RecyclerItemClickListenr.OnItemClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemClick(view: View, position: Int) {
                        subject = view.findViewById<TextView>(R.id.raw_txtSubjectpass).text.toString()
                        course_code = view.findViewById<TextView>(R.id.raw_txtcoursecodepass).text.toString()
                        // refresh() runs before the network check, so the old list is cleared even
                        // when no request follows.
                        refresh()
                        if(!Constantz.networkCheck(requireContext()))
                        {
                            val snackbar = Snackbar.make(
                                requireActivity().findViewById(android.R.id.content),
                                "Network Failure",
                                Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }
                        else
                        {
                            doubtZfromserver(subject)
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {}
                })
        )
    }
   /**
    * Restarts paging for a new list: it zeroes the counters, sets pageId back to 1 and detaches
    * the adapter so no old rows remain. The fresh doubtList sends the next page into
    * setupAdapter's first-page branch, and it makes responses that captured the old list drop
    * themselves. A new LinearLayoutManager, vertical by default, is set so the field the scroll
    * listener reads and the manager on rvDoubts stay the same object.
    */
   private fun refresh(){
       doubtList = ArrayList()
       totalItemCount = 0
       visibleItemCount = 0
       pastVisibleItemCount = 0
       loading = false
       totalpage = 0
       pageId=1
       mLayoutManagerdoubt = LinearLayoutManager(context)
       rvDoubts.layoutManager = mLayoutManagerdoubt
       rvDoubts.adapter=null

   }
    /**
     * Shows one page of doubts. The first page of a list makes doubtList the body itself and
     * builds a new doubtAdapter over that same list object. Later pages append to it and notify
     * only the new range: with 10 rows shown and 10 arriving, positions 10 to 19 are inserted. The
     * adapter gets requireActivity(), which its click handlers later cast to Activity. The isAdded
     * checks keep requireActivity() from running on a detached fragment.
     */
    private fun setupAdapter(body: List<doubtsdata>) {
        if (doubtList.size == 0) {
            if (isAdded && activity != null) {
                doubtList = body as MutableList<doubtsdata>

                myadapter = doubtAdapter(requireActivity(),doubtList)
                rvDoubts.setAdapter(myadapter)
            }
        } else {
            if (isAdded && activity != null) {
                if(body.size>0)
                {
                    val oldSize= doubtList.size
                    doubtList.addAll(body)
                    myadapter.notifyItemRangeInserted(oldSize,body.size)
                }
            }
        }
        // Each page calls this again, so the previous listener is dropped first.
        rvDoubts.clearOnScrollListeners()
        // Paging trigger: when the end of the loaded rows comes into view during a downward
        // scroll, the next page is requested for the current subject.
        rvDoubts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //check for scroll down
                if (dy > 0) {
                    // Worked case: 10 rows loaded, 4 on screen, first visible at position 6. Since
                    // 4 + 6 = 10 reaches the total, page pageId + 1 is requested.
                    visibleItemCount = mLayoutManagerdoubt.childCount
                    totalItemCount = mLayoutManagerdoubt.itemCount
                    pastVisibleItemCount =
                        (rvDoubts.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (loading ) {
                        if (visibleItemCount + pastVisibleItemCount >= totalItemCount ) {
                            // Cleared before the request so further scroll events cannot send the
                            // same page again; only a later non-empty response sets it back.
                            loading = false
                            pageId+=1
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
     * Fetches the subject list and hands it to setModel, which goes on to start the first doubt
     * load. The progress bar is shown here and hidden on every outcome: a TRUE status, any other
     * status, an HTTP error or a transport failure.
     */
    fun subjectZfromserver()
    {
        // Reset first so a repeated call does not stack a second All entry and duplicate subjects.
        resultfinal=ArrayList()
        progressBar.visibility=View.VISIBLE
        // Authorization value is "Bearer " followed by a string read through PreferenceHelper;
        // doubtZfromserver builds the same header.
        val header:String = "Bearer "+ PreferenceHelper(requireContext()).getString("")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        apiInterface.subject(getString(R.string.accept), header).enqueue(object : Callback<subjectModel>{
            override fun onResponse(
                call: Call<subjectModel>,
                response: Response<subjectModel>
            ) {
                if(response.isSuccessful)
                {
                 val apiResponse=response.body()!!
                    // Status must equal the exact text TRUE; any other value shows the server's
                    // message instead of the strip.
                    if(apiResponse.status=="TRUE")
                    {
                        progressBar.visibility=View.GONE
                        setModel(apiResponse.subject)
                    }
                    else{
                        progressBar.visibility=View.GONE
                        // requireContext() throws once the fragment is detached, so a late
                        // callback stops here before the toast.
                        if (!isAdded) return
                        Toast.makeText(requireContext(),""+apiResponse.message,Toast.LENGTH_LONG).show()
                    }

                }
                else{
                    progressBar.visibility=View.GONE
                }
            }

            override fun onFailure(call: Call<subjectModel>, t: Throwable) {
                progressBar.visibility=View.GONE
                // The progress bar is hidden before the isAdded check, so it never stays visible
                // after a failure.
                call.cancel()
                if (!isAdded) return
                Toast.makeText(requireContext(),t.message.toString(),Toast.LENGTH_SHORT).show()

            }

        })
    }

    /**
     * Builds the strip list with a leading All entry whose name is empty, then copies each subject
     * field by field. Three subjects give four items, with All at index 0; a null or empty
     * datalist leaves All alone. Once the strip is set, it restarts the doubt list and loads page
     * 1 with an empty query, the same query a later tap on All produces.
     */
    private fun setModel(datalist: List<subjectz>?) {
        val data = subjectz("","","","All","","")
        resultfinal.add(data)
        if (datalist != null) {
            if(datalist.size>0)
            {
                for(i in datalist.indices)
                {
                    val subject_id:String = datalist[i].subject_id
                    val coursecode: String = datalist[i].coursecode
                    val subject_name:String = datalist[i].subject_name
                    val subject_title: String = datalist[i].subject_title
                    val subject_icon :String= datalist[i].subject_icon
                    val freesubject :String= datalist[i].freesubject
                    // Arguments follow the order id, course code, name, title, icon, free flag;
                    // the All entry above puts its label in the title slot, which is what the
                    // strip displays.
                    val data = subjectz(subject_id,coursecode,subject_name,subject_title,subject_icon,freesubject)
                    resultfinal.add(data)
                }
            }
        }
        // This runs from a network callback, so the adapter and the network check wait for a live,
        // attached fragment.
        if (isAdded && activity != null) {
            val adapterSubjects = SubjectAdapter(requireContext(),resultfinal)
            rvSubjects.adapter = adapterSubjects

            if(!Constantz.networkCheck(requireContext()))
            {
                val snackbar = Snackbar.make(
                    requireActivity().findViewById(android.R.id.content),
                    "Network Failure",
                    Snackbar.LENGTH_LONG)
                snackbar.show()
            }
            else{
                refresh()
                doubtZfromserver("")
            }
        }
    }

   /**
    * Requests one page of doubts for query at the current pageId. It does not show the progress
    * bar itself; a TRUE response hides it. Only a TRUE response with at least one row sets
    * totalpage and loading and, while pageId is within last_page, passes the rows on. An HTTP
    * error, an empty page or a failure leaves loading false, so scrolling requests nothing more
    * until refresh().
    */
   private fun doubtZfromserver(query: String)
    {
        val header:String = "Bearer "+ PreferenceHelper(requireContext()).getString("")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        // Captured so the callback can tell whether refresh() ran while this request was in
        // flight.
        val list = doubtList
        apiInterface.doubts(getString(R.string.accept), header,query, pageId.toString()).enqueue(object : Callback<doubtsModel>{
            override fun onResponse(
                call: Call<doubtsModel>,
                response: Response<doubtsModel>
            ) {
                // refresh() has since started another subject's list: this page belongs to the old one.
                if (list !== doubtList) return
                if(response.isSuccessful)
                {
                    val apiResponse:doubtsModel=response.body()!!
                    if(apiResponse.status.equals("TRUE")){
                        progressBar.visibility=View.GONE
                        if(apiResponse.doubts.data.size>0)
                        {
                            totalpage=apiResponse.doubts.last_page
                            loading=true
                            // Example: with last_page 3, pageId 3 is shown and pageId 4 is not
                            // passed on.
                            if(pageId<=totalpage)
                            {
                                setupAdapter(apiResponse.doubts.data)
                            }
                        }
                    }
                    else{
                        if (!isAdded) return
                        Toast.makeText(requireContext(),""+apiResponse.message,Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<doubtsModel>, t: Throwable) {
                call.cancel()
                if (!isAdded) return
                Toast.makeText(requireContext(),t.message.toString(),Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Binds the subject strip and highlights one item. index holds the highlighted position and
     * starts at 0, so All is marked first. Tapping a title stores its position and rebinds every
     * row, which clears the old highlight and draws the new one.
     */
    inner class SubjectAdapter(var context: Context, var SubjectData: List<subjectz>) : RecyclerView.Adapter<MyDoubtFragment.SubjectAdapter.ViewHolder>() {
        var index:Int =0
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTitle: TextView = itemView.findViewById(R.id.raw_txtSubjectdoubt)
            /**
             * Name and course code are written into the row so the fragment's item click listener
             * can read them back.
             */
            var tvSubject: TextView = itemView.findViewById(R.id.raw_txtSubjectpass)
            var tvcoursecode: TextView = itemView.findViewById(R.id.raw_txtcoursecodepass)

        }

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyDoubtFragment.SubjectAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.raw_doubtsubject, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount(): Int = SubjectData.size

        override fun onBindViewHolder(holder: MyDoubtFragment.SubjectAdapter.ViewHolder, position: Int) {
            val item = SubjectData[position]
            holder.tvTitle.text = item.subject_title
            holder.tvSubject.text = item.subject_name
            holder.tvcoursecode.text = item.coursecode
            holder.tvTitle.setOnClickListener {
                index=position
                notifyDataSetChanged()
            }
            // Both branches set background and text colour, so a recycled row never keeps another
            // row's highlight.
            if(index==position)
            {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubttwo)
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
            }else
            {
                holder.tvTitle.setBackgroundResource(R.drawable.bg_doubtone)
                holder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.rawtext))
            }

        }
    }
    /**
     * Binds one doubt per row and wires its taps. context is the hosting activity, since
     * setupAdapter passes requireActivity(); the handlers cast it to Activity to finish it after
     * starting the next screen.
     */
    inner class doubtAdapter(var context: Context,var doubtData: List<doubtsdata>)  : RecyclerView.Adapter<doubtAdapter.ViewHolder>()  {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imvUser: ImageView = itemView.findViewById(R.id.raw_feed_imvUser)
            var imvUserverified: ImageView = itemView.findViewById(R.id.raw_feed_imvVerified)
            var txtName: TextView = itemView.findViewById(R.id.raw_feed_Name)
            var txtptype: TextView = itemView.findViewById(R.id.raw_feed_ptype)
            var txtTime: TextView = itemView.findViewById(R.id.raw_feed_txttime)
            var txtDoubt: TextView = itemView.findViewById(R.id.raw_feed_txtdoubt)
            var txtViews: TextView = itemView.findViewById(R.id.raw_feed_txtviews)
            var txtAnsered: TextView = itemView.findViewById(R.id.raw_feed_txtanswered)
            var cardNotify: CardView = itemView.findViewById(R.id.raw_feed_card)
            var txtearn: TextView = itemView.findViewById(R.id.raw_feed_answerearn)
            var cardSettings: CardView = itemView.findViewById(R.id.card_settings)
            var imvttachment: ImageView = itemView.findViewById(R.id.imvAttachments)

        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.raw_doubtone, parent, false
            )
            return ViewHolder(v)
        }

        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val item = doubtData[position]
                // The settings card and the View Answers label are set the same way for every row.
                holder.cardSettings.visibility=View.VISIBLE
                holder.txtearn.text="View Answers"
                holder.txtearn.gravity=Gravity.CENTER
                val attach = item.question_attachments
                // The attachment image is loaded and shown only for a non-empty value; otherwise
                // the view is hidden.
                if (attach != null && attach.isNotEmpty()) {
                    Picasso.with(context).load(item.question_attachments)
                        .into(holder.imvttachment)
                    holder.imvttachment.visibility = View.VISIBLE
                }
                else{
                    holder.imvttachment.visibility = View.GONE
                }

                val users = item.user
                if (users != null && users.isNotEmpty())
                {
                    holder.txtName.text = users[0].name
                    // Only the text 1 marks the first user as verified; null or any other value
                    // hides the badge.
                    if (users[0].verified!=null)
                    {
                        if( users[0].verified   == "1" )
                        {
                            holder.imvUserverified.visibility =View.VISIBLE
                        }
                        else
                        {
                            holder.imvUserverified.visibility =View.GONE
                        }
                    }
                    else
                    {
                        holder.imvUserverified.visibility =View.GONE
                    }
                    if (users[0].profile_pic != null && users[0].profile_pic?.isNotEmpty()!!) {
                        Picasso.with(context).load(users[0].profile_pic)
                            .into(holder.imvUser)
                    }
                    // Compares the stored id with the doubt's user_id. Another user's doubt opens
                    // FollowUnfollowActivity with that id and from set to doubt; the viewer's own
                    // doubt opens MyProfileActivity. Both paths finish the host.
                    holder.imvUser.setOnClickListener {
                        val user_Id  = item.user_id
                        if (PreferenceHelper(context).getString("id")!! != user_Id)
                        {
                            val bundle: Bundle =  Bundle()
                            bundle.putString("userid", user_Id)
                            bundle.putString("from", "doubt")
                            val intent : Intent= Intent(context, FollowUnfollowActivity::class.java)
                            intent.putExtras(bundle)
                            context.startActivity(intent)
                            (context as Activity).finish()

                        }
                        else{
                            val intent = Intent(context, MyProfileActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                    }
                    // Tapping the name reuses the avatar handler; neither handler is set when the
                    // doubt has no user.
                    holder.txtName.setOnClickListener {
                        holder.imvUser.performClick()
                    }
                }

                val payment = item.payment
            if(payment !=null)
            {
                // The payment label is shown only when the type is present and non-empty,
                // capitalised: paid becomes Paid.
                if(payment.payment_type !="" && payment.payment_type!=null)
                {
                    holder.txtptype.visibility=View.VISIBLE
                    holder.txtptype.text= capitalizeString(payment.payment_type)
                }
                else{
                    holder.txtptype.visibility=View.GONE
                }
            }
                else{
                    holder.txtptype.visibility=View.GONE
                }

            // Joins the subject title and doubt_time with a space after the fixed prefix.
            holder.txtTime.text="Asked in "+item.subject_title+" "+item.doubt_time
            // The question is URL-decoded for display: Hi%20there and Hi+there both show as Hi
            // there.
            holder.txtDoubt.text = decodeEmoji(item.question)
            holder.txtViews.text = item.views+" Views"
            holder.txtAnsered.text = item.answers+" Answers"

            // Builds the extras for AnswerDoubtActivity. views, answered, addedtime, name and
            // ptype are copied from the row's displayed text, while the question goes raw. image
            // and verified are put only when the doubt has a user.
            holder.txtearn.setOnClickListener(){
                val bundle: Bundle =  Bundle()
                bundle.putString("userid", item.user_id)
                bundle.putString("doubtid", item.doubtid.toString())
                bundle.putString("doubt", item.question)
                bundle.putString("views", holder.txtViews.text.toString())
                bundle.putString("answered", holder.txtAnsered.text.toString())
                bundle.putString("addedtime", holder.txtTime.text.toString())
                if (!users.isNullOrEmpty()) {
                    if (users[0].profile_pic!=null && users[0].profile_pic?.isNotEmpty() == true ) {
                        bundle.putString("image", users[0].profile_pic)
                    }
                    else{
                        bundle.putString("image", "")
                    }
                }
                if (item.question_attachments!=null && item.question_attachments?.isNotEmpty()!!) {
                    bundle.putString("q_or_ansAttach", item.question_attachments)
                }
                else
                {
                    bundle.putString("q_or_ansAttach", "")
                }
                bundle.putString("name", holder.txtName.text.toString())
                if (!users.isNullOrEmpty()) {
                    if (users[0].verified==null)
                    {
                        bundle.putString("verified", "")
                    }
                    else{
                        bundle.putString("verified", users[0].verified)
                    }
                }
                bundle.putString("ptype", holder.txtptype.text.toString())
                val intent : Intent= Intent(context, AnswerDoubtActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            }
            // Tapping the card sends the same extras as the View Answers label and also finishes
            // the host.
            holder.cardNotify.setOnClickListener(){
                val bundle: Bundle =  Bundle()
                bundle.putString("userid", item.user_id)
                bundle.putString("doubtid", item.doubtid.toString())
                bundle.putString("doubt", item.question)
                bundle.putString("views", holder.txtViews.text.toString())
                bundle.putString("answered", holder.txtAnsered.text.toString())
                bundle.putString("addedtime", holder.txtTime.text.toString())
                if (!users.isNullOrEmpty()) {
                    if (users[0].profile_pic!=null && users[0].profile_pic?.isNotEmpty() == true ) {
                        bundle.putString("image", users[0].profile_pic)

                    }
                    else{
                        bundle.putString("image", "")
                    }
                }
                if (item.question_attachments!=null && item.question_attachments?.isNotEmpty()!!) {
                    bundle.putString("q_or_ansAttach", item.question_attachments)
                }
                else
                {
                    bundle.putString("q_or_ansAttach", "")
                }
                bundle.putString("name", holder.txtName.text.toString())
                if (!users.isNullOrEmpty()) {
                    if (users[0].verified==null)
                    {
                        bundle.putString("verified", "")
                    }
                    else{
                        bundle.putString("verified", users[0].verified)
                    }
                }
                bundle.putString("ptype", holder.txtptype.text.toString())
                val intent : Intent= Intent(context, AnswerDoubtActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
                (context as Activity).finish()
            }
            // Opens a bottom sheet with edit and delete options. Both start
            // DoubtAnswerUpdateActivity with sts set to doubt and leave the host open.
            // layoutInflater here is the fragment's.
            holder.cardSettings.setOnClickListener {
                val dialog = BottomSheetDialog(context)
                val view = layoutInflater.inflate(R.layout.layout_persistent_bottomsheet, null)
                dialog.setContentView(view)
                dialog.show()

                val tvEdit = view.findViewById<CardView>(R.id.tvEdit)
                val tvDelete = view.findViewById<CardView>(R.id.tvDelete)
                tvEdit.setOnClickListener(){
                    val bundle: Bundle =  Bundle()
                    bundle.putString("doubtid", item.doubtid.toString())
                    // Edit and delete both send the raw question from the server; the screen
                    // decodes it.
                    bundle.putString("q_or_ans", item.question)
                    // A missing or empty attachment is sent as an empty string, so the key is
                    // always present.
                    if (item.question_attachments!=null && item.question_attachments?.isNotEmpty()!!) {
                        bundle.putString("q_or_ansAttach", item.question_attachments)
                    }
                    else
                    {
                        bundle.putString("q_or_ansAttach", "")
                    }
                    bundle.putString("sts","doubt")
                    val intent : Intent= Intent(context, DoubtAnswerUpdateActivity::class.java)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
                tvDelete.setOnClickListener(){
                    val bundle: Bundle =  Bundle()
                    bundle.putString("doubtid", item.doubtid.toString())
                    bundle.putString("q_or_ans", item.question)
                    if (item.question_attachments!=null && item.question_attachments?.isNotEmpty()!!) {
                        bundle.putString("q_or_ansAttach", item.question_attachments)
                    }
                    else
                    {
                        bundle.putString("q_or_ansAttach", "")
                    }
                    bundle.putString("sts","doubt")
                    val intent: Intent = Intent(context, DoubtAnswerUpdateActivity::class.java)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Each position reports its own view type, and RecyclerView reuses holders only within a
         * type, so a holder is only ever rebound at the position that created it.
         */
        override fun getItemViewType(position: Int): Int { return position }
        override fun getItemCount(): Int { return doubtData.size }

        /**
         * Uppercases the first character with Locale.ROOT and keeps the rest: cash gives Cash.
         */
        fun capitalizeString(str: String): String {
            var retStr = str
            try { // substring fails on an empty string
                retStr = str.substring(0, 1).uppercase(Locale.ROOT) + str.substring(1)
            } catch (e: Exception) {
            }
            return retStr
        }

        /**
         * Decodes %XX escapes as UTF-8 and turns + into a space: a%2Bb becomes a+b, and a+b
         * becomes a b.
         */
        fun decodeEmoji(message: String): String {
            var message = message
            try {
                message = URLDecoder.decode(message, "UTF-8")
            } catch (e: Exception) {
                // A "%" without two hex digits after it throws IllegalArgumentException; the raw text is shown.
                return message
            }
            return message
        }
    }



}
