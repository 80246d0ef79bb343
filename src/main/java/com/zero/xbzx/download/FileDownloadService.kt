package com.zero.xbzx.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 文件下载服务接口
 *
 * 定义文件下载相关的HTTP API接口，使用Retrofit框架实现网络请求。
 * 支持流式下载，适用于大文件下载场景，避免内存溢出。
 *
 * 主要作用：
 * 1. 定义文件下载的HTTP接口
 * 2. 支持流式下载大文件
 * 3. 返回RxJava Observable用于异步处理
 * 4. 提供类型安全的网络请求定义
 */
interface FileDownloadService {

    /**
     * 流式下载文件
     *
     * 通过指定的URL下载文件，返回ResponseBody流，适用于大文件下载。
     * 使用@Streaming注解确保不会将整个文件加载到内存中。
     *
     * @param url 文件的下载URL地址
     * @return Observable<ResponseBody> 返回可观察的响应体流，可用于异步处理
     */
    @Streaming // 启用流式传输，避免大文件占用过多内存
    @GET
    fun downloadStream(@Url url: String): Observable<ResponseBody>
}
