/*
 * Chooses which retain, purchase-detain or snap-tips page to open, and whether to offer an in-app
 * review, from A/B test variables. Each public entry point asks for an experiment's page id
 * through a route request. It opens the page for that id, or builds a default id from app config
 * when the request fails or returns null. Purchase-detain ids are turned into an activity class
 * name found by reflection. Snap-tips pages are opened at the centre of a target view and logged
 * as a "snap_tips_show" event.
 */
package com.zaldanor.data.abtest

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zaldanor.abtest.utils.AbtestUtils
import com.zaldanor.abtesting.generatedAPI.kotlinAPI.config.AbtestingVariable
import com.zaldanor.android.core.app.AppContext
import com.zaldanor.android.core.route.abtest.AbtestGetVariableDataRequest
import com.zaldanor.android.core.route.abtest.AbtestGetVariableRequest
import com.zaldanor.android.core.route.abtest.AbtestGetVariableTestIdRequest
import com.zaldanor.android.core.route.analysis.LogEventRequest
import com.zaldanor.android.core.route.retain.RetainOpenRequest
import com.zaldanor.android.core.route.snaptips.SnapTipsOpenRequest
import com.zaldanor.android.core.utils.data.PersistData
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.ui.ToastUtils
import com.zaldanor.utils.ui.ViewUtils

import kotlin.random.Random

object AbTestUtil {

    /**
     * Experiment key whose variable is a percentage and whose variable data is a confidence
     * threshold, both read by enableGoogleInAppReview.
     */
    private const val IN_APP_REVIEW_RATE = "inappreview_rate"
    private const val SNAP_TIP_PAGE_ANDROID = "snap_tip_page_android"

    const val tag_conversion_page = "conversion_page"


    private fun getABConfig(abKey: String): AbtestingVariable? {
        return AbtestUtils.getAbtestingVariable(abKey)
    }

    /**
     * Used both to fetch the page id and, with that id, to look up the group and test id passed to
     * the detain activity.
     */
    const val PURCHASE_DETAIN_ANDROID = "purchase_detain_android"
    const val COVERT_RETAIN_ANDROID = "covert_retain_android"

    /**
     * Used when the experiment gives no page id or fails. The id stays text built by joining memo
     * and index, so it is never parsed as a number here.
     */
    private fun showDefaultConvertRetain(
        sku: String,
        pageFrom: String?,
        pageType: String?,
        requestCode: Int
    ) {
        val defaultConvertRetainMemo = AppContext.getConfig("CONVERT_RETAIN_DEFAULT_MEMO") +
                AppContext.getConfig("CONVERT_RETAIN_DEFAULT_MEMO_INDEX")

        // show the default retain
        try {
            showRetain(defaultConvertRetainMemo, sku, pageFrom, pageType, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDefaultPurchaseDetainPage(sku: String, pageFrom: String, pageType: String) {
        val purchaseDetainDefaultMemo = AppContext.getConfig("PURCHASE_DETAIN_DEFAULT_MEMO")
        val purchaseDetainMemoIndex = AppContext.getConfig("PURCHASE_DETAIN_DEFAULT_MEMO_INDEX")
        // show the default purchase detain page; the page id is memo and index joined as text
        try {
            // A non-numeric joined value throws NumberFormatException here; it is caught and
            // printed, and no page opens.
            showPurchaseDetainPage(sku, (purchaseDetainDefaultMemo + purchaseDetainMemoIndex).toInt(), pageFrom, pageType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDefaultSnapTipsPage(pageFrom: String?, targetView: View) {
        val snapTipsDefaultMemo = AppContext.getConfig("SNAP_TIPS_DEFAULT_MEMO")
        val snapTipsDefaultMemoIndex = AppContext.getConfig("SNAP_TIPS_DEFAULT_MEMO_INDEX")

        // show the default snap tips page
        try {
            // Only NumberFormatException is caught; other exceptions from showSnapTipsPage
            // propagate.
            showSnapTipsPage(pageFrom, (snapTipsDefaultMemo + snapTipsDefaultMemoIndex).toInt(), targetView)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }


    /**
     * Ids with fewer than 5 digits are silently ignored. The class name takes every digit but the
     * last as the memo, then adds 16 to the last digit's char code to get a letter. For example,
     * 12341 gives memo "1234" and suffix 'A' ('1' is 49, plus 16 is 65), so the class is
     * Detain1234AActivity in package memo1234.
     */
    private fun showPurchaseDetainPage(sku: String, pageName: Int, pageFrom: String, pageType: String) {
        val name = pageName.toString()
        if (name.length < 5) {
            return
        }
        // the last digit is turned into a letter suffix of the activity class name
        val pageIdStr = name.substring(0, name.length - 1)
        val pageIdEnd = name.last().plus(16)
        val purchaseDetainDefaultMemo = AppContext.getConfig("PURCHASE_DETAIN_DEFAULT_MEMO")
        val purchaseDetainMemoIndex = AppContext.getConfig("PURCHASE_DETAIN_DEFAULT_MEMO_INDEX").first()

        val pageClass: Class<*> = try {
            Class.forName("com.zaldanor.android.detain.memo${pageIdStr}.activity.Detain${pageIdStr}${pageIdEnd}Activity")
        } catch (e: Exception) {
            try {
                // try the default detain page
                Class.forName("com.zaldanor.android.detain.memo${purchaseDetainDefaultMemo}.activity.Detain${purchaseDetainDefaultMemo}${purchaseDetainMemoIndex + 16}Activity")
            } catch (e: Exception) {
                ToastUtils.showLong("can't find $purchaseDetainDefaultMemo$purchaseDetainMemoIndex")
                return
            }
        }
        val intent = Intent(AppContext.peekContext(), pageClass)
        intent.putExtra("arg_sku", sku)
        intent.putExtra("arg_page_from", pageFrom)
        intent.putExtra("arg_page_type", pageType)
        intent.putExtra("arg_detain_id", name)
        intent.putExtra("arg_group", AbtestGetVariableDataRequest(PURCHASE_DETAIN_ANDROID, name).toResult())
        intent.putExtra("arg_abtest_id", AbtestGetVariableTestIdRequest(PURCHASE_DETAIN_ANDROID, name).toResult())
        val context = AppContext.peekContext()
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on
        // Android, so the flag is added only in that case.
        if (context is AppCompatActivity) {
            context.startActivity(intent)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    fun enableGoogleInAppReview(confidence: Float): Boolean {
        // A missing rate counts as 0, and the rate's own text is then used as the variable-data
        // key for the threshold.
        val reviewRate = AbtestGetVariableRequest(IN_APP_REVIEW_RATE).toResult() ?: 0
        val rateString = AbtestGetVariableDataRequest(IN_APP_REVIEW_RATE, reviewRate.toString()).toResult()
        // The threshold text is parsed as a float; null or unparsable text becomes 0, which passes
        // for any confidence of 0 or more.
        val confidenceMatch = (rateString?.toFloatOrNull() ?: 0f) <= confidence
        // nextInt(100) gives 0..99, so the check passes with chance reviewRate / 100: never when
        // no rate is set, always at 100 or more.
        val randomCheck = Random.Default.nextInt(100) < reviewRate
        return randomCheck && confidenceMatch
    }

    /**
     * Nulls become empty strings before posting the route request.
     */
    private fun showRetain(
        pageId: String,
        sku: String?,
        pageFrom: String?,
        pageType: String?,
        requestCode: Int
    ) {
        RetainOpenRequest(pageId, requestCode, sku ?: "", pageFrom ?: "", pageType ?: "").post()
    }

    fun getConversionPageGroup(): String {
        // Empty string when the experiment is absent or reading its data throws.
        val abConfig = getABConfig(tag_conversion_page) ?: return ""
        return try {
            abConfig.variableData ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * A null or 0 variable falls back to a default id. That id joins the BUI memo config with an
     * index config, chosen by whether the user was ever VIP, and parses the result. For example,
     * memo 12 and index 3 give 123. Unlike the other default builders, a non-numeric join is not
     * caught here.
     */
    fun getConversionPageId(): Int {
        val defBuiConvertId: Int = AbtestGetVariableRequest(tag_conversion_page).toResult()?.let { buiPageId ->
            if (buiPageId == 0) {
                val buiDefaultMemo = AppContext.getConfig("BUI_DEFAULT_MEMO")
                val vipHist = AppViewModel.getInstance().additionalData()?.isVipInHistory ?: false
                (buiDefaultMemo + AppContext.getConfig(if (vipHist) "BUI_DEFAULT_MEMO_VIP_IN_HISTORY_INDEX" else "BUI_DEFAULT_MEMO_INDEX")).toInt()
            } else {
                buiPageId
            }
        } ?: kotlin.run {
            val buiDefaultMemo = AppContext.getConfig("BUI_DEFAULT_MEMO")
            val vipHist = AppViewModel.getInstance().additionalData()?.isVipInHistory ?: false
            (buiDefaultMemo + AppContext.getConfig(if (vipHist) "BUI_DEFAULT_MEMO_VIP_IN_HISTORY_INDEX" else "BUI_DEFAULT_MEMO_INDEX")).toInt()
        }
        return defBuiConvertId
    }

    fun getSampleId(): String? {
        // Null when the "sample_identify_uid" experiment is absent or reading its variable throws.
        val abConfig = getABConfig("sample_identify_uid") ?: return null
        return try {
            abConfig.variable
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Asynchronous: the retain page opens from the subscribe callbacks, not before this returns.
     */
    fun toConvertRetain(sku: String, pageFrom: String?, pageType: String?, requestCode: Int) {
        AbtestGetVariableRequest(COVERT_RETAIN_ANDROID)
            .subscribe(
                onSuccess = { pageId ->

                    if (pageId == null) {
                        showDefaultConvertRetain(sku, pageFrom, pageType, requestCode)
                    } else {
                        showRetain(pageId.toString(), sku, pageFrom, pageType, requestCode)
                    }

                },
                onError = {
                    showDefaultConvertRetain(sku, pageFrom, pageType, requestCode)
                }
            )
    }

    fun toPurchaseDetainPage(sku: String, pageFrom: String, pageType: String) {
        AbtestGetVariableRequest(PURCHASE_DETAIN_ANDROID)
            .subscribe(
                onSuccess = { pageId ->
                    if (pageId == null) {
                        showDefaultPurchaseDetainPage(sku, pageFrom, pageType)
                    } else {
                        // An experiment id goes through the same class lookup as the default, so
                        // short or unknown ids still end at the fallback or nothing.
                        showPurchaseDetainPage(sku, pageId, pageFrom, pageType)
                    }
                },
                onError = {
                    showDefaultPurchaseDetainPage(sku, pageFrom, pageType)
                }
            )
    }

    private fun showSnapTipsPage(
        pageFrom: String?,
        pageType: Int,
        targetView: View
    ) {
        // Filled with the view's top-left screen coordinates; half the size is added to get the
        // centre.
        val screenCenterLocation = IntArray(2)
        targetView.getLocationOnScreen(screenCenterLocation)
        var screenCenterXPoint =
            screenCenterLocation[0] + targetView.width / 2
        var screenCenterYPoint =
            screenCenterLocation[1] + targetView.height / 2
        // fall back to a point near the bottom right corner when the view is not laid out on screen
        if (screenCenterXPoint <= 10 || screenCenterYPoint <= 10) {
            screenCenterXPoint = ViewUtils.getScreenWidth() - ViewUtils.dp2px(75f)
            screenCenterYPoint = ViewUtils.getScreenHeight() - ViewUtils.dp2px(50f)
        }
        SnapTipsOpenRequest(
            pageType.toString(),
            pageFrom,
            -1,
            -1,
            "",
            screenCenterXPoint,
            screenCenterYPoint,
        ).post()
        // Recorded after posting the open request, so the flag is set even if the page itself
        // fails to show.
        PersistData.set("key_has_shown_snap_tips", true)
        val params = Bundle()
        params.putString("name", pageType.toString())
        // The group is the experiment's variable data for this page id, logged with the page name.
        params.putString("group", AbtestGetVariableDataRequest(SNAP_TIP_PAGE_ANDROID, pageType.toString()).toResult())
        LogEventRequest("snap_tips_show", params).post()
    }

    fun toSnapTipsPage(
        pageFrom: String?,
        targetView: View
    ) {
        AbtestGetVariableRequest(SNAP_TIP_PAGE_ANDROID)
            .subscribe(
                onSuccess = { pageId ->
                    pageId ?: return@subscribe
                    showSnapTipsPage(pageFrom, pageId, targetView)
                },
                onError = {
                    showDefaultSnapTipsPage(pageFrom, targetView)
                }
            )
    }
}
