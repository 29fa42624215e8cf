/*
 * A single-method Java interface, so Kotlin callers can pass a lambda for it.
 */
package com.zaldanor.app.common.util.s3;

import java.util.List;

/**
 * The callback of AwsFileUploader.OnResultListener: the urls of the files that were uploaded.
 */
public interface UploadResultListener {
    void onResult(List<String> imageUrls);
}
