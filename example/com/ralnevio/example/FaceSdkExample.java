/*
 * Drives the face SDK end to end in a Robolectric test, against a face service started locally for
 * the test's lifetime: it initializes the SDK with that service's URL, compares a face with itself
 * and with a different face, builds a two-person database and searches it, then runs the capture
 * screen on a front camera fed with frames. Every asynchronous answer lands in the one shared slot
 * last[0]; each step clears it, hands await a check that it is set, then casts it to the type that
 * step expects, so the steps have to run one after another.
 */
package com.ralnevio.example;

import static com.ralnevio.facesdk.TestSupport.await;
import static com.ralnevio.facesdk.TestSupport.face;
import static com.ralnevio.facesdk.TestSupport.frame;
import static com.ralnevio.facesdk.TestSupport.jpeg;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.IPersonDatabase;
import com.ralnevio.facesdk.TestSupport;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.person.Person;
import com.ralnevio.facesdk.model.results.person.SearchPerson;
import com.ralnevio.facesdk.request.MatchFacesRequest;
import com.ralnevio.facesdk.request.person.ImageUpload;
import com.ralnevio.facesdk.request.person.SearchPersonRequest;

import faceservice.FaceService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller of the face SDK, on Robolectric against the face-service stand-in: initialize, match two pairs of images, store a
 * person with an image and search for it, and capture a face from a camera fed with frames. It prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkExample {

    /**
     * A one-element array, so that lambdas and the anonymous callback can store the latest answer;
     * run, similarity and call all share it, and it holds one result at a time.
     */
    private final Object[] last = new Object[1];

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the service when the test ends, including when a step throws.
        try (FaceService service = FaceService.start()) {
            FaceSDK sdk = FaceSDK.Instance();
            sdk.setServiceUrl(service.url());
            sdk.initialize(app, (success, error) -> System.out.println("Initialized: " + success + ", core version "
                    + sdk.getVersion().getCore() + " (" + sdk.getVersion().getCoreMode() + ")"));

            System.out.println("Similarity of two copies of one face: " + similarity(sdk, face(1), face(1)));
            System.out.println("Similarity of two different faces: " + similarity(sdk, face(1), face(2)));

            IPersonDatabase db = sdk.personDatabase();
            // Ann's Person is kept because her id is needed to attach an image; Bob's result is
            // discarded, as he only adds a second person to the database.
            Person ann = call(cb -> db.createPerson("Ann", cb));
            call(cb -> db.addPersonImage(ann.getId(), new ImageUpload(jpeg(face(1))), cb));
            call(cb -> db.createPerson("Bob", cb));
            // Searches with the same face(1) image attached to Ann; found.get(0) needs at least
            // one hit, and an empty list throws IndexOutOfBoundsException.
            List<SearchPerson> found = call(cb -> db.searchPerson(new SearchPersonRequest(new ImageUpload(jpeg(face(1))), null), cb));
            System.out.println("Search found: " + found.get(0).getName() + " (similarity "
                    + found.get(0).getImages().get(0).getSimilarity() + ")");

            // Camera "0" is registered and the CAMERA permission granted before the screen starts,
            // because Camera2Fragment.openCamera reports failure without a camera or without that
            // permission.
            TestSupport.addCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // Cleared so that the search answer still in the slot is not read as the capture
            // response.
            last[0] = null;
            sdk.presentFaceCaptureActivity(app, response -> last[0] = response);
            // Robolectric records a started activity instead of running it, so the screen is built
            // here from the recorded intent.
            FaceCaptureActivity screen = Robolectric.buildActivity(FaceCaptureActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // Camera2Fragment.onFrame posts each frame to the main looper and passes it on only
            // while a camera device is open and the activity implements CameraCallbacks.
            Camera2Fragment camera = (Camera2Fragment) screen.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
            byte[] lit = frame(1280, 720, 90, 230, 150);
            // The check feeds the same frame again on every pass, so frames keep arriving until
            // the capture callback fills the slot.
            await(() -> {
                camera.onFrame(lit);
                return last[0] != null;
            });
            Bitmap captured = ((FaceCaptureResponse) last[0]).getImage().getBitmap();
            System.out.println("Captured face image: " + captured.getWidth() + "x" + captured.getHeight());
        }
    }

    /**
     * Sends both bitmaps as LIVE images in one request and returns the similarity of the first
     * result; a response with no results throws IndexOutOfBoundsException.
     */
    private double similarity(FaceSDK sdk, Bitmap first, Bitmap second) {
        last[0] = null;
        sdk.matchFaces(RuntimeEnvironment.getApplication(), new MatchFacesRequest(Arrays.asList(
                new MatchFacesImage(first, ImageType.LIVE), new MatchFacesImage(second, ImageType.LIVE))), response -> last[0] = response);
        await(() -> last[0] != null);
        return ((MatchFacesResponse) last[0]).getResults().get(0).getSimilarity();
    }

    /**
     * Runs one person-database call and returns its answer cast unchecked to T; the wrong T shows
     * up as a ClassCastException where the caller assigns it.
     */
    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<PersonDBCallback<Object>> call) {
        last[0] = null;
        call.accept(new PersonDBCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                // A success with a null response leaves the slot empty, so the await check below
                // never becomes true.
                last[0] = response;
            }

            @Override
            public void onFailure(String message) {
                // A failure throws inside the callback with the service's message instead of
                // filling the slot.
                throw new IllegalStateException(message);
            }
        });
        await(() -> last[0] != null);
        return (T) last[0];
    }
}
