/*
 * Holds one scheduled class's day, date, time, title, notes, picture, video and content type.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * As a plain class rather than a data class, it gets no generated equals, hashCode, toString or
 * copy.
 */
class clazzone(
    val minicouschedid:Int, val day_no:String, val schedule_date:String,val class_pic:String,val class_video:String,
     val schedule_time:String, val class_title:String,val class_notes:String,val content_type:String,
    val upsource:String, val teacher_id:String, val test_id:String,val feeback:String){

}
