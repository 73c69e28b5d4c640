package fi.lanvivia.ui;

import fi.lanvivia.utils.DeviceInfo;

/**
 * Sets the device info field of a web view.
 */
public final class DeviceInfoFieldSetter {

    /**
     * @param webView to attach deviceInfo
     * @param deviceInfo to store on the web view
     */
    public static void setDeviceInfo(SwipeableWebView webView, DeviceInfo deviceInfo) {
        // Stores the reference as given, including null.
        webView.deviceInfo = deviceInfo;
    }
}
