/*
 * Callback contract for handing a video view to fullscreen display and taking it back.
 */
package fi.lanvivia.ui;

import android.view.View;

public interface FullscreenVideoListener {

    void onShowFullscreenVideo(View videoView);

    void onHideFullscreenVideo();

}
