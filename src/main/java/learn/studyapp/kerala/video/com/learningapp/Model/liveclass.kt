/*
 * Holds one scheduled live class: its date, start and end times, subject and teacher.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * Only minicouschedid is an Int; every other field is a non-null String.
 */
data class liveclass(
    val minicouschedid:Int,
    val day_no : String,
    val chapter_no :String,
    val schedule_date :String,
    val class_title :String,
    val subject :String,
    val schedule_time :String,
    val teacher_id :String,
    val name :String,
    val standing_pic :String,
    val current_time :String,
    val description: String,
    val endTime: String
)
