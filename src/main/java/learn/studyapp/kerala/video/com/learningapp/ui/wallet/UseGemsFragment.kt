package learn.studyapp.kerala.video.com.learningapp.ui.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import learn.studyapp.kerala.video.com.learningapp.R

/**
 * The wallet's "How to use Coins ?" page: coins are taken off the price of a plan at checkout.
 */
class UseGemsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.w_fragment_usegems, container, false)
}
