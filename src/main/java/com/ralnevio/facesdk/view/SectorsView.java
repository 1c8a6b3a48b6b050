package com.ralnevio.facesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public final class SectorsView extends SurfaceView {

    public SectorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumSectors(int sectorCount) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void hideSectors() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void highlightSector(int sector, boolean lookStraight) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void resetSectors() {
        throw new UnsupportedOperationException("screens: issue 7");
    }
}
