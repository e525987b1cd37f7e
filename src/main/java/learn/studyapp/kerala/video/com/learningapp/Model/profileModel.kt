/*
 * Wraps a nested profile with a status, a message and summary strings about the same user.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class profileModel (
        val status:String,
        val message:String,
        val userName:String,
        val userVerifiedStatus:String,
        val userCourse:String,
        val followers:String,
        val following:String,
        val doubts:String,
        val answers:String,
        val userDetails:profile
)
