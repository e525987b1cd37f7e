/*
 * One purchase record: an integer ctid, with payment and expiry dates, payment id and purpose kept
 * as strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class mypurchases (val  ctid :Int,
                        val  payment_date :String,
                        val  expiry_date :String,
                        val  payment_id :String,
                        val  purpose :String)
