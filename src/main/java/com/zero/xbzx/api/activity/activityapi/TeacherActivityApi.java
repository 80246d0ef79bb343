package com.zero.xbzx.api.activity.activityapi;

import com.zero.xbzx.api.activity.mode.StudyGroupMore;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Study-group lookups shared with the teacher side.
 */
public interface TeacherActivityApi {

    /** The group and whether the user has joined it. */
    @GET("xueba/study/more")
    Observable<ResultResponse<StudyGroupMore>> myGroupMoreById(@Query("studyId") String studyId);
}
