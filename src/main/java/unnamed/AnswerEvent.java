package unnamed;

/** Posted when an answer for a question arrived. */
public class AnswerEvent {
}
