/*
 * Carries one feedback entry and turns it into a string map on each read: type and uid are always
 * present, while layoutName, comment and value are added only when non-null and non-empty.
 */
package com.zaldanor.android.picturexx.recognize.vm

import java.util.HashMap

class FeedBackData(
    private val layoutName: String?,
    private val comment: String?,
    private val type: String,
    private val uid: String,
    private val value: String?,
) {
    val map: Map<String, String>
        get() {
            val map = HashMap<String, String>()
            if (!layoutName.isNullOrEmpty()) {
                map["layoutName"] = layoutName
            }
            if (!comment.isNullOrEmpty()) {
                map["comment"] = comment
            }

            map["type"] = type
            map["uid"] = uid
            if (!value.isNullOrEmpty()) { //nullの場合はmapにputしない
                map["value"] = value
            }
            return map
        }

}
