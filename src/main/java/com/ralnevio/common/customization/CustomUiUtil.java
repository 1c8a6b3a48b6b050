package com.ralnevio.common.customization;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the views of a custom UI layer on the capture screens.
 */
public final class CustomUiUtil {

    private CustomUiUtil() {
    }

    /**
     * Replaces the views of both layouts with one view per entry of the layer's "objects": a
     * "label", "button" or "image" (base64) in the "top" or "bottom" layout, with its "tag",
     * "text", "textColor" and "backgroundColor". Other types are skipped.
     */
    public static void addViewObjects(ViewGroup topLayout, ViewGroup bottomLayout, JSONObject customJSON, View.OnClickListener clickListener) {
        topLayout.removeAllViews();
        bottomLayout.removeAllViews();
        JSONArray objects = customJSON.optJSONArray("objects");
        Context context = topLayout.getContext();
        for (int i = 0; objects != null && i < objects.length(); i++) {
            JSONObject object = objects.optJSONObject(i);
            if (object == null) {
                continue;
            }
            View view;
            switch (object.optString("type")) {
                case "label":
                    view = new TextView(context);
                    break;
                case "button":
                    view = new Button(context);
                    break;
                case "image":
                    byte[] bytes = Base64.decode(object.optString("image"), Base64.DEFAULT);
                    ImageView image = new ImageView(context);
                    image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    view = image;
                    break;
                default:
                    continue;
            }
            if (view instanceof TextView) {
                ((TextView) view).setText(object.optString("text"));
                if (object.has("textColor")) {
                    ((TextView) view).setTextColor(Color.parseColor(object.optString("textColor")));
                }
            }
            if (object.has("backgroundColor")) {
                view.setBackgroundColor(Color.parseColor(object.optString("backgroundColor")));
            }
            view.setTag(object.optInt("tag"));
            view.setOnClickListener(clickListener);
            ("bottom".equals(object.optString("position")) ? bottomLayout : topLayout).addView(view);
        }
    }
}
