package learn.studyapp.kerala.video.com.learningapp.Model;

/**
 * The status and message that every reply carries; the Java models extend it.
 */
public class ApiResponse
{
    String status;
    String message;

    public ApiResponse() {
    }

    public String getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }
}
