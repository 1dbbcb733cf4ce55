/*
 * Drives ProcessPictureActivity's submit form and its SubmitPostHelper with real clicks, dialogs
 * and activity results. It checks validation toasts, the reward bar's cap, the over-quota pay tip,
 * spam and homework targets, friend mentions, and the answer poll started from
 * QuestionDetailActivity. form() writes a small JPEG, starts the form on it and takes the helper
 * by reflection, so tests can call its setters directly. Quotas and balances are set up beforehand
 * with api calls under signIn, and each send is judged by its toast or by the
 * QuestionDetailActivity it starts.
 */
package com.lorvifen.homework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.baidu.homework.vv.R;
import com.lorvifen.homework.activity.*;
import com.lorvifen.homework.basicclass.*;
import com.lorvifen.homework.service.PullMessageService;
import com.lorvifen.homework.utils.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

public class SubmitPostHelperTest extends AppTestBase {
	ProcessPictureActivity a;
	SubmitPostHelper h;
	File jpg;

	// Starts the submit form as the camera does: FROM_WHERE 0 and PATH = a JPEG.
	void form() throws Exception {
		// A 40×30 bitmap saved as JPEG gives the form a real image, which later shows up in the
		// post's photo_url.
		jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "q.jpg");
		try (OutputStream o = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		ImageLoader.setImageData(null);
		a = Robolectric.buildActivity(ProcessPictureActivity.class, new Intent().putExtra("PATH", jpg.getPath()).putExtra("FROM_WHERE", 0)).setup().get();
		// Read from the activity's submitHelper field by reflection; tests use it to set grade,
		// subject, target and image without the dialogs.
		h = ReflectionHelpers.getField(a, "submitHelper");
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int... items) {
		for (int i : items) {
			// Idling after each click lets the dialog it opens become the latest before the next
			// index; pick relies on this for grade then subject.
			shadowOf(dialog()).clickOnItem(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void pick(int grade, int subject) {
		v(R.id.imbSubmitQuestionFilter).performClick();
		choose(grade, subject);
	}

	String submit() throws Exception {
		// Cleared so that a toast from an earlier step can't end the wait.
		ShadowToast.reset();
		v(R.id.btQuestionSubmit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Whatever the toast, the button must be enabled again once the answer is in.
		assertTrue(v(R.id.btQuestionSubmit).isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	static Post opened(Activity x) throws Exception {
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so each call sees the next activity started.
		Intent i = shadowOf(x).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), i.getComponent().getClassName());
		return i.getParcelableExtra("POST");
	}


	static void posts(int n, int target, int reward) throws Exception {
		Map<String, String> m = new HashMap<>();
		m.put("target", "" + target);
		m.put("reward", "" + reward);
		// Each post must be accepted, seen from the answer array starting with code 0.
		for (int i = 0; i < n; i++)
			assertTrue(api(cb -> NetworkApi.getInstance().submitPost(null, m, cb)).startsWith("[0,"));
	}

	// A classmate comments on the post, then its owner is signed in again.
	static void reply(long post, String owner) throws Exception {
		signIn(owner + "-mate");
		api(cb -> NetworkApi.getInstance().reply(post, 0, "x=2", null, cb));
		signIn(owner);
	}

	static User user(int id, String name) {
		return ResponseParser.GSON.fromJson("{\"user_id\":" + id + ",\"user_name\":\"" + name + "\"}", User.class);
	}

	@Test
	public void submitPhotographedQuestion() throws Exception {
		signIn("sph-job1");
		form();
		SeekBar bar = v(R.id.sbQuestionSubmitOffer);
		// A new account's bar tops out at 20, under the cap of 50 checked in a later test.
		assertEquals(20, bar.getMax());
		pick(2, 1);
		assertEquals("初二、数学", text(R.id.tvQuestionSubmitNotifyTxt));
		bar.setProgress(5);
		assertEquals("5/20", text(R.id.tvItemQuestionSubmitOfferRate));
		((EditText) v(R.id.etQuestionSubmitInfomation)).setText("x+1=3");
		assertEquals("问题提交成功啦", submit());
		Post p = opened(a);
		assertEquals("初二数学5x+1=3", p.getGrade() + p.getSubject() + p.getRewards() + p.getQuestionInformation());
		assertNotNull(QuestionRepository.getInstance().getPost(p.getPostId(), a));
		reply(p.getPostId(), "sph-job1");
		// The classmate's reply makes the post come back in the owner's pulled messages, whose
		// post JSON carries the fields and photo that were sent.
		String held = api(cb -> NetworkApi.getInstance().pullMessages(0, cb));
		assertTrue(held, held.contains("\"grade\":\"初二\",\"subject\":\"数学\",\"rewards\":5,\"post_target\":1"));
		assertTrue(held, held.contains("\"photo_url\":\"data:image/jpeg;base64,/9j/"));
	}

	@Test
	public void submitChecksGradeAndSubjectBeforeSignIn() throws Exception {
		form();
		assertEquals("请设置年级和学科", submit());
		h.setSubjectFromText("数学");
		assertEquals("请设置年级", submit());
		h.setGradeFromText("初二");
		// With grade and subject set, the click raises no toast and waits on sign-in; answering it
		// finishes the send.
		v(R.id.btQuestionSubmit).performClick();
		assertTrue(v(R.id.btQuestionSubmit).isEnabled());
		answerSignIn("sph-order");
		assertEquals("初二", opened(a).getGrade());
		// A fresh form after a successful send needs the subject again, even with the grade set.
		form();
		h.setGradeFromText("初二");
		assertEquals("请设置学科", submit());
	}

	@Test
	public void offerIsCappedByBalanceAndFifty() throws Exception {
		signIn("sph-clamp");
		UserInfo.getInstance().update(new JSONObject("{\"account_balance\":120}"));
		form();
		SeekBar bar = v(R.id.sbQuestionSubmitOffer);
		// A balance of 120 is held to the cap of 50.
		assertEquals(50, bar.getMax());
		bar.setProgress(30);
		UserInfo.getInstance().update(new JSONObject("{\"account_balance\":8}"));
		// When request 64 returns, the form reads the balance again, so progress 30 is held to the
		// new maximum and shown as 8/8.
		shadowOf(a).callOnActivityResult(64, Activity.RESULT_OK, null);
		assertEquals("8/8", text(R.id.tvItemQuestionSubmitOfferRate));
		bar.setProgress(6);
		pick(2, 1);
		assertEquals("问题提交成功啦", submit());
		assertEquals(6, opened(a).getRewards());
	}

	// Sends the form's question over the free quota and waits for the pay tip.
	void payTip(String text) throws Exception {
		form();
		pick(2, 1);
		((EditText) v(R.id.etQuestionSubmitInfomation)).setText(text);
		resend();
	}

	void resend() throws Exception {
		v(R.id.btQuestionSubmit).performClick();
		waitFor(() -> dialog().isShowing() && String.valueOf(shadowOf(dialog()).getMessage()).startsWith("今天的免费求助次数已用完"));
	}

	@Test
	public void overQuotaPayTipResendsThePost() throws Exception {
		signIn("sph-pay");
		// Three target-1 posts use up today's free quota.
		posts(3, 1, 0);
		payTip("");
		dialog().cancel();
		resend(); // sent again with no choice: the tip again
		dialog().cancel();
		// money first, while credit would pay too: each choice pays from its own balance
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// Each round's text names its button, so the opened post shows which send went
			// through.
			payTip("pay" + button);
			dialog().getButton(button).performClick();
			assertEquals("pay" + button, opened(a).getQuestionInformation());
		}
		// The money spent in the first round is gone, so paying with money again ends in a balance
		// toast.
		payTip("");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeworkStaysOutOfFreeQuestionsAndPay() throws Exception {
		signIn("sph-hwfree");
		// Three homework posts (target 3) leave the free quota untouched, so this normal post goes
		// through.
		posts(3, 3, 0);
		form();
		pick(2, 1);
		assertEquals("问题提交成功啦", submit());
		// Two more normal posts make three free ones, yet the homework send below is not asked to
		// pay.
		posts(2, 1, 0);
		form();
		h.setTarget(SubmitPostHelper.TARGET_HOMEWORK);
		ReflectionHelpers.setField(h, "homeworkRemain", 1); // as the quota fetch of the homework channel reports
		pick(0, 2);
		assertEquals("您的作业已经发给老师批改啦", submit());
	}

	@Test
	public void signInOnFormRebindsRewardBar() throws Exception {
		form();
		SeekBar bar = v(R.id.sbQuestionSubmitOffer);
		// Signed out, the bar has a maximum of 0, so the drag below can't set an offer.
		assertEquals(0, bar.getMax());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 10, 0));
		answerSignIn("sph-bar");
		// Sign-in rebinds the bar to the new account's 20, with progress still at 0.
		assertEquals(20, bar.getMax());
		assertEquals("0/20", text(R.id.tvItemQuestionSubmitOfferRate));
	}

	@Test
	public void answerCodesShowTheirToasts() throws Exception {
		signIn("sph-codes");
		form();
		pick(2, 1);
		String host = LejentUtils.API_HOST;
		LejentUtils.API_HOST = "http://127.0.0.1:1";
		assertEquals("网络链接失败，请检查网络", submit());
		LejentUtils.API_HOST = host;
		UserInfo.getInstance().update(new JSONObject("{\"user_id\":99999}"));
		assertEquals("请先登录", submit());
		signIn("sph-codes15");
		// A post with reward 15 leaves too little balance for the offer of 10.
		posts(1, 1, 15);
		((SeekBar) v(R.id.sbQuestionSubmitOffer)).setProgress(10);
		assertEquals("积分不足", submit());
		signIn("sph-codes12");
		// Eleven posts within the hour get the account banned; the form shows the ban text but
		// stays open.
		posts(11, 2, 0);
		assertEquals(a.getString(R.string.toast_banned), submit());
		assertFalse(a.isFinishing());
		shadowOf(a.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("网络链接失败，请检查网络", submit());
	}

	@Test
	public void spamTargetAsksForTag() throws Exception {
		signIn("sph-spam");
		form();
		// A spam post needs a tag instead of grade and subject.
		h.setTarget(SubmitPostHelper.TARGET_SPAM);
		assertEquals("请选择标签", submit());
		v(R.id.imbSubmitQuestionFilter).performClick();
		// In spam mode the filter dialog lists tags, and choosing one changes the hint.
		choose(1);
		assertEquals("有什么想吐槽的？", ((EditText) v(R.id.etQuestionSubmitInfomation)).getHint().toString());
		assertEquals("分享成功", submit());
		Post p = opened(a);
		assertTrue(p.isSpam());
		assertEquals("我要吐槽一下", p.getQuestionInformation());
	}

	@Test
	public void homeworkUsesPrimaryGradesAndNeedsQuota() throws Exception {
		signIn("sph-hw");
		form();
		h.setTarget(SubmitPostHelper.TARGET_HOMEWORK);
		v(R.id.imbSubmitQuestionFilter).performClick();
		// Homework mode swaps in primary grades, checked through the first list item.
		assertEquals("一年级", dialog().getListView().getItemAtPosition(0));
		choose(0, 2);
		assertEquals("一年级、英语", text(R.id.tvQuestionSubmitNotifyTxt));
		// No homework quota has reached this form, so send stays disabled.
		assertFalse(v(R.id.btQuestionSubmit).isEnabled());
	}

	@Test
	public void friendsResultSetsMentions() throws Exception {
		signIn("sph-friends");
		form();
		pick(2, 1);
		// Request 87 with USERS sets the mentions, joined by a comma and a space, and hides the
		// free icon; null data later clears them and brings the icon back.
		shadowOf(a).callOnActivityResult(87, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("USERS", new ArrayList<>(Arrays.asList(user(12, "Ann"), user(34, "Bo")))));
		assertEquals("Ann, Bo", text(R.id.tvQuestionSubmitSeekHelpTxt));
		assertEquals(View.GONE, v(R.id.ivQuestionSubmitFree).getVisibility());
		shadowOf(a).callOnActivityResult(87, Activity.RESULT_OK, null);
		assertEquals("求助好友", text(R.id.tvQuestionSubmitSeekHelpTxt));
		assertEquals(View.VISIBLE, v(R.id.ivQuestionSubmitFree).getVisibility());
		shadowOf(a).callOnActivityResult(87, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("USERS", new ArrayList<>(Arrays.asList(user(56, "Cy")))));
		((EditText) v(R.id.etQuestionSubmitInfomation)).setText("q");
		submit();
		// The text carries each mention as @name between two pairs of U+001F.
		assertEquals("q\u001F\u001F@Cy\u001F\u001F", opened(a).getQuestionInformation());
	}

	@Test
	public void publicCallsSetFormState() throws Exception {
		signIn("sph-calls");
		form();
		// Both texts name two grades or two subjects; the checked items and the spinners below
		// show which one each setter kept.
		h.setGradeFromText("初一还是高三");
		h.setSubjectFromText("数学和物理");
		v(R.id.imbSubmitQuestionFilter).performClick();
		assertEquals(6, dialog().getListView().getCheckedItemPosition());
		choose(6);
		assertEquals(3, dialog().getListView().getCheckedItemPosition());
		choose(3);
		// A FilterView bound after the fact takes the form's grade and subject into its spinners.
		FilterView fv = new FilterView(a, null);
		((ViewGroup) v(R.id.submit_form)).addView(fv);
		h.setFilterView(fv);
		Spinner g = (Spinner) fv.getChildAt(0), s = (Spinner) fv.getChildAt(1);
		assertEquals("高三物理", "" + g.getSelectedItem() + s.getSelectedItem());
		g.setSelection(2);
		s.setSelection(5);
		// The spinner choice reaches PrefsManager only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("初一化学", PrefsManager.getInstance().getString("GRADE", "") + PrefsManager.getInstance().getString("FILTERED_SUBJECT", ""));
		ImageButton icon = v(R.id.ivQuestionSubmitIcon);
		icon.setImageDrawable(null);
		h.setImagePath(jpg.getPath());
		assertNotNull(icon.getDrawable());
		// The icon opens QuestionImageActivity with the path as imageUrl, and that screen draws
		// the image.
		icon.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(jpg.getPath(), i.getStringExtra("imageUrl"));
		Activity q = Robolectric.buildActivity(QuestionImageActivity.class, i).setup().get();
		assertNotNull(((ImageView) ((ViewGroup) q.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		h.showSeekHelpTips();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btSeekHelpTips).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void askFromDetailRecordsLinkAndPollsAnswers() throws Exception {
		signIn("sph-poll");
		Question q = ResponseParser.GSON.fromJson("{\"search_result_question_id\":77,\"grade\":\"初二\",\"subject\":\"数学\"}", Question.class);
		QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("QUESTION", q)).setup().get();
		long t = System.currentTimeMillis();
		// Asking a mate from a search result submits a post linked to question 77.
		d.findViewById(R.id.btn_ask_mate).performClick();
		waitFor(() -> "问题提交成功啦".equals(ShadowToast.getTextOfLatestToast()));
		Post p = ReflectionHelpers.getField(d, "post");
		assertEquals(77, QuestionRepository.getInstance().getQuestion(p, d).getSearchResultQuestionId());
		Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// DEADLINE lies an hour ahead; the upper bound leaves a minute for the test's own delay.
		long left = s.getLongExtra("DEADLINE", 0) - t;
		assertTrue(left >= 3600000 && left < 3660000);
		// Robolectric only records startService, so the service is created and started by hand.
		Robolectric.buildService(PullMessageService.class, s).create().startCommand(0, 1);
		reply(p.getPostId(), "sph-poll");
		// Thirty idle seconds give the service's poll time to see the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		List<Intent> got = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		waitFor(() -> got.stream().anyMatch(b -> PullMessageService.ACTION_ANSWER_GOT.equals(b.getAction())));
		Intent b = got.stream().filter(x -> PullMessageService.ACTION_ANSWER_GOT.equals(x.getAction())).findFirst().get();
		assertEquals(p.getPostId(), b.getLongExtra("POST_ID", 0));
		assertEquals(1, b.getIntExtra("COMMENT_NUM", 0));
		assertEquals(p.getPostId(), ((Post) b.getParcelableExtra("POST")).getPostId());
	}
}
