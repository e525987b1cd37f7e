/*
 * Fills each purchase row with its payment id, purpose, a two-digit serial number and an expiry
 * line. The expiry line is built only when expiry_date is present. The date is parsed as
 * yyyy-MM-dd in the device locale and compared with the current time to choose "EXPIRED ON" or
 * "EXPIRES ON". It is then shown with day and year swapped.
 */
package learn.studyapp.kerala.video.com.learningapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import learn.studyapp.kerala.video.com.learningapp.Model.mypurchases
import learn.studyapp.kerala.video.com.learningapp.R

class mypurchasesAdapter(var context : Context, mypurchasesList : List<mypurchases>)
    : RecyclerView.Adapter<mypurchasesAdapter.ViewHolder>() {

    var mypurchasesData : List<mypurchases> = mypurchasesList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_purchaseslayout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mypurchasesData.size
    }

    /**
     * Using each position as its own view type means holders are never shared between purchases.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val purchases = mypurchasesData.get(position)
        holder.tvOid.text = purchases.payment_id
        holder.tvPlan.text = purchases.purpose

        // Serial numbers below 10 get a leading zero
        if(((position+1).toString().length) == 1)
        {
            // Position 0 shows "01"; position 9 gives "10", which has two digits and so takes the
            // else branch.
            holder.tvSlno.text = "0"+(position+1).toString()
        }else
        {
            holder.tvSlno.text = (position+1).toString()
        }


        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // When expiry_date is null, both expiry fields keep their layout text. A non-null value
        // must match yyyy-MM-dd, otherwise parse throws ParseException before the split runs.
        if(purchases.expiry_date != null)
        {
            val expireDate = sdf.parse(purchases.expiry_date)

            // Reorder yyyy-MM-dd to dd-MM-yyyy for display
            val edates = purchases.expiry_date.split("-")
            // Splitting on "-" gives year, month and day, so index 2 is the day and index 0 is the
            // year.
            val eDate : String = edates.get(2)+"-"+edates.get(1)+"-"+edates.get(0)

            val currentDate = Date()

            // The parsed date is midnight at the start of the expiry day, while Date() holds the
            // current time. So on the expiry day itself the row already reads "EXPIRED ON".
            if(expireDate.before(currentDate))
            {
                holder.tvExphead.text = "EXPIRED ON"
                holder.tvExp.text = eDate
            } else
            {
                holder.tvExphead.text = "EXPIRES ON"
                holder.tvExp.text = eDate
            }
        }

    }

    inner class ViewHolder(itemView : View): RecyclerView.ViewHolder(itemView){
        var tvPlan : TextView = itemView.findViewById(R.id.raw_txt_mphead)
        var tvOid : TextView = itemView.findViewById(R.id.raw_txt_order_id)
        var tvExp : TextView = itemView.findViewById(R.id.raw_txt_expires)
        var tvSlno : TextView = itemView.findViewById(R.id.raw_txtslno)
        val tvExphead: TextView = itemView.findViewById(R.id.raw_txt_expirehead)
    }

}
