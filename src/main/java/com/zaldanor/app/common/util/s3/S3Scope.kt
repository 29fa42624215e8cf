/*
 * Lists the scope strings that may name an upload's folder in the object key. StringDef lets lint
 * flag other strings where @S3Scope is required, and SOURCE retention keeps the annotation out of
 * compiled classes.
 */
package com.zaldanor.app.common.util.s3

import androidx.annotation.StringDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@StringDef(
        S3Scope.SCREENSHOTS,
        S3Scope.COMMENT,
        S3Scope.REPORT,
        S3Scope.BACKGROUND,
        S3Scope.FLOWER)
@Retention(AnnotationRetention.SOURCE)
annotation class S3Scope {
    companion object {
        const val SCREENSHOTS = "screenshots"
        const val COMMENT = "comment"
        const val FLOWER = "flower"
        const val REPORT = "report"
        const val BACKGROUND = "background"
    }
}
