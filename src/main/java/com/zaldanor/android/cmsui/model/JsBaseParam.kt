/*
 * Marker type making each JS parameter model serializable and cloneable.
 */
package com.zaldanor.android.cmsui.model

import java.io.Serializable

interface JsBaseParam : Serializable, Cloneable
