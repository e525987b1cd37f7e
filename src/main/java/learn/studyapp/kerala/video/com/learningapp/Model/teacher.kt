/*
 * Holds a user id, a name and a profile_pic value, all as strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class teacher (

    val userid: String,
    val name: String,
    val profile_pic: String
)
