/*
 * Describes one answer to a doubt, along with its author's name and picture; likes, liked and
 * verified are var and can be reassigned after construction, while every other field is fixed.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class answer(
     val ansdoubtid: String,
     val answer: String,
    var likes: String,
    val user_id: String,
     val doubt_id: String,
     val date_created: String,
    val answer_attachments: String,
     val name: String,
     val profile_pic: String,
     var liked: String,
     val answer_time: String,
    var verified: String,
val payment_type:String
)
