/*
 * Parses a question link's query parameters into package-visible fields, which
 * QuestionManager.fillQuestion copies onto a Question.
 */
package unnamed;

import android.net.Uri;

/** A question link: homework://question?qid=123&grade=..&subject=..&image_url=..&status=1&answer=<html> */
public class IntentUriData {
	long questionId;
	int status;
	String grade, subject, imageUrl, answer;

	public static IntentUriData parse(Uri uri) {
		IntentUriData d = new IntentUriData();
		d.questionId = num(uri.getQueryParameter("qid"), 0);
		d.grade = uri.getQueryParameter("grade");
		d.subject = uri.getQueryParameter("subject");
		d.imageUrl = uri.getQueryParameter("image_url");
		d.answer = uri.getQueryParameter("answer");
		// Without a numeric status, a non-empty answer gives 1 and anything else gives 2;
		// ...&answer=<p>x</p> with no status yields 1.
		d.status = (int) num(uri.getQueryParameter("status"), d.answer != null && d.answer.length() > 0 ? 1 : 2);
		return d;
	}

	/**
	 * Any value that does not parse, including null, falls back to def.
	 */
	private static long num(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return def;
		}
	}

	public long getQuestionId() { return questionId; }
}
