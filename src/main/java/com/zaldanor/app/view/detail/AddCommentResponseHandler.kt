/*
 * Reacts to a successful add-comment reply: the default handling runs first, and then the detail
 * fragment records an OK result, so the page that opened it sees the change.
 */
package com.zaldanor.app.view.detail

import com.zaldanor.app.common.util.data.DefaultResponseHandler
import com.mirivex.generatedAPI.api.comment.AddCommentMessage

/**
 * A comment posted on the detail page: the changed item goes back to the page that opened the
 * detail. The comment list itself is redrawn by the summary.
 */
class AddCommentResponseHandler(private val fragment: DetailFragment) :
    DefaultResponseHandler<AddCommentMessage>() {

    override fun success(data: AddCommentMessage?) {
        super.success(data)
        fragment.setResultOK()
    }
}
