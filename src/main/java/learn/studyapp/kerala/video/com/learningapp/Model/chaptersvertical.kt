/*
 * Groups one subject's chaptershorizontal entries under its id, course code, name and title.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class chaptersvertical(val subject_id: Int, val coursecode:String,
                            val subject_name:String, val subject_title:String,
                            val chapters: List<chaptershorizontal>
)
