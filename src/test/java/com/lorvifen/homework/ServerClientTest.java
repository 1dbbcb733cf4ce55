/*
 * Exercises QuestionDetailActivity under Robolectric against the HTTP API. It covers comment
 * paging through pull-to-refresh and load-more, a reply that needs sign-in, the failure path when
 * the host is down, and the paid seek-help label. Each test builds server state with api calls
 * under signIn, opens the screen, then polls with waitFor because answers arrive asynchronously.
 */
package com.lorvifen.homework;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.baidu.homework.vv.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvifen.homework.activity.QuestionDetailActivity;
import com.lorvifen.homework.basicclass.*;
import com.lorvifen.homework.utils.*;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import unnamed.*;

public class ServerClientTest extends AppTestBase {

	/**
	 * Only post_id and the owner's user_id go into the Post, so everything else the screen shows
	 * has to be loaded.
	 */
	static QuestionDetailActivity open(long pid, int owner) {
		Post p = ResponseParser.GSON.fromJson("{post_id:" + pid + ",user:{user_id:" + owner + "}}", Post.class);
		return Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("POST", p)).setup().get();
	}

	/**
	 * Skips rows that are not CommentItem; a null adapter yields an empty list, so waitFor can
	 * poll before the list is bound.
	 */
	static List<String> shown(QuestionDetailActivity a) {
		ListAdapter ad = ((PullToRefreshListView) a.findViewById(R.id.lvQuestionDetail)).getRefreshableView().getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof CommentItem) l.add(((CommentItem) ad.getItem(i)).getContent());
		return l;
	}

	/**
	 * The field is returned so the caller can wait for it to empty, which is the sign of a
	 * finished send.
	 */
	static EditText reply(QuestionDetailActivity a, String s) {
		EditText e = a.findViewById(R.id.etReply);
		e.setText(s);
		a.findViewById(R.id.btReplySend).performClick();
		return e;
	}

	@Test
	public void signInThenRefreshAndLoadMore() throws Exception {
		signIn("sc-own");
		int own = UserInfo.getInstance().userID;
		long pid = ResponseParser.getLong(api(c -> NetworkApi.getInstance().submitSearchPost(new HashMap<>(), c)), 1, "post_id");
		signIn("sc-mate");
		// Newest first: the reply sent from the screen, then c11 down to c1, twelve entries in
		// all.
		List<String> want = new ArrayList<>(Arrays.asList("mine"));
		for (int i = 11; i > 0; i--) want.add("c" + i);
		for (int i = 1; i <= 11; i++) { String s = "c" + i; api(c -> NetworkApi.getInstance().reply(pid, 0, s, null, c)); }
		// With USER_ID at 0 the screen opens signed out, so the reply below waits for the sign-in
		// that answerSignIn completes.
		PrefsManager.getInstance().putString("USER_ID", "0").commit();
		QuestionDetailActivity a = open(pid, own);
		waitFor(() -> shown(a).size() == 10);
		EditText e = reply(a, "mine");
		answerSignIn("sc-own");
		waitFor(() -> e.length() == 0);
		assertEquals(own, UserInfo.getInstance().userID);
		assertEquals("sc-own", UserInfo.getInstance().getUserName());
		PullToRefreshListView lv = a.findViewById(R.id.lvQuestionDetail);
		long t = SystemClock.uptimeMillis();
		// A pull-down gesture from action codes 0, 2 and 1 (down, move, up): down at y=100, a move
		// every 30 px, and up at 400 = 100 + 30 × 10.
		for (int y = 100; y <= 400; y += 30)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? 0 : y < 400 ? 2 : 1, 50, y, 0));
		waitFor(() -> shown(a).get(0).equals("mine"));
		assertEquals(want.subList(0, 10), shown(a));
		// Row 11 lies past the ten shown, so reaching it loads the last two, c2 and c1.
		lv.getRefreshableView().setSelection(11);
		waitFor(() -> shown(a).size() == 12);
		assertEquals(want, shown(a));
	}

	@Test
	public void downServerReachesErrorPath() throws Exception {
		// Nothing is expected to listen on loopback port 1, so loading fails.
		LejentUtils.API_HOST = "http://127.0.0.1:1";
		QuestionDetailActivity a = open(1, 1);
		View retry = a.findViewById(R.id.imbQuestionDetailNotFound);
		waitFor(() -> retry.isShown());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ivAdd).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((FrameLayout) d.findViewById(android.R.id.custom)).getChildAt(0)).setText("sc-down");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "登录失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, UserInfo.getInstance().userID);
		// API_HOST is static and shared, so it is set back here before the retry.
		LejentUtils.API_HOST = server.url();
		retry.performClick();
		waitFor(() -> !retry.isShown());
	}

	@Test
	public void seekHelpInfoReachesQuestionScreen() throws Exception {
		signIn("sc-seek");
		// Three posts in a day use up the free help, so the label shows the paid text.
		for (int i = 0; i < 3; i++) api(c -> NetworkApi.getInstance().submitSearchPost(new HashMap<>(), c));
		Question q = ResponseParser.GSON.fromJson("{answer_status:{question_status:1}}", Question.class);
		QuestionDetailActivity a = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("QUESTION", q)).setup().get();
		TextView t = a.findViewById(R.id.ask_for_teacher);
		waitFor(() -> t.getText().toString().equals("求助老师(需付费)"));
	}
}
