package com.zero.xbzx.api.studygroup;

import com.zero.xbzx.api.chat.model.entities.TopicGroup;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import io.reactivex.Observable;
import java.util.List;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Topic (话题) tasks of a study group.
 */
public interface TopicTaskApi {

    /** The group's topic tasks. */
    @GET("xueba/topic/tasks")
    Observable<ResultResponse<List<TopicGroup>>> topicTaskList(@Query("page") int page, @Query("studyId") String studyId);
}
