package com.zero.xbzx.api.evaluation;

import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Rating the teacher of a question group.
 */
public interface EvaluationApi {

    /** Rating tags (method "4" for course groups, null otherwise). */
    @GET("xueba/evaluate/tags")
    Observable<ResultResponse<CommentTagsResult>> getCommentTags(@Query("method") String method);

    /** Rates the teacher of the group. */
    @POST("xueba/evaluate/comment")
    Observable<ResultResponse<Object>> commentTeacher(@Body CommentRequestParams params);

    /** The user's rating of the group (null when none). */
    @GET("xueba/evaluate/result")
    Observable<ResultResponse<CommentRequestParams>> getTeacherEvaluateResult(@Query("groupId") String groupId);
}
