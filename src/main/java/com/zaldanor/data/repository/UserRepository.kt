/*
 * Wraps each user-account server request in a single shared repository and returns its reply as an
 * RxJava Observable. Every method builds one request message from its arguments, passes it to
 * ServerConnector.sendMessage and maps each emitted reply into Resource.success, so callers always
 * receive Resource-wrapped results. Errors from sendMessage are not caught here and pass through
 * map to subscribers unchanged. The three login methods also read the stored device token from
 * PersistData and send it with DeviceType.ANDROID and the "google" string. The class keeps no
 * state of its own, so calls may be made in any order.
 */
package com.zaldanor.data.repository

import com.zaldanor.base.model.Resource
import com.zaldanor.base.server.ServerConnector
import com.zaldanor.base.storage.PersistData
import com.mirivex.generatedAPI.api.config.ReportMessage
import com.mirivex.generatedAPI.api.enums.CommitType
import com.mirivex.generatedAPI.api.enums.DeviceType
import com.mirivex.generatedAPI.api.enums.ReportReasonType
import com.mirivex.generatedAPI.api.enums.Sex
import com.mirivex.generatedAPI.api.enums.SnsType
import com.mirivex.generatedAPI.api.user.CheckVerifyCodeValidMessage
import com.mirivex.generatedAPI.api.user.CommitAdviceMessage
import com.mirivex.generatedAPI.api.user.DeleteAccountMessage
import com.mirivex.generatedAPI.api.user.DownloadUserDataMessage
import com.mirivex.generatedAPI.api.user.GetVerifyCodeMessage
import com.mirivex.generatedAPI.api.user.LoginAsGuestMessage
import com.mirivex.generatedAPI.api.user.LoginWithEmailMessage
import com.mirivex.generatedAPI.api.user.ProfileMessage
import com.mirivex.generatedAPI.api.user.ResetUserPasswordMessage
import com.mirivex.generatedAPI.api.user.SaveUserScoreMessage
import com.mirivex.generatedAPI.api.user.ThirdPartyLoginMessage
import com.mirivex.generatedAPI.api.user.UpdateDeviceTokenMessage
import com.mirivex.generatedAPI.api.user.UpdateMapAuthMessage
import com.mirivex.generatedAPI.api.user.UpdateProfileMessage
import com.mirivex.generatedAPI.api.user.checkEmailExistMessage

import io.reactivex.Observable

import java.io.File

/**
 * The private constructor means Holder is the only place an instance is created; outside code
 * reaches it through instance or getInstance().
 */
class UserRepository private constructor() {

    // use lazyMode, just like singleton in java
    private object Holder {
        /**
         * Created only when Holder is first touched, which happens on the first read of the lazy
         * instance property.
         */
        val INSTANCE = UserRepository()
    }

    companion object {
        // make call more like singleton
        val instance: UserRepository by lazy { Holder.INSTANCE }
        @JvmName("instance") fun getInstance() = instance
    }

    /**
     * Sends the email and code together; whether the code is valid is decided by the server and
     * comes back inside the reply message.
     */
    fun checkVerifyCodeValid(email: String, verifyCode: String): Observable<Resource<CheckVerifyCodeValidMessage>> {
        return ServerConnector.sendMessage(CheckVerifyCodeValidMessage(email, verifyCode))
                .map { Resource.success(it) }
    }


/**
 * imageUrls may be null and is passed to the message unchanged.
 */
fun commitAdvice(content: String, contact: String, name: String, type: CommitType, imageUrls: List<String>?): Observable<Resource<CommitAdviceMessage>> {
        return ServerConnector.sendMessage(CommitAdviceMessage(content, contact, name, type, imageUrls))
                .map { Resource.success(it) }
    }


/**
 * Every parameter except reason may be null, and each is handed to ReportMessage as given.
 */
fun commitReport(reason: ReportReasonType, itemId: Long?, uid: String?, des: String?, contact: String?, screenShotUrl: String?, imageUrls: List<String>?): Observable<Resource<ReportMessage>> {
        return ServerConnector.sendMessage(ReportMessage(reason, itemId, uid, des, contact, screenShotUrl, imageUrls))
                .map { Resource.success(it) }
    }


/**
 * Takes no arguments, so the account to delete is identified only by whatever ServerConnector
 * attaches to the request.
 */
fun deleteAccount(): Observable<Resource<DeleteAccountMessage>> {
        return ServerConnector.sendMessage(DeleteAccountMessage())
                .map { Resource.success(it) }
    }


fun downloadUserData(email: String): Observable<Resource<DownloadUserDataMessage>> {
        return ServerConnector.sendMessage(DownloadUserDataMessage(email))
                .map { Resource.success(it) }
    }


fun getVerifyCode(email: String): Observable<Resource<GetVerifyCodeMessage>> {
        return ServerConnector.sendMessage(GetVerifyCodeMessage(email))
                .map { Resource.success(it) }
    }


fun loginAsGuest(): Observable<Resource<LoginAsGuestMessage>> {
        // The token is null when nothing is stored under "key_device_token"; a stored value that
        // is not a String makes the cast throw ClassCastException before any request is sent.
        return ServerConnector.sendMessage(LoginAsGuestMessage(PersistData.get("key_device_token") as String?, DeviceType.ANDROID, "google"))
                .map { Resource.success(it) }
    }


/**
 * isRegister is nullable and forwarded as is; the device token is read in the same way as in
 * loginAsGuest.
 */
fun loginWithEmail(isRegister: Boolean?, email: String, password: String): Observable<Resource<LoginWithEmailMessage>> {
        return ServerConnector.sendMessage(LoginWithEmailMessage(isRegister, email, password, PersistData.get("key_device_token") as String?, DeviceType.ANDROID, "google"))
                .map { Resource.success(it) }
    }


fun profile(userId: Long?): Observable<Resource<ProfileMessage>> {
        return ServerConnector.sendMessage(ProfileMessage(userId))
                .map { Resource.success(it) }
    }


fun resetUserPassword(email: String, verifyCode: String, password: String): Observable<Resource<ResetUserPasswordMessage>> {
        return ServerConnector.sendMessage(ResetUserPasswordMessage(email, verifyCode, password))
                .map { Resource.success(it) }
    }


fun saveUserScore(score: Int): Observable<Resource<SaveUserScoreMessage>> {
        return ServerConnector.sendMessage(SaveUserScoreMessage(score))
                .map { Resource.success(it) }
    }


fun thirdPartyLogin(snsType: SnsType, snsUid: String, nickname: String, sex: Sex, avatarUrl: String): Observable<Resource<ThirdPartyLoginMessage>> {
        // Uses the same token lookup as the other logins; the final message argument is always
        // passed as null.
        return ServerConnector.sendMessage(ThirdPartyLoginMessage(snsType, snsUid, "google", PersistData.get("key_device_token") as String?, DeviceType.ANDROID, nickname, sex, avatarUrl, null))
                .map { Resource.success(it) }
    }


/**
 * The caller supplies the token here instead of it being read from PersistData.
 */
fun updateDeviceToken(deviceToken: String): Observable<Resource<UpdateDeviceTokenMessage>> {
        return ServerConnector.sendMessage(UpdateDeviceTokenMessage(deviceToken, DeviceType.ANDROID))
                .map { Resource.success(it) }
    }


/**
 * All eight parameters are optional and go to UpdateProfileMessage unchanged, so a null field is
 * sent as null.
 */
fun updateProfile(nickname: String?, sex: Sex?, signature: String?, image: File?, birthday  : Long?, backgroundUrl  : String?, resetBackground  : Boolean?, contactEmail  : String?): Observable<Resource<UpdateProfileMessage>> {
        return ServerConnector.sendMessage(UpdateProfileMessage(nickname, sex, signature, image, birthday, backgroundUrl, resetBackground, contactEmail))
                .map { Resource.success(it) }
    }


fun checkEmailExist(email: String): Observable<Resource<checkEmailExistMessage>> {
    return ServerConnector.sendMessage(checkEmailExistMessage(email))
            .map { Resource.success(it) }
}

    fun updateMapAuth(allow: Boolean): Observable<Resource<UpdateMapAuthMessage>> {
        // Follows the same send-then-wrap pattern as the other methods, written on a single line.
        return ServerConnector.sendMessage(UpdateMapAuthMessage(allow)).map { Resource.success(it) }
    }
}
