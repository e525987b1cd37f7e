/*
 * Holds a status, a message, a question count kept as text, and two lists of questionbank entries;
 * the count is not derived from either list.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class questionbankModel(val status: String,
                             val message: String,
                             val totalQuestions: String,
                             val QB: List<questionbank>,
                             val textualQuestions: List<questionbank>)
