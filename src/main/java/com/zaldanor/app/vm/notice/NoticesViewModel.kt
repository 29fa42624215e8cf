package com.zaldanor.app.vm.notice

/**
 * The notices tab: the messages that are not dynamic.
 */
class NoticesViewModel : BaseNoticesViewModel(false)
