/*
 * Converts a possibly null DetectFaceResult to JSON through generateDetectFaceResult, which may
 * return null.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.response.DetectFaceResult
import org.json.JSONObject

internal object DetectFaceResultToJson: (DetectFaceResult?) -> JSONObject? {
  override fun invoke(result: DetectFaceResult?): JSONObject? = generateDetectFaceResult(result)
}
