/*
 * Pairs a status and message with the list of purchase records they accompany.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class mypurchasesModel(val  status :String,
                            val  message :String,
                            val  purchaseDetails :List<mypurchases>)
