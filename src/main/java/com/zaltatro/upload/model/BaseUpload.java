package com.zaltatro.upload.model;

/**
 * One file to upload, with its state; the fields and status handling of the common upload model.
 * isChunkUpload uploads in parts to host under the server's uploadId (a multipart upload);
 * otherwise the file goes up in one request as fileName.extendName. After success, link holds
 * the uploaded file's address.
 */
public class BaseUpload extends com.zaltatro.shortvideo.common.upload.model.BaseUpload {
}
