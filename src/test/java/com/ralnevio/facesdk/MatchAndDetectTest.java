/*
 * Runs the SDK's face matching and detection against a local FaceService that is started before
 * each test and closed after it. Each SDK call answers asynchronously, so the helpers pass a
 * callback and then pump the main looper through TestSupport.await until an answer has been
 * stored. The tests check four things: that every matchFaces overload scores identical pictures
 * above different ones, that failures carry their code or message, that detectFaces yields a face
 * box with landmarks or a request error, and that the service URL and interceptor shape requests.
 */
package com.ralnevio.facesdk;

import static com.ralnevio.facesdk.TestSupport.await;
import static com.ralnevio.facesdk.TestSupport.face;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.enums.ProcessingMode;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import faceservice.FaceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchAndDetectTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FaceService service;
    private FaceSDK sdk;
    private NetworkInterceptorListener interceptor;

    @Before
    public void startService() throws Exception {
        service = FaceService.start();
        // The static instance is cleared before Instance() is called, so each test configures the
        // SDK with the fresh service's URL rather than reusing the object that an earlier test set
        // up.
        FaceSDK.instance = null;
        sdk = FaceSDK.Instance();
        sdk.setServiceUrl(service.url());
    }

    @After
    public void stopService() {
        service.close();
    }

    /**
     * Pairs the bitmaps as a LIVE image and then a PRINTED one, so each result compares index 0
     * with index 1.
     */
    private static MatchFacesRequest request(Bitmap first, Bitmap second) {
        return new MatchFacesRequest(Arrays.asList(new MatchFacesImage(first, ImageType.LIVE), new MatchFacesImage(second, ImageType.PRINTED)));
    }

    /**
     * Each call gets its own holder. await polls the holder until onFaceMatched has stored a
     * response, and fails with "timed out" after 15 seconds, so a callback that never fires fails
     * the test instead of hanging it.
     */
    private MatchFacesResponse match(BiConsumer<MatchFacesRequest, MatchFaceCallbackHolder> call, MatchFacesRequest request) {
        MatchFaceCallbackHolder holder = new MatchFaceCallbackHolder();
        call.accept(request, holder);
        await(() -> holder.response != null);
        return holder.response;
    }

    private static final class MatchFaceCallbackHolder implements com.ralnevio.facesdk.callback.MatchFaceCallback {
        MatchFacesResponse response;

        @Override
        public void onFaceMatched(MatchFacesResponse response) {
            this.response = response;
        }
    }

    @Test
    public void everyOverloadRatesTwoCopiesOfAFaceAboveTwoFaces() {
        MatchFacesConfiguration online = new MatchFacesConfiguration.Builder().setProcessingMode(ProcessingMode.ONLINE).build();
        List<BiConsumer<MatchFacesRequest, MatchFaceCallbackHolder>> overloads = Arrays.asList(
                (r, cb) -> sdk.matchFaces(context, r, cb),
                (r, cb) -> sdk.matchFaces(context, r, online, cb),
                (r, cb) -> sdk.matchFaces(r, cb),
                (r, cb) -> sdk.matchFaces(r, online, cb));
        Bitmap one = face(1);
        for (BiConsumer<MatchFacesRequest, MatchFaceCallbackHolder> overload : overloads) {
            // Calling face(1) twice gives two pixel-identical pictures, while face(2) draws
            // different random blocks inside the same oval.
            MatchFacesResponse same = match(overload, request(one, face(1)));
            MatchFacesResponse other = match(overload, request(one, face(2)));
            assertNull(same.getException());
            assertEquals(2, same.getDetections().size());
            // face() clips its blocks to an oval with bounds 60,70 to 180,230. The detected box
            // must therefore lie within those bounds widened by 4 pixels, and must span more than
            // 80 of the oval's 120-pixel width.
            Rect faceRect = same.getDetections().get(0).getFaces().get(0).getFaceRect();
            assertTrue(faceRect.toString(), new Rect(56, 66, 184, 234).contains(faceRect) && faceRect.width() > 80);
            assertEquals(1, same.getResults().get(0).getSecondImageIndex());
            // Identical pictures must score above 0.99 and different ones below 0.9; if the check
            // fails, its message shows both scores.
            assertTrue(same.getResults().get(0).getSimilarity() + " vs " + other.getResults().get(0).getSimilarity(),
                    same.getResults().get(0).getSimilarity() > 0.99 && other.getResults().get(0).getSimilarity() < 0.9);
        }
    }

    @Test
    public void failedMatchesReportTheirCode() {
        // A null request is handed straight to the SDK and must come back through the callback as
        // PROCESSING_FAILED.
        assertEquals(MatchFacesErrorCode.PROCESSING_FAILED,
                match((r, cb) -> sdk.matchFaces(context, r, cb), null).getException().getErrorCode());
        assertEquals(MatchFacesErrorCode.CONTEXT_IS_NULL,
                match((r, cb) -> sdk.matchFaces(null, r, cb), request(face(1), face(1))).getException().getErrorCode());

        // A uniform grey 100x100 bitmap has nothing drawn on it, so the match must fail with
        // API_CALL_FAILED and carry the service's "No face was found" text.
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xff808080);
        MatchFacesResponse noFace = match((r, cb) -> sdk.matchFaces(context, r, cb), request(face(1), blank));
        assertEquals(MatchFacesErrorCode.API_CALL_FAILED, noFace.getException().getErrorCode());
        assertTrue(noFace.getException().getMessage().contains("No face was found"));

        // With OFFLINE processing the call must fail with a message that mentions the licence;
        // only the message text is checked.
        MatchFacesConfiguration offline = new MatchFacesConfiguration.Builder().setProcessingMode(ProcessingMode.OFFLINE).build();
        MatchFacesResponse refused = match((r, cb) -> sdk.matchFaces(context, r, offline, cb), request(face(1), face(1)));
        assertTrue(refused.getException().getMessage(), refused.getException().getMessage().contains("licence"));
    }

    @Test
    public void detectFacesFindsTheFaceOrReportsTheBadRequest() {
        String image = Base64.encodeToString(TestSupport.jpeg(face(3)), Base64.NO_WRAP);
        List<DetectFacesResponse> responses = new ArrayList<>();
        sdk.detectFaces(new DetectFacesRequest(image, "QualityFull"), responses::add);
        await(() -> !responses.isEmpty());
        Rect rect = responses.get(0).getDetection().getFaceRect();
        assertTrue(rect.toString(), new Rect(56, 66, 184, 234).contains(rect) && rect.width() > 80);
        assertEquals(5, responses.get(0).getDetection().getLandmarks().size());

        // These requests lack, in turn, the whole request, the image and the configuration. No
        // await follows them, so their answers must already be in the list when each detectFaces
        // call returns. subList(1, 4) covers exactly those three answers after the first one.
        sdk.detectFaces(null, responses::add);
        sdk.detectFaces(new DetectFacesRequest(null, "QualityFull"), responses::add);
        sdk.detectFaces(new DetectFacesRequest(image, (DetectFacesRequest.Configuration) null), responses::add);
        for (DetectFacesResponse response : responses.subList(1, 4)) {
            assertEquals(DetectFacesErrorCode.REQUEST_FAILED, response.getError().getErrorCode());
        }
    }

    @Test
    public void serviceUrlAndInterceptorApplyToEachRequest() {
        List<String> seen = new ArrayList<>();
        interceptor = builder -> seen.add(builder.method() + " " + builder.url());
        sdk.setNetworkInterceptorListener(interceptor);
        match((r, cb) -> sdk.matchFaces(context, r, cb), request(face(1), face(2)));
        // A single matchFaces call must send exactly one request, a POST to the service's
        // /api/match path.
        assertEquals(Arrays.asList("POST " + service.url() + "/api/match"), seen);

        // A trailing slash is dropped when the URL is stored, and a string that does not parse as
        // a URL leaves the getter returning null.
        sdk.setServiceUrl(service.url() + "/");
        assertEquals(service.url(), sdk.getServiceUrl());
        sdk.setServiceUrl("not a url");
        assertNull(sdk.getServiceUrl());
    }
}
