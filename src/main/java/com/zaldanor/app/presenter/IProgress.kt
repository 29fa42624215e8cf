/*
 * Declares a contract for showing and hiding a progress indicator.
 */
package com.zaldanor.app.presenter

interface IProgress {

    fun hideProgress()

    fun showProgress()

}
