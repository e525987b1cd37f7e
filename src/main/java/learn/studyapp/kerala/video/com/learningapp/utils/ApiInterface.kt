/*
 * Declares the app's server endpoints for Retrofit, which generates an implementation whose
 * methods each build a Call for the caller to run with execute or enqueue. Most requests send form
 * fields, two send a JSON object, and the multipart ones carry files; the three paged lists also
 * put the page value in the URL query. Several paths are reached by two methods, a form-encoded
 * one for text only and a multipart one for a request with a file, and the caller picks which to
 * use. Each returned Call can run only once, so a repeat needs clone or a new call.
 */
package learn.studyapp.kerala.video.com.learningapp.utils

import com.google.gson.JsonObject

import learn.studyapp.kerala.video.com.learningapp.Model.ApiResponse
import learn.studyapp.kerala.video.com.learningapp.Model.Attendance
import learn.studyapp.kerala.video.com.learningapp.Model.Coupons
import learn.studyapp.kerala.video.com.learningapp.Model.CoursePlan
import learn.studyapp.kerala.video.com.learningapp.Model.ExamReport
import learn.studyapp.kerala.video.com.learningapp.Model.Payment
import learn.studyapp.kerala.video.com.learningapp.Model.ValidateCoupon
import learn.studyapp.kerala.video.com.learningapp.Model.answerModel
import learn.studyapp.kerala.video.com.learningapp.Model.boardModel
import learn.studyapp.kerala.video.com.learningapp.Model.chaptersModel
import learn.studyapp.kerala.video.com.learningapp.Model.clazzModel
import learn.studyapp.kerala.video.com.learningapp.Model.commonresponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.coursematerial
import learn.studyapp.kerala.video.com.learningapp.Model.doubtsModel
import learn.studyapp.kerala.video.com.learningapp.Model.examData
import learn.studyapp.kerala.video.com.learningapp.Model.examModel
import learn.studyapp.kerala.video.com.learningapp.Model.examsubmitModel
import learn.studyapp.kerala.video.com.learningapp.Model.liveclassModel
import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.mediumModel
import learn.studyapp.kerala.video.com.learningapp.Model.myanswers
import learn.studyapp.kerala.video.com.learningapp.Model.mypurchasesModel
import learn.studyapp.kerala.video.com.learningapp.Model.notificationModel
import learn.studyapp.kerala.video.com.learningapp.Model.orderResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.otpresponse
import learn.studyapp.kerala.video.com.learningapp.Model.profileModel
import learn.studyapp.kerala.video.com.learningapp.Model.questionPaperModel
import learn.studyapp.kerala.video.com.learningapp.Model.questionbankModel
import learn.studyapp.kerala.video.com.learningapp.Model.questionyearModel
import learn.studyapp.kerala.video.com.learningapp.Model.revisionModel
import learn.studyapp.kerala.video.com.learningapp.Model.subjectModel
import learn.studyapp.kerala.video.com.learningapp.Model.teacherModel
import learn.studyapp.kerala.video.com.learningapp.Model.textbookexerciseModel
import learn.studyapp.kerala.video.com.learningapp.Model.unreadcount

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit service. Every path is relative, so it resolves against the base URL of the Retrofit
 * instance. The Accept header is a parameter on every call, so each caller must pass it. Every
 * call except register, login and the three OTP calls also takes the Authorization value from the
 * caller. Each call is typed Call<T>, but Retrofit's body() is still null on a non-2xx reply, so
 * callers must check for that.
 */
interface ApiInterface
{
    // Wire keys come from the annotations, not the Kotlin names: the referredby argument is sent
    // as referredBy. Every argument is a non-null String, so a caller with no referrer must still
    // pass a String, and an empty one is sent as an empty field.
    @FormUrlEncoded
    @POST("register")
    fun register(@Header("Accept") accept:String,@Field("name") name:String,@Field("country_code") country_code:String,@Field("mobile") mobile:String,@Field("school") school:String,@Field("city") city:String,@Field("referredBy") referredby:String):Call<loginResponseModel>

    // insertCourse and updateCourse send the same single course field and parse the same
    // loginResponseModel; only the path tells the server which action to take.
    @FormUrlEncoded
    @POST("insertCourse")
    fun insertCourse(@Header("Accept") accept:String,
                    @Header("Authorization") authorization:String,
                    @Field("course") course:String):Call<loginResponseModel>

    @FormUrlEncoded
    @POST("updateCourse")
    fun updateCourse(@Header("Accept") accept:String,
                     @Header("Authorization") authorization:String,
                     @Field("course") course:String):Call<loginResponseModel>

    // @Body hands the JsonObject to the Retrofit instance's converter, which must be able to write
    // it; the caller sets every key inside the object.
    @POST("updatePassword")
    fun updatePassword(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Body json: JsonObject):Call<commonresponseModel>

    // One of three methods on the updateProfile path: this one sends JSON and no image, and the
    // two below send multipart.
    @POST("updateProfile")
    fun updateProfile(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Body json: JsonObject):Call<commonresponseModel>

    // All parts are nullable and Retrofit skips a part whose argument is null, so a null image
    // sends only the text parts and a null email leaves email out. The image part has no name in
    // its annotation because a MultipartBody.Part already carries its own headers.
    @Multipart
    @POST("updateProfile")
    fun updateProfilewithimage(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                               @Part image : MultipartBody.Part?,
                               @Part("name") name: RequestBody?,
                               @Part("email") email: RequestBody?,
                               @Part("school") school: RequestBody?,
                               @Part("location") location: RequestBody?,
                               @Part("bio") bio: RequestBody?):Call<commonresponseModel>
    // Same as updateProfilewithimage without the email part, so this call never sends an email
    // even when the caller has one.
    @Multipart
    @POST("updateProfile")
    fun updateProfilewithoutemail(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                                  @Part image : MultipartBody.Part?,
                                  @Part("name") name: RequestBody?,
                                  @Part("school") school: RequestBody?,
                                  @Part("location") location: RequestBody?,
                                  @Part("bio") bio: RequestBody?):Call<commonresponseModel>

    // A GET with no body; the token travels only in the Authorization header.
    @GET("logout")
    fun logout(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<loginResponseModel>

    // The id is posted as a form field, not placed in the path or query.
    @FormUrlEncoded
    @POST("profile")
    fun profile(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("id") id:String):Call<profileModel>

    @GET("purchases")
    fun purchases(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<mypurchasesModel>

    @GET("notifications")
    fun notifications(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<notificationModel>

    // Both mobile and email are required Strings, so a caller with only one of them must pass some
    // String for the other; an empty one is sent as an empty field.
    @FormUrlEncoded
    @POST("login")
    fun login(@Header("Accept") accept:String,@Field("mobile") mobile:String,@Field("email") email:String):Call<loginResponseModel>

    @GET("teachers")
    fun teachers(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<teacherModel>

    // rating and the ids are Strings, so the caller formats any number before the call.
    @POST("feedback")
    @FormUrlEncoded
    fun feedback(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("teacher_id") teacher_id:String,@Field("video_id") video_id:String,
                 @Field("feedback") feedback:String,@Field("rating") rating:String):Call<commonresponseModel>

    // videos and revisionVideos post the same subject and chapter fields to different paths and
    // parse into different models.
    @POST("videos")
    @FormUrlEncoded
    fun videos(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("subject") subject:String,
               @Field("chapter") chapter:String):Call<clazzModel>

    @POST("revisionVideos")
    @FormUrlEncoded
    fun revisionVideos(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("subject") subject:String,
               @Field("chapter") chapter:String):Call<revisionModel>


    // Parses into clazzModel, the same model as videos, so that model has to fit both replies.
    @POST("liveclass")
    @FormUrlEncoded
    fun liveclass(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("video_id") video_id:String):Call<clazzModel>

    @GET("subject")
    fun subject(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<subjectModel>

    @GET("chapter")
    fun chapter(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<chaptersModel>

    // A plain GET with no filter sent; the reply parses into CoursePlan.
    @GET("courseplan")
    fun coursePlan(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<CoursePlan>

    // The function name differs from the path: this posts planId to payment.
    @POST("payment")
    @FormUrlEncoded
    fun getPayment(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("planId") planId:String):Call<Payment>

    // The activation code, course and payment plan go as three separate form fields, and the reply
    // parses as ApiResponse.
    @POST("activate")
    @FormUrlEncoded
    fun activate(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("activation_code") activation_code:String,@Field("course") course: String,@Field("payment_plan") payment_plan:String):Call<ApiResponse>

    // send_otp and resend_otp post the same mobile field and parse otpresponse; only the path
    // differs.
    @POST("send-otp")
    @FormUrlEncoded
    fun send_otp(@Header("Accept") accept:String,@Field("mobile") mobile:String):Call<otpresponse>

    // verifyotp parses into commonresponseModel, not otpresponse, so its reply is read with a
    // different model from the two send calls.
    @POST("verify-otp")
    @FormUrlEncoded
    fun verifyotp(@Header("Accept") accept:String,@Field("mobile") mobile:String,@Field("otp") otp:String):Call<commonresponseModel>

    @POST("resend-otp")
    @FormUrlEncoded
    fun resend_otp(@Header("Accept") accept:String,@Field("mobile") mobile:String):Call<otpresponse>

    // classUpcoming, classRecent and classToday share headers and the liveclassModel reply; the
    // path alone selects the list.
    @GET("classUpcoming")
    fun classUpcoming(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<liveclassModel>

    @GET("classRecent")
    fun classRecent(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<liveclassModel>

    @GET("classToday")
    fun classToday(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<liveclassModel>

    // @Query appends page to the URL as ?page=value while subject goes in the form body; Retrofit
    // allows both on one form-encoded POST.
    @POST("doubts")
    @FormUrlEncoded
    fun doubts(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("subject") subject:String,
               @Query(value = "page") page:String):Call<doubtsModel>

    // The doubt id is posted under the key doubtId; updateAnswer and updateAnswernext use doubt_id
    // instead.
    @POST("answers")
    @FormUrlEncoded
    fun answers(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("doubtId") doubtId:String):Call<answerModel>

    // Text-only twin of addQuestionwthttachment on the same path; use it when there is no file.
    @POST("addQuestion")
    @FormUrlEncoded
    fun addQuestion(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("subject") subject:String
                    ,@Field("question") question:String,@Field("course_code") course_code : String):Call<commonresponseModel>

    // Multipart twin of addQuestion: attachment is non-null, so a request with no file must use
    // addQuestion, and the caller wraps each text value in a RequestBody.
    @Multipart
    @POST("addQuestion")
    fun addQuestionwthttachment(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                                @Part("subject") subject: RequestBody,
                                @Part("question") question: RequestBody,
                                @Part("course_code") course_code: RequestBody,
                                @Part attachment: MultipartBody.Part): Call<commonresponseModel>

    // The response is parsed into the nested class examModel.examResponse, not into examModel
    // itself.
    @POST("exam")
    @FormUrlEncoded
    fun exam(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("testId") testId : String):Call<examModel.examResponse>

    // startexam and viewsolutions both post testId and parse into examData; only the path differs.
    @POST("startexam")
    @FormUrlEncoded
    fun startexam(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("testId") testId : String):Call<examData>

    @POST("viewsolutions")
    @FormUrlEncoded
    fun viewsolutions(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("testId") testId : String):Call<examData>

    // Posts the id under test_id, not testId as exam and startexam do, and sends user_id
    // explicitly besides the token. exam is one form string, so any structure inside it is encoded
    // by the caller.
    @POST("submitexam")
    @FormUrlEncoded
    fun submitexam(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                   @Field("test_id") testId : String,
                   @Field("user_id") user_id:String,
                    @Field("exam") exam  : String):Call<examsubmitModel>

    // The reply parses into the nested class coursematerial.coursematerialModel.
    @POST("coursematerial")
    @FormUrlEncoded
    fun coursematerial(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("subject") subject : String,@Field("chapter") chapter : String):Call<coursematerial.coursematerialModel>

    // amount is a String formatted by the caller, and the userid argument is sent under the key
    // user_id.
    @POST("create_order")
    @FormUrlEncoded
    fun create_order(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("amount") amount : String,@Field("user_id") userid:String,@Field("course") course : String):Call<orderResponseModel>

    // follow and unfollow post the same following field; followingStatus below sends the user
    // under userId instead.
    @POST("follow")
    @FormUrlEncoded
    fun follow(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("following") following : String):Call<commonresponseModel>

    @POST("unfollow")
    @FormUrlEncoded
    fun unfollow(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("following") following : String):Call<commonresponseModel>

    // Reads the follow state into commonresponseModel, the same model that the follow and unfollow
    // replies use.
    @POST("followingStatus")
    @FormUrlEncoded
    fun followingStatus(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("userId") userid : String):Call<commonresponseModel>

    // Reports a payment outcome to the server. Every field is a non-null String, so on success the
    // caller still passes Strings for errorcode and errordescription, and on failure for paymentid
    // and signature.
    @POST("verify-payment")
    @FormUrlEncoded
    fun verify_payment(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                       @Field("status") status:String,
                       @Field("courseplanId") courseplanId:String,
                       @Field("plan_code") plan_code:String,
                       @Field("plan_name") plan_name:String,
                       @Field("paymentid") paymentid:String,
                       @Field("signature") signature:String,
                       @Field("errorcode") errorcode:String,
                       @Field("errordescription") errordescription:String,
                       @Field("contact") contact:String,
                       @Field("email") email:String,
                       @Field("amount") amount:String,
                       @Field("points_used") points_used:String,
                       @Field("course") course:String):Call<ApiResponse>

    // Posts to place-free-order with the fields of verify_payment minus paymentid, signature,
    // errorcode and errordescription, and parses the same ApiResponse.
    @POST("place-free-order")
    @FormUrlEncoded
    fun free_course(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("status") status:String,
                    @Field("courseplanId") courseplanId:String,
                    @Field("plan_code") plan_code:String,
                    @Field("plan_name") plan_name:String,
                    @Field("contact") contact:String,
                    @Field("email") email:String,
                    @Field("amount") amount:String,
                    @Field("points_used") points_used:String,
                    @Field("course") course:String):Call<ApiResponse>

    // The path is coupon, singular; the list parses into Coupons.
    @GET("coupon")
    fun coupons(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<Coupons>

    // The code is posted under couponcode and the result parses as ValidateCoupon.
    @POST("validatecoupon")
    @FormUrlEncoded
    fun validateCoupon(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("couponcode") couponcode:String):Call<ValidateCoupon>

    // Sends the delivery address as separate form fields together with course and plan; pincode is
    // a String, so leading zeros survive.
    @POST("payondelivery")
    @FormUrlEncoded
    fun payondelivery(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("mobile") mobile : String,@Field("name") name:String,
                      @Field("address") address:String,
                      @Field("landmark") landmark:String,
                      @Field("pincode") pincode:String,
                      @Field("course") course:String,
                      @Field("plan_name") plan_name:String,
                      @Field("plan_code") plan_code:String):Call<ApiResponse>

    // Same fields, page query and doubtsModel reply as doubts, posted to a different path.
    @POST("doubtsfeed")
    @FormUrlEncoded
    fun doubtsfeed(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                   @Field("subject") subject:String,
                   @Query(value = "page") page:String):Call<doubtsModel>

    // Text-only twin of addAnswerwthttachment on the addAnswer path.
    @POST("addAnswer")
    @FormUrlEncoded
    fun addAnswer(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                  @Field("doubtId") doubtId:String,
                  @Field("answer") answer:String):Call<commonresponseModel>

    // attachment is non-null here, so an answer without a file goes through addAnswer instead.
    @Multipart
    @POST("addAnswer")
    fun addAnswerwthttachment(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                              @Part("doubtId") doubtId: RequestBody,
                              @Part("answer") answer: RequestBody,
                              @Part attachment: MultipartBody.Part): Call<commonresponseModel>

    // A plain GET whose reply parses into unreadcount, the same model that activitypoint uses.
    @GET("unreadNotifications")
    fun unreadNotifications(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<unreadcount>

    // Multipart twin of updateAnswernext with a required attachment. Keys are doubt_id, ansId and
    // doubteduser_id, so the answerid argument travels as ansId.
    @Multipart
    @POST("updateAnswer")
    fun updateAnswer(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                     @Part attachment: MultipartBody.Part,
                     @Part("doubt_id") doubt_id: RequestBody,
                     @Part("ansId") answerid: RequestBody,
                     @Part("answer") answer: RequestBody,
                     @Part("doubteduser_id") doubteduser_id: RequestBody
                     ): Call<commonresponseModel>

    // Sends the same keys as updateAnswer without a file; the two differ only in encoding and the
    // attachment.
    @POST("updateAnswer")
    @FormUrlEncoded
    fun updateAnswernext(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                     @Field("doubt_id") doubt_id:String,
                     @Field("ansId") answerid:String,
                     @Field("answer") answer:String,
                     @Field("doubteduser_id") doubteduser_id:String):Call<commonresponseModel>

    // Form twin of doubtsUpdate for an edit without a file; the keys are doubtId and doubt.
    @POST("doubtsUpdate")
    @FormUrlEncoded
    fun doubtsUpdatenext(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                         @Field("doubtId") doubtId:String,
                         @Field("doubt") doubt:String
    ):Call<commonresponseModel>

    // Requires an attachment; the text parts are RequestBody values that the caller builds.
    @Multipart
    @POST("doubtsUpdate")
    fun doubtsUpdate(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                     @Part attachment: MultipartBody.Part,
                     @Part("doubtId") doubtId: RequestBody,
                     @Part("doubt") doubt: RequestBody): Call<commonresponseModel>

    // Posts only the doubt id; the reply is read through commonresponseModel.
    @POST("doubtsDelete")
    @FormUrlEncoded
    fun doubtsDelete(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                   @Field("doubtId") doubtId:String ):Call<commonresponseModel>

    // Same single doubtId field as doubtsDelete on another path; the result comes back in
    // commonresponseModel.
    @POST("checkanswered")
    @FormUrlEncoded
    fun checkanswered(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                     @Field("doubtId") doubtId:String):Call<commonresponseModel>

    // The reply parses into the nested class questionyearModel.qyModel.
    @POST("questionyear")
    @FormUrlEncoded
    fun questionyear(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                        @Field("subject") subject:String,
                        @Field("course_code") course_code:String
    ):Call<questionyearModel.qyModel>

    // Takes the subject and course_code of questionyear plus a year field, which the caller passes
    // as a String.
    @POST("questionpaper")
    @FormUrlEncoded
    fun questionpaper(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                        @Field("subject") subject:String,
                        @Field("course_code") course_code:String,
                        @Field("year")  year:String):Call<questionPaperModel>

    // No filter is sent; the full reply parses into boardModel.
    @GET("board")
    fun board(@Header("Accept") accept:String,@Header("Authorization") authorization:String):Call<boardModel>

    // Posts the chosen board value and parses the reply as mediumModel, whose name differs from
    // the path courses.
    @POST("courses")
    @FormUrlEncoded
    fun courses(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("board") board:String
    ):Call<mediumModel>

    // All five values, including watch_time, are Strings, so the caller formats any duration or id
    // before the call.
    @POST("addAttendance")
    @FormUrlEncoded
    fun addAttendance(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("watch_type") watch_type:String,
                      @Field("userId") userId:String,
                      @Field("watch_time") watch_time:String,
                      @Field("video_id") video_id:String,
                      @Field("course_code") course_code:String):Call<commonresponseModel>

    // The userid argument is sent under the key id, next to ansId and the action string.
    @POST("likeUnlike")
    @FormUrlEncoded
    fun likeUnlike(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("id") userid:String,
                      @Field("ansId") ansId:String,
                      @Field("action") action:String):Call<commonresponseModel>

    // Posts the device token under onesignal_token and parses the reply into unreadcount.
    @POST("activitypoint")
    @FormUrlEncoded
    fun activitypoint(@Header("Accept") accept:String,@Header("Authorization") authorization:String,@Field("onesignal_token") onesignal_token:String):Call<unreadcount>

    // Sends the three questionbank fields plus groupId to getQuestion and parses the same
    // questionbankModel.
    @POST("getQuestion")
    @FormUrlEncoded
    fun getQuestion(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("subject") subject:String,
                    @Field("course_code") course_code:String,
                    @Field("chapter_no") chapter_no:String,
                    @Field("groupId") groupId:String):Call<questionbankModel>

    @POST("questionbank")
    @FormUrlEncoded
    fun questionbank(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("subject") subject:String,
                    @Field("course_code") course_code:String,
                    @Field("chapter_no") chapter_no:String):Call<questionbankModel>

    // Deletes by ansId, the same key that likeUnlike and updateAnswer use for an answer.
    @POST("deleteAnswer")
    @FormUrlEncoded
    fun deleteAnswer(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("ansId") ansId:String):Call<commonresponseModel>

    // Paged like doubts: page goes in the URL query and subject in the body; the reply parses into
    // myanswers.answermodel.
    @POST("viewAnswers")
    @FormUrlEncoded
    fun viewAnswers(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("subject") subject:String,
                    @Query(value = "page") page:String):Call<myanswers.answermodel>

    // The function name differs from the path: this posts to showAttendance.
    @POST("showAttendance")
    @FormUrlEncoded
    fun getAttendance(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("course_code") course_code:String):Call<Attendance>

    // Posts course_code to examreport and parses ExamReport.
    @POST("examreport")
    @FormUrlEncoded
    fun getExamReport(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                    @Field("course_code") course_code:String):Call<ExamReport>

    // Uses the same three fields as questionbank but a different path and the
    // textbookexerciseModel reply.
    @POST("textualquestion")
    @FormUrlEncoded
    fun textualquestion(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("subject") subject:String,
                      @Field("course_code") course_code:String,
                      @Field("chapter_no") chapter_no:String):Call<textbookexerciseModel>

    // id, reason and category all go as plain form Strings.
    @POST("report")
    @FormUrlEncoded
    fun report(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                      @Field("id") id:String,
                      @Field("reason") reason:String,
                      @Field("category") category:String):Call<commonresponseModel>

    // Sends one notification id in the id field.
    @POST("readNotification")
    @FormUrlEncoded
    fun readNotification(@Header("Accept") accept:String,@Header("Authorization") authorization:String,
                        @Field("id") id:String):Call<commonresponseModel>

}
