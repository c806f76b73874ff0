/*
 * Gives typed access to the QR-scan layout's camera preview, overlay and surrounding views.
 * inflate loads LayoutIds2.activityQrScan and hands the root to bind. bind resolves five children
 * by id in order and builds the binding only if all of them exist. A missing child aborts with a
 * NullPointerException naming that id's resource. The root FrameLayout fills both rootView and
 * containerLayout.
 */
package com.dx.show.databinding;

import app.resources.LayoutIds2;
import app.resources.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.show.ui.widgets.QrScanOverlayView;

public final class ActivityQrScanBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Same object as rootView; bind supplies the cast root here instead of looking up a child.
     */
    @NonNull
    public final FrameLayout containerLayout;

    @NonNull
    public final PreviewView previewView;

    @NonNull
    public final QrScanOverlayView scanOverlay;

    @NonNull
    public final TextView hintText;

    public ActivityQrScanBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
            @NonNull FrameLayout frameLayout, @NonNull FrameLayout containerLayout,
            @NonNull PreviewView previewView, @NonNull QrScanOverlayView scanOverlay,
            @NonNull TextView hintText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.frameLayout = frameLayout;
        this.containerLayout = containerLayout;
        this.previewView = previewView;
        this.scanOverlay = scanOverlay;
        this.hintText = hintText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityQrScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout root. When
        // attachToParent is true the root is added by hand, which needs a non-null parent.
        View root = inflater.inflate(LayoutIds2.activityQrScan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityQrScanBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is reassigned before each lookup, so after a break it names the first absent child,
        // for example qrScanHintText when only the hint text is missing.
        missingId: {
            id = ResourceIds.qrScanImage;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ResourceIds.qrScanFrameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            // No lookup and no change to id happen here, so a missing-view break can never report
            // this field. A root that is not a FrameLayout throws ClassCastException at this cast,
            // before the remaining lookups run.
            FrameLayout containerLayout = (FrameLayout) rootView;

            id = ResourceIds.previewView;
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = ResourceIds.scanOverlay;
            QrScanOverlayView scanOverlay = ViewBindings.findChildViewById(rootView, id);
            if (scanOverlay == null) {
                break missingId;
            }

            id = ResourceIds.qrScanHintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            // The root and container arguments are the same view.
            return new ActivityQrScanBinding((FrameLayout) rootView, imageView, frameLayout,
                    containerLayout, previewView, scanOverlay, hintText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
