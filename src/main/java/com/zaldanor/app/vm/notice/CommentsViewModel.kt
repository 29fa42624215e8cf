package com.zaldanor.app.vm.notice

/**
 * The comments tab: the dynamic messages, what others wrote on the user's items.
 */
class CommentsViewModel : BaseNoticesViewModel(true)
