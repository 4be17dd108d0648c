/*
 * File kinds that callers pass to the download methods.
 */
package com.zendeza.ccbad.download;

public enum DownloadFileType {
  GA, PIC;
}
