package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.studygroup.model.ChallengeUser;
import com.zero.xbzx.api.studygroup.model.ChallengeVo;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The N-day study challenge (学霸养成计划).
 */
public interface WelcomeChallengeApi {

    /** The challenge's rules and the user's progress. */
    @GET("xueba/challenge/info")
    Observable<ResultResponse<ChallengeVo>> getChallengeInfo();

    /** A few recent finishers. */
    @GET("xueba/challenge/smallTalent")
    Observable<ResultResponse<List<ChallengeUser>>> getSmallTalent();

    /** Claims the reached reward (free question cards for that grade). */
    @FormUrlEncoded
    @POST("xueba/challenge/receiveAward")
    Observable<ResultResponse<ChallengeUser>> receiveAward(@Field("education") String education);

    /** Starts the challenge again after a break. */
    @FormUrlEncoded
    @POST("xueba/challenge/restart")
    Observable<ResultResponse<ChallengeUser>> restartChallenge(@Field("avatar") String avatar, @Field("nickname") String nickname);

    /** Joins the challenge. */
    @FormUrlEncoded
    @POST("xueba/challenge/start")
    Observable<ResultResponse<ChallengeUser>> startChallenge(@Field("avatar") String avatar, @Field("nickname") String nickname);

    /** Finishers, newest first. */
    @GET("xueba/challenge/talentUsers")
    Observable<ResultResponse<List<ChallengeUser>>> getTalentUsers(@Query("page") int page);
}
