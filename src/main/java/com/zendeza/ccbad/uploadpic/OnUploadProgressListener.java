/*
 * Callbacks that UploadFile invokes from its worker threads to report progress, the final url or
 * an error code.
 */
package com.zendeza.ccbad.uploadpic;

public interface OnUploadProgressListener {
    /**
     * 上传文件错误返回错误码
     * 
     * @param errorCode
     */
    void onUploadError(String errorCode);

    /**
     * 上传完成返回url
     * 
     * @param url
     */
    void onUploadFinish(String url);

    /**
     * 上传进度
     * 
     * @param proccess 上传百分比(0-100)
     */
    void onUploadProgress(int proccess);
}
