/*
 * Checks three view pieces under Robolectric. The first is FaceAreaView's mapping of an oval from
 * preview coordinates to view coordinates. The second is its face-area animation clearing a
 * capture screen's busy flag through FaceAreaCallback. The third is CustomUiUtil building labels
 * and buttons from JSON into a top group and a bottom group. The busy flag and the callback's
 * constructor are reached by reflection, and the main looper's clock is advanced by hand to run
 * the animations.
 */
package com.ralnevio.facesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.common.customization.CustomUiUtil;
import com.ralnevio.facesdk.BaseFaceActivity;
import com.ralnevio.facesdk.FaceAreaCallback;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.api.LivenessMessage;
import com.ralnevio.facesdk.api.PointPair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * A plain Activity that has been set up supplies the Context for the views built here.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // a 1200x2000 view over a 1080x1920 preview: offsets 60, 40
    private FaceAreaView areaView(PointPair oval) {
        // layout gives the view its 1200x2000 bounds directly, with no parent and no measure pass.
        FaceAreaView view = new FaceAreaView(activity, null);
        view.layout(0, 0, 1200, 2000);
        if (oval != null) {
            // The same oval appears twice in the list, with x and y scales of 1.5 and 2 for a
            // 1080x1920 preview; passing a null oval leaves the view with no area set.
            view.setOvalAreas(Arrays.asList(oval, oval), 1.5f, 2f, 1080, 1920);
        }
        return view;
    }

    /**
     * The eyes' midpoint is (300, 400), which matches the centre in the comment below; the radius
     * supplies a half-width of 100 and a half-height of 130.
     */
    private static PointPair area() {
        PointPair area = new PointPair();
        area.leftEye = new Point(250, 380);
        area.rightEye = new Point(350, 420);
        area.radius = new Point(100, 130);
        return area;
    }

    @Test
    public void areaRectMapsLikeTheScreensFaceRect() {
        // centre (300, 400): x (200..400) * 1.5 + 60, y (270..530) * 2 + 40
        FaceAreaView view = areaView(area());
        assertEquals(new RectF(360, 580, 660, 1100), FaceAreaView.getAreaRect(view, area(), 1.5f, 2f, 1080, 1920));
        // The view's own oval, set through setOvalAreas, must map to the same rectangle as the
        // static helper produces.
        assertEquals(new RectF(360, 580, 660, 1100), view.getOvalRectF());
    }

    @Test
    public void faceAreaAnimationEndsTheScreensBusyState() throws Exception {
        // get() without setup returns the activity without running its lifecycle, which is all the
        // reflective field access needs.
        BaseFaceActivity screen = Robolectric.buildActivity(FaceCaptureActivity.class).get();
        Constructor<FaceAreaCallback> constructor = FaceAreaCallback.class.getDeclaredConstructor(BaseFaceActivity.class);
        constructor.setAccessible(true);
        // setAccessible lets the test call this declared constructor to build a callback bound to
        // the screen.
        FaceAreaCallback callback = constructor.newInstance(screen);
        Field busy = BaseFaceActivity.class.getDeclaredField("busy");
        busy.setAccessible(true);
        FaceAreaView view = areaView(area());
        RectF face = new RectF(150, 250, 350, 500);

        busy.setBoolean(screen, true);
        // With no face rectangle here, and no oval set in the next line, animateFaceArea returns
        // false. A full second of looper time then passes with busy still true, so neither call
        // started anything that clears the flag.
        assertFalse(view.animateFaceArea(null, LivenessMessage.eFL_Message_MoveCloser, callback));
        assertFalse(areaView(null).animateFaceArea(face, LivenessMessage.eFL_Message_FitFaceIntoOval, callback));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(busy.getBoolean(screen));

        // A started animation leaves busy set until it ends, and 400 ms of looper time is enough
        // for it to end and clear the flag.
        assertTrue(view.animateFaceArea(face, LivenessMessage.eFL_Message_FitFaceIntoOval, callback));
        assertTrue(busy.getBoolean(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(busy.getBoolean(screen));

        // cancelled, it still ends the busy state
        busy.setBoolean(screen, true);
        assertTrue(view.animateFaceArea(face, LivenessMessage.eFL_Message_MoveAway, callback));
        // stopAnimation clears busy immediately, without the looper advancing.
        view.stopAnimation();
        assertFalse(busy.getBoolean(screen));
    }

    @Test
    public void customLayerPutsViewsInTheirGroupAndReplacesThePreviousLayer() throws Exception {
        LinearLayout top = new LinearLayout(activity);
        LinearLayout bottom = new LinearLayout(activity);
        List<View> clicked = new ArrayList<>();
        // The video object has no position, and the counts below show that it adds a child to
        // neither group.
        CustomUiUtil.addViewObjects(top, bottom, new JSONObject("{\"objects\":["
                + "{\"type\":\"label\",\"position\":\"top\",\"tag\":1,\"text\":\"Hi\",\"textColor\":\"#FF0000\"},"
                + "{\"type\":\"video\",\"tag\":3},"
                + "{\"type\":\"button\",\"position\":\"bottom\",\"tag\":2,\"text\":\"Go\"}]}"), clicked::add);

        assertEquals(1, top.getChildCount());
        TextView label = (TextView) top.getChildAt(0);
        assertEquals("Hi", label.getText().toString());
        // The hex text colour "#FF0000" becomes Color.RED.
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(1, label.getTag());
        assertEquals(1, bottom.getChildCount());
        View button = bottom.getChildAt(0);
        assertEquals(2, button.getTag());
        button.performClick();
        // The click listener receives the clicked view itself.
        assertEquals(Arrays.asList(button), clicked);

        // A second call replaces the first layer: bottom loses its button, and the new button,
        // which has no position, becomes the first child of top.
        CustomUiUtil.addViewObjects(top, bottom, new JSONObject("{\"objects\":[{\"type\":\"button\",\"tag\":5}]}"), clicked::add);
        assertEquals(0, bottom.getChildCount());
        assertEquals(5, top.getChildAt(0).getTag());
    }
}
