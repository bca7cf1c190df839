package screen;

/**
 * Implemented by the widget screen, so the controller can close it.
 */
public interface ScreenDestroyEvent {
    /**
     * AlredorWidgetScreen responds by finishing itself.
     */
    void onScreenDestroy();
}
