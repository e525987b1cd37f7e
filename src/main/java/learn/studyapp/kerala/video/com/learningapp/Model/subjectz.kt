/*
 * Holds six string fields for one subject; freesubject is kept as text, not as a Boolean.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class subjectz(

    val subject_id: String,
    val coursecode: String,
    val subject_name: String,
    val subject_title: String,
    val subject_icon: String,
    val freesubject: String

)
