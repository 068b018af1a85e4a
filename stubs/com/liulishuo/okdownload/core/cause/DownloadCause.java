/*
 * Stand-in: the OkDownload build this code was written against had this enum of download states;
 * OkDownload 1.0.7, the one served, has only EndCause and ResumeFailedCause.
 */
package com.liulishuo.okdownload.core.cause;

public enum DownloadCause {
    PREPARE, CONNECTED, RUNNING, PAUSED, FAILED, COMPLETED, RETRY
}
