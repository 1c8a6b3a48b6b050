package com.reactlibrary

import android.graphics.Point
import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic
import com.ralnevio.facesdk.detection.response.DetectFaceResult
import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult
import com.ralnevio.facesdk.detection.response.ImageQualityResult
import com.ralnevio.facesdk.model.MatchFacesImage
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace
import com.ralnevio.facesdk.model.results.person.SearchPersonImage
import org.json.JSONObject

private fun todo(): Nothing = throw UnsupportedOperationException("JSON mappers: issue 11")

fun generateComparedFacesPair(pair: MatchFacesComparedFacesPair): JSONObject = todo()
fun detectFacesAttributeResultFromJSON(json: JSONObject): DetectFacesAttributeResult = todo()
fun imageQualityResultFromJSON(json: JSONObject): ImageQualityResult = todo()
fun pointFromJSON(json: JSONObject): Point = todo()
fun detectFaceResultFromJSON(json: JSONObject?): DetectFaceResult? = todo()
fun generateDetectFaceResult(result: DetectFaceResult?): JSONObject? = todo()
fun generateDetectFacesAttributeResult(result: DetectFacesAttributeResult): JSONObject = todo()
fun generateImageQualityCharacteristic(characteristic: ImageQualityCharacteristic): JSONObject = todo()
fun generateImageQualityResult(result: ImageQualityResult): JSONObject = todo()
fun generateMatchFacesDetectionFace(face: MatchFacesDetectionFace?): JSONObject? = todo()
fun generateMatchFacesDetection(detection: MatchFacesDetection): JSONObject = todo()
fun generateMatchFacesImage(image: MatchFacesImage?): JSONObject? = todo()
fun generatePoint(point: Point): JSONObject = todo()
fun generateSearchPersonImage(image: SearchPersonImage): JSONObject = todo()
