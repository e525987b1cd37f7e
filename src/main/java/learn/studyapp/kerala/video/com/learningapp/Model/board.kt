/*
 * Describes one board; edbdid is the only Int field, and all the others, including order_no, are
 * Strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class board(
    val edbdid:Int,
    val boardcode :String,
    val order_no : String,
    val board_name: String,
    val board_icon : String,
    val  board_descp : String,
    val board_display : String
)
