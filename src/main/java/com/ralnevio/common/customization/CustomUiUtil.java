package com.ralnevio.common.customization;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public final class CustomUiUtil {

    private CustomUiUtil() {
    }

    public static void addViewObjects(ViewGroup topLayout, ViewGroup bottomLayout, JSONObject customJSON, View.OnClickListener clickListener) {
        throw new UnsupportedOperationException("screens: issue 7");
    }
}
