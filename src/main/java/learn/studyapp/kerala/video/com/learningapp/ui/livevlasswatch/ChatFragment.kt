/*
 * Shows and sends the live chat for one video class, using the Firestore collection
 * video_classes/{video_id}/messages. setupUI reads the video id, teacher id and chat-enabled flag
 * from the hosting LiveClassWatchActivity, builds the list and wires up the input box.
 * onActivityCreated then attaches a snapshot listener that appends each added document dated today
 * to chatModels and refreshes the adapter, which shares that same list. Sending writes a new
 * document with the same date string and a timestamp, so the listener, not the click handler,
 * makes the sender's own message appear. The listener registration is removed when the view or
 * fragment is torn down.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.Model.ChatModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper

/**
 * The fragment is its own click listener; only the send button id is handled in onClick.
 */
class ChatFragment : Fragment(), View.OnClickListener  {


    lateinit var db: FirebaseFirestore

    /**
     * Assigned only in setMessageListener; the teardown callbacks allow for it never having been
     * assigned.
     */
    lateinit var messagesListener: ListenerRegistration

    lateinit var ed_new_message: EditText

    lateinit var bt_send:ImageButton

    lateinit var list_of_messages: RecyclerView

    lateinit var video_id:String

    lateinit var teacher_Id:String

    var adapter: chatAdaptter? = null

    /**
     * Shared by reference with the adapter, so appending here and then calling
     * notifyDataSetChanged is enough for new rows to appear; a new list assigned after the adapter
     * is built would not reach the adapter.
     */
    lateinit var chatModels: ArrayList<ChatModel>

    /**
     * Device date in dd-MM-yyyy form, fixed once in setupUI; it stamps outgoing messages and
     * filters incoming ones.
     */
    lateinit var todaydate: String



    /**
     * Renders each ChatModel as an incoming bubble with sender name, text and avatar; it keeps the
     * list it is given, so callers must notify it after changing that list.
     */
    class chatAdaptter(context: Context, chatList: List<ChatModel>) : RecyclerView.Adapter<chatAdaptter.ViewHolder>() {
        var context: Context
        var messages: List<ChatModel>
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.chatbubble_layout, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        /**
         * A message that equals the empty string hides the text view and also leaves the name view
         * unset for that row.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val current = messages[position]
            var previous: ChatModel? = null
            if (position > 0) {
                previous = messages[position - 1]
            }
            val message = current.message
            val role = current.role

            val imageUrl = current.imageUrl
            holder.ll_message_in.visibility = View.VISIBLE
            if (message == "") {
                holder.tv_message_in.setVisibility(View.GONE)
            } else {
                holder.tv_message_in.setText(message)
                holder.tv_message_in.setVisibility(View.VISIBLE)
                // role may carry HTML (the tutor suffix added in setMessageListener), so it is
                // parsed rather than set as plain text; on API 24 and later the overload takes
                // flags, and 0 is the legacy mode.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.tv_name.setText(Html.fromHtml(role, 0))
                    } else {
                        holder.tv_name.setText(Html.fromHtml(role))
                    }
                } catch (e: java.lang.Exception) {
                }
            }
            // An empty imageUrl falls back to a bundled icon; any other value, including the text
            // null, is passed to Picasso as a URL.
            if (imageUrl != "") {
                Picasso.with(context).load(imageUrl).into(holder.imv_in)
            } else {
                Picasso.with(context).load(R.drawable.icon_about).into(holder.imv_in)
            }
            // consecutive messages from the same user hide the avatar
            val userId = current.userid
            // INVISIBLE rather than GONE keeps the avatar's space in the layout, so consecutive
            // bubbles from one sender stay aligned.
            if (position > 0) {
                if (previous?.userid == userId) {
                    holder.imv_in.setVisibility(View.INVISIBLE)
                }
            }
            // Only the last row gets bg_chattwo; with 5 messages that is position 4, and a sixth
            // message moves it to position 5 once notifyDataSetChanged rebinds the rows.
            if (messages.size - 1 == position) {
                holder.ll_message_in.setBackgroundResource(R.drawable.bg_chattwo)
            } else {
                holder.ll_message_in.setBackgroundResource(0)
            }
        }

        /**
         * Each position reports its own view type, so RecyclerView pools holders per row instead
         * of reusing them across positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ll_message_in: LinearLayout
            var tv_message_in: TextView
            var imv_in: ImageView
            var tv_name: TextView

            init {
                ll_message_in = itemView.findViewById(R.id.ll_message_in)
                tv_message_in = itemView.findViewById(R.id.tv_message_in)
                imv_in = itemView.findViewById(R.id.imV_in)
                tv_name = itemView.findViewById(R.id.tv_name)
            }
        }

        init {
            this.context = context
            messages = chatList
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var root = inflater.inflate(R.layout.fragment_chat, container, false)

        setupUI(root)

        return root
    }


    /**
     * Must run before setMessageListener and sendToFirebase, since it sets db, video_id,
     * teacher_Id and todaydate, which they read. Casting activity to LiveClassWatchActivity throws
     * if the fragment has some other host.
     */
    fun setupUI(root:View)
    {
        chatModels = ArrayList()

        ed_new_message = root.findViewById(R.id.edittext_chatbox)

        bt_send = root.findViewById(R.id.button_chatbox_send)

        bt_send.setOnClickListener(this)

        var act = activity as LiveClassWatchActivity

        video_id = act.getvideoId()

        teacher_Id = act.getTeacherId()

        if (act.getchat()) {
            chatEnable()
        } else {
            chatDisable()
        }

        db = FirebaseFirestore.getInstance()
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        todaydate = DateFormat.format("dd-MM-yyyy", calendar).toString()


        list_of_messages = root.findViewById(R.id.reyclerview_message_list)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        list_of_messages.setHasFixedSize(true)
        list_of_messages.setLayoutManager(layoutManager)
        list_of_messages.setItemAnimator(DefaultItemAnimator())
        chatModels = ArrayList()
        adapter = chatAdaptter(requireContext(), chatModels)

        list_of_messages.setAdapter(adapter)

        // When the box gains focus, the list scrolls to the newest row, for example index 4 of 5;
        // the size check avoids scrolling to -1 on an empty list.
        ed_new_message.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (ed_new_message.isFocused()) {
                    if (adapter != null && chatModels.size > 0) {
                        list_of_messages.smoothScrollToPosition(chatModels.size - 1)
                    }
                }
            }
        })

        // Each edit callback re-reads the activity's chat flag, so a change made by the activity
        // is applied the next time the text changes.
        ed_new_message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (act.getchat()) {
                    chatEnable()
                } else {
                    chatDisable()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (act.getchat()) {
                    chatEnable()
                } else {
                    chatDisable()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                if (act.getchat()) {
                    chatEnable()
                } else {
                    chatDisable()
                }
            }


        })
    }

    /**
     * Listens to every message document of this video, ordered by timestamp ascending. The first
     * event delivers all existing documents as ADDED, and later events deliver only the changes.
     * Only ADDED changes touch the list; modified and removed documents are just logged.
     */
    fun setMessageListener() {

        val colRef = db.collection("video_classes")
        val messagesQuery = colRef
                .document(video_id)
                .collection("messages")
                .orderBy("timestamp", Query.Direction.ASCENDING)

        messagesListener = messagesQuery.addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                // On error the event is logged and dropped, and the list keeps what it already
                // had.
                if (error != null) {
                    Log.w("TAG", "listen:error", error)
                    return
                }
                if (value != null) {
                    for (dc in value.documentChanges) {
                        when (dc.type) {
                            DocumentChange.Type.ADDED -> {
                                Log.d("MessageAdded", "New Msg: " + dc.document.data)
                                // Concatenating with an empty string turns a missing field into
                                // the text null instead of throwing.
                                var message = "" + dc.document.data["message"]
                                val senderId = "" + dc.document.data["student_id"]
                                val timestamp = "" + dc.document.data["date"]
                                val profilePic = "" + dc.document.data["profilePicUrl"]
                                // The name is HTML-escaped first, so only the tutor suffix
                                // appended below is read as markup when the adapter parses it. The
                                // suffix is added only when a teacher id is known and equals
                                // student_id.
                                var name = TextUtils.htmlEncode("" + dc.document.data["name"])
                                if (teacher_Id != "") {
                                    if (teacher_Id == senderId) name = "$name<font color='#8ea9dc'> - Tutor</font>"
                                }

                                // only messages from today are shown
                                if (timestamp == todaydate) {
                                    // The match is against the date string fixed at setup, so a
                                    // fragment left open past midnight keeps filtering by the day
                                    // it started.
                                    val chat = ChatModel(name, message, timestamp, profilePic, senderId)
                                    chatModels.add(chat)
                                }
                            }
                            DocumentChange.Type.MODIFIED -> {
                                Log.d("TAG", "Modified Msg: " + dc.document.toObject(Message::class.java))
                            }
                            DocumentChange.Type.REMOVED -> {
                                Log.d("TAG", "Removed Msg: " + dc.document.toObject(Message::class.java))
                            }
                            else -> {
                            }
                        }
                    }
                    // One full refresh per snapshot rather than per change, then a scroll to the
                    // last row.
                    if (adapter != null && chatModels.size > 0) {
                        adapter!!.notifyDataSetChanged()
                        list_of_messages.smoothScrollToPosition(chatModels.size - 1)
                    }
                }
            }
        })

    }

    /**
     * The hint tells the user why the box cannot be edited; the send button is not touched, but
     * onClick ignores an empty box.
     */
    fun chatDisable() {
        ed_new_message.setHint(getString(R.string.chat_disabled))
        ed_new_message.setEnabled(false)
    }


    fun chatEnable() {
        ed_new_message.setHint(getString(R.string.type_something))
        ed_new_message.setEnabled(true)
    }

    /**
     * Adds one message document with a generated id. date carries the day string the listener
     * filters on and timestamp the value it orders by, so both are needed for the message to show
     * in order. The write is not awaited, and its outcome is only logged.
     */
    fun sendToFirebase(name: String, message: String, userid: String, pic: String) {
        val fields = HashMap<String, Any>()
        fields["name"] = name
        fields["message"] = message
        fields["student_id"] = userid
        fields["profilePicUrl"] = pic
        fields["date"] = todaydate
        fields["timestamp"] = Timestamp(Date())
        val colRef = db.collection("video_classes")
        colRef.document(video_id).collection("messages").add(fields)
                .addOnCompleteListener { result -> Log.w("push_message", "successfully added") }
                .addOnFailureListener { e -> Log.w("firestoredb", "Error writing document", e) }
                .addOnSuccessListener { result -> Log.w("firestoredb", "Error writing document") }
    }


    /**
     * The three preference values are asserted non-null, so a missing name, id or image throws
     * here. An empty box sends nothing; otherwise the box is cleared before the write starts.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_chatbox_send -> {
                val myName = PreferenceHelper(context).getString("name")!!
                val myId = PreferenceHelper(context).getString("id")!!
                val myPic = PreferenceHelper(context).getString("image")!!
                val toSendMsg = ed_new_message.getText().toString()
                if (toSendMsg != "") {
                    ed_new_message.setText("")
                    sendToFirebase(myName, toSendMsg, myId, myPic)
                }
            }
        }

    }

    /**
     * Removal is attempted in each of three teardown callbacks; the try swallows the exception
     * that reading an unassigned lateinit throws, along with any other.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            messagesListener.remove()
        } catch (e: Exception) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            messagesListener.remove()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            messagesListener.remove()
        } catch (e: Exception) {
        }
    }

    /**
     * Runs after onCreateView, so the fields set in setupUI are ready when the listener starts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setMessageListener()
    }
}
