/*
 * These Robolectric tests check JSON mappers for face SDK results and the Convert extensions for
 * images. Match results, detections, search images and quality characteristics are turned into
 * JSONObjects and checked field by field. A detect result makes a round trip through JSON text.
 * Attribute names parse to enum values and map back. Images pass between PNG bytes, base64, Bitmap
 * and Drawable. Test images carry a pixel gradient, so a decoded pixel shows whether content and
 * layout survived.
 */
package com.reactlibrary

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic
import com.ralnevio.facesdk.detection.response.DetectFaceResult
import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult
import com.ralnevio.facesdk.detection.response.ImageQualityResult
import com.ralnevio.facesdk.enums.DetectFacesAttribute
import com.ralnevio.facesdk.enums.ImageType
import com.ralnevio.facesdk.enums.MatchFacesErrorCode
import com.ralnevio.facesdk.exception.MatchFacesException
import com.ralnevio.facesdk.exception.UnderlineException
import com.ralnevio.facesdk.model.MatchFacesImage
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace
import com.ralnevio.facesdk.model.results.person.SearchPersonImage
import com.reactlibrary.Convert.toBase64
import com.reactlibrary.Convert.toBitmap
import com.reactlibrary.Convert.toByteArray
import com.reactlibrary.Convert.toDrawable
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream

/**
 * Bitmap, Color, Rect and Point are Android framework classes, so the tests need Robolectric to
 * run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class JsonMappersTest {

  /**
   * Each pixel is rgb(x*9, y*7, 90), so every position has its own colour; at the widest size
   * used, x=19 gives red 171, which stays within 0..255.
   */
  private fun bitmap(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
    for (x in 0 until w) for (y in 0 until h) setPixel(x, y, Color.rgb(x * 9, y * 7, 90))
  }

  /**
   * PNG is lossless, so pixels read back after decoding can be compared for equality with the
   * source bitmap.
   */
  private fun png(w: Int, h: Int) =
    ByteArrayOutputStream().also { bitmap(w, h).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

  @Test
  fun matchResultTurnsIntoJson() {
    // The face has index 1, one landmark at (3,4), rect left 1, top 2, right 30, bottom 40,
    // rotation 12.5 and an 8x6 crop.
    val face = MatchFacesDetectionFace(1, listOf(Point(3, 4)), Rect(1, 2, 30, 40), 12.5, bitmap(8, 6))
    val failure = MatchFacesException(MatchFacesErrorCode.API_CALL_FAILED, UnderlineException("down"))
    // The second face and score are null, so the JSON must show them as null or leave them out;
    // isNull accepts either.
    val pair = ComparedFacesPairToJsonFirst(MatchFacesComparedFacesPair(0, face, 2, null, 0.75, null, failure))
    assertEquals(2, pair.getInt("secondImageIndex"))
    assertEquals(0.75, pair.getDouble("similarity"), 0.0)
    assertTrue(pair.isNull("secondFace") && pair.isNull("score"))
    // The exception becomes an object whose errorCode is the enum constant's name.
    assertEquals("API_CALL_FAILED", pair.getJSONObject("exception").getString("errorCode"))
    val first = pair.getJSONObject("firstFace")
    assertEquals(12.5, first.getDouble("rotationAngle"), 0.0)
    // faceRect keeps the Rect's own edges: right is 30, not a width.
    assertEquals(30, first.getJSONObject("faceRect").getInt("right"))
    // Landmarks become an array of objects with x and y, and this one's y is 4.
    assertEquals(4, first.getJSONArray("landmarks").getJSONObject(0).getInt("y"))

    val image = MatchFacesImage(bitmap(20, 10), ImageType.LIVE, true, "id-1")
    val detection = MatchFacesDetectionToJson(MatchFacesDetection(3, image, listOf(face), null))
    assertEquals(1, detection.getJSONArray("faces").getJSONObject(0).getInt("faceIndex"))
    val img = detection.getJSONObject("image")
    // One assert checks both fields: the image type as its enum name and the identifier as given.
    assertEquals("LIVE id-1", img.getString("imageType") + " " + img.getString("identifier"))
    // The image field is base64 text that decodes back to the 20-pixel-wide source bitmap.
    assertEquals(20, img.getString("image").toBitmap()!!.width)
    assertNull(MatchFacesImageToJson(null))
  }

  @Test
  fun detectResultGoesToJsonAndBack() {
    val result = DetectFaceResult(
      Rect(5, 6, 50, 60), listOf(Point(1, 2), Point(7, 8)), bitmap(12, 9),
      listOf(DetectFacesAttributeResult(DetectFacesAttribute.SMILE, "yes", null)),
      listOf(ImageQualityResult("Blur", 1, 0.2, null, 0.5)), true
    )
    val json = DetectFaceResultToJson(result)!!
    assertEquals("SMILE", json.getJSONArray("attributes").getJSONObject(0).getString("attribute"))
    // The JSON is parsed from its text form, so the round trip works on what a serialised string
    // gives.
    val back = DetectFaceResultFromJson(JSONObject(json.toString()))!!
    assertEquals(result.faceRect, back.faceRect)
    assertEquals(result.landmarks, back.landmarks)
    assertEquals(12, back.crop.width)
    assertTrue(back.isQualityCompliant)
    val a = back.attributes.single()
    // A null confidence must come back as null, not as 0 or a missing value.
    assertEquals(listOf(DetectFacesAttribute.SMILE, "yes", null), listOf(a.attribute, a.value, a.confidence))
    val q = back.quality.single()
    // The null min must survive, and status 1 must come back as an Int equal to 1.
    assertEquals(listOf("Blur", 1, 0.2, null, 0.5), listOf(q.name, q.status, q.value, q.min, q.max))
    assertNull(DetectFaceResultToJson(null))
    assertNull(DetectFaceResultFromJson(null))
  }

  @Test
  fun searchImageAndQualityTurnIntoJson() {
    // The source JSON has only id and similarity, so path and distance must come out as null or
    // absent.
    val json = SearchPersonImageToJson(SearchPersonImage.fromJSONObject(JSONObject("""{"id":"i1","similarity":0.9}""")))
    assertEquals("i1", json.getString("id"))
    assertEquals(0.9, json.getDouble("similarity"), 0.0)
    assertTrue(json.isNull("path") && json.isNull("distance"))
    val characteristic = ImageQualityCharacteristicToJson(ImageQualityCharacteristic("Pitch", -15.0, null))
    // A negative min of -15.0 passes through unchanged, while the null max stays null.
    assertEquals(-15.0, characteristic.getDouble("min"), 0.0)
    assertTrue(characteristic.isNull("max"))
  }

  @Test
  fun attributeNamesMapBothWays() {
    val parsed = mutableListOf<DetectFacesAttribute>()
    // The collector works as a function on each list element and appends the parsed enum to the
    // list in order.
    listOf("Age", "EyeLeft").forEach(DetectFacesAttributeCollector(parsed))
    assertEquals(listOf(DetectFacesAttribute.AGE, DetectFacesAttribute.EYE_LEFT), parsed)
    // A value that is not a string fails with ClassCastException.
    assertThrows(ClassCastException::class.java) { DetectFacesAttributeCollector(parsed)(7) }
    // Mapping the parsed values back gives the original names, so the two mappings invert each
    // other for these names.
    assertEquals(listOf("Age", "EyeLeft"), parsed.map(DetectFacesAttributeValue))
  }

  @Test
  fun convertGoesBase64BytesBitmapAndBack() {
    val bytes = png(16, 8)
    val base64 = bytes.toBase64()
    // Decoding the base64 text gives back exactly the PNG bytes.
    assertArrayEquals(bytes, base64.toByteArray())
    val decoded = base64.toBitmap()!!
    // Pixel (5,3) must equal rgb(45, 21, 90) from the gradient.
    assertEquals(bitmap(16, 8).getPixel(5, 3), decoded.getPixel(5, 3))
    // Encoding the decoded bitmap again and decoding it keeps the width of 16.
    assertEquals(16, decoded.toBase64().toBitmap()!!.width)
  }

  @Test
  fun toDrawableScalesByDensity() {
    // xhdpi is density 2.0, twice the 160 dpi baseline.
    RuntimeEnvironment.setQualifiers("xhdpi")
    val drawable = png(10, 5).toBase64().toDrawable(RuntimeEnvironment.getApplication())!!
    // The 10x5 PNG is scaled by that density to 20x10.
    assertEquals(listOf(20, 10), listOf(drawable.bitmap.width, drawable.bitmap.height))
  }
}
