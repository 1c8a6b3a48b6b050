/*
 * Turns a JSONObject into an ImageQualityResult through imageQualityResultFromJSON, wrapped as a
 * singleton function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.ImageQualityResult
import org.json.JSONObject

internal object DetectFaceImageQualityFromJson: (JSONObject) -> ImageQualityResult {
  override fun invoke(json: JSONObject): ImageQualityResult = imageQualityResultFromJSON(json)
}
