/*
 * The outcome a Resource carries: success, failure or still loading.
 */
package com.zaldanor.base.model

enum class Status {
    SUCCESS,
    FAILED,
    LOADING
}
