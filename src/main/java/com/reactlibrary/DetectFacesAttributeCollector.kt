/*
 * Appends each attribute name it receives to the caller-owned list, converted by
 * DetectFacesAttribute.get.
 */
package com.reactlibrary

import com.ralnevio.facesdk.enums.DetectFacesAttribute

internal class DetectFacesAttributeCollector(private val result: MutableList<DetectFacesAttribute>): (Any?) -> Unit {
  override fun invoke(attr: Any?) {
    // A null or non-String argument makes this cast throw before anything is added.
    val attribute = DetectFacesAttribute.get(attr as String)
    result.add(attribute)
  }
}
