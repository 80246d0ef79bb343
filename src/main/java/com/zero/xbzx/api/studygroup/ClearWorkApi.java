package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.chat.model.message.StudyGroupChatMessage;
import com.zero.xbzx.api.studygroup.bean.SignGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import java.util.Map;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Homework-zeroing (作业清零) calendar of a study group.
 */
public interface ClearWorkApi {

    /** Days (yyyyMMdd) of the month (any day of it, yyyyMMdd) with homework uploads. */
    @GET("xueba/workSign/month")
    Observable<ResultResponse<List<String>>> getSingMonthResult(@Query("month") String month, @Query("studyId") String studyId);

    /** Homework uploads of one day. */
    @GET("xueba/workSign/day")
    Observable<ResultResponse<List<SignGroup>>> getDayResult(@Query("day") String day, @Query("page") int page, @Query("studyId") String studyId);

    /** Sends the upload reminder (avatar, nickname, studyId, content) into the group chat. */
    @POST("xueba/workSign/send")
    Observable<ResultResponse<StudyGroupChatMessage>> sendWorkSign(@Body Map<String, Object> params);
}
