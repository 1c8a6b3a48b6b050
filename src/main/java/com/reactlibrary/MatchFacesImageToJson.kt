/*
 * Accepts a possibly null MatchFacesImage and returns generateMatchFacesImage's possibly null
 * JSON.
 */
package com.reactlibrary

import com.ralnevio.facesdk.model.MatchFacesImage
import org.json.JSONObject

internal object MatchFacesImageToJson: (MatchFacesImage?) -> JSONObject? {
  override fun invoke(image: MatchFacesImage?): JSONObject? = generateMatchFacesImage(image)
}
