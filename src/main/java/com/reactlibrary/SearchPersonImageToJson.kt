/*
 * Converts a SearchPersonImage into a JSONObject by delegating to generateSearchPersonImage, as a
 * function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.results.person.SearchPersonImage
import org.json.JSONObject

internal object SearchPersonImageToJson: (SearchPersonImage) -> JSONObject {
  override fun invoke(image: SearchPersonImage): JSONObject = generateSearchPersonImage(image)
}
