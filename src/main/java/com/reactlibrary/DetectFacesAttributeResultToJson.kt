/*
 * Serializes a DetectFacesAttributeResult to a JSONObject by delegating to
 * generateDetectFacesAttributeResult, as a function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult
import org.json.JSONObject

internal object DetectFacesAttributeResultToJson: (DetectFacesAttributeResult) -> JSONObject {
  override fun invoke(result: DetectFacesAttributeResult): JSONObject = generateDetectFacesAttributeResult(result)
}
