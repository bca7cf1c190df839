package ai.alredor.capture.sdk.utils;

/**
 * The ways a host app lets the user open the widget.
 */
public enum AlredorInvocationEvent {
    /**
     * The only event. The tests pass it to build() to turn on shake detection.
     */
    DEVICE_SHAKE
}
