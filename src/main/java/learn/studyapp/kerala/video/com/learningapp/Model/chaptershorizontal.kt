/*
 * Holds one chapter's id, name, number, embed code, subject, course code and icon.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class chaptershorizontal (val chapter_id:Int,val chapter_name:String,val embed_code:String, val chapter_no:String,
val subject:String,val coursecode:String,val chapter_icon:String)
