package unnamed;

/** Posted to close the camera screen. */
public class CloseEvent {
}
