package io.gallero.sdk.ui.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import io.gallero.sdk.camera.BasePictureCallback;
import io.gallero.sdk.camera.CameraModule;
import io.gallero.sdk.camera.CameraPreviewMode;
import io.gallero.sdk.camera.FrameHandler;
import io.gallero.sdk.camera.ZoomRange;

/**
 * A camera view that hands its preview frames to frame handlers and takes pictures, with the
 * camera's settings.
 */
public interface IGalleroCameraView {
    @Nullable
    <T extends FrameHandler> T getAttachedFrameHandler(@NonNull Class<T> clazz);

    void addFrameHandler(@NonNull FrameHandler frameHandler);

    void removeFrameHandler(@NonNull FrameHandler frameHandler);

    void takePicture(boolean acquireFocus);

    /** As takePicture; the picture callbacks get a picture of auto-snapping as captured automatically. */
    default void takePicture(boolean acquireFocus, boolean isCapturedAutomatically) {
        takePicture(acquireFocus);
    }

    void addPictureCallback(@NonNull BasePictureCallback pictureCallback);

    void removePictureCallback(@NonNull BasePictureCallback pictureCallback);

    /** The preview runs while the owner is resumed. */
    void setLifecycleOwner(@NonNull LifecycleOwner lifecycleOwner);

    void startPreview();

    void stopPreview();

    void setCameraModule(@NonNull CameraModule cameraModule);

    void setPreviewMode(@NonNull CameraPreviewMode previewMode);

    void useFlash(boolean enabled);

    void isSnapAnimationEnabled(boolean enabled);

    void setPhysicalZoom(float zoomRatio);

    void setPhysicalZoomRange(@NonNull ZoomRange zoomRange);

    /** The zoom ratios the camera supports. */
    @NonNull
    ZoomRange getSupportedZoomRange();

    void usePinchToZoom(boolean enabled);

    void setForceMaxSnappingQuality(boolean enabled);

    void setForceMaxSnappingSize(boolean enabled);

    void unlockOrientation();

    void lockToLandscape(boolean lock);

    void lockToPortrait(boolean lock);

    void lockMinFocusDistance(boolean lock);

    void continuousFocus();

    void setAutoFocusOnTouch(boolean enabled);

    /** Where the finder sits in the view; null when the view shows none. */
    @Nullable
    FinderCoreMath getFinderCoreMath();

    void setFinderCoreMath(@Nullable FinderCoreMath finderCoreMath);
}
