/*
 * Holds one notification as twenty-one string fields, covering who sent it, the notification
 * itself, and a doubt with its question, answer count and asking user.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * Counts, flags and times such as doubt_answer_count, read_status and notif_time are plain
 * strings, so callers must parse them before comparing or counting; as a data class, two instances
 * are equal only when every field matches.
 */
data class notification (val  name : String,
                         val  profile_pic : String,
                         val  sender : String,
                         val  notfid : String,
                         val  notification_type : String,
                         val  question : String,
                         val  doubt_id : String,
                         val  doubt_answer_count : String,
                         val  doubt_date : String,
                         val  subject : String,
                         val  read_status : String,
                         val  notif_time : String,
                         val  message : String,
                         val  time : String,
                         val  views : String,
                         val  doubt_user_id : String,
                         val  doubt_user : String,
                         val  doubt_user_profile_pic : String,
                         val  doubt_user_account_type : String,
                         val  doubt_user_verified : String,
                         val  question_attachment : String
)
