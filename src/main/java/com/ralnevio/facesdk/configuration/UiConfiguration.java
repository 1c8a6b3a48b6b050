/*
 * Keeps custom colours, images and fonts in three EnumMaps that only the Builder fills. Each
 * getter falls back to the default resource id stored on the enum constant when no custom value is
 * set. The setter helpers apply the resolved value straight to a given view.
 */
package com.ralnevio.facesdk.configuration;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Colours, images and fonts of the screens. What is not set comes from the SDK's resources; a text
 * without a custom font keeps the font of its layout.
 */
public final class UiConfiguration {

    /**
     * EnumMap rejects null keys. A null value stored for a key reads back as null, which then
     * falls back to the default.
     */
    private final Map<CustomizationColor, Integer> colors = new EnumMap<>(CustomizationColor.class);
    private final Map<CustomizationImage, Drawable> images = new EnumMap<>(CustomizationImage.class);
    private final Map<CustomizationFont, Typeface> fonts = new EnumMap<>(CustomizationFont.class);

    private UiConfiguration() {
    }

    public int getColor(CustomizationColor color, Resources resources) {
        Integer custom = colors.get(color);
        // For example, with no custom PROCESSING_SCREEN_PROGRESS colour this resolves
        // R.color.facesdk_accent with a null theme. A custom Integer is unboxed and returned as it
        // is.
        return custom != null ? custom : resources.getColor(color.defaultColor, null);
    }

    public void setImageDrawable(ImageView view, Resources resources, CustomizationImage image) {
        view.setImageDrawable(getDrawable(image, resources));
    }

    public void setTextImageDrawable(TextView view, Resources resources, CustomizationImage image) {
        // Puts the drawable in the start slot at its intrinsic size and clears the other three
        // slots.
        view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(image, resources), null, null, null);
    }

    public void setButtonBackground(View button, Resources resources, CustomizationColor color) {
        // Tinting keeps the button's own background shape and applies one colour to every state.
        button.setBackgroundTintList(ColorStateList.valueOf(getColor(color, resources)));
    }

    public void setTextFont(CustomizationFont font, Context context, TextView view) {
        Typeface typeface = fonts.get(font);
        // With no custom font the view is left untouched, so it keeps the typeface from its
        // layout.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public void setButtonTextFont(CustomizationFont font, Context context, TextView button) {
        // Buttons follow the same rule as labels.
        setTextFont(font, context, button);
    }

    private Drawable getDrawable(CustomizationImage image, Resources resources) {
        Drawable custom = images.get(image);
        if (custom == null) {
            // With no custom image, the drawable comes from the resource id of the enum constant.
            return resources.getDrawable(image.defaultDrawable, null);
        }
        // Each view gets its own copy, so one view's bounds and state do not move another's.
        Drawable.ConstantState state = custom.getConstantState();
        // A drawable without a constant state cannot be copied, so the shared instance itself is
        // returned.
        return state != null ? state.newDrawable(resources) : custom;
    }

    public static final class Builder {
        private final UiConfiguration configuration = new UiConfiguration();

        public Builder setColor(CustomizationColor color, int value) {
            // A second call with the same key replaces the earlier value.
            configuration.colors.put(color, value);
            return this;
        }

        public Builder setImage(CustomizationImage image, Drawable drawable) {
            configuration.images.put(image, drawable);
            return this;
        }

        public Builder setFont(CustomizationFont font, Typeface typeface) {
            configuration.fonts.put(font, typeface);
            return this;
        }

        public UiConfiguration build() {
            return configuration;
        }
    }
}
