/*
 * Kinds of upload, which UploadFileHttp maps to an endpoint and form values.
 */
package com.zendeza.ccbad.uploadpic;

public enum UploadFileType {
    NormalLog, CrashLog, Certificate,
}
