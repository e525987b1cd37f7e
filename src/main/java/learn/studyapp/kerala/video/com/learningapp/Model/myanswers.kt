/*
 * Plain data classes for answer records and the paged responses that carry them: an answermodel
 * holds a status, a message, one useranswers page and a separate answers list, and each page keeps
 * its own answers in data next to its page numbers, URLs and total.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

class myanswers {

    /**
     * Every field is a String, counts such as answerlikes, views and answers included, so numeric
     * use needs parsing; status, name, profile_pic, views, answers, answer_files and verified are
     * var and can change after construction.
     */
    data class answers(
                       val answer_id:String,
                       val useranswer:String,
                       val answerlikes:String,
                       val answerattachment:String,
                       val answerdate:String,
                       val doubtid:String,
                       val question:String,
                       val user_id:String,
                       val question_attachments:String,
                       val answer:String,
                       var answer_files:String,
                       val subject:String,
                       val date_created:String,
                       val video:String,
                       var status:String,
                       val course_code:String,
                       val chapter_no:String,
                       var name:String,
                       var profile_pic:String,
                       var views:String,
                       var answers:String,
                       val notif_time:String,
                       var verified:String,
                       val payment_type:String)

    /**
     * The page numbers and total are Int, while next_page_url is a non-null String.
     */
    data class useranswers(val status:String,val message:String,val current_page:Int,val first_page_url:String,
                           val from:Int,val last_page:Int,val last_page_url:String,val next_page_url:String,
                           val path:String,val total:Int,val data:List<answers>)

    /**
     * The answers list and userAnswers.data are separate lists, and nothing here links them.
     */
    data class answermodel(val status:String,
                           val message:String,val userAnswers:useranswers,val answers:List<answers>)
}
