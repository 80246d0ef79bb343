package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.studyGroup.model.InvitUserInfo;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.Map;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Inviting group members to a timing room.
 */
public interface InviteMemberApi {

    /** Members who can be invited (page, roomId, studyId). */
    @GET("xueba/timing/inviteList")
    Observable<ResultResponse<InvitUserInfo>> invitelist(@QueryMap Map<String, Object> params);

    /** Invites a member to the room. */
    @FormUrlEncoded
    @POST("xueba/timing/invite")
    Observable<ResultResponse<Boolean>> invite(@Field("roomId") String roomId, @Field("username") String username);
}
