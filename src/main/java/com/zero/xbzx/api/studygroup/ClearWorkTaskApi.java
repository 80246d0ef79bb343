package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.studygroup.bean.SignTask;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Homework-zeroing tasks of a study group.
 */
public interface ClearWorkTaskApi {

    /** The group's homework-zeroing tasks. */
    @GET("xueba/workSign/tasks")
    Observable<ResultResponse<List<SignTask>>> achievement(@Query("page") int page, @Query("studyId") String studyId);

    /** The group's current homework-zeroing task (null when none). */
    @GET("xueba/workSign/latestTask")
    Observable<ResultResponse<SignTask>> latestTask(@Query("studyId") String studyId);
}
