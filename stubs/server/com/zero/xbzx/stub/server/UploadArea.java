package com.zero.xbzx.stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend's file storage: multipart uploads of pictures and videos by a logged-in
 * user, kept in memory and served back at the URL the upload answers with.
 *
 * <pre>
 * POST xueba/upload/files   folder, files (1..9 parts)  -> List&lt;String&gt; URLs, in order
 * POST xueba/upload/file    file (its filename is the name)  -> String URL
 * GET  files/&lt;folder&gt;/&lt;name&gt;                          -> the bytes
 * </pre>
 */
class UploadArea implements StubServer.Area {
    static final int MAX_BYTES = 100 * 1024 * 1024;
    static final int MAX_FILES = 9;

    @Override
    public void register(StubServer server, ServerState state) {
        server.route("POST", "xueba/upload/files", req -> {
            req.user();
            String folder = req.param("folder");
            if (folder == null || !folder.matches("[A-Za-z0-9_-]{1,32}")) folder = "images";
            List<Request.Part> files = req.files();
            if (files.isEmpty()) throw ApiError.badRequest("没有要上传的文件");
            if (files.size() > MAX_FILES) throw ApiError.badRequest("一次最多上传" + MAX_FILES + "个文件");
            List<String> urls = new ArrayList<>();
            for (Request.Part part : files) {
                check(part);
                urls.add(req.baseUrl + state.storeFile(folder, part.filename, part.contentType, part.bytes));
            }
            return urls;
        });

        server.route("POST", "xueba/upload/file", req -> {
            req.user();
            List<Request.Part> files = req.files();
            if (files.size() != 1) throw ApiError.badRequest("需要上传一个文件");
            Request.Part part = files.get(0);
            check(part);
            return req.baseUrl + state.storeFile("video", part.filename, part.contentType, part.bytes);
        });

        server.routePrefix("GET", "files/", req -> {
            ServerState.StoredFile file = state.file(req.path.substring("files/".length()));
            if (file == null) throw ApiError.notFound("文件不存在");
            return new RawResponse(file.contentType, file.bytes);
        });
    }

    private static void check(Request.Part part) throws ApiError {
        if (part.bytes.length == 0) throw ApiError.badRequest("文件为空");
        if (part.bytes.length > MAX_BYTES) throw ApiError.badRequest("文件不能超过100M");
    }
}
