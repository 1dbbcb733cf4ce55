/*
 * Creates a Question that carries only a search id, then copies grade, subject, image url, answer
 * and status from a parsed link onto it.
 */
package unnamed;

import com.lorvifen.homework.basicclass.Question;

/** Builds a question from a question link. */
public class QuestionManager {
	public static Question createQuestion(long id) {
		Question q = new Question();
		q.setSearchResultQuestionId(id);
		return q;
	}

	public static void fillQuestion(Question q, IntentUriData d) {
		q.setGrade(d.grade);
		q.setSubject(d.subject);
		q.setImageUrl(d.imageUrl);
		q.setAnswerData(d.answer);
		q.setQuestionStatus(d.status);
	}
}
