/*
 * One doubt record: only doubtid is an Int, the other fields are Strings, and the user list and
 * payment, typed from doubtsuser, may be null.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class doubtsdata (
    val doubtid : Int,
    val question : String,
    val user_id : String,
    val question_attachments : String,
    val date_created : String,
    val doubt_time : String,
    val views : String,
    val answers : String,
    val subject_title : String,
    val user : List<doubtsuser.user>?,
    val payment : doubtsuser.payment?
)
