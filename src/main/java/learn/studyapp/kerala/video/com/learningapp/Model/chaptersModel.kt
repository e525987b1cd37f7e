/*
 * Pairs a status and message with subjects, each carrying its own chapter list.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class chaptersModel(
    val status:String,
    val message:String,
    val chapters: List<chaptersvertical>
)
