/*
 * Hosts the bottom-navigation screens wired to the navigation controller and stores the OneSignal
 * user id in preferences. It also runs a flexible in-app update through the Play Core
 * AppUpdateManager. onCreate creates the manager and registers listener before checkUpdate, so a
 * download finished during this session triggers popupSnackbarForCompleteUpdate, and onDestroy
 * unregisters the listener. An optional "btselection" extra chooses which tab is selected at
 * start.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.onesignal.OneSignal
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper

class MainActivity : AppCompatActivity() {
    var TAG = "MainActivityupdate"
    /**
     * Request code that tags the update flow started in checkUpdate.
     */
    val MY_REQUEST_CODE = 1723

    lateinit var cl_main: ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        cl_main = findViewById(R.id.cl_mainmain)
        navView.setupWithNavController(navController)
        // The handler runs asynchronously once OneSignal has ids, so the preference may be written
        // after onCreate returns. Only userId is stored, under the key "onesignal".
        OneSignal.idsAvailable(OneSignal.IdsAvailableHandler { userId, registrationId ->
            PreferenceHelper(this).putString("onesignal", userId)
        })
        // Must be assigned before registerListener and checkUpdate, and before onDestroy, which
        // reads this lateinit property to unregister.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.registerListener(listener)
        checkUpdate()

        val extras = intent.extras
        if (extras != null) {
            // Values other than "doubts", "classroom" or "progress" leave the tab chosen by
            // setupWithNavController. Setting selectedItemId navigates through the controller
            // wired above.
            if (extras.containsKey("btselection")) {
                val btselection = extras.getString("btselection")!!
                if (btselection == "doubts") {
                    navView.selectedItemId = R.id.navigation_doubts
                }
                if (btselection == "classroom") {
                    navView.selectedItemId = R.id.navigation_classroom
                }
                if (btselection == "progress") {
                    navView.selectedItemId = R.id.navigation_progress
                }
            }
        }
    }
    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Receives install state changes from appUpdateManager. Only the DOWNLOADED status acts, by
     * offering a restart; other states such as downloading or failed are ignored here.
     */
    private val listener = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG, "An update has been downloaded")
            popupSnackbarForCompleteUpdate()

        }
    }

    /**
     * A flow starts only when an update is available and the flexible type is allowed. An update
     * that allows only the immediate type is logged as "No Update available".
     */
    private fun checkUpdate() {

        // Fetches the update info asynchronously.
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {

                Log.d(TAG, "Update available")

                // Request the update.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    MY_REQUEST_CODE
                )

            } else {
                Log.d(TAG, "No Update available")
            }
        }
    }

    /**
     * Unregistering stops the manager from calling popupSnackbarForCompleteUpdate on a destroyed
     * activity and its views.
     */
    override fun onDestroy() {
        super.onDestroy()
        appUpdateManager.unregisterListener(listener)
    }

    // Displays the snackbar notification and call to action.
    fun popupSnackbarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts or it is dismissed. The
        // RESTART action calls completeUpdate, which installs the downloaded update and restarts
        // the app.
        val snackbar =
            Snackbar.make(cl_main, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction("RESTART") { appUpdateManager.completeUpdate() }
        snackbar.setActionTextColor(
            ContextCompat.getColor(
                snackbar.context,
                R.color.examthree
            )
        )


        snackbar.show()
    }

    /**
     * Logs the outcome of the update dialog: RESULT_OK when the user accepts and
     * RESULT_IN_APP_UPDATE_FAILED on failure. Other result codes, such as cancellation, fall
     * through without any action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> Log.d(TAG, "Result Ok")
            ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> Log.d(TAG, "Update Failure")
        }
    }
}
