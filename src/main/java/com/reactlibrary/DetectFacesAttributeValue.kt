/*
 * Maps a DetectFacesAttribute to the String held in its value property.
 */
package com.reactlibrary

import com.ralnevio.facesdk.enums.DetectFacesAttribute

internal object DetectFacesAttributeValue: (DetectFacesAttribute) -> String {
  override fun invoke(attr: DetectFacesAttribute): String = attr.value
}
