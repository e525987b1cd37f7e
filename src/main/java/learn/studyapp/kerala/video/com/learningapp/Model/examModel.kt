package learn.studyapp.kerala.video.com.learningapp.Model

class examModel {

    data class examResponse(
        val status: String,
        val message: String,
        val exam:exam,
        val test_name: String,
    ) {
        /**
         * Prints the label examModel instead of examResponse, and includes the nested exam's own
         * generated toString.
         */
        override fun toString(): String =
            "examModel(status=$status, message=$message, exam=$exam, test_name=$test_name)"
    }

    data class exam(
        val test_id: String,
        val test_name: String,
        val test_no: String,
        val total_que: String,
        val chapterno: String,
        val test_time: String,
        val qpyear: String,
    )
}
