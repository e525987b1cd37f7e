/*
 * Carries a login result: status, token, message, and the user's id, name, course, picture and
 * payment details.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class loginResponseModel(
  val status: String,
    val token: String,
    val message: String,
    val info: String,
    val paymentType: String,
    val paymentPlan: String,
    val userid: String,
    val userName: String,
    val userCourse: String,
    val userProfilePic: String

)
