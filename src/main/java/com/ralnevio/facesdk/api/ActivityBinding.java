/*
 * Inflates the capture layout once and keeps each view in a final field, looked up by id in the
 * private constructor that inflate calls. The head-turn animation view is not in the layout; the
 * constructor creates it and adds it to faceCaptureLayout. The onboarding subtree gets its own
 * nested binding, whose views are looked up only inside that subtree. getRoot returns the inflated
 * tree for the caller to attach.
 */
package com.ralnevio.facesdk.api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.view.FaceAreaView;
import com.ralnevio.facesdk.view.HeadTurnAnimationView;
import com.ralnevio.facesdk.view.SectorsView;

/**
 * The views of the capture screens' layout (facesdk_activity_capture), bound once at inflation.
 */
public final class ActivityBinding {

    private final View root;

    public final View cameraContainer;
    public final ViewGroup cameraConstraintLayout;
    public final ViewGroup cameraOverlayLayout;
    public final View overlayBackground;
    public final ViewGroup faceCaptureLayout;
    public final FaceAreaView faceAreaView;
    public final SectorsView sectorsView;
    public final HeadTurnAnimationView animationView;
    public final View statusContainer;
    public final ViewGroup customUiLayout;
    public final ViewGroup customUiBottomLayout;
    public final View processingLayout;
    public final View resultContainer;
    public final View copyrightView;
    public final OnboardingBinding onboarding;

    /**
     * findViewById's generic result is cast to each field's type on assignment, so a layout view
     * of another class throws ClassCastException here.
     */
    private ActivityBinding(View root) {
        this.root = root;
        cameraContainer = root.findViewById(R.id.cameraContainer);
        cameraConstraintLayout = root.findViewById(R.id.cameraConstraintLayout);
        cameraOverlayLayout = root.findViewById(R.id.cameraOverlayLayout);
        overlayBackground = root.findViewById(R.id.overlayBackground);
        faceCaptureLayout = root.findViewById(R.id.faceCaptureLayout);
        faceAreaView = root.findViewById(R.id.faceAreaView);
        sectorsView = root.findViewById(R.id.sectorsView);
        // The animation view is built in code: its base class takes no layout attributes.
        animationView = new HeadTurnAnimationView(root.getContext());
        // This needs faceCaptureLayout, so its lookup must come first. addView without an index
        // appends the view as the last child, and MATCH_PARENT makes it fill the container.
        faceCaptureLayout.addView(animationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusContainer = root.findViewById(R.id.statusContainer);
        customUiLayout = root.findViewById(R.id.customUiLayout);
        customUiBottomLayout = root.findViewById(R.id.customUiBottomLayout);
        processingLayout = root.findViewById(R.id.processingLayout);
        resultContainer = root.findViewById(R.id.resultContainer);
        copyrightView = root.findViewById(R.id.copyrightView);
        // If the layout has no view with the onboarding id, the nested constructor gets null and
        // throws NullPointerException at its first lookup.
        onboarding = new OnboardingBinding(root.findViewById(R.id.onboarding));
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the tree stays detached and the root's layout
        // attributes are not applied; the caller must attach getRoot itself.
        return new ActivityBinding(inflater.inflate(R.layout.facesdk_activity_capture, null, false));
    }

    public View getRoot() {
        return root;
    }

    /**
     * The "get ready" screen shown before a liveness session (layout facesdk_onboarding).
     */
    public static final class OnboardingBinding {
        private final View root;

        public final View background;
        public final ImageButton closeButton;
        public final TextView titleLabel;
        public final TextView subtitleLabel;
        public final TextView illuminationLabel;
        public final TextView accessoriesLabel;
        public final TextView cameraLevelLabel;
        public final ImageView illuminationImage;
        public final ImageView accessoriesImage;
        public final ImageView cameraLevelImage;
        public final Button startButton;

        /**
         * Package-private, so it is only built by ActivityBinding. Lookups run on the onboarding
         * root, so these ids resolve only inside that subtree.
         */
        OnboardingBinding(View root) {
            this.root = root;
            background = root.findViewById(R.id.background);
            closeButton = root.findViewById(R.id.closeButton);
            titleLabel = root.findViewById(R.id.titleLabel);
            subtitleLabel = root.findViewById(R.id.subtitleLabel);
            illuminationLabel = root.findViewById(R.id.illuminationLabel);
            accessoriesLabel = root.findViewById(R.id.accessoriesLabel);
            cameraLevelLabel = root.findViewById(R.id.cameraLevelLabel);
            illuminationImage = root.findViewById(R.id.illuminationImage);
            accessoriesImage = root.findViewById(R.id.accessoriesImage);
            cameraLevelImage = root.findViewById(R.id.cameraLevelImage);
            startButton = root.findViewById(R.id.startButton);
        }

        public View getRoot() {
            return root;
        }
    }
}
