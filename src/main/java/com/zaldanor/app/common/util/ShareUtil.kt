/*
 * Shares the app, a wallpaper link or an item through the system chooser. A public entry point
 * picks a share type. share() then builds one plain-text base intent and adds targeted intents for
 * one mail client and for matching social or listed packages, while the two setUp helpers fill in
 * the subject and body for each type. Email targets always carry a subject; text targets carry
 * only a body. sendEmail separately opens a mail composer prefilled with device and user details.
 */
package com.zaldanor.app.common.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Build

import com.zaldanor.app.R
import com.zaldanor.app.ext.STATUS_CONFIRM
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils
import com.zaldanor.utils.stability.LogUtils
import com.mirivex.generatedAPI.api.model.FlowerNameInfo
import com.mirivex.generatedAPI.api.model.Item
import com.mirivex.generatedAPI.api.model.User

object ShareUtil {
    /**
     * The share type selects which strings and content the setUp helpers put into each intent.
     */
    private const val SHARE_APP = 1
    private const val SHARE_WALLPAPER = 2
    private const val SHARE_ITEM_NOT_IDENTIFIED = 3
    private const val SHARE_ITEM_IDENTIFIED = 4

    fun shareAPP(activity: Activity?) {
        // A detached caller passes no activity; nothing is shared then.
        activity ?: return
        share(activity, SHARE_APP)
    }

    fun shareWallpaper(activity: Activity, shareUrl: String) {
        share(activity, SHARE_WALLPAPER, shareUrl)
    }

    fun shareItem(activity: Activity?, item: Item, nameInfo: FlowerNameInfo? = null) {
        activity ?: return
        // A confirmed item is shared with its name; any other status uses the unknown-item
        // wording.
        val shareType =
            if (item.status == item.STATUS_CONFIRM) SHARE_ITEM_IDENTIFIED else SHARE_ITEM_NOT_IDENTIFIED
        // With name info, a deep copy takes the given name and gets a uid parameter appended, so a
        // shareUrl ending in id=5 becomes id=5&uid=7. The caller's item is left untouched.
        nameInfo?.let {
            val clone = DataUtils.deepClone(item)
            if (clone != null) {
                clone.name = it.name
                clone.shareUrl = item.shareUrl + "&uid=${it.uid}"
                share(activity, shareType, clone)
            }
            // This return runs whether or not cloning succeeded, so a null clone means nothing is
            // shared.
            return
        }
        share(activity, shareType, item)
    }

    private fun share(activity: Activity, shareType: Int, shareContent: Any? = null) {
        val pm = activity.packageManager
        val intentList: MutableList<LabeledIntent> = ArrayList()
        // This intent is used only to query mail handlers; the targeted copies are rebuilt per
        // component below.
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            setUpEmailIntent(activity, this, shareType, shareContent)
        }
        val emailList = pm.queryIntentActivities(emailIntent, 0)
        for (resInfo in emailList) {
            val packageName = resInfo.activityInfo.packageName
            LogUtils.e(packageName)
            // Because of the break, only the first handler whose package contains android.email or
            // equals com.google.android.gm is kept.
            if (packageName.contains("android.email") || packageName == "com.google.android.gm") {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    component = ComponentName(packageName, resInfo.activityInfo.name)
                    type = emailIntent.type
                    setUpEmailIntent(activity, this, shareType, shareContent)
                }
                // LabeledIntent carries the handler's own label and icon, so the chooser shows it
                // like a normal entry.
                intentList.add(LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon))
                break
            }
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            setUpSendIntent(activity, this, shareType, shareContent)
        }
        val shareList = pm.queryIntentActivities(shareIntent, 0)
        for (resInfo in shareList) {
            val packageName = resInfo.activityInfo.packageName
            // Unlike the mail loop, this loop adds every matching activity, so one app can
            // contribute several entries.
            if (packageName.contains("twitter") || PackageUtil.SHARE_PACKAGES.contains(packageName)) {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    component = ComponentName(packageName, resInfo.activityInfo.name)
                    type = "text/plain"
                    setUpSendIntent(activity, this, shareType, shareContent)
                }
                intentList.add(LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon))
            }
        }
        val targetIntents = intentList.toTypedArray()
        // The base text intent fills the chooser's normal list, and EXTRA_INITIAL_INTENTS places
        // the targeted intents ahead of it.
        val chooseIntent = Intent.createChooser(shareIntent, ResUtils.getString(R.string.text_share))
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents)
        activity.startActivity(chooseIntent)
    }

    private fun setUpSendIntent(
        activity: Activity,
        intent: Intent,
        shareType: Int,
        shareContent: Any?
    ) {
        when (shareType) {
            SHARE_APP -> {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_app_title) + '\n' + AppViewModel.instance.appConfig?.shareAppUrl
                )
            }
            SHARE_WALLPAPER -> {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_wallpaper_content) + '\n' + shareContent as? String
                )
            }
            SHARE_ITEM_NOT_IDENTIFIED -> {
                // For item types, content that is not an Item returns early and leaves the intent
                // without EXTRA_TEXT.
                val item = shareContent as? Item ?: return
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_unknown_item_content) + '\n' + item.shareUrl
                )
            }
            SHARE_ITEM_IDENTIFIED -> {
                val item = shareContent as? Item ?: return
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_item_content, item.name) + '\n' + item.shareUrl
                )
            }
        }
    }

    private fun setUpEmailIntent(
        activity: Activity,
        intent: Intent,
        shareType: Int,
        shareContent: Any?
    ) {
        when (shareType) {
            SHARE_APP -> {
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.text_share_app_title)
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_app_conent) + '\n' + AppViewModel.instance.appConfig?.shareAppUrl
                )
            }
            SHARE_WALLPAPER -> {
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.text_share_app_title)
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_wallpaper_content) + '\n' + shareContent as? String
                )
            }
            SHARE_ITEM_NOT_IDENTIFIED -> {
                // The subject is set before the Item check, so even after an early return the
                // email still has a subject.
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.text_share_app_title)
                )
                val item = shareContent as? Item ?: return
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_unknown_item_content) + '\n' + item.shareUrl
                )
            }
            SHARE_ITEM_IDENTIFIED -> {
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getString(R.string.text_share_app_title)
                )
                val item = shareContent as? Item ?: return
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    activity.getString(R.string.text_share_item_content, item.name) + '\n' + item.shareUrl
                )
            }
        }
    }

    /**
     * Opens a mail composer addressed to the support mailbox, with a body built from a resource
     * template.
     */
    fun sendEmail(activity: Activity) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
        val template =
            "Country Code: ${AppViewModel.instance.countryCode}\n" +
                    "Platform: Android\n" +
                    "App Version: 1.1.2\n" +
                    "Device Brand: ${Build.BRAND}\n" +
                    "System Build Model: ${Build.MODEL}\n" +
                    "System Version: ${Build.VERSION.RELEASE}"
        // Without a signed-in user, the cid argument is an empty string.
        val user: User? = AppViewModel.instance.user.value
        val emailBody = ResUtils.getString(
            R.string.text_email_body_template,
            user?.cid ?: "",
            template,
            AppViewModel.instance.locale
        )
        // The leading blank lines leave room above the generated details for the user's own
        // message.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n$emailBody")
        emailIntent.type = "plain/text"
        // No chooser is used, so if no app can handle the intent, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(emailIntent)
    }
}
