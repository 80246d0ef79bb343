package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.chat.model.UploadGroupJob;
import com.zero.xbzx.api.chat.model.entities.ClockGroup;
import com.zero.xbzx.api.chat.model.entities.ClockTask;
import com.zero.xbzx.api.studygroup.bean.ClockRecord;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Sign-in (打卡) tasks of a study group and the members' check-ins.
 */
public interface ClockApi {

    /** The group's sign-in tasks, newest first, a page at a time. */
    @GET("xueba/clock/achievement")
    Observable<ResultResponse<List<ClockTask>>> achievement(@Query("page") int page, @Query("studyId") String studyId);

    /** The group's current sign-in task (null when none). */
    @GET("xueba/clock/latestTask")
    Observable<ResultResponse<ClockTask>> latestTask(@Query("studyId") String studyId);

    /** Members who signed in to a task. */
    @GET("xueba/clock/result")
    Observable<ResultResponse<List<ClockGroup>>> clockResult(@Query("page") int page, @Query("taskId") String taskId);

    /** Signs the user in to the task (taskId, nickname, avatar); answers like checkMyIn. */
    @POST("xueba/clock/checkIn")
    Observable<ResultResponse<TaskResultModel<ClockGroup, ClockTask>>> checkIn(@Body ClockTask clockTask);

    /** The task with the user's own sign-in (group) if any. */
    @GET("xueba/clock/checkMyIn")
    Observable<ResultResponse<TaskResultModel<ClockGroup, ClockTask>>> checkMyIn(@Query("taskId") String taskId);

    /** The task with the user's result per day (myResult). */
    @GET("xueba/clock/myResult")
    Observable<ResultResponse<ClockTask>> getMyClockResult(@Query("taskId") String taskId);

    /** Check-ins posted to a task on one day (yyyyMMdd). */
    @GET("xueba/clock/record")
    Observable<ResultResponse<List<UploadGroupJob>>> getClockRecord(@Query("page") int page, @Query("taskId") String taskId, @Query("day") String day);

    /** One check-in record with its likes and comments. */
    @GET("xueba/clock/recordDetail")
    Observable<ResultResponse<UploadGroupJob>> recordDetail(@Query("id") String id);

    /** Posts a check-in of the overtake plan (type 300); answers the stored record. */
    @POST("xueba/clock/overtakeClockIn")
    Observable<ResultResponse<ClockRecord>> overtakeClockIn(@Body ClockRecord clockRecord);

    /** Posts a check-in to a self-discipline task; answers the stored record. */
    @POST("xueba/clock/clockIn")
    Observable<ResultResponse<ClockRecord>> clockIn(@Body ClockRecord clockRecord);

    /** Ends the user's own check-in task. */
    @FormUrlEncoded
    @POST("xueba/clock/close")
    Observable<ResultResponse<Boolean>> clockTaskClose(@Field("taskId") String taskId);

    /** The user's own sign-in tasks in the group. */
    @GET("xueba/clock/taskRecords")
    Observable<ResultResponse<List<ClockTask>>> getClockTaskRecords(@Query("page") int page, @Query("studyId") String studyId);

    /** Records that the overtake-plan promise was shared. */
    @FormUrlEncoded
    @POST("xueba/clock/overtakeShareSuccess")
    Observable<ResultResponse<Object>> overtakeShareSuccess(@Field("studyId") String studyId);
}
