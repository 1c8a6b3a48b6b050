/*
 * Parses a JSONObject into a DetectFacesAttributeResult by delegating to
 * detectFacesAttributeResultFromJSON, packaged as a function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult
import org.json.JSONObject

internal object DetectFaceAttributeFromJson: (JSONObject) -> DetectFacesAttributeResult {
  override fun invoke(json: JSONObject): DetectFacesAttributeResult = detectFacesAttributeResultFromJSON(json)
}
