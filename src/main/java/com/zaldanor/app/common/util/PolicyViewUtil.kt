/*
 * Turns a TextView into an agreement line with two tappable, coloured phrases. One phrase opens
 * the terms screen with the agreement URL and title, and the other opens the privacy screen. One
 * overload builds the text by concatenation, another finds the phrases inside a formatted
 * template, and a third only supplies a default grey. A separate helper scrolls a ScrollView so
 * that the agreement text sits just above the bottom of the screen.
 */
package com.zaldanor.app.common.util

import android.app.Activity
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.zaldanor.app.R
import com.zaldanor.app.ext.navigate
import com.zaldanor.base.viewmodel.AppViewModel
import com.zaldanor.utils.app.ResUtils

import kotlin.math.max

object PolicyViewUtil {

    fun setPrivacyStyle(textView: TextView, fragment: Fragment) {
        setPrivacyStyle(textView, fragment, "#666666")
    }

    fun setPrivacyStyle(textView: TextView, fragment: Fragment, color: String) {
        val builder = SpannableStringBuilder()
        // The two padding spaces sit inside each span, so the tappable and coloured range runs
        // past the words. For example, a 12-character terms string yields a span from 0 to 14.
        val termsText = fragment.getString(R.string.text_terms_of_use) + "  "
        val policyText = "  " + fragment.getString(R.string.login_text_policy)
        val start1 = builder.length
        builder.append(termsText)
        val end1 = builder.length
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                // The agreement URL is null when no app config is loaded; the receiving screen
                // reads both values by these keys.
                bundle.putString("__extra_key_url", AppViewModel.instance.appConfig?.agreementUrl)
                bundle.putString("__extra_key_title", fragment.getString(R.string.text_terms_of_use))
                fragment.navigate(R.id.term_service_fragment, bundle)
            }
        }, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // parseColor throws IllegalArgumentException unless the string is a valid colour such as
        // "#666666".
        builder.setSpan(ForegroundColorSpan(Color.parseColor(color)), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The joining word is appended outside any span, so it stays plain and cannot be tapped.
        builder.append(fragment.getString(R.string.login_text_and))
        val start2 = builder.length
        builder.append(policyText)
        val end2 = builder.length
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                fragment.navigate(R.id.privacy_fragment)
            }
        }, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor(color)), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
        // A ClickableSpan receives taps only while the view uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setPrivacyStyle(textView: TextView, fragment: Fragment, template: Int, color: Int) {
        val builder = SpannableStringBuilder()
        val termsText = ResUtils.getString(R.string.text_terms_of_use)
        val policyText = ResUtils.getString(R.string.login_text_policy)
        // The template takes the terms and policy strings as its two format arguments, and the
        // spans are then placed by searching for those strings in the result.
        val format = ResUtils.getString(template, termsText, policyText)
        builder.append(format)
        // indexOf returns the first match; if the template omits the phrase it returns -1 and
        // setSpan throws.
        var start = format.indexOf(termsText)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("__extra_key_url", AppViewModel.instance.appConfig?.agreementUrl)
                bundle.putString("__extra_key_title", ResUtils.getString(R.string.text_terms_of_use))
                fragment.navigate(R.id.term_service_fragment, bundle)
            }
        }, start, start + termsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // In this overload the colour arrives as a packed colour int, not a string.
        builder.setSpan(ForegroundColorSpan(color), start, start + termsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = format.indexOf(policyText)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                fragment.navigate(R.id.privacy_fragment)
            }
        }, start, start + policyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(color), start, start + policyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setPolicyPosition(
        activity: Activity?,
        layout: ConstraintLayout,
        textView: TextView,
        scrollView: ScrollView
    ) {
        // If activity is null the metrics stay zeroed, so the height is 0 and the offset is just
        // the text position plus two lines.
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val height = dm.heightPixels
        val textHeight = textView.textSize
        val location = IntArray(2)
        textView.getLocationInWindow(location)
        val lineSpacing = textView.lineSpacingExtra
        // Scrolls so that the bottom of the text's first two lines meets the screen bottom, never
        // below 0. For example, a top of 2000, a textSize of 40, spacing of 10 and a height of
        // 1920 give 2000 + 80 + 10 - 1920 = 170.
        scrollView.scrollTo(
            0,
            max(location[1] + textHeight * 2 + lineSpacing - height, 0f).toInt()
        )
    }
}
