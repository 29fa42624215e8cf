/*
 * Holds an access key, a secret key and a session token, and hands them to the AWS SDK through its
 * session-credentials interface. The setters let one instance be updated in place rather than
 * replaced.
 */
package com.zaldanor.app.common.util.s3

import com.amazonaws.auth.AWSSessionCredentials

class AWSSessionCredentialsImpl(private var awsAccessKey: String, private var awsSecretKey: String, private var sessionToken: String) : AWSSessionCredentials {
    override fun getAWSAccessKeyId(): String {
        return awsAccessKey
    }

    fun setAwsAccessKey(awsAccessKey: String) {
        this.awsAccessKey = awsAccessKey
    }

    override fun getAWSSecretKey(): String {
        return awsSecretKey
    }

    fun setAwsSecretKey(awsSecretKey: String) {
        this.awsSecretKey = awsSecretKey
    }

    override fun getSessionToken(): String {
        return sessionToken
    }

    fun setSessionToken(sessionToken: String){
        this.sessionToken = sessionToken
    }
}
