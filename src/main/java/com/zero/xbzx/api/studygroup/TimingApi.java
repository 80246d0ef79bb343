package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.studygroup.bean.TimingConfig;
import com.zero.xbzx.api.studygroup.bean.TimingRoom;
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
 * Timed study rooms (计时学习).
 */
public interface TimingApi {

    /** The group's running timing rooms. */
    @GET("xueba/timing/rooms")
    Observable<ResultResponse<List<TimingRoom>>> getRoomInfos(@Query("studyId") String studyId, @Query("page") int page);

    /** Records that a check-in poster was shared. */
    @FormUrlEncoded
    @POST("xueba/timing/shareOvertakeSign")
    Observable<ResultResponse<Boolean>> shareOvertakeSign(@Field("id") String id);

    /** Cheers (type) for someone's timing room. */
    @FormUrlEncoded
    @POST("xueba/timing/like")
    Observable<ResultResponse<Boolean>> sendLike(@Field("avatar") String avatar, @Field("roomId") String roomId, @Field("type") int type);

    /** Ends the user's timing room now. */
    @FormUrlEncoded
    @POST("xueba/timing/end")
    Observable<ResultResponse<Boolean>> endTiming(@Field("roomId") String roomId);

    /** Tags and durations offered for a new room. */
    @GET("xueba/timing/config")
    Observable<ResultResponse<TimingConfig>> getTimingConfig();

    /** The user's running timing room (null when none). */
    @GET("xueba/timing/my")
    Observable<ResultResponse<TimingRoom>> getMyTiming();

    /** Opens a timing room (studyId, content, duration, bgIndex). */
    @POST("xueba/timing/create")
    Observable<ResultResponse<TimingRoom>> createTimingRoom(@Body TimingRoom room);

    /** One timing room; avatar is the visitor's, shown to the owner. */
    @GET("xueba/timing/room")
    Observable<ResultResponse<TimingRoom>> getRoomInfo(@Query("roomId") String roomId, @Query("avatar") String avatar);

    /** The user's past timing rooms in the group. */
    @GET("xueba/timing/records")
    Observable<ResultResponse<List<TimingRoom>>> getMyTimingRecord(@Query("studyId") String studyId, @Query("page") int page);
}
