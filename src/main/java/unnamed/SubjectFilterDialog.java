/*
 * Shows the resource tag array as a single-choice AlertDialog and hands the tapped entry to a
 * listener. showBelow passes the stored selection to the static choose. The dialog dismisses
 * itself on a tap and reports through a wrapper that reads the listener field only at tap time, so
 * a listener set after showing still gets the choice. A null listener just drops it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.baidu.homework.vv.R;

import java.util.Arrays;

/** Single-choice list of the spam tags. */
public class SubjectFilterDialog {
	public interface SubjectFilterListener {
		void onTagSelected(String tag);
	}

	private final Context context;
	/**
	 * May be null; with noFilter false that leaves no row pre-checked.
	 */
	private String selectedTag;
	private SubjectFilterListener listener;

	public SubjectFilterDialog(Context context) {
		this.context = context;
	}

	public void setSelectedTag(String tag) {
		selectedTag = tag;
	}

	public void setListener(SubjectFilterListener listener) {
		this.listener = listener;
	}

	public void showBelow(View anchor) {
		// noFilter is false here, so there is no leading entry and a tap always reports a real
		// tag.
		choose(context, "选择标签", context.getResources().getStringArray(R.array.question_square_tag_array), selectedTag,
				false, new SubjectFilterListener() {
					@Override
					public void onTagSelected(String tag) {
						if (listener != null) listener.onTagSelected(tag);
					}
				});
	}

	/** A single-choice dialog; with noFilter a leading "不限" entry reports null. Shared with GradeFilterDialog. */
	static void choose(Context context, String title, String[] items, String selected, final boolean noFilter,
			final SubjectFilterListener callback) {
		// One extra leading slot only when noFilter is set; the items are shifted right by that
		// slot.
		final String[] shown = new String[items.length + (noFilter ? 1 : 0)];
		if (noFilter) shown[0] = "不限";
		System.arraycopy(items, 0, shown, noFilter ? 1 : 0, items.length);
		// With no selection, row 0 is checked under noFilter and otherwise none (-1). Else the
		// last matching row is checked, or -1 if absent. Example: items {A,B}, noFilter, selected
		// B gives shown {不限,A,B} and checked 2.
		int checked = selected == null ? (noFilter ? 0 : -1) : Arrays.asList(shown).lastIndexOf(selected);
		new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(shown, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which indexes shown, so under noFilter row 0 maps to null and row k maps to
				// items[k-1].
				callback.onTagSelected(noFilter && which == 0 ? null : shown[which]);
			}
		}).show();
	}
}
