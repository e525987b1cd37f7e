/*
 * Wraps status, message, one doubts value and a notifications list of that same type.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class doubtsModel (

    val status : String,
    val message : String,
    val doubts : doubts,
    val notifications:List<doubts>
)
