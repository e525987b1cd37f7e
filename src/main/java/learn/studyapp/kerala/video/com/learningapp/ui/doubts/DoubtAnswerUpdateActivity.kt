/*
 * Lets the user edit or delete a doubt or an answer whose text, picture URL and ids come in
 * through intent extras, and optionally replace its picture. setupUI reads the extras and fills
 * the form, and onClick routes taps on the picture, the update button and the delete label. A new
 * picture goes through the permission check, selectImage, ImagePickerActivity and
 * onActivityResult. onActivityResult hands the bitmap to loadimagefrom, which rotates and previews
 * it and sets postPath, camerabitmap and cameradone for the later upload. The update and delete
 * methods send Retrofit calls chosen by sts, and both return to MainActivity through
 * onBackPressed; text is sent URL-encoded and shown URL-decoded.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import learn.studyapp.kerala.video.com.learningapp.ImagePickerActivity
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Is its own click listener for the picture, the update button and the delete label, so every tap
 * comes through onClick.
 */
class DoubtAnswerUpdateActivity : AppCompatActivity(), View.OnClickListener {


    private lateinit var txtActionbartitle: TextView
    /**
     * Local file path of the newly picked picture. An empty string means no new picture, and then
     * the update goes to the endpoints without an attachment.
     */
    lateinit var postPath:String

    lateinit var txtQues: EditText
    lateinit var imageView: ImageView
    lateinit var txtRemove: TextView
    /**
     * "doubt" selects the question endpoints and labels; any other value is treated as an answer.
     */
    lateinit var sts: String
    lateinit var q_or_an:String
    lateinit var btUpdate:Button
    lateinit var lldelete:LinearLayout
    lateinit var q_or_ansAttach:String
    lateinit var doubtid: String
    /**
     * Set only when the extras contain answerid, so the answer branches of update and delete need
     * that extra.
     */
    lateinit var answerid: String

    private var mediaPath:String?=null
    private lateinit var managePermissions: ManagePermissions


    private val PermissionsRequestCode = 123
    private var mImageFileLocation = ""
    /**
     * The permissions handed to ManagePermissions before the picture chooser opens on API 23 and
     * above.
     */
    val permissionList = listOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    lateinit var doubteduserid: String


    /**
     * Request code shared by both picker launches and checked in onActivityResult.
     */
    val REQUEST_IMAGE=100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doubt_answer_update)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.title = ""
        setupUI()

    }
    fun setupUI()
    {
        postPath=""
        txtActionbartitle=findViewById(R.id.side_title)

        txtQues=findViewById(R.id.et_doubtanswer)
        imageView=findViewById(R.id.imageview)
        txtRemove=findViewById(R.id.delete)
        btUpdate=findViewById(R.id.update)
        lldelete=findViewById(R.id.llmaindelee)

        btUpdate.setOnClickListener(this)
        txtRemove.setOnClickListener(this)
        imageView.setOnClickListener(this)

        managePermissions = ManagePermissions(this, permissionList, PermissionsRequestCode)
        // sts, doubtid, q_or_ans and q_or_ansAttach are read with !!, so a caller must pass all
        // four. The lateinit fields used just below are only set inside this block.
        if (intent.extras != null) {
            sts = intent.extras!!.getString("sts")!!
            doubtid = intent.extras!!.getString("doubtid")!!
            q_or_an = intent.extras!!.getString("q_or_ans")!!
            q_or_ansAttach = intent.extras!!.getString("q_or_ansAttach")!!
            if(intent.extras!!.containsKey("answerid")){
                answerid=intent.extras!!.getString("answerid")!!
            }
            if(intent.extras!!.containsKey("userid")){
                doubteduserid=intent.extras!!.getString("userid")!!
            }

        }
        // Stored text is URL-encoded, so it is decoded for editing; for example "a+b%21" is shown
        // as "a b!".
        txtQues.setText(decodeEmoji(q_or_an))
        txtQues.isFocusable=true
        txtQues.requestFocus()
        txtQues.setSelection(0)

        // An empty attachment string means there is no existing picture, and the placeholder stays
        // in place.
        if(q_or_ansAttach!="")
        {
            Picasso.with(this).load(q_or_ansAttach).into(imageView)
            imageView.adjustViewBounds = true
            imageView.requestLayout()
        }
    if(sts=="doubt")
    {
        txtRemove.setText(getString(R.string.delete_question))
        txtActionbartitle.setText(getString(R.string.edit_this_doubt))
    }
        else
        {
            txtRemove.setText(getString(R.string.delete_answer))
            txtActionbartitle.setText(getString(R.string.edit_this_ans))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageview -> {
                // On API 23 and above the chooser opens only if checkPermissions returns true.
                // onRequestPermissionsResult opens it once request code 123 comes back granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (managePermissions.checkPermissions()) {
                        selectImage()
                    }


                }
                else
                {
                    selectImage()
                }
            }
            R.id.update -> {
                if (!Constantz.networkCheck(this)) {
                    Snackbar.make(
                        lldelete, "Network Failure",
                        Snackbar.LENGTH_LONG).show()
                } else if (txtQues.text.toString() == "") {
                    txtQues.requestFocus()
                    txtQues.error = "Field cannot be empty"
                } else {
                    if (sts != "doubt") {
                        // Answers need at least 10 characters once spaces are removed; "hello
                        // world" becomes "helloworld" (10) and passes. Doubts only need a
                        // non-empty field, so a single space is accepted.
                        if (txtQues.text.toString().replace(" ", "").trim().length < 10) {
                            txtQues.error = "Please lengthen this text to 10 characters or more"
                            txtQues.requestFocus()
                        } else {
                            updatedoubtoranswertoserver(doubtid, txtQues.text.toString())
                        }
                    }
                    else
                    {
                        updatedoubtoranswertoserver(doubtid, txtQues.text.toString())

                    }

                }
            }
            R.id.delete -> {
                // The network check runs when the user confirms, not when the dialog opens.
                AlertDialog.Builder(this)
                    .setMessage("Are You Sure Want To Delete ?")
                    .setPositiveButton("Yes") { dialog, which ->
                        if (!Constantz.networkCheck(this)) {
                            Snackbar.make(
                                lldelete, "Network Failure",
                                Snackbar.LENGTH_LONG
                            ).show()
                        } else {
                            deletedoubtoranswertoserver()
                        }
                    }
                    .setNegativeButton("Cancel") { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }
    /**
     * Deletes by doubtid when sts is "doubt", otherwise by answerid. A successful response shows
     * the server message and leaves through onBackPressed.
     */
    fun deletedoubtoranswertoserver() {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)

        // Both branches assign the call, so the enqueue below always has a call to send.
        var call: Call<commonresponseModel> ?= null
        if(sts=="doubt")
        {
             call = apiInterface.doubtsDelete(
                 getString(R.string.accept),
                 "Bearer " + PreferenceHelper(this).getString("")!!,
                 doubtid
             )
        }
        else
        {
            call=apiInterface.deleteAnswer(
                getString(R.string.accept),
                "Bearer " + PreferenceHelper(this).getString("")!!,
                answerid
            )
        }


        // Runs asynchronously. A non-successful status only closes the progress dialog, and the
        // user stays on this screen.
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel>, response: Response<commonresponseModel>) {
                if (response.isSuccessful) {
                    pd.dismiss()
                    val model = response.body()
                    Toast.makeText(this@DoubtAnswerUpdateActivity,model!!.message,Toast.LENGTH_SHORT).show()
                    onBackPressed()


                }
                pd.dismiss()
            }


            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                Toast.makeText(this@DoubtAnswerUpdateActivity,t.message.toString(),Toast.LENGTH_SHORT).show()

            }
        })
    }
    /**
     * Picks one of four endpoints: multipart with an attachment when postPath is set, or plain
     * fields without one, each split by doubt or answer. The text is URL-encoded before sending.
     */
    fun updatedoubtoranswertoserver(id: String, data: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)

        lateinit var call: Call<commonresponseModel>
        // Removing the photo in selectImage resets postPath to empty, which routes the update to
        // the endpoints without an attachment.
        if(postPath !=null && postPath!="") {
            val file=
                if(cameradone) {
                    File(getRealPathFromURI(getImageUri(applicationContext, camerabitmap)))
                }
                else
                {
                    File(postPath)
                }


            // The file is sent as the "attachment" part, and id, text and other fields go as
            // separate multipart text parts.
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData("attachment", file.name, requestFile)

            // The answer version also sends answerid and doubteduserid, so editing an answer needs
            // the answerid and userid extras.
            if(sts=="doubt")
            {
                call = apiInterface.doubtsUpdate(getString(R.string.accept),
                    "Bearer " + PreferenceHelper(this).getString("")!!,
                    body,
                    RequestBody.create(MediaType.parse("multipart/form-data"), id),
                    RequestBody.create(MediaType.parse("multipart/form-data"), encodeEmoji(data)))
            }
            else
            {
                call = apiInterface.updateAnswer(
                    getString(R.string.accept), "Bearer " + PreferenceHelper(this).getString("")!!,
                    body,
                    RequestBody.create(MediaType.parse("multipart/form-data"), id),
                    RequestBody.create(MediaType.parse("multipart/form-data"), answerid),
                    RequestBody.create(MediaType.parse("multipart/form-data"), encodeEmoji(data)),
                    RequestBody.create(MediaType.parse("multipart/form-data"), doubteduserid))
            }
        }
        else {
            // Without an attachment, the doubt update uses the doubtid field directly rather than
            // the id argument; the only caller passes doubtid for both.
            if(sts=="doubt")
            {
                 call = apiInterface.doubtsUpdatenext(
                    getString(R.string.accept), "Bearer " + PreferenceHelper(this).getString("")!!,
                    doubtid, encodeEmoji(data))
            }
            else
            {
                Log.w("response",doubtid)
                 call = apiInterface.updateAnswernext(
                    getString(R.string.accept), "Bearer " + PreferenceHelper(this).getString("")!!,
                    doubtid, answerid, encodeEmoji(data), doubteduserid
                )

            }
        }


        // Success shows the server message and returns to MainActivity. A non-successful status
        // only closes the progress dialog.
        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel>, response: Response<commonresponseModel>) {
                if (response.isSuccessful) {
                    pd.dismiss()
                    val model = response.body()
                    Toast.makeText(this@DoubtAnswerUpdateActivity,model!!.message,Toast.LENGTH_SHORT).show()
                    onBackPressed()

                }
                pd.dismiss()
            }


            // Unlike a delete failure, an update failure also navigates back to MainActivity after
            // showing the error.
            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@DoubtAnswerUpdateActivity,t.message.toString(),Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        })
    }
    /**
     * Handles only request code 123. When the permissions are granted it opens the chooser
     * straight away, so the user need not tap the picture again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PermissionsRequestCode -> {
                val isPermissionsGranted = managePermissions
                    .processPermissionsResult(requestCode, permissions, grantResults)
                if (isPermissionsGranted) {
                    selectImage()
                    toast(this,"Permissions granted.")
                } else {
                    toast(this,"Permissions denied.")
                }
                return
            }
        }
    }

    /**
     * Offers camera, gallery or removal; the last clears postPath and shows the placeholder
     * picture.
     */
    private fun selectImage() {
        val options =
            arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Remove Photo")

        val builder = AlertDialog.Builder(this)

        builder.setTitle("Add Photo!")

        // Choices are matched by their label text, so changing a label in the array means changing
        // it here as well.
        builder.setItems(options) { dialog, item ->
            when {
                options[item] == "Take Photo" -> {
                    launchCameraIntent()

                    dialog.dismiss()
                }
                options[item] == "Choose from Gallery" -> {
                    launchGalleryIntent()
                    dialog.dismiss()
                }
                options[item] == "Remove Photo" -> {

                    postPath=""
                    Picasso.with(this).load(R.drawable.bic_addpic).into(imageView)
                    imageView.requestLayout()
                    dialog.dismiss()
                }
            }
        }

        // A dialog that was just created is not showing yet, so builder.show() runs, and it builds
        // and shows its own dialog.
        val dialog = builder.create()
        if (!dialog.isShowing) {
            builder.show()
        }
    }


    /**
     * Sends option 0 with the aspect ratio unlocked and the bitmap capped at 1000 by 1000. The
     * result returns to onActivityResult under REQUEST_IMAGE.
     */
    private fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent,REQUEST_IMAGE)
    }
    /**
     * Sends option 1 with the aspect ratio unlocked and no size cap.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false)
        startActivityForResult(intent,REQUEST_IMAGE)
    }
    fun toast(context: Context,message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    /**
     * Set only by loadimagefrom; updatedoubtoranswertoserver reads it only when cameradone is
     * true, so it is never read before it is assigned.
     */
    private lateinit var camerabitmap:Bitmap
    var cameradone=false
    private var fileUri: Uri? = null
    /**
     * Reads the picked Uri from the "path" extra. Any exception, including a missing Uri, is
     * printed and ignored, so the preview and postPath keep their previous state or a partly
     * updated one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.getParcelableExtra<Uri>("path")
            try {
                // Set before decoding, so postPath is already non-empty even if decoding then
                // throws.
                postPath = uri.path.toString()


                // Below API 28, MediaStore.Images.Media.getBitmap decodes the Uri; from 28 on,
                // ImageDecoder does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        uri
                    )

                    loadimagefrom(bitmap,postPath)

                } else {
                    val source = ImageDecoder.createSource(contentResolver, uri)
                    val bitmap = ImageDecoder.decodeBitmap(source)

                    loadimagefrom(bitmap,postPath)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * The ExifInterface constructor reads the file at ppath and can throw IOException, which
     * reaches the catch in onActivityResult.
     */
    @Throws(IOException::class)
    fun loadimagefrom(myImage: Bitmap,ppath:String){
        var myImage =myImage
        // Reads the EXIF orientation tag so the preview shows upright. Mirrored, normal and
        // undefined orientations are left unrotated. From API 28 ImageDecoder has already applied it.
        var ei= ExifInterface(ppath)
        var orientation=if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ExifInterface.ORIENTATION_UNDEFINED else ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                myImage=rotateImage(myImage, 90F)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                myImage=rotateImage(myImage, 180F)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                myImage=rotateImage(myImage, 270F)
            }
        }

        imageView.setImageBitmap(myImage)
        val w = myImage.getWidth()
        val h = myImage.getHeight()
        // Divides the pixel size by the display density before setting the layout size. For
        // example, a 1000 px wide bitmap at density 2.0 gives 500.
        val widthInDp = (w / Resources.getSystem().displayMetrics.density).toInt()
        val heightInDp = (h / Resources.getSystem().displayMetrics.density).toInt()
        imageView.getLayoutParams().width = widthInDp
        imageView.getLayoutParams().height = heightInDp
        imageView.requestLayout()
        // These two fields switch the upload to the stored bitmap, for gallery picks as well as
        // camera shots.
        camerabitmap = myImage
        cameradone=true
    }
    /**
     * Rotates the whole bitmap about the origin with filtering on. A 90 or 270 degree turn swaps
     * width and height, so 800×600 becomes 600×800.
     */
    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
            matrix, true)
    }

    /**
     * Saves the bitmap into the media store with the title "Title" and returns the content URI
     * that insertImage gives back as a string.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String = MediaStore.Images.Media.insertImage(
            inContext.contentResolver,
            inImage,
            "Title",
            null
        )
        return Uri.parse(path)
    }

    /**
     * Returns the DATA column of the first row for the Uri, which is the file path used to build
     * the upload File.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        val cursor: Cursor = contentResolver.query(uri!!, null, null, null, null)!!
        cursor.moveToFirst()
        val idx: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        return cursor.getString(idx).also { cursor.close() }
    }
    /**
     * Every exit, including successful update and delete, opens MainActivity with btselection
     * "doubts" and finishes this activity, so it is not left on the back stack.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putString("btselection", "doubts")
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    /**
     * Sends the toolbar back arrow through the same MainActivity route as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * URLEncoder turns spaces into "+" and non-ASCII characters such as emoji into percent-escaped
     * UTF-8 bytes. For example, "hi you" becomes "hi+you". If UTF-8 were unsupported, the raw text
     * would be returned.
     */
    fun encodeEmoji( message:String) : String{
        try {
            return URLEncoder.encode(message, "UTF-8");
        }
        catch (e: UnsupportedEncodingException) {
            return message;
        }
    }

    /**
     * Reverses encodeEmoji. Malformed escapes, such as a lone "%" in text that was never encoded,
     * throw, and the text is then returned unchanged.
     */
    fun decodeEmoji(message:String): String {
        try {
            return URLDecoder.decode(message, "UTF-8");
        }
        catch ( e:Exception) {
            return message;
        }
    }
}
