/*
 * Groups nine non-null string fields for one user; data class equality compares all nine.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class profile (

    val userid:String,
    val name:String,
    val email:String,
    val mobile:String,
    val school:String,
    val location:String,
    val bio:String,
    val profile_pic:String,
    val referralcode:String
)
