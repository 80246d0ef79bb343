package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.chat.model.RemarksGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Homework sent for correction in a study group.
 */
public interface WorkChangeTaskApi {

    /** Homework still waiting for correction. */
    @GET("xueba/remarks/haveRemarks")
    Observable<ResultResponse<List<RemarksGroup>>> haveRemarks(@Query("page") int page, @Query("studyId") String studyId);

    /** All homework of the group. */
    @GET("xueba/remarks/achievement")
    Observable<ResultResponse<List<RemarksGroup>>> achievement(@Query("page") int page, @Query("studyId") String studyId);

    /** One homework of the group, for any member. */
    @GET("xueba/remarks/groupDetail")
    Observable<ResultResponse<RemarksGroup>> groupDetail(@Query("id") String id);
}
