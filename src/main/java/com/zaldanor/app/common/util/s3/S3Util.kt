/*
 * Holds upload credentials and the uploader built on them, one instance per process.
 * updateAwsCredentials fetches keys from the server, and setCredentials either creates the
 * credentials object or rewrites its fields. getTransferUtility builds the S3 client once from
 * that object and caches it. Because the client keeps the same object, later refreshes reach it
 * without a rebuild. The first refresh must complete before getTransferUtility is called.
 */
package com.zaldanor.app.common.util.s3

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.zaldanor.data.repository.ConfigRepository
import com.zaldanor.utils.UtilsApp
import com.zaldanor.utils.stability.LogUtils

/**
 * Holds the temporary S3 credentials the server hands out and the TransferUtility that uploads
 * with them. Refreshed credentials are written into the same object, so the client sees them.
 */
class S3Util private constructor() {

    /**
     * Volatile so that getAwsCredentials, which is not synchronized, sees the object once another
     * thread has created it.
     */
    @Volatile
    private var credentials: AWSSessionCredentialsImpl? = null
    private var transferUtility: TransferUtility? = null

    companion object {
        private const val TAG = "S3Util"
        /**
         * by lazy is synchronized by default, so only one instance is ever created.
         */
        private val s3Util: S3Util by lazy { S3Util() }

        fun getInstance(): S3Util = s3Util
    }

    /**
     * Asks the server for new credentials. A failure keeps the old ones until the next call.
     */
    fun updateAwsCredentials() {
        ConfigRepository.getInstance().getAwsCredential().subscribe({ res ->
            res.data?.let { setCredentials(it.awsAccessKey, it.awsSecretKey, it.sessionToken) }
        }, {
            LogUtils.e(TAG, "update aws credentials failed", it.message)
        })
    }

    @Synchronized
    private fun setCredentials(accessKey: String, secretKey: String, sessionToken: String) {
        // Updating in place rather than replacing keeps valid the reference already held by the S3
        // client.
        credentials?.apply {
            setAwsAccessKey(accessKey)
            setAwsSecretKey(secretKey)
            setSessionToken(sessionToken)
        } ?: run { credentials = AWSSessionCredentialsImpl(accessKey, secretKey, sessionToken) }
    }

    /**
     * Null until the first credentials have arrived.
     */
    fun getAwsCredentials(): AWSSessionCredentials? = credentials

    /**
     * Needs credentials (see getAwsCredentials). Objects go to S3Config.BUCKET_NAME at
     * S3Config.getEndPoint(), addressed by path.
     */
    @Synchronized
    fun getTransferUtility(): TransferUtility {
        transferUtility?.let { return it }
        val client = AmazonS3Client(credentials!!, S3Config.REGION)
        client.setEndpoint(S3Config.getEndPoint())
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        val app = UtilsApp.getApp()
        // Sets up the library's network-loss handler before any TransferUtility is built.
        TransferNetworkLossHandler.getInstance(app)
        return TransferUtility.builder().context(app).s3Client(client).defaultBucket(S3Config.BUCKET_NAME).build()
                .also { transferUtility = it }
    }
}
