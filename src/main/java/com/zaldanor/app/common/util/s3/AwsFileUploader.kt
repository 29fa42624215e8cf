/*
 * Uploads local images to S3 and reports their access urls. init starts a shared Timer that
 * refreshes credentials through S3Util at once and then periodically; the last matching stop
 * cancels it. A batch upload decodes each uri to a bitmap on a background coroutine, caches it as
 * a file, and sends each file through uploadFile. uploadFile needs credentials to be present
 * already. Urls are gathered until every file has reported success or error.
 */
package com.zaldanor.app.common.util.s3

import android.net.Uri

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.zaldanor.app.common.util.FileHelper
import com.zaldanor.camera.Size
import com.zaldanor.utils.stability.LogUtils
import com.zaldanor.utils.store.SandboxUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AwsFileUploader {
    private val TAG = AwsFileUploader::class.java.simpleName
    private var timer: Timer? = null
    // The inits not yet stopped: the timer runs while any is left.
    private var users = 0

    fun init() {
        synchronized(AwsFileUploader::class.java) {
            LogUtils.d(TAG, "init...")
            // Every call schedules one more task on the shared Timer. All of those tasks end
            // together when the last stop cancels the timer.
            users++
            if (timer == null) {
                timer = Timer()
            }
            // A delay of 0 runs the first refresh immediately. The period is 40 × 60 × 1000 =
            // 2,400,000 ms.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    S3Util.getInstance().updateAwsCredentials()
                }
            }, 0L, (40 * 60 * 1000).toLong()) //每40分钟校验一次凭证
        }
    }

    /**
     * Ends one init; the last stop cancels the timer. After that, the next init creates a new Timer,
     * because a cancelled Timer cannot schedule again.
     */
    fun stop() {
        synchronized(AwsFileUploader::class.java) {
            // Pre-decrement: with users at 2, the first stop leaves 1 and returns, and the second
            // reaches 0 and cancels the timer.
            if (--users > 0) return
            timer?.cancel()
            timer = null
        }
    }

    private fun isReady(): Boolean {
        // Ready only means that S3Util holds credentials at this moment; no expiry is checked
        // here.
        return S3Util.getInstance().getAwsCredentials() != null
    }

    fun upload(imageUris: List<Uri>, scope: String, resultListener: OnResultListener?) {
        upload(imageUris, scope, null, resultListener)
    }

    /**
     * Images given as uri strings.
     */
    @JvmName("uploadUriStrings")
    fun upload(imageUris: List<String>, scope: String, resultListener: OnResultListener?) {
        // Strings are parsed with Uri.parse and decoded at full size, because size is null.
        upload(imageUris.map { Uri.parse(it) }, scope, null, resultListener)
    }

    fun upload(imageUris: List<Uri>, scope: String, size: Size?, resultListener: OnResultListener?) {
        // The caller returns at once. resultListener is called from this coroutine or from the
        // transfer callbacks, never from the caller's own call.
        GlobalScope.launch {
            val imagePaths = imageUris.map {
                if (size == null) {
                    SandboxUtils.getBitmap(it)
                } else {
                    SandboxUtils.getBitmap(it, size.width, size.height)
                }
            }.map {
                it?.let { bitmap -> FileHelper.cacheImageFile(bitmap) }
            }.filterNotNull()

            // Even when nothing is left to upload, the listener is still called, with an empty
            // list.
            if (imagePaths.isEmpty()) {
                resultListener?.onResult(emptyList())
                return@launch
            }
            val imageUrls = ArrayList<String>()
            var count = 0
            imagePaths.forEach {
                // Each file gets its own random key under the same scope.
                val objectKey = S3Config.getObjectKey(scope)
                uploadFile(it.path, objectKey, object : ResultListener {
                    override fun onSuccess(url: String) {
                        // imageUrls is the lock for both the list and count, because callbacks for
                        // different files may arrive at the same time. Only the callback that
                        // brings count up to imagePaths.size reports.
                        synchronized(imageUrls) {
                            imageUrls.add(url)
                            count += 1
                            if (count == imagePaths.size) {
                                resultListener?.onResult(imageUrls)
                            }
                        }
                    }

                    // A failed file still counts toward completion but adds no url. So 3 files
                    // with 1 failure report 2 urls, in completion order rather than input order.
                    override fun onError(msg: String) {
                        synchronized(imageUrls) {
                            count += 1
                            if (count == imagePaths.size) {
                                resultListener?.onResult(imageUrls)
                            }
                        }
                    }
                }, null)
            }
        }

    }

    fun uploadFile(filePath: String, objectKey: String, resultListener: ResultListener?, progressListener: ProgressListener? = null) {
        // Without credentials, this asks for a refresh and fails at once instead of waiting, so
        // the caller has to retry later.
        if (!isReady()) {
            LogUtils.e(TAG, "AwsFileUploader not init yet.")
            S3Util.getInstance().updateAwsCredentials()
            resultListener?.onError("AwsFileUploader not init yet.")
            return
        }
        val transferUtility = S3Util.getInstance().getTransferUtility()
        LogUtils.d(TAG, "start upload file: $filePath, objectKey: $objectKey")
        transferUtility.upload(objectKey, File(filePath)).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                LogUtils.d(TAG, "onStateChanged.  id: $id,  file: $filePath")
                // Only COMPLETED and FAILED reach resultListener; every other state is only
                // logged.
                when (state) {
                    TransferState.COMPLETED -> {
                        // The reported url is built from the object key alone, and S3Config
                        // decides the host.
                        resultListener?.onSuccess(S3Config.getAccessUrl(objectKey))
                    }
                    TransferState.FAILED -> {
                        resultListener?.onError("upload failed")
                    }
                    else -> {
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                LogUtils.d(TAG, "onProgressChanged.  id: $id,  bytesCurrent: $bytesCurrent,  bytesTotal: $bytesTotal")
                progressListener?.onProgress(bytesCurrent, bytesTotal)
            }

            override fun onError(id: Int, ex: Exception) {
                ex.printStackTrace()
                LogUtils.e(TAG, "upload error. message: ${ex.message}")
            }
        })
    }

    interface ProgressListener {
        fun onProgress(current: Long, total: Long)
    }

    interface ResultListener {
        fun onSuccess(url: String)
        fun onError(msg: String)
    }

    /**
     * onResult is declared in Java (UploadResultListener), so implementers may take the urls as
     * List or MutableList.
     */
    interface OnResultListener : UploadResultListener

}
