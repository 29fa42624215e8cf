/*
 * Handles a successful suggestion reply: the default handling runs, the detail fragment records an
 * OK result, and then the thank-you dialog is shown over that fragment.
 */
package com.zaldanor.app.view.detail

import com.zaldanor.app.common.util.DialogUtil
import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.mirivex.generatedAPI.api.item.SubmitItemSuggestionMessage

/**
 * A name suggested on the detail page: thanks the user, and hands the changed item back to the
 * page that opened the detail.
 */
class SubmitItemSuggestionResponseHandler(private val fragment: DetailFragment) :
    DefaultResponseHandler<SubmitItemSuggestionMessage>() {

    override fun success(data: SubmitItemSuggestionMessage?) {
        super.success(data)
        fragment.setResultOK()
        DialogUtil.showThanksForIdentificationDialog(fragment)
    }
}
