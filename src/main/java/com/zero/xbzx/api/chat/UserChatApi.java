package com.zero.xbzx.api.chat;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The student's question groups.
 */
public interface UserChatApi {

    /** Question groups changed after updateTime (ms), at most size of them. */
    @GET("xueba/group/list")
    Observable<ResultResponse<List<AoGroup>>> getAoGroups(@Query("updateTime") long updateTime, @Query("size") int size);

    /** The student's question groups, newest first. */
    @GET("xueba/group/studentList")
    Observable<ResultResponse<List<AoGroup>>> getStudentGroupList(@Query("page") int page, @Query("type") int type);

    /** Deletes a finished question. */
    @FormUrlEncoded
    @POST("xueba/group/delete")
    Observable<ResultResponse<Boolean>> deleteQuestion(@Field("groupId") String groupId);
}
