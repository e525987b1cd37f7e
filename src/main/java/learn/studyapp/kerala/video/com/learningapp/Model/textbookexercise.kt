package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * A group of textbook exercise questions: its title, id and how many questions it holds.
 */
data class textbookexercise(
    val qgid: String,
    val titleqg: String,
    val COUNT: String
)
