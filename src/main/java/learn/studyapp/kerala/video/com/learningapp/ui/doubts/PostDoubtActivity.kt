/*
 * Lets a user write a doubt, choose a subject from a list loaded from the server, optionally
 * attach a photo, and post it to the server. onCreate builds the UI and fetches the subjects into
 * two parallel lists behind the spinner. Picking a spinner item stores a subject id in a field.
 * Tapping the image opens a chooser that starts ImagePickerActivity; its result is decoded,
 * rotated, shown, and kept as a bitmap together with its path. Posting reads those fields and
 * sends either a plain request or a multipart request, and a finished post returns to MainActivity
 * on the doubts tab.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.doubts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import learn.studyapp.kerala.video.com.learningapp.ImagePickerActivity
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.subjectModel
import learn.studyapp.kerala.video.com.learningapp.Model.subjectz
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
 * Handles clicks for both the post button and the attach image through the single onClick below.
 */
class PostDoubtActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Path of the picked image. An empty string means no attachment, and submitQuestionToserver
     * branches on exactly that, which is why Remove Photo clears it to "".
     */
    private lateinit var postPath: String

    /**
     * Titles and ids share indices. Index 0 is "Choose Subject" in both, and each server subject
     * adds one entry to each list, so a spinner position picks the matching id.
     */
    lateinit var subjectArrayName: List<String>
    lateinit var subjectArrayId: List<String>
    private var mediaPath: String? = null

    private lateinit var txtActionbartitle: TextView
    private lateinit var etDoubt: EditText
    private lateinit var btPostDoubt: Button
    private lateinit var imvAttachDoubt: ImageView
    private lateinit var llmain: ConstraintLayout
    private lateinit var spinner: Spinner
    /**
     * Id of the selected subject. It stays "" until the spinner reports a selection and becomes
     * "Choose Subject" at position 0; both values block posting.
     */
    private var subject: String = ""
    private lateinit var textviewErrorSubject: TextView
    private var fileUri: Uri? = null
    /**
     * Set by loadimagefrom after any successful pick, whether camera or gallery. When it is true
     * and postPath is non-empty, the upload re-saves camerabitmap instead of reading postPath.
     */
    var cameradone = false
    /**
     * Initialized only once loadimagefrom runs, so read it only after cameradone is true.
     */
    private lateinit var camerabitmap: Bitmap
    private lateinit var managePermissions: ManagePermissions
    /**
     * Passed to ManagePermissions and matched again in onRequestPermissionsResult, so both must
     * use the same value.
     */
    private val PermissionsRequestCode = 123
    val permissionList = listOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Request code for both the camera and gallery launches, so onActivityResult treats the two
     * results alike.
     */
    private val REQUEST_IMAGE = 100
    private var mImageFileLocation = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_doubt)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The !! relies on the toolbar having just been set as the action bar on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.setTitle("")
        setupUI()

    }

    private fun setupUI() {
        postPath = ""
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.text = this.getString(R.string.post_your_doubt)

        etDoubt = findViewById(R.id.et_doubt)
        btPostDoubt = findViewById(R.id.bt_postdoubt)
        imvAttachDoubt = findViewById(R.id.imV_doubt_pick)
        llmain = findViewById(R.id.cl_mainpostdoubt)
        spinner = findViewById(R.id.spinnersubject)
        textviewErrorSubject = findViewById(R.id.err_subject)
        btPostDoubt.setOnClickListener(this)
        imvAttachDoubt.setOnClickListener(this)

        // Placeholder add-picture icon; Remove Photo reloads the same one.
        Picasso.with(this).load(R.drawable.bic_addpic).into(imvAttachDoubt)

        // Starts both lists empty so the spinner listener has a list even when the subject fetch
        // is skipped for lack of network.
        subjectArrayName = ArrayList()
        subjectArrayId = ArrayList()
        managePermissions = ManagePermissions(this, permissionList, PermissionsRequestCode)

        etDoubt.setFocusable(true)
        etDoubt.requestFocus()
        etDoubt.setSelection(0)
        // Without network the subjects are never fetched. The spinner then gets no adapter, and
        // posting stays blocked by the empty subject.
        if (!Constantz.networkCheck(this)) {
            val snackbar = Snackbar.make(llmain, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            subjectZfromserver()
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Setting the adapter fires this for position 0, so subject first becomes "Choose
                // Subject". Reading by position relies on subjectArrayId lining up with
                // subjectArrayName.
                subject = subjectArrayId.get(position)
                textviewErrorSubject.setVisibility(View.GONE)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onBackPressed() {
        // Returns to MainActivity with btselection set to "doubts", and finish() then removes this
        // screen. The post callbacks also call this to leave.
        val bundle = Bundle()
        bundle.putString("btselection", "doubts")
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Delegates to onBackPressed so the toolbar arrow behaves like the back key.
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.bt_postdoubt -> {
                // Both the unset value and the placeholder entry count as no subject.
                if (subject == "" || subject == "Choose Subject") {
                    textviewErrorSubject.setVisibility(View.VISIBLE)
                    textviewErrorSubject.setError("Choose Subject")
                    return
                }
                // Only the exact empty string is rejected; text of spaces passes.
                if (etDoubt.text.toString() == "") {
                    etDoubt.setError("Feild cannot be null")
                    etDoubt.requestFocus()
                    return
                }
                if (!Constantz.networkCheck(this)) {
                    val snackbar = Snackbar.make(llmain, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    submitQuestionToserver(etDoubt.text.toString())
                }
            }
            R.id.imV_doubt_pick -> {
                // Below Marshmallow the chooser opens directly. Otherwise it opens only when
                // checkPermissions returns true, and onRequestPermissionsResult opens it after a
                // grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (managePermissions.checkPermissions()) {
                        selectImage()
                    }
                } else {
                    selectImage()
                }

            }
        }
    }

    /***************************************************************************
     *submitQuestionToserver
     *
     * Posts the doubt, with the picked image as attachment if there is one.
     ***************************************************************************/
    private fun submitQuestionToserver(que: String) {
        // Not cancelable, so it stays up until one of the callbacks dismisses it.
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        // The Bearer header and the medium both come from stored preferences, and !! requires both
        // to be non-null.
        val tokenId = "Bearer " + PreferenceHelper(this).getString("")!!
        val medium = PreferenceHelper(this).getString("medium")!!
        val uploadApis = ApiClient.buildService(ApiInterface::class.java)
        val requestcall: Call<commonresponseModel>
        // Example: after a gallery pick, postPath is non-empty and cameradone is true, so this
        // branch uploads a fresh MediaStore copy of camerabitmap.
        if (postPath != "") {
            val orgFile: File
            if (cameradone) {
                // Writes the rotated bitmap shown in the preview to MediaStore and looks up its
                // file path, so the uploaded file matches the preview.
                val imageUri = getImageUri(applicationContext, camerabitmap)
                val realPath = getRealPathFromURI(imageUri)
                orgFile = File(realPath)
            } else {
                orgFile = File(postPath)
            }
            // The file and every text part are sent with the same multipart/form-data media type.
            val requestFileorg = RequestBody.create(MediaType.parse("multipart/form-data"), orgFile)
            val orginalFilepart = MultipartBody.Part.createFormData("question_attachments", orgFile.name, requestFileorg)
            // The question is URL-encoded in both branches, so the server receives "a+b%3F" for "a
            // b?".
            val questionBody = RequestBody.create(MediaType.parse("multipart/form-data"), encodeEmoji(que))
            val mediumBody = RequestBody.create(MediaType.parse("multipart/form-data"), medium)
            val subjectBody = RequestBody.create(MediaType.parse("multipart/form-data"), subject)
            requestcall = uploadApis.addQuestionwthttachment(getString(R.string.accept), tokenId, subjectBody, questionBody, mediumBody, orginalFilepart)
        } else {
            requestcall = uploadApis.addQuestion(getString(R.string.accept), tokenId, subject, encodeEmoji(que), medium)
        }
        // Each outcome dismisses the dialog. Only a TRUE status or a network failure leaves the
        // screen; a FALSE status or an HTTP error keeps the typed text on screen.
        requestcall.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(call: Call<commonresponseModel>, response: Response<commonresponseModel>) {
                if (response.isSuccessful) {
                    // The !! assumes a successful response carries a body.
                    val model = response.body()!!
                    if (model.status == "TRUE") {
                        pd.dismiss()
                        Toast.makeText(this@PostDoubtActivity, "" + model.message, Toast.LENGTH_LONG).show()
                        onBackPressed()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@PostDoubtActivity, "" + model.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    pd.dismiss()
                }

            }

            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.dismiss()
                // Cancels the failed call, then leaves the screen just as a success does.
                call.cancel()
                Toast.makeText(this@PostDoubtActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        }
                )

    }

    /***************************************************************************
     *subjectZfromserver Class handles the following features.
     *
     * GetSubject list from server.
     *
     *
     ***************************************************************************/
    fun subjectZfromserver() {

        // Fresh lists on each call keep repeated fetches from stacking placeholders; index 0 of
        // each list is the placeholder.
        subjectArrayId = ArrayList<String>()
        subjectArrayName = ArrayList<String>()
        // On a List-typed var, += builds a new list and reassigns the field rather than changing
        // the old list.
        subjectArrayId += "Choose Subject"
        subjectArrayName += "Choose Subject"
        val tokenId = "Bearer " + PreferenceHelper(this).getString("")!!
        val uploadApis = ApiClient.buildService(ApiInterface::class.java)
        val requestCall = uploadApis.subject(getString(R.string.accept), tokenId)
        requestCall.enqueue(object : Callback<subjectModel> {
            override fun onResponse(call: Call<subjectModel>, response: Response<subjectModel>) {
                if (response.isSuccessful()) {
                    val model = response.body()!!
                    if (model.status == "TRUE") {
                        // Only a TRUE status fills the spinner; every other outcome leaves it
                        // without an adapter.
                        setSubjectsData(model.subject)
                    } else {

                        Toast.makeText(this@PostDoubtActivity, "" + model.message, Toast.LENGTH_LONG).show()

                    }
                }
            }

            override fun onFailure(call: Call<subjectModel>, t: Throwable) {
                // Failure only shows the message; the screen stays, with no subjects to choose.
                call.cancel()
                Toast.makeText(this@PostDoubtActivity, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })


    }


    /**
     * Null or empty lists are ignored, so the spinner then keeps no adapter.
     */
    private fun setSubjectsData(allsubList: List<subjectz>?) {
        if (allsubList != null && allsubList.size > 0) {
            val size = allsubList.size
            for (i in 0 until size) {
                // Ids take subject_name and labels take subject_title in the same step, which
                // keeps indices aligned. With two subjects, position 2 selects the second
                // subject_name.
                subjectArrayId += allsubList[i].subject_name
                subjectArrayName += allsubList[i].subject_title
            }
            // Built after the loop, so it holds the final reassigned list. The same layout serves
            // the closed view and the drop-down.
            val courseAdapter = ArrayAdapter<String>(this, R.layout.spinner_itemtwo, subjectArrayName)
            courseAdapter.setDropDownViewResource(R.layout.spinner_itemtwo)
            spinner.setAdapter(courseAdapter)

        }
    }

    /***************************************************************************
     *loadimagefrom Class handles the following features.
     *
     * showing the picked image, rotated by its EXIF orientation.
     *
     *
     ***************************************************************************/


    @Throws(IOException::class)
    fun loadimagefrom(myImage: Bitmap, ppath: String) {
        var bitmap = myImage
        // Reads EXIF from the file path and can throw IOException, which onActivityResult catches.
        val ei = ExifInterface(ppath)
        // From API 28 ImageDecoder has already applied the tag.
        val orientation: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ExifInterface.ORIENTATION_UNDEFINED else ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED)
        // Example: before API 28, a photo tagged ROTATE_90 is turned 90 degrees clockwise. Normal
        // or undefined tags, and every image on API 28 and later, are shown as decoded.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(myImage, 90f);
            ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(myImage, 180f);
            ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(myImage, 270f);
            else -> {

                // do nothing
            }
        }

        imvAttachDoubt.setImageBitmap(bitmap)
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height
        // Divides the pixel size by screen density and applies the result as the view's layout
        // size. A 1000x750 bitmap at density 2.5 gives a 400x300 view.
        var width = (imageWidth / Resources.getSystem().getDisplayMetrics().density).toInt()
        var height = (imageHeight / Resources.getSystem().getDisplayMetrics().density).toInt()

        imvAttachDoubt.getLayoutParams().width = width
        imvAttachDoubt.getLayoutParams().height = height
        imvAttachDoubt.requestLayout()
        // Keeps the rotated bitmap for upload and marks it as available.
        camerabitmap = bitmap
        cameradone = true
    }

    /*****************************************************************************
     * getImageUri from bitmap
     * rotateImage in imageview bitmap
     * getRealPathFromURI from content resolver
     *******************************************************************************/
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds a new gallery entry on each call and returns its content URI as a
        // string, which is parsed here.
        val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    fun getRealPathFromURI(uri: Uri?): String? {
        // Assumes the URI is non-null and the query returns a cursor; only the first row is read.
        val cursor = contentResolver.query(uri!!, null, null, null, null)!!
        cursor.moveToFirst()
        // DATA holds the file system path of the media row.
        val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        // also closes the cursor after the string is read, so the path is still returned.
        return cursor.getString(columnIndex).also { cursor.close() }
    }

    fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths the rotated pixels, and a 90 or 270 degree turn swaps width and
        // height.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /*****************************************************************************
     * selectImage for picking gallery and camere image.
     *
     *******************************************************************************/
    private fun selectImage() {
        // The click handler matches on these labels, so renaming one means changing its branch
        // too.
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Remove Photo")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")
        builder.setItems(options, DialogInterface.OnClickListener { di, i ->
            if (options[i] == "Take Photo") {
                launchCameraIntent();
                di.dismiss()

            } else if (options[i] == "Choose from Gallery") {
                launchGalleryIntent();
                di.dismiss()

            } else if (options[i] == "Remove Photo") {
                // Clearing the path makes the next post go without an attachment, even though
                // cameradone stays true.
                postPath = ""
                Picasso.with(this).load(R.drawable.bic_addpic).into(imvAttachDoubt)
                // Resets the view to a fixed 150 by 150 layout pixels after loadimagefrom resized
                // it.
                imvAttachDoubt.getLayoutParams().width = 150
                imvAttachDoubt.getLayoutParams().height = 150
                imvAttachDoubt.requestLayout()
                di.dismiss()
            }
        })
        val alertDialog = builder.create();
        // A just-created dialog is not showing, so builder.show() runs and opens a dialog built
        // from the same settings.
        if (alertDialog.isShowing() === false) {
            builder.show();
        }
    }

    /*****************************************************************************
     *launchGalleryIntent
     * launchCameraIntent
     * REQUEST_IMAGE : constant value for intent use
     *******************************************************************************/
    fun getREQUEST_IMAGE(): Int {
        // Exposes the shared request code to callers.
        return REQUEST_IMAGE;
    }

    private fun launchCameraIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 0)

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false)

        intent.putExtra("set_bitmap_max_width_height", true) // Image resolution will not be more than 1000x1000
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        // The result arrives in onActivityResult under REQUEST_IMAGE, the same code the gallery
        // launch uses.
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun launchGalleryIntent() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionsRequestCode -> {
                // The grant results decide here whether the chooser opens now.
                val isPermissionsGranted = managePermissions
                        .processPermissionsResult(requestCode, permissions, grantResults)

                if (isPermissionsGranted) {
                    // Do the task now
                    selectImage()
                    toast(this, "Permissions granted.")
                } else {
                    toast(this, "Permissions denied.")
                }
                return
            }
        }    }
    fun toast(context: Context, message: String) {
        // Short toast, used for the permission outcomes.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /******************************************************************************************
     * for handling Camera and Gallery image selection result UI.
     * and also showing Image DoubtPost activity.
     *******************************************************************************************/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the image URI in the "path" extra. postPath takes its path part,
            // which ExifInterface later reads as a file path.
            val uri = data.getParcelableExtra<Uri>("path")
            try {
                // A missing extra makes uri!! throw; the catch below handles it and leaves the old
                // preview.
                postPath = uri!!.path.toString()
                // Before API 28 the bitmap is read through MediaStore and loadimagefrom applies
                // EXIF rotation. From API 28 ImageDecoder is used and loadimagefrom skips the EXIF
                // step.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    loadimagefrom(bitmap, postPath)
                } else {
                    val source = ImageDecoder.createSource(this.contentResolver, uri)
                    val bitmap = ImageDecoder.decodeBitmap(source)
                    loadimagefrom(bitmap, postPath)
                }
            } catch (e: Exception) {
                // If decoding or EXIF reading fails after postPath was set, the path stays updated
                // while the preview and camerabitmap keep their earlier state.
                e.printStackTrace()
            }
        }
    }

    /*****************
     * for encoding emoji
     * encodeEmoji encode string
     ******************/
    fun encodeEmoji(message: String): String {
        try {
            // UTF-8 encoding turns a space into "+" and reserved or non-ASCII characters into %XX
            // byte escapes, so emoji travel as plain ASCII.
            return URLEncoder.encode(
                    message, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // Java guarantees UTF-8 support, so this fallback to the raw text is not expected to
            // run.
            return message
        }

    }


}
