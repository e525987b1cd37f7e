/*
 * Only groups the user and payment data classes that doubtsdata references; the outer class has no
 * members.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

class doubtsuser {
    data class user(
        val name: String,
        val verified: String,
        val profile_pic: String
    )
    data class payment(val payment_type: String, val payment_plan: String)
}
