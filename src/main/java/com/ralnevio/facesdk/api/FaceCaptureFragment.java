package com.ralnevio.facesdk.api;

import androidx.fragment.app.Fragment;

/**
 * The face capture screen's layer over its camera view. Face capture needs no controls beyond the
 * camera screen's own, so it shows no view.
 */
public class FaceCaptureFragment extends Fragment {
}
