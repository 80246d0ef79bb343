package com.zero.xbzx.api.activity.activityapi;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.activity.mode.RecommendInfo;
import com.zero.xbzx.api.activity.mode.StudyGroup;
import com.zero.xbzx.api.activity.mode.StudyGroupMore;
import com.zero.xbzx.api.chat.model.UploadGroupJob;
import com.zero.xbzx.api.pay.model.GoodsInfo;
import com.zero.xbzx.api.question.model.ReportTeacherEntity;
import com.zero.xbzx.api.task.Topic;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Study groups, topics and teachers offered to the student, and study-group tasks.
 */
public interface StudentActivityApi {

    /** Joins the study group; answers the group as joined. */
    @FormUrlEncoded
    @POST("xueba/study/join")
    Observable<ResultResponse<StudyGroup>> studentJoinGroupNew(@Field("studyId") String studyId);

    /** The group and whether the user has joined it. */
    @GET("xueba/study/more")
    Observable<ResultResponse<StudyGroupMore>> myGroupMoreById(@Query("studyId") String studyId);

    /** Topics recommended for the grade (signed in). */
    @GET("xueba/topic/recommend")
    Observable<ResultResponse<List<Topic>>> getRecommendTopics(@Query("education") String education, @Query("page") int page);

    /** Topics recommended to guests. */
    @GET("xueba/topic/recommendOpen")
    Observable<ResultResponse<List<Topic>>> recommendApi(@Query("page") int page);

    /** Running group tasks for the feed (signed in). */
    @GET("xueba/study/slideshow")
    Observable<ResultResponse<ArrayList<RecommendInfo>>> slideshowApi(@Query("education") String education);

    /** Running group tasks for the feed (guests). */
    @GET("xueba/study/slideshowOpen")
    Observable<ResultResponse<ArrayList<RecommendInfo>>> slideshowMous(@Query("education") String education);

    /** Study groups for the grade (signed in; isJoin filled). */
    @GET("xueba/study/groupList")
    Observable<ResultResponse<ArrayList<StudyGroup>>> groupList(@Query("education") String education, @Query("type") int type, @Query("page") int page);

    /** Study groups for the grade (guests). */
    @GET("xueba/study/recommendGroupList")
    Observable<ResultResponse<ArrayList<StudyGroup>>> recommendGroupList(@Query("education") String education, @Query("type") int type, @Query("page") int page);

    /** The auto-push setting: {"auto": Boolean}. */
    @GET("xueba/student/autoPush")
    Observable<ResultResponse<Map<String, Object>>> getAutoPush();

    /** Turns pushing questions to liked teachers first on or off. */
    @FormUrlEncoded
    @POST("xueba/student/autoPush")
    Observable<ResultResponse<Boolean>> setAutoPush(@Field("auto") boolean auto);

    /** Teachers the user likes (for a subject and answer method). */
    @GET("xueba/teacher/favourList")
    Observable<ResultResponse<ArrayList<ReportTeacherEntity>>> favourListApi(@Query("type") int type, @Query("subject") String subject, @Query("method") String method);

    /** Recommended teachers. */
    @GET("xueba/teacher/recommendList")
    Observable<ResultResponse<ArrayList<ReportTeacherEntity>>> recommendListApi(@Query("page") int page, @Query("subject") String subject, @Query("sort") String sort);

    /** Uploads to a homework-zeroing task. */
    @GET("xueba/workSign/records")
    Observable<ResultResponse<List<UploadGroupJob>>> taskWorkClearApi(@Query("page") int page, @Query("taskId") String taskId);

    /** {isEnd, isUpload} of a homework-zeroing task for the user. */
    @GET("xueba/workSign/detail")
    Observable<ResultResponse<JsonObject>> workClearDetail(@Query("taskId") String taskId);

    /** Goods of the shop (gift-card goods when isGift). */
    @GET("xueba/supers/info")
    Observable<ResultResponse<GoodsInfo>> supersInfoApi(@Query("isGift") boolean isGift);
}
