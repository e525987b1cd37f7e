/*
 * Lets the user edit their profile text fields, change their password and optionally replace their
 * profile picture, then sends the changes to the server through Retrofit. setupUI fills the fields
 * from the launching intent's extras and registers this activity as the click listener. onClick
 * routes each button to a handler. verifyData and verifyPassword validate input and check the
 * network before calling updationtoserver or updationPasswordtoserver. A picture is picked through
 * a permission check, the selectImage dialog and ImagePickerActivity; onActivityResult stores the
 * picked file's path in postPath, which switches the next profile update from a JSON body to a
 * multipart upload. A successful save goes back to MyProfileActivity through onBackPressed.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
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
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso

import java.io.File

import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener; onClick dispatches on the clicked view's id.
 */
class EditProfileActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var btUpdate: Button

    private lateinit var etName: EditText
    private lateinit var etEmail: EditText
    private lateinit var etMobile: EditText
    private lateinit var etSchool: EditText
    private lateinit var etCity: EditText
    private lateinit var etBio: EditText
    private lateinit var etPassword: EditText
    private lateinit var etConfirmpassword: EditText

    private lateinit var btEditImage: Button
    lateinit var imageView: ImageView
    private lateinit var btChangeEditPassword: Button
    private lateinit var btupdatePassword: Button
    /**
     * Tracks whether the llone panel is shown: 0 means hidden and 1 means visible. Only the
     * bt_change_edit branch of onClick flips it.
     */
    var editflag = 0

    private lateinit var txtTitle: TextView
    private lateinit var txtchangepass: TextView

    lateinit var llName: LinearLayout
    lateinit var llSchool: LinearLayout
    lateinit var llEmail: LinearLayout
    lateinit var llMobile: LinearLayout
    private lateinit var llone: LinearLayout
    lateinit var llPassword: LinearLayout
    lateinit var llConfirmpassword: LinearLayout

    lateinit var llCity: LinearLayout
    lateinit var llBio: LinearLayout
    lateinit var llmain:LinearLayout

    /**
     * The launching intent must carry all seven extras. Each one is force-unwrapped with !!, so a
     * missing key throws in setupUI, and without any extras these lateinit fields are never
     * assigned.
     */
    lateinit var s_name: String
    lateinit var s_email: String
    lateinit var s_mobile: String
    lateinit var s_bio: String
    lateinit var s_school: String
    lateinit var s_city: String
    lateinit var s_image: String

    private var mediaPath: String? = null
    /**
     * Path of the picked image. It stays null until onActivityResult sets it, and a null or empty
     * value makes updationtoserver send JSON instead of multipart.
     */
    private var postPath: String? = null
    private lateinit var managePermissions: ManagePermissions
    /**
     * Request code passed to ManagePermissions and matched again in onRequestPermissionsResult.
     */
    private val PermissionsRequestCode = 123
    private var mImageFileLocation = ""
    private var fileUri: Uri? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        // The toolbar title is emptied because the action_title TextView shows the screen title,
        // which setupUI sets.
        supportActionBar!!.title = ""
        setupUI()
    }

    /**
     * Must run after setContentView because it looks up views. It copies the extras into the text
     * fields, loads the current image URL with Picasso, and registers this activity as the click
     * listener for five views: btUpdate, btEditImage, btChangeEditPassword, btupdatePassword and
     * txtchangepass.
     */
    fun setupUI() {
        val extras = intent.extras
        if (extras != null) {
            s_name = extras.getString("name")!!
            s_email = extras.getString("email")!!
            s_mobile = extras.getString("mobile")!!
            s_school = extras.getString("school")!!
            s_city = extras.getString("city")!!
            s_bio = extras.getString("bio")!!
            s_image = extras.getString("image")!!
        }
        etName = findViewById(R.id.ed_edit_name)
        etEmail = findViewById(R.id.ed_edit_email)
        etMobile = findViewById(R.id.ed_edit_mobile)
        etSchool = findViewById(R.id.ed_edit_school)
        etPassword = findViewById(R.id.ed_edit_password)
        etConfirmpassword = findViewById(R.id.ed_edit_confirmpassword)
        etCity = findViewById(R.id.ed_edit_city)
        etBio = findViewById(R.id.ed_edit_bio)
        btEditImage = findViewById(R.id.bt_imv_edit)
        imageView = findViewById(R.id.imvprofile_edit)
        btChangeEditPassword = findViewById(R.id.bt_change_edit)
        btupdatePassword = findViewById(R.id.bt_updatepassword)
        txtchangepass = findViewById(R.id.txtchangepass)
        llone = findViewById(R.id.ll_pone)
        // list is declared further down but initialized in the constructor, so it is already set
        // by the time onCreate calls setupUI.
        managePermissions = ManagePermissions(this, list, PermissionsRequestCode)
        if (s_name != null) etName.setText(s_name)
        if (s_email != null) etEmail.setText(s_email)
        if (s_mobile != null) etMobile.setText(s_mobile)
        if (s_school != null) etSchool.setText(s_school)
        if (s_city != null) etCity.setText(s_city)
        if (s_bio != null) etBio.setText(s_bio)

        // An empty image string skips loading and leaves imageView showing whatever the layout
        // gives it.
        if (s_image != null && s_image != "") {
            Picasso.with(this)
                .load(s_image)
                .into(imageView)

        }

        llMobile = findViewById(R.id.ll_edit_mobile)
        llName = findViewById(R.id.ll_edit_name)
        llEmail = findViewById(R.id.ll_edit_email)
        llSchool = findViewById(R.id.ll_edit_school)
        llPassword = findViewById(R.id.ll_edit_password)
        llConfirmpassword = findViewById(R.id.ll_edit_cpassword)

        llCity = findViewById(R.id.ll_edit_city)
        llBio = findViewById(R.id.ll_edit_bio)
        // llmain anchors the "Network Failure" Snackbars in both verify methods.
        llmain = findViewById(R.id.ll_mainEdit)


        // The screen title goes into this TextView because onCreate blanked the action bar's own
        // title.
        txtTitle = findViewById(R.id.action_title)
        txtTitle.text = getString(R.string.edit_profile)

        btUpdate = findViewById(R.id.bt_update)

        btUpdate.setOnClickListener(this)
        btEditImage.setOnClickListener(this)
        btChangeEditPassword.setOnClickListener(this)
        btupdatePassword.setOnClickListener(this)
        txtchangepass.setOnClickListener(this)

        // The mobile number is shown but disabled, so the user cannot edit it, and verifyData
        // never reads it.
        etMobile.setFocusable(true);
        etMobile.setEnabled(false);

    }

    /**
     * Instead of popping the back stack, this starts a fresh MyProfileActivity and finishes this
     * one. Both update callbacks call it on success, so the profile screen reopens after every
     * confirmed save.
     */
    override fun onBackPressed() {
        val i = Intent(this, MyProfileActivity::class.java)
        startActivity(i)
        finish()
    }

    /**
     * Sends the toolbar back arrow through onBackPressed so both ways out behave the same.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Checks run in order: empty password, then empty confirmation, then mismatch. Only the first
     * failing check sets an error. For example, "abc" and "abd" put "Password not matching." on
     * the confirm field, and no request is sent.
     */
    fun verifyPassword() {

        val password = etPassword.text.toString()
        val confirmpassword = etConfirmpassword.text.toString()

        if (password == "") {
            etPassword.setFocusable(true);
            etPassword.setError("The password field is required.")
        } else if (confirmpassword == "") {
            etConfirmpassword.setFocusable(true);
            etConfirmpassword.setError("The confirm password field is required.");

        } else if (password != confirmpassword) {
            etConfirmpassword.setFocusable(true);
            etConfirmpassword.setError("Password not matching.");

        } else {
            // No request is made offline; the user sees a long Snackbar on llmain instead.
            if (!Constantz.networkCheck(this)) {
                val snackbar = Snackbar.make(llmain, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()
            } else {
                updationPasswordtoserver(password, confirmpassword)
            }

        }
    }

    /**
     * Name, school, city and bio are required and checked in that order, and only the first empty
     * one is flagged. Email is not checked, so an empty email reaches updationtoserver, which then
     * leaves it out of the request.
     */
    fun verifyData() {


        val name = etName.text.toString()
        val email = etEmail.text.toString()
        val school = etSchool.text.toString()
        val city = etCity.text.toString()
        val bio = etBio.text.toString()



        if (name == "") {
            etName.setFocusable(true);
            etName.setError("The name field is required.");

        }  else if (school == "") {
            etSchool.setFocusable(true);
            etSchool.setError("The school field is required.");

        } else if (city == "") {
            etCity.setFocusable(true);
            etCity.setError("The city field is required.");

        } else if (bio == "") {
            etBio.setFocusable(true);
            etBio.setError("The bio field is required.");

        } else {
            if (!Constantz.networkCheck(this)) {
                val snackbar = Snackbar.make(llmain, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()
            } else {
                updationtoserver(name, email, school, city, bio)
            }

        }
    }

    /**
     * Chooses one of three endpoints. With no picked image (postPath null or empty), updateProfile
     * gets a JSON body from getParams. With an image, the file and each text field become
     * multipart parts. An empty email then selects updateProfilewithoutemail, so no email part is
     * sent; otherwise updateProfilewithimage is used.
     */
    fun updationtoserver(name: String, email: String, school: String, location: String, bio: String) {
        // The progress dialog cannot be cancelled by the user and is closed in every callback
        // branch, so the screen stays blocked until the request ends.
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        // The authorization header is the stored token prefixed with "Bearer ". The !! throws if
        // the helper returns null.
        val authorization = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<commonresponseModel>
        if ((postPath==null || postPath=="")) {
            call = apiService.updateProfile(
                getString(R.string.accept),
                authorization,
                getParams(
                    name,
                    email,
                    school,
                    location,
                    bio
                )
            )


        } else {
            val file: File
            file = File(postPath!!)


            // Every part, including the image file, is sent with the multipart/form-data media
            // type. The file part uses the form field name "image" and the file's own name.
            val requestFile: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), file)

            val body: MultipartBody.Part =
                MultipartBody.Part.createFormData("image", file.name, requestFile)

            val nameupload: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), name)
            val emailupload: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), email)
            val schoolupload: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), school)
            val cityupload: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), location)
            val bioupload: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), bio)

            if(email==""){
                call = apiService.updateProfilewithoutemail(
                    getString(R.string.accept),
                    authorization,
                    body,
                    nameupload,
                    schoolupload,
                    cityupload,
                    bioupload
                )
            }else{
                call = apiService.updateProfilewithimage(
                    getString(R.string.accept),
                    authorization,
                    body,
                    nameupload,
                    emailupload, schoolupload,
                    cityupload,
                    bioupload
                )
            }


        }

        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(
                call: Call<commonresponseModel>,
                response: Response<commonresponseModel>
            ) {
                // An HTTP success counts as a save only when status equals the string "TRUE"
                // exactly. Any other status shows the server's message and keeps the user on this
                // screen. body()!! throws if a successful response has no body.
                if (response.isSuccessful) {
                    pd.cancel()
                    val responseModel = response.body()!!

                    if (responseModel.status.equals("TRUE")) {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "" + responseModel.message,
                            Toast.LENGTH_LONG
                        ).show()

                        onBackPressed()
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "" + responseModel.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } else {
                    // For a non-2xx response, the toast shows the HTTP reason phrase from
                    // response.message().
                    pd.cancel()
                    Toast.makeText(
                        this@EditProfileActivity,
                        "" + response.message(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // For a network or conversion failure, this closes the dialog and shows the
            // throwable's message, which reads "null" when it has none, because toString is called
            // on a nullable value.
            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.cancel()
                call.cancel()
                Toast.makeText(this@EditProfileActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Follows the same flow as updationtoserver, but always sends the JSON from getParamsPassword
     * to updatePassword. A "TRUE" status also leaves through onBackPressed.
     */
    fun updationPasswordtoserver(pass: String, cpass: String) {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val authorization = "Bearer " + PreferenceHelper(this).getString("")!!
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<commonresponseModel>

        call = apiService.updatePassword(
            getString(R.string.accept),
            authorization,
            getParamsPassword(
                pass,
                cpass
            )
        )

        call.enqueue(object : Callback<commonresponseModel> {
            override fun onResponse(
                call: Call<commonresponseModel>,
                response: Response<commonresponseModel>
            ) {
                if (response.isSuccessful) {
                    pd.cancel()
                    val responseModel = response.body()!!

                    if (responseModel.status.equals("TRUE")) {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "" + responseModel.message,
                            Toast.LENGTH_LONG
                        ).show()

                        onBackPressed()
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "" + responseModel.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                } else {
                    pd.cancel()
                    Toast.makeText(
                        this@EditProfileActivity,
                        "" + response.message(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<commonresponseModel>, t: Throwable) {
                pd.cancel()
                call.cancel()
                Toast.makeText(this@EditProfileActivity, t.message.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Builds the body with org.json, then reparses its text with Gson's JsonParser because
     * updateProfile receives a Gson JsonObject. Email is added only when non-empty, and city goes
     * under the key "location". For example, name "A" with an empty email gives
     * {"name":"A","school":…,"location":…,"bio":…}. If put throws JSONException, the stack trace
     * is printed and an empty JsonObject is returned.
     */
    private fun getParams(
        name: String,
        email: String,
        school: String,
        city: String,
        bio: String
    ): JsonObject {
        var ob = JsonObject()
        try {
            val jsonObject = JSONObject()
            if (email != "")
                jsonObject.put("email", email)
            jsonObject.put("name", name)
            jsonObject.put("school", school)
            jsonObject.put("location", city)
            jsonObject.put("bio", bio)

            val parser = JsonParser()
            val json = parser.parse(jsonObject.toString())
            ob = json as JsonObject


        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ob
    }

    /**
     * Sends the two strings under "password" and "password_confirmation". Before calling this,
     * verifyPassword has already checked that both are non-empty and equal.
     */
    private fun getParamsPassword(password: String, confirmPassword: String): JsonObject {
        var ob = JsonObject()
        try {
            val jsonObject = JSONObject()

            jsonObject.put("password", password)
            jsonObject.put("password_confirmation", confirmPassword)


            val parser = JsonParser()
            val json = parser.parse(jsonObject.toString())
            ob = json as JsonObject


        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ob
    }

    /**
     * A null view or an id not listed here does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_update -> verifyData()
            // From API 23 (M), the chooser opens here only if checkPermissions returns true.
            // Otherwise a granted result in onRequestPermissionsResult opens it. Below M, it opens
            // directly.
            R.id.bt_imv_edit -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (managePermissions.checkPermissions()) {
                    selectImage()
                }
            } else {
                selectImage()
            }

            // The text link triggers the same toggle as bt_change_edit.
            R.id.txtchangepass -> btChangeEditPassword.performClick()

            R.id.bt_updatepassword -> verifyPassword()
            // Flips between the two states: 0 shows llone and sets 1, and 1 hides it and sets 0.
            R.id.bt_change_edit -> {
                if (editflag == 0) {
                    llone.visibility = View.VISIBLE
                    editflag = 1
                } else {
                    llone.visibility = View.GONE
                    editflag = 0
                }
            }

        }
    }

    /**
     * Permissions handed to ManagePermissions in setupUI: camera, plus read and write access to
     * external storage.
     */
    val list = listOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Shows a three-item list and compares the chosen item's text to pick the camera or the
     * gallery; Cancel only dismisses. Changing an item label requires changing the matching
     * comparison in the listener.
     */
    private fun selectImage() {
        val items =
            arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (items[which] == "Take Photo") {
                    launchCameraIntent()
                    dialog.dismiss()
                } else if (items[which] == "Choose from Gallery") {
                    launchGalleryIntent()
                    dialog.dismiss()
                } else if (items[which] == "Cancel") {
                    dialog.dismiss()
                }
            }

        })

        val dialog = builder.create()

        if (!dialog.isShowing) {
            builder.show()
        }
    }

    fun getREQUEST_IMAGE(): Int {
        return REQUEST_IMAGE
    }

    /**
     * Request code for both picker launches; onActivityResult handles only results that carry this
     * code.
     */
    private val REQUEST_IMAGE = 100

    /**
     * Launching camera app to capture image
     */

    private fun launchCameraIntent() {
        // The camera launch passes option 0, locks a 1:1 crop, and caps the bitmap at 1000 by
        // 1000.
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            0
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Launching gallery to pick image
     */
    private fun launchGalleryIntent() {
        // Differs from the camera launch by passing option 1 and setting no maximum width or
        // height.
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            1
        )

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)

        startActivityForResult(intent, REQUEST_IMAGE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only results for PermissionsRequestCode are handled, and ManagePermissions decides
        // whether they count as granted. When granted, the photo chooser opens right away, so the
        // user does not have to tap the edit button again.
        if (requestCode == PermissionsRequestCode) {
            val isPermissionsGranted = managePermissions
                .processPermissionsResult(requestCode, permissions, grantResults)

            if (isPermissionsGranted) {
                selectImage()
                toast(this, "Permissions granted.")
            } else {
                toast(this, "Permissions denied.")
            }
        }
    }

    fun toast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * ImagePickerActivity returns the image as a Uri extra named "path". Its path string becomes
     * postPath, which the next profile update uploads. The preview is decoded with MediaStore
     * before Android P and with ImageDecoder from P on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.getParcelableExtra<Uri>("path")

                try {


                    // postPath is set before decoding, so a decode failure still leaves the image
                    // queued for upload. A null uri throws at !!, the exception is caught, and
                    // postPath keeps its previous value.
                    postPath = uri!!.path

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                        val bitmap =
                            MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                        imageView.setImageBitmap(bitmap)
                    } else {
                        val source = ImageDecoder.createSource(this.contentResolver, uri)
                        val bitmap = ImageDecoder.decodeBitmap(source)

                        imageView.setImageBitmap(bitmap)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
