/*
 * An empty outer class that only namespaces two nested data classes.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

class coursematerial {

    data class courses(
        val id: Int,
        val material_pic: String
    )

    /**
     * Reached as coursematerial.coursematerialModel, with courseMaterial holding courses entries.
     */
    data class coursematerialModel (
        val status:String,
        val message:String,
        val courseMaterial : List<courses>
    )

}
