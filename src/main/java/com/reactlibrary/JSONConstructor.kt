/*
 * Converts face SDK detection, quality and match results into org.json objects, and reads
 * detection results back. The writers build objects through obj, which writes a missing value as
 * JSON null, and they build nested lists through toJSON. The readers use list, string and double,
 * so a key holding null, or absent, gives a Kotlin null. Images and crops go through Convert's
 * toBase64 and toBitmap.
 */
package com.reactlibrary

import android.graphics.Point
import android.graphics.Rect
import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic
import com.ralnevio.facesdk.detection.response.DetectFaceResult
import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult
import com.ralnevio.facesdk.detection.response.ImageQualityResult
import com.ralnevio.facesdk.enums.DetectFacesAttribute
import com.ralnevio.facesdk.exception.MatchFacesException
import com.ralnevio.facesdk.model.MatchFacesImage
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace
import com.ralnevio.facesdk.model.results.person.SearchPersonImage
import com.reactlibrary.Convert.toBase64
import com.reactlibrary.Convert.toBitmap
import org.json.JSONArray
import org.json.JSONObject

// Null members are written as JSON null, never left out.
private fun obj(vararg members: Pair<String, Any?>): JSONObject =
  JSONObject().apply { for ((key, value) in members) put(key, value ?: JSONObject.NULL) }

/**
 * A null list gives null, which obj then writes as JSON null. A null item becomes a null element,
 * so indexes still match the source list.
 */
private fun <T> List<T>?.toJSON(item: (T) -> JSONObject?): JSONArray? =
  this?.let { list -> JSONArray().apply { for (t in list) put(item(t) ?: JSONObject.NULL) } }

/**
 * A missing key or a non-array value gives null. Every element must be an object, or getJSONObject
 * throws.
 */
private fun <T> JSONObject.list(key: String, item: (JSONObject) -> T): List<T>? =
  optJSONArray(key)?.let { array -> List(array.length()) { item(array.getJSONObject(it)) } }

/**
 * isNull is true both for an absent key and for an explicit null, so both read as null.
 */
private fun JSONObject.string(key: String): String? = if (isNull(key)) null else getString(key)

/**
 * For example, {"min":null} and {} both give null, while {"min":0.5} gives 0.5.
 */
private fun JSONObject.double(key: String): Double? = if (isNull(key)) null else getDouble(key)

private fun generateRect(rect: Rect?): JSONObject? =
  rect?.let { obj("left" to it.left, "top" to it.top, "right" to it.right, "bottom" to it.bottom) }

/**
 * All four edges are required, and getInt throws when any of them is missing.
 */
private fun rectFromJSON(json: JSONObject?): Rect? =
  json?.let { Rect(it.getInt("left"), it.getInt("top"), it.getInt("right"), it.getInt("bottom")) }

/**
 * The error code is written as its enum constant name.
 */
private fun generateException(exception: MatchFacesException?): JSONObject? =
  exception?.let { obj("errorCode" to it.errorCode.name, "message" to it.message) }

fun generateComparedFacesPair(pair: MatchFacesComparedFacesPair): JSONObject = obj(
  "firstImageIndex" to pair.firstImageIndex,
  "firstFace" to generateMatchFacesDetectionFace(pair.firstFace),
  "secondImageIndex" to pair.secondImageIndex,
  "secondFace" to generateMatchFacesDetectionFace(pair.secondFace),
  "similarity" to pair.similarity,
  "score" to pair.score,
  "exception" to generateException(pair.exception)
)

/**
 * A null or absent attribute gives a null enum. A non-null name must match a DetectFacesAttribute
 * constant exactly, or valueOf throws.
 */
fun detectFacesAttributeResultFromJSON(json: JSONObject): DetectFacesAttributeResult = DetectFacesAttributeResult(
  json.string("attribute")?.let { DetectFacesAttribute.valueOf(it) },
  json.string("value"),
  json.double("confidence")
)

/**
 * status and value are required and throw when missing, while name, min and max may be null.
 */
fun imageQualityResultFromJSON(json: JSONObject): ImageQualityResult = ImageQualityResult(
  json.string("name"), json.getInt("status"), json.getDouble("value"), json.double("min"), json.double("max")
)

fun pointFromJSON(json: JSONObject): Point = Point(json.getInt("x"), json.getInt("y"))

/**
 * The result is null only for a null object. Inside it, qualityCompliant is required, and missing
 * landmarks, attributes or quality give null lists.
 */
fun detectFaceResultFromJSON(json: JSONObject?): DetectFaceResult? = json?.let {
  DetectFaceResult(
    rectFromJSON(it.optJSONObject("faceRect")),
    it.list("landmarks", ::pointFromJSON),
    it.string("crop").toBitmap(),
    it.list("attributes", ::detectFacesAttributeResultFromJSON),
    it.list("quality", ::imageQualityResultFromJSON),
    it.getBoolean("qualityCompliant")
  )
}

/**
 * Writes the same keys, with the same nested shapes, that detectFaceResultFromJSON reads.
 */
fun generateDetectFaceResult(result: DetectFaceResult?): JSONObject? = result?.let {
  obj(
    "faceRect" to generateRect(it.faceRect),
    "landmarks" to it.landmarks.toJSON(::generatePoint),
    "crop" to it.crop.toBase64(),
    "attributes" to it.attributes.toJSON(::generateDetectFacesAttributeResult),
    "quality" to it.quality.toJSON(::generateImageQualityResult),
    "qualityCompliant" to it.isQualityCompliant
  )
}

fun generateDetectFacesAttributeResult(result: DetectFacesAttributeResult): JSONObject =
  obj("attribute" to result.attribute?.name, "value" to result.value, "confidence" to result.confidence)

fun generateImageQualityCharacteristic(characteristic: ImageQualityCharacteristic): JSONObject = obj(
  "characteristicName" to characteristic.characteristicName, "min" to characteristic.min, "max" to characteristic.max
)

fun generateImageQualityResult(result: ImageQualityResult): JSONObject = obj(
  "name" to result.name, "status" to result.status, "value" to result.value, "min" to result.min, "max" to result.max
)

/**
 * A null face gives null, so a null entry in a face list is written as a null element.
 */
fun generateMatchFacesDetectionFace(face: MatchFacesDetectionFace?): JSONObject? = face?.let {
  obj(
    "faceIndex" to it.faceIndex,
    "landmarks" to it.landmarks.toJSON(::generatePoint),
    "faceRect" to generateRect(it.faceRect),
    "rotationAngle" to it.rotationAngle,
    "crop" to it.crop.toBase64()
  )
}

/**
 * A null image or exception is written as JSON null, not left out.
 */
fun generateMatchFacesDetection(detection: MatchFacesDetection): JSONObject = obj(
  "imageIndex" to detection.imageIndex,
  "image" to generateMatchFacesImage(detection.image),
  "faces" to detection.faces.toJSON(::generateMatchFacesDetectionFace),
  "exception" to generateException(detection.exception)
)

/**
 * The image type is written by its enum name, or null when there is none.
 */
fun generateMatchFacesImage(image: MatchFacesImage?): JSONObject? = image?.let {
  obj(
    "image" to it.image.toBase64(),
    "imageType" to it.imageType?.name,
    "detectAll" to it.isDetectAll,
    "identifier" to it.identifier
  )
}

fun generatePoint(point: Point): JSONObject = obj("x" to point.x, "y" to point.y)

// A value the service left out is read as NaN, which JSON cannot hold: it is written as null.
fun generateSearchPersonImage(image: SearchPersonImage): JSONObject = obj(
  "id" to image.id,
  "contentType" to image.contentType,
  "path" to image.path,
  "url" to image.url,
  "createdAt" to image.createdAt,
  "similarity" to image.similarity.takeUnless { it.isNaN() },
  "distance" to image.distance.takeUnless { it.isNaN() }
)
