/*
 * Converts an ImageQualityCharacteristic request item into a JSONObject by delegating to
 * generateImageQualityCharacteristic, packaged as a function object.
 */
package com.reactlibrary

import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic
import org.json.JSONObject

internal object ImageQualityCharacteristicToJson: (ImageQualityCharacteristic) -> JSONObject {
  override fun invoke(characteristic: ImageQualityCharacteristic): JSONObject = generateImageQualityCharacteristic(characteristic)
}
