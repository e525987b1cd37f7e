/*
 * Pairs two non-null strings, status and message, in an immutable data class.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class otpresponse(
    val status:String,
    val message:String
)
