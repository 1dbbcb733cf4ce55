/*
 * Two equal-width spinners for grade and subject, filled from string arrays after a leading entry
 * that stands for no value. fill() rebuilds a spinner's list whenever the mode or the current
 * value changes. onItemSelected tells the listener only about real changes and passes both current
 * values.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.baidu.homework.vv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Grade and subject spinners; the first entry of each ("不限" or a prompt) means null. */
public class FilterView extends LinearLayout implements AdapterView.OnItemSelectedListener {
	public interface FilterListener {
		void onFilter(String grade, String subject);
	}

	private final Spinner gradeSpinner, subjectSpinner;
	private String grade, subject;
	/**
	 * Picks the leading entry: a no-limit label when true, otherwise a prompt to choose.
	 */
	private boolean noFilterSupported;
	private FilterListener listener;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gradeSpinner = new Spinner(context);
		subjectSpinner = new Spinner(context);
		addView(gradeSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(subjectSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		fill(gradeSpinner);
		fill(subjectSpinner);
	}

	public void setNoFilterSupported(boolean supported) {
		noFilterSupported = supported;
		fill(gradeSpinner);
		fill(subjectSpinner);
	}

	public void setCurrentGrade(String grade) {
		this.grade = grade;
		fill(gradeSpinner);
	}

	public void setCurrentSubject(String subject) {
		this.subject = subject;
		fill(subjectSpinner);
	}

	public void setOnFilterListener(FilterListener listener) {
		this.listener = listener;
	}

	private void fill(Spinner spinner) {
		boolean isGrade = spinner == gradeSpinner;
		List<String> items = new ArrayList<String>();
		items.add(noFilterSupported ? "不限" : isGrade ? "选择年级" : "选择学科");
		items.addAll(Arrays.asList(getResources().getStringArray(
				isGrade ? R.array.question_square_grade_array : R.array.question_square_subject_array)));
		// lastIndexOf finds the current value in the list, and an unknown or null value gives -1,
		// which is clamped to 0, the leading entry; a value that is third in the resource array
		// gets index 3 because of that leading entry.
		int index = Math.max(0, items.lastIndexOf(isGrade ? grade : subject));
		// The current value becomes what is shown, so the selection callback of the next layout
		// pass reports no change.
		if (isGrade) {
			grade = index == 0 ? null : items.get(index);
		} else {
			subject = index == 0 ? null : items.get(index);
		}
		spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
		spinner.setSelection(index);
		// The listener is set after setSelection, but the callback can still fire on layout; the
		// equality check in onItemSelected absorbs that call.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 maps to null, matching how fill stores the leading entry.
		String value = position == 0 ? null : (String) parent.getItemAtPosition(position);
		if (parent == gradeSpinner) {
			// An unchanged value returns early, so picking the same entry again or a layout pass
			// notifies nobody.
			if (TextUtils.equals(value, grade)) return;
			grade = value;
		} else {
			if (TextUtils.equals(value, subject)) return;
			subject = value;
		}
		if (listener != null) {
			listener.onFilter(grade, subject);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
