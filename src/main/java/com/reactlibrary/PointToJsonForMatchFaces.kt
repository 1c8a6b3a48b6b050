/*
 * Wraps generatePoint as a function object turning a Point into JSON.
 */
package com.reactlibrary

import android.graphics.Point
import org.json.JSONObject

internal object PointToJsonForMatchFaces: (Point) -> JSONObject {
  override fun invoke(point: Point): JSONObject = generatePoint(point)
}
