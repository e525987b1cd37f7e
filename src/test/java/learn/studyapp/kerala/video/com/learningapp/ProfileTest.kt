/*
 * Exercises the profile area end to end. Each test signs a user in, opens MyProfileActivity and
 * follows its cards into the edit, follow, purchases, wallet, invite, help and sign-out flows.
 * Navigation is checked by reading the intent a screen started, asserting its target class and
 * building that activity from the same intent, so screens are chained the way the app links them.
 * Where the screen's result can be checked twice, the test also reads it back from the server
 * through the app's own API client, using the bearer token that signedInUser returns.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import learn.studyapp.kerala.video.com.learningapp.loginpack.OnboardingActivity
import learn.studyapp.kerala.video.com.learningapp.loginpack.SplashActivity
import learn.studyapp.kerala.video.com.learningapp.ui.wallet.EarnGemsFragment
import learn.studyapp.kerala.video.com.learningapp.ui.wallet.UseGemsFragment
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    /**
     * app, prefs and api are getters. Each use builds a fresh PreferenceHelper or API service
     * instead of holding one for the whole test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceHelper(app)
    private val api get() = ApiClient.buildService(ApiInterface::class.java)
    /**
     * The Accept header sent with each direct API call the tests make.
     */
    private val accept = "application/json"

    /**
     * Builds, sets up and settles a new profile screen. Tests call it again whenever they need to
     * see state after a server change.
     */
    private fun profile(): MyProfileActivity =
        Robolectric.buildActivity(MyProfileActivity::class.java).setup().get().also { settle() }

    /** Taps [id] on [from] and creates the activity it starts, which must be a [type]. */
    private fun <T : Activity> open(from: Activity, id: Int, type: Class<T>): T {
        // Tapping is followed by settle, so any request the click starts finishes before the
        // started intent is read.
        from.findViewById<View>(id).performClick()
        settle()
        return next(from, type)
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the most recent started intent off the shadow's queue. A
        // second call without a new start does not return it again.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Builds the target from the very intent the previous screen started, extras included, so
        // the new screen gets exactly what the app passed it.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The server's own record of a user, read back through its profile call. */
    private fun serverProfile(token: String, id: String) = api.profile(accept, "Bearer $token", id).execute().body()!!

    @Test
    fun viewAndEditProfileWithPhotoAndPassword() {
        // signedInUser returns the bearer token. The user's id comes from the preferences it
        // filled.
        val token = signedInUser("9100000001", "Asha")
        val id = prefs.getString("id")!!
        prefs.putString("ptype", "trial")   // as sign-in saves a trial plan: the activation prompt shows
        var me = profile()
        assertEquals("Asha", text(me, R.id.tv_myp_name))
        // The activation panel shows because the plan type was set to trial above.
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.lllactvation).visibility)

        var edit = open(me, R.id.btprofile, EditProfileActivity::class.java)
        assertEquals("Asha", text(edit, R.id.ed_edit_name))
        // the screen's own check: an empty name goes nowhere
        edit.findViewById<EditText>(R.id.ed_edit_name).setText("")
        edit.findViewById<View>(R.id.bt_update).performClick()
        // The empty-name error is set on the field, and the server still holds the old name, which
        // shows no update request went out.
        assertEquals("The name field is required.", edit.findViewById<EditText>(R.id.ed_edit_name).error)
        assertEquals("Asha", serverProfile(token, id).userName)

        // Four fields are filled before the photo is picked, so a single update sends them all.
        for ((field, value) in listOf(R.id.ed_edit_name to "Asha K", R.id.ed_edit_school to "GHS Kochi",
                R.id.ed_edit_city to "Kochi", R.id.ed_edit_bio to "Class 10"))
            edit.findViewById<EditText>(field).setText(value)
        // a photo from the gallery, through the picker, as Android hands it back
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The photo button opens a choice dialog. Item 1 is tapped, and the ACTION_PICK check
        // below confirms it led to the gallery.
        edit.findViewById<View>(R.id.bt_imv_edit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // EditProfileActivity starts ImagePickerActivity for a result, and the picker in turn
        // starts the gallery pick for its own result.
        val pickerIntent = shadowOf(edit).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pickerIntent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val photo = File(app.cacheDir, "gallery.png")
        // A 40 by 30 red PNG in the cache directory is returned as the picked image. Its sides
        // differ, so the square image served later shows that the picker cropped it.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker finishes once it has a result. Its result code and data are then passed on to
        // the edit screen, as Android would do.
        assertTrue(picker.isFinishing)
        shadowOf(edit).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // A preview drawable on the edit screen shows the picked image reached it before the
        // update.
        assertNotNull(edit.findViewById<ImageView>(R.id.imvprofile_edit).drawable)
        // This update carries the new photo along with the filled fields. The success toast
        // confirms the server accepted both.
        edit.findViewById<View>(R.id.bt_update).performClick()
        settle()
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast())

        // A successful update starts a fresh profile screen. settle(2000) gives its avatar time to
        // load before the drawable is checked.
        me = next(edit, MyProfileActivity::class.java)
        settle(2000)
        assertEquals("Asha K", text(me, R.id.tv_myp_name))
        assertNotNull(me.findViewById<ImageView>(R.id.imvProfile).drawable)
        val server = serverProfile(token, id)
        assertEquals("Kochi", server.userDetails.location)
        // the uploaded photo is served back from loopback, and kept for the Dashboard avatar
        val url = server.userDetails.profile_pic
        // The server's photo URL is also saved in preferences under image, the value the avatar
        // elsewhere is read from.
        assertEquals(url, prefs.getString("image"))
        assertTrue(url.startsWith("http://127.0.0.1:"))
        // Fetching the URL over loopback and decoding the bytes checks that a real image is
        // served, not only that a URL was stored.
        val bytes = URL(url).readBytes()
        val served = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(served.width, served.height)   // the picker's 1:1 crop

        // no new photo: the JSON update; the server refuses a malformed email
        edit = open(me, R.id.btprofile, EditProfileActivity::class.java)
        // A malformed email gets past the screen and is refused by the server, whose validation
        // message comes back as a toast.
        edit.findViewById<EditText>(R.id.ed_edit_email).setText("asha@")
        edit.findViewById<View>(R.id.bt_update).performClick()
        settle()
        assertEquals("The email must be a valid email address.", ShadowToast.getTextOfLatestToast())
        // A valid email then succeeds and leads back to the profile screen.
        edit.findViewById<EditText>(R.id.ed_edit_email).setText("asha@mail.example")
        edit.findViewById<View>(R.id.bt_update).performClick()
        settle()
        me = next(edit, MyProfileActivity::class.java)
        assertEquals("asha@mail.example", serverProfile(token, id).userDetails.email)
        // The photo URL is unchanged after an update that carried no new photo.
        assertEquals(url, serverProfile(token, id).userDetails.profile_pic)

        // the password panel: its own check, then the server's
        edit = open(me, R.id.btprofile, EditProfileActivity::class.java)
        // The password fields stay hidden until the change button opens the panel.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.ll_pone).visibility)
        edit.findViewById<View>(R.id.bt_change_edit).performClick()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.ll_pone).visibility)
        edit.findViewById<EditText>(R.id.ed_edit_password).setText("secret1")
        edit.findViewById<EditText>(R.id.ed_edit_confirmpassword).setText("secret2")
        edit.findViewById<View>(R.id.bt_updatepassword).performClick()
        // A mismatch is caught on the screen as an error on the confirm field, before any request
        // is sent.
        assertEquals("Password not matching.", edit.findViewById<EditText>(R.id.ed_edit_confirmpassword).error)
        edit.findViewById<EditText>(R.id.ed_edit_password).setText("abc")
        edit.findViewById<EditText>(R.id.ed_edit_confirmpassword).setText("abc")
        edit.findViewById<View>(R.id.bt_updatepassword).performClick()
        settle()
        // Matching but short passwords reach the server. Its rule of at least six characters comes
        // back as a toast.
        assertEquals("The password must be at least 6 characters.", ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.ed_edit_password).setText("secret1")
        edit.findViewById<EditText>(R.id.ed_edit_confirmpassword).setText("secret1")
        edit.findViewById<View>(R.id.bt_updatepassword).performClick()
        settle()
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast())
        // The backend store keys users by numeric id. A non-empty hash shows the password was
        // stored.
        assertTrue(Backend.server.store().users[id.toInt()]!!.passwordHash.isNotEmpty())
        // A successful password change also leads back to the profile screen, and next asserts
        // that.
        next(edit, MyProfileActivity::class.java)
    }

    @Test
    fun followAndUnfollowAnotherUser() {
        // The other user signs in first, so the test gets that user's token and id. Signing in
        // again as the viewer replaces the session saved in preferences.
        val otherToken = signedInUser("9100000012", "Biju")
        val other = prefs.getString("id")!!
        signedInUser("9100000011", "Chinnu")
        // The screen takes the target user's id, plus a from extra, here doubt.
        val intent = Intent(app, FollowUnfollowActivity::class.java).putExtra("userid", other).putExtra("from", "doubt")
        var screen = Robolectric.buildActivity(FollowUnfollowActivity::class.java, intent).setup().get()
        settle()
        assertEquals("Biju", text(screen, R.id.tv_myp_name))
        assertEquals("Follow", text(screen, R.id.tv_myp_change))
        // A newly created user starts with 0 followers.
        assertEquals("0", text(screen, R.id.tv_myp_followerscount))
        screen.findViewById<View>(R.id.tv_myp_change).performClick()
        settle()
        assertEquals("UnFollow", text(screen, R.id.tv_myp_change))
        // One tap changes both the label and the count. The server's followers figure for the
        // other user agrees.
        assertEquals("1", text(screen, R.id.tv_myp_followerscount))
        assertEquals("1", serverProfile(otherToken, other).followers)

        // opened afresh, the screen reads the same from the server; unfollow takes it back
        screen = Robolectric.buildActivity(FollowUnfollowActivity::class.java, intent).setup().get()
        settle()
        assertEquals("UnFollow", text(screen, R.id.tv_myp_change))
        assertEquals("1", text(screen, R.id.tv_myp_followerscount))
        screen.findViewById<View>(R.id.tv_myp_change).performClick()
        settle()
        assertEquals("Follow", text(screen, R.id.tv_myp_change))
        assertEquals("0", text(screen, R.id.tv_myp_followerscount))
        // Unfollowing returns the server's count to 0 as well.
        assertEquals("0", serverProfile(otherToken, other).followers)
    }

    @Test
    fun purchasesListOrEmptyState() {
        val token = signedInUser("9100000021", "Deepa")
        // A new user has no purchases, so the empty-state text is visible.
        var list = open(profile(), R.id.card_myp_purchases, PurchasesActivity::class.java)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.txt_notifyno).visibility)

        // a paid order, as the checkout and the payment gateway make it
        val order = api.create_order(accept, "Bearer $token", "49900", prefs.getString("id")!!, "1").execute().body()!!
        // create_order returns status TRUE for the amount and plan passed as strings.
        assertEquals("TRUE", order.status)
        // verify_payment records the paid order. The plan name and payment id it carries are what
        // the purchase row shows below.
        api.verify_payment(accept, "Bearer $token", "success", "1", "KL10EM-3M", "3 Months", "pay_test21", "", "", "",
            "9100000021", "", "49900", "0", "KL10EM").execute()
        list = open(profile(), R.id.card_myp_purchases, PurchasesActivity::class.java)
        // Once an order exists, the empty-state text is hidden.
        assertEquals(View.GONE, list.findViewById<View>(R.id.txt_notifyno).visibility)
        val rows = list.findViewById<RecyclerView>(R.id.rv_mypurchases)
        // Measuring and laying out the list at 480 by 800 makes the RecyclerView create its rows,
        // so getChildAt(0) returns a row.
        rows.measure(0, 0); rows.layout(0, 0, 480, 800)
        val row = rows.getChildAt(0)
        assertEquals("3 Months", row.findViewById<TextView>(R.id.raw_txt_mphead).text)
        assertEquals("pay_test21", row.findViewById<TextView>(R.id.raw_txt_order_id).text)
        assertEquals("EXPIRES ON", row.findViewById<TextView>(R.id.raw_txt_expirehead).text)
    }

    @Test
    fun walletShowsCoinsAndItsTwoTabs() {
        signedInUser("9100000031", "Elsa")
        val wallet = open(profile(), R.id.card_myp_wallet, WalletActivity::class.java)
        // A new user's wallet shows 0 coins.
        assertEquals("0", text(wallet, R.id.tv_dash_walletamount))
        val pager = wallet.findViewById<ViewPager>(R.id.viewpagerwallet)
        // The first tab's EarnGemsFragment exists as soon as the wallet opens.
        assertTrue(wallet.supportFragmentManager.fragments.any { it is EarnGemsFragment })
        wallet.findViewById<TabLayout>(R.id.tabwallet).getTabAt(1)!!.select()
        // Idling the main looper lets the pager move to page 1 and lets UseGemsFragment create its
        // view.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertTrue(wallet.supportFragmentManager.fragments.any { it is UseGemsFragment && it.view != null })
        // The invite link inside the wallet opens InviteEarnActivity.
        wallet.findViewById<View>(R.id.txt_wallet_invite).performClick()
        assertEquals(InviteEarnActivity::class.java.name, shadowOf(wallet).nextStartedActivity.component!!.className)
    }

    @Test
    fun inviteSharesTheCodeThatCreditsTheReferrer() {
        val token = signedInUser("9100000041", "Fathima")
        val id = prefs.getString("id")!!
        val invite = open(profile(), R.id.card_myp_invite, InviteEarnActivity::class.java)
        // The invite code is shown on screen, then checked to be part of the share text.
        val code = text(invite, R.id.txt_invitecode)
        assertTrue(code.isNotEmpty())
        invite.findViewById<View>(R.id.ll_invite_arrow).performClick()
        val share = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text carries both the code and the 200 reward figure.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("referral code $code to avail 200"))

        // A second user signs up with the referral code, and the server credits the referrer.
        signedInUser("9100000042", "Gopu", referredBy = code)
        // back as the referrer: the wallet shows the credit the server keeps
        prefs.putString("", token); prefs.putString("id", id)
        // The referrer's token and id were written back to preferences just above, because the
        // referred user's sign-in replaced them. The wallet then shows the 200 credit.
        val wallet = open(profile(), R.id.card_myp_wallet, WalletActivity::class.java)
        assertEquals("200", text(wallet, R.id.tv_dash_walletamount))
        // The server's activity points for the referrer match the figure the wallet shows.
        assertEquals("200", api.activitypoint(accept, "Bearer $token", "").execute().body()!!.totalPoints)
    }

    @Test
    fun helpLoadsItsPage() {
        signedInUser("9100000051", "Hari")
        val help = open(profile(), R.id.card_myp_help, webviewActivity::class.java)
        assertEquals("https://www.tidio.com/talk/YOUR_TIDIO_PUBLIC_KEY",
            shadowOf(help.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Going back from help starts MyProfileActivity explicitly, not only finishing the screen.
        help.onBackPressed()
        assertEquals(MyProfileActivity::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
    }

    @Test
    fun signOutDropsTheTokenAndReturnsToOnboarding() {
        val token = signedInUser("9100000061", "Indu")
        val me = profile()
        // Sign-out asks for confirmation first. The dialog's positive button confirms it.
        me.findViewById<View>(R.id.card_myp_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val onboarding = shadowOf(me).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so Back cannot return to the profile.
        assertTrue(onboarding.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Each session key reads back as an empty string after sign-out.
        for (key in listOf("", "id", "mobile", "name", "medium")) assertEquals("", prefs.getString(key))
        // The server now answers the old token with 401, so sign-out also ended the session on the
        // server side.
        assertEquals(401, api.activitypoint(accept, "Bearer $token", "").execute().code())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash screen routes on a timer. Idling three seconds lets it run, and with no
        // session it goes to onboarding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(OnboardingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
