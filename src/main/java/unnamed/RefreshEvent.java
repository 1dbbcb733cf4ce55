package unnamed;

/** Posted when the question screen's bottom bar should be refreshed. */
public class RefreshEvent {
}
