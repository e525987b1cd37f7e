/*
 * Shows a wallet screen with two tappable texts and turns each tap into navigation: onCreateView
 * inflates the layout and binds both views, and the fragment itself serves as the shared click
 * listener for them.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.wallet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import learn.studyapp.kerala.video.com.learningapp.InviteEarnActivity
import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.R

class EarnGemsFragment : Fragment(), View.OnClickListener {
    private lateinit var txtInvite: TextView
    private lateinit var txtDoubt: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.w_fragment_earngerms, container, false)
        setupUI(view)
        return view
    }

    private fun setupUI(view: View) {
        txtInvite = view.findViewById(R.id.txt_wallet_invite)
        txtDoubt = view.findViewById(R.id.txt_wallet_doubt)
        txtInvite.setOnClickListener(this)
        txtDoubt.setOnClickListener(this)
    }

    /**
     * Both branches start the next activity and then finish the host, so Back does not return
     * here; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txt_wallet_invite -> {
                startActivity(Intent(context, InviteEarnActivity::class.java))
                requireActivity().finish()
            }
            R.id.txt_wallet_doubt -> {
                var bundle = Bundle()
                // The extras carry the key btselection set to doubts for MainActivity.
                bundle.putString("btselection", "doubts")
                var intent = Intent(context, MainActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                requireActivity().finish()
            }

        }
    }
}
