/*
 * Two-step chooser built on SubjectFilterDialog.choose. showBelow opens the grade list, and
 * picking a grade opens the subject list. The chosen values are stored and reported only after the
 * subject is picked.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.baidu.homework.vv.R;

/** Picks a grade, then a subject; the listener hears both once the second choice is made. */
public class GradeFilterDialog {
	public interface GradeFilterListener {
		void onFilter(String grade, String subject);
	}

	private final Context context;
	private String[] grades, subjects;
	private String grade, subject;
	private boolean noFilterSupported;
	private GradeFilterListener listener;

	public GradeFilterDialog(Context context) {
		this.context = context;
		// Defaults to the same resource arrays as FilterView; setOptions replaces them.
		grades = context.getResources().getStringArray(R.array.question_square_grade_array);
		subjects = context.getResources().getStringArray(R.array.question_square_subject_array);
	}

	public void setOptions(String[] grades, String[] subjects) {
		this.grades = grades;
		this.subjects = subjects;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setNoFilterSupported(boolean supported) {
		noFilterSupported = supported;
	}

	public void setListener(GradeFilterListener listener) {
		this.listener = listener;
	}

	public void showBelow(View anchor) {
		SubjectFilterDialog.choose(context, "选择年级", grades, grade, noFilterSupported,
				new SubjectFilterDialog.SubjectFilterListener() {
					@Override
					public void onTagSelected(final String g) {
						SubjectFilterDialog.choose(context, "选择学科", subjects, subject, noFilterSupported,
								new SubjectFilterDialog.SubjectFilterListener() {
									@Override
									public void onTagSelected(String s) {
										// Both fields are written together here, so the grade
										// picked in the first step is held only in g until the
										// subject is chosen.
										grade = g;
										subject = s;
										if (listener != null) listener.onFilter(g, s);
									}
								});
					}
				});
	}
}
