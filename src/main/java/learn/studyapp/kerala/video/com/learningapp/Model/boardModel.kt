/*
 * Holds a status, a message and a list of board entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class boardModel(
    val status:String,
    val message:String,
    val board:List<board>
)
