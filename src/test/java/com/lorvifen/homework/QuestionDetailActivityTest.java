package com.lorvifen.homework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.baidu.homework.vv.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvifen.homework.activity.*;
import com.lorvifen.homework.basicclass.*;
import com.lorvifen.homework.entity.MutableDocEntity;
import com.lorvifen.homework.utils.*;
import de.greenrobot.event.EventBus;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

public class QuestionDetailActivityTest extends AppTestBase {
	/**
	 * Short names for visibility values and frequently checked view ids.
	 */
	static final int V = View.VISIBLE, G = View.GONE, OPTS = R.id.linearLayoutQuestionDetailOptions_1, REPLY = R.id.replyViewQuestionDetail,
			STATUS = R.id.tvHeaderStatus, RETRY = R.id.imbQuestionDetailNotFound;
	/**
	 * Broadcast actions, a fragment for an answered question with status 1, and BAD, an address
	 * the tests put into API_HOST to make requests fail.
	 */
	static final String GOT = "com.lorvifen.homework.ANSWER_GOT", PRE = "com.lorvifen.homework.PRE_GET_ANSWER",
			ANS = "answer_data:'<p>x=2</p>',answer_status:{question_status:1}", BAD = "http://127.0.0.1:1",
			NET = ConnectivityManager.CONNECTIVITY_ACTION;
	/**
	 * Newest first, so cs.get(0) is the controller ctl just built.
	 */
	final List<ActivityController<QuestionDetailActivity>> cs = new ArrayList<>();

	@After
	public void close() { for (ActivityController<QuestionDetailActivity> c : cs) c.destroy(); }
	ActivityController<QuestionDetailActivity> ctl(Intent i) {
		cs.add(0, Robolectric.buildActivity(QuestionDetailActivity.class, i).setup());
		return cs.get(0);
	}
	Activity open(Intent i) { return ctl(i).get(); }
	Activity openQ(String q) { return open(new Intent().putExtra("QUESTION", q(q))); }
	Activity openP(Post p) { return open(new Intent().putExtra("POST", p)); }
	static void click(Activity a, int id) { a.findViewById(id).performClick(); }
	static Question q(String s) { return js(Question.class, s); }
	/**
	 * Wraps a field list in braces and parses it with the app's Gson, whose fromJson accepts the
	 * unquoted names and single quotes used here. For example, q("search_result_question_id:78")
	 * gives a Question with id 78.
	 */
	static <T> T js(Class<T> c, String s) { return ResponseParser.GSON.fromJson("{" + s + "}", c); }
	static <T> T f(Object o, String n) { return ReflectionHelpers.getField(o, n); }
	static PrefsManager prefs() { return PrefsManager.getInstance(); }
	static Application app() { return RuntimeEnvironment.getApplication(); }
	static void post(Object event) { EventBus.getDefault().post(event); }
	static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
	/**
	 * Idling after sending runs the activity's receiver before the caller asserts.
	 */
	static void cast(Activity a, Intent i) { a.sendBroadcast(i); idle(0); }
	static Intent got(String q) { return new Intent(GOT).putExtra("QUESTION", q(q)); }
	static int vis(Activity a, int id) { return a.findViewById(id).getVisibility(); }
	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	/**
	 * The collected state is read from the resource the add icon's drawable came from.
	 */
	static boolean collected(Activity a) { return shadowOf(((ImageView) a.findViewById(R.id.ivAdd)).getDrawable()).getCreatedFromResId() == R.drawable.selector_decollect; }
	static ListView list(Activity a) { return ((PullToRefreshListView) a.findViewById(R.id.lvQuestionDetail)).getRefreshableView(); }
	/**
	 * Opens the local database for the current user id, so call it after signing in.
	 */
	static LocalDbManager db() { return LocalDbManager.open(app(), "video_storage", UserInfo.getInstance().userID); }
	static String web(Activity a) {
		WebView w = a.findViewById(R.id.wvAnswerQuestionDetail);
		// The HTML last loaded into the answer WebView, or null while it is hidden.
		return w.getVisibility() == V ? shadowOf(w).getLastLoadDataWithBaseURL().data : null;
	}
	static String rows(Activity a) {
		String b = "";
		ListAdapter l = list(a).getAdapter();
		// Comment contents in adapter order, each followed by a comma, e.g. "c2,c1,"; rows that
		// are not CommentItem are skipped.
		for (int k = 0; l != null && k < l.getCount(); k++) if (l.getItem(k) instanceof CommentItem) b += ((CommentItem) l.getItem(k)).getContent() + ",";
		return b;
	}
	static String screen(View v) {
		// Depth-first text of visible TextViews, each followed by '|'; a hidden view contributes
		// nothing, including its children.
		if (v.getVisibility() != V) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) s += screen(((ViewGroup) v).getChildAt(k));
		return s;
	}
	static View row(Activity a, String t) {
		ListView l = list(a);
		// Bars on both sides match whole texts, so "c1" does not match a row holding "c12"; only
		// rows currently laid out as children are searched.
		for (int k = 0; k < l.getChildCount(); k++) if (screen(l.getChildAt(k)).contains("|" + t + "|")) return l.getChildAt(k);
		return null;
	}
	static String toast(Runnable r) throws Exception {
		// Reset first so an earlier toast cannot satisfy the wait.
		ShadowToast.reset();
		r.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
	static String pic() throws Exception {
		File f = new File(app().getCacheDir(), "q.jpg");
		// A real 40x30 JPEG, so screens that decode the picture have something to load.
		try (OutputStream o = new FileOutputStream(f)) { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o); }
		return f.getPath();
	}
	static Post newPost(String who, int t) throws Exception {
		signIn(who);
		Map<String, String> m = new HashMap<>();
		m.put("target", "" + t);
		m.put("title", "help me");
		// The post id comes from element 1 of the submit answer. The Post is then built locally
		// with that id, the target and the signed-in user.
		long id = ResponseParser.getLong(api(cb -> NetworkApi.getInstance().submitPost(null, m, cb)), 1, "post_id");
		return js(Post.class, "post_id:" + id + ",post_target:" + t + ",question_information:'help me',grade:'初二',subject:'数学',user:{user_id:" + UserInfo.getInstance().userID + "}");
	}
	static void replies(Post p, String who, int n) throws Exception {
		signIn(who);
		// c is copied each iteration so the lambda captures a fixed value; comments are numbered
		// c1 to cn in posting order.
		for (int k = 1; k <= n; k++) { String c = "c" + k; api(cb -> NetworkApi.getInstance().reply(p.getPostId(), 0, c, null, cb)); }
	}
	static void pull(Activity a, boolean down) { // DOWN, MOVEs, UP
		View v = a.findViewById(R.id.lvQuestionDetail);
		// Twelve events 10 ms apart at x 100, with action 0 DOWN, 2 MOVE and 1 UP. y moves 35 px a
		// step: 50 to 435 for a pull down, which refreshes, and 350 to -35 for a pull up, which
		// loads more.
		for (int k = 0; k <= 11; k++) v.dispatchTouchEvent(MotionEvent.obtain(0, k * 10, k == 0 ? 0 : k == 11 ? 1 : 2, 100, down ? 50 + k * 35 : 350 - k * 35, 0));
	}
	static void result(Activity a, int code, Intent data) {
		Intent i = new Intent("r" + code);
		// Starting a dummy intent with the request code lets receiveResult deliver data to
		// onActivityResult under that code.
		a.startActivityForResult(i, code);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, data);
	}
	static ViewGroup platforms(Activity a) {
		click(a, R.id.ivShare);
		// In the share dialog's custom view, the first child holds the title text at index 0 and
		// the platform entries after it.
		return (ViewGroup) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}
	static IntentForResult share(Activity a, int platform) {
		platforms(a).getChildAt(platform).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void photoSearchQuestion() throws Exception {
		// Runs three times: the photo guide shows on the first two visits only, so
		// photo_guide_show_times ends at 2.
		for (int n = 1; n <= 3; n++) {
			Activity a = open(new Intent().putExtra("QUESTION", q("search_result_question_id:42,source_type:1,image_path:'" + pic() + "'," + ANS))
					.putExtra("FROM_WHERE", 17).putExtra("w", 40).putExtra("h", 30).putExtra("x", 10f).putExtra("y", 20f).putExtra("r", 90));
			assertEquals("<p>x=2</p>", web(a));
			assertNotNull(((ImageView) a.findViewById(R.id.imbItemQuestionDiscusBoardQuestionThumb)).getDrawable());
			assertEquals(V, vis(a, R.id.ivAdd) | vis(a, R.id.ivShare));
			idle(300);
			assertEquals(G, vis(a, R.id.fake_imagebutton_for_animation));
			// Robolectric renders no HTML: the answer page gets a height
			((View) a.findViewById(R.id.wvAnswerQuestionDetail)).setMinimumHeight(200);
			idle(1000);
			assertEquals(n < 3, vis(a, R.id.llPhotoGuide) == V);
			click(a, R.id.tvGuideClose);
			idle(500);
			assertNotEquals(V, vis(a, R.id.llPhotoGuide));
		}
		assertEquals(2, prefs().getInt("photo_guide_show_times", 0));
	}

	@Test
	public void postAndComments() throws Exception {
		// With 12 replies, the first page holds the newest ten, c12 to c3, and pulling up adds c2
		// and c1.
		Post p = newPost("qd-post", 1);
		replies(p, "qd-post-m", 12);
		signIn("qd-post");
		Activity a = openP(p);
		waitFor(() -> rows(a).equals("c12,c11,c10,c9,c8,c7,c6,c5,c4,c3,"));
		// The header shows title, then grade and subject, before the first commenter's name.
		assertTrue(screen(list(a)).startsWith("help me|初二 · 数学|qd-post-m|c12|"));
		pull(a, false);
		waitFor(() -> rows(a).endsWith("c4,c3,c2,c1,"));
		replies(p, "qd-post-m2", 1);
		// Scroll to the top so the down pull refreshes; the new reply, also named c1, then heads
		// the list.
		list(a).setSelection(0);
		idle(0);
		pull(a, true);
		waitFor(() -> rows(a).startsWith("c1,c12,"));
	}

	@Test
	public void openFromLinkAndFailedRemove() throws Exception {
		signIn("qd-link");
		// Collection 900 is saved locally for question 77, and the link's url-encoded answer
		// parameter is shown decoded.
		CollectionDao.getInstance().save(js(com.lorvifen.homework.basicclass.Collection.class, "collection_id:900,question:{search_result_question_id:77}"));
		Activity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("homework://question?qid=77&grade=x&answer=%3Cb%3E42%3C%2Fb%3E")));
		assertEquals("<b>42</b>", web(a));
		assertTrue(collected(a));
		// Removing fails here: the failure toast shows, the icon stays collected and the local row
		// keeps delete status 0.
		assertEquals("移出错题本失败,请检查网络", toast(() -> click(a, R.id.ivAdd)));
		assertTrue(collected(a));
		assertEquals(0, db().findCollectionById(900).getDeleteStatus());
	}

	@Test
	public void collectAndUncollect() throws Exception {
		Activity a = openQ("search_result_question_id:78," + ANS);
		View add = a.findViewById(R.id.ivAdd);
		// Collecting while signed out brings up the sign-in dialog; once it is answered, the next
		// click collects.
		add.performClick();
		answerSignIn("qd-collect");
		assertEquals("已加入错题本", toast(add::performClick));
		assertTrue(collected(a));
		long id = db().findCollection(q("search_result_question_id:78"), null).getCollectionId();
		// The server's notes map, keyed by collection id, shows what it stored: question id 78,
		// then status 1 after removal.
		Object note = ((Map<?, ?>) f(server, "notes")).get(id);
		assertEquals(78L, (long) f(note, "qid"));
		assertEquals("已移出错题本", toast(add::performClick));
		assertFalse(collected(a));
		assertEquals(1, (int) f(note, "status"));
		assertEquals(1, db().findCollectionById(id).getDeleteStatus());
		// With the host unreachable, collecting fails and the icon stays uncollected.
		LejentUtils.API_HOST = BAD;
		assertEquals("收藏到错题本失败,请检查网络", toast(add::performClick));
		assertFalse(collected(a));
	}

	@Test
	public void shareDialog() throws Exception {
		Activity a = openQ("shared_url:'http://s/q80'," + ANS);
		ViewGroup l = platforms(a);
		assertEquals("分享给好友", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("   分享这道题，和小伙伴一块学习~", ((TextView) l.getChildAt(0)).getText());
		// Platform child 2 starts a wrapper intent whose EXTRA_INTENT is the ACTION_SEND, with
		// text ending in the shared url.
		l.getChildAt(2).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://s/q80"));
		assertEquals("分享成功", toast(() -> shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null)));
		List<Map<String, String>> s = f(server, "shares");
		// The share is reported to the server with platform 2 in the background, so the test waits
		// for it.
		waitFor(() -> s.stream().anyMatch(m -> "http://s/q80".equals(m.get("target_url")) && "2".equals(m.get("platform"))));
		// Without shared_url, the text ends with the default share url string resource.
		Activity b = openQ(ANS);
		IntentForResult d = share(b, 1);
		assertTrue(d.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + b.getString(R.string.umeng_share_target_url)));
		assertEquals("分享成功", toast(() -> shadowOf(b).receiveResult(d.intent, Activity.RESULT_OK, null)));
	}

	@Test
	public void reply() throws Exception {
		Post p = newPost("qd-reply", 1);
		replies(p, "qd-reply-m", 1);
		signIn("qd-reply-me");
		Activity a = openP(p);
		waitFor(() -> rows(a).equals("c1,"));
		EditText e = a.findViewById(R.id.etReply);
		e.setText("x=2");
		click(a, R.id.btReplySend);
		// Sending puts the new comment first and raises the locally stored reply count to 1.
		waitFor(() -> rows(a).equals("x=2,c1,"));
		assertEquals(1, db().getPost(p.getPostId()).getReplysCount());
		click(a, R.id.imbReplyPicture);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The picture button opens CameraActivity with request code 196 and mode 1; the
		// concatenation checks all three at once.
		assertEquals(CameraActivity.class.getName() + 196 + 1, r.intent.getComponent().getClassName() + r.requestCode + r.intent.getIntExtra("FROM_WHERE", 0));
		// A COMPRESSED_PATH result attaches the picture, which the row shows as " [图片]".
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", pic()));
		click(a, R.id.btReplySend);
		waitFor(() -> row(a, " [图片]") != null);
		CommentItem c1 = (CommentItem) list(a).getItemAtPosition(list(a).getPositionForView(row(a, "c1")));
		// Result 202 carrying the commenter's USER marks that commenter's comment as accepted.
		result(a, 202, new Intent().putExtra("USER", c1.getUser()));
		waitFor(() -> screen(row(a, "c1")).startsWith("qd-reply-m  已采纳|"));
		// Tapping a row sets the reply target, so the next comment reaches the server with replyTo
		// equal to c1's id.
		row(a, "c1").performClick();
		e.setText("to you");
		click(a, R.id.btReplySend);
		waitFor(() -> rows(a).startsWith("to you,"));
		List<?> cs = f(server, "comments");
		assertEquals(c1.getCommentId(), (long) f(cs.get(cs.size() - 1), "replyTo"));
		// Result 51 delivers an edited POST; the next refresh shows its new title first.
		result(a, 51, new Intent().putExtra("POST", js(Post.class, "post_id:" + p.getPostId() + ",question_information:'edited',user:{}")));
		pull(a, true);
		waitFor(() -> screen(list(a)).startsWith("edited|"));
	}

	@Test
	public void replyDraftOutlastsReloadUntilSent() throws Exception {
		// A typed draft and a picked picture must survive a comment reload caused by an ANSWER_GOT
		// broadcast for this post. They are then sent together, the picture as data:image/jpeg,
		// after which empty text only toasts.
		Post p = newPost("qd-draft", 1);
		Activity a = openP(p);
		EditText e = a.findViewById(R.id.etReply);
		e.setText("还没写完");
		click(a, R.id.imbReplyPicture);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", pic()));
		replies(p, "qd-draft-m", 1);
		signIn("qd-draft");
		cast(a, new Intent(GOT).putExtra("POST_ID", p.getPostId()).putExtra("COMMENT_NUM", 1));
		waitFor(() -> rows(a).equals("c1,"));
		assertEquals("还没写完", e.getText().toString());
		click(a, R.id.btReplySend);
		waitFor(() -> rows(a).startsWith("还没写完"));
		List<?> cs = f(server, "comments");
		assertTrue(((String) f(cs.get(cs.size() - 1), "image")).startsWith("data:image/jpeg"));
		assertEquals("请输入回复内容", toast(() -> click(a, R.id.btReplySend)));
	}

	@Test
	public void seekHelp() throws Exception {
		signIn("qd-help");
		// The link's status 1 shows the help options, and the mate button takes its text from the
		// DOC_SEEK_HELP_STUD preference.
		prefs().putString(MutableDocEntity.DOC_SEEK_HELP_STUD, "问同学").commit();
		Activity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("homework://question?qid=81&grade=初二年级&subject=数学&status=1")));
		waitFor(() -> vis(a, OPTS) == V);
		assertEquals("在线求助问同学求助老师", text(a, R.id.ask_for_help) + text(a, R.id.btn_ask_mate) + text(a, R.id.ask_for_teacher));
		assertEquals(V, vis(a, R.id.coupons));
		int ask = R.id.ask_for_help, group = R.id.ask_group;
		// The help button toggles the group, and an ACTION_UP at (300, 60) dispatched to the
		// activity also closes it.
		click(a, ask);
		assertEquals(V, vis(a, group));
		click(a, ask);
		assertEquals(G, vis(a, group));
		click(a, ask);
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 60, 0));
		assertEquals(G, vis(a, group));
		click(a, ask);
		// Asking a mate closes the group, toasts success, shows the reply box and makes a post.
		// The server stores grade 初二, subject 数学 and sq 81 from the link.
		click(a, R.id.btn_ask_mate);
		assertEquals(G, vis(a, group));
		waitFor(() -> vis(a, REPLY) == V);
		assertEquals("问题提交成功啦", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(list(a)).endsWith("|初二 · 数学|"));
		List<?> posts = f(server, "posts");
		Object p = posts.get(posts.size() - 1);
		assertEquals("初二数学81", f(p, "grade") + "" + f(p, "subject") + f(p, "sq"));
	}

	@Test
	public void tutoring() throws Exception {
		signIn("qd-tutor");
		// With is_white_board on, the tutorials button starts MainActivity with TARGET_TAB 30, and
		// that tab shows question 82 without a literal "null".
		prefs().putBoolean("is_white_board", true).commit();
		Activity a = openQ("search_result_question_id:82," + ANS);
		waitFor(() -> vis(a, OPTS) == V);
		click(a, R.id.tutorials);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(30, i.getIntExtra("TARGET_TAB", 0));
		String tab = screen(Robolectric.buildActivity(MainActivity.class, i).setup().get().getWindow().getDecorView());
		assertTrue(tab, tab.contains("题目 82 ") && !tab.contains("null"));
	}

	@Test
	public void liveUpdates() throws Exception {
		Question q = q("image_path:'/p/a.jpg'");
		Activity a = open(new Intent().putExtra("QUESTION", q));
		assertEquals("正在搜索答案…", text(a, STATUS));
		// PRE_GET_ANSWER shows the download speed in the status, and a time-out value of 1 opens a
		// dialog that -1 dismisses.
		cast(a, new Intent(PRE).putExtra("QUESTION", q).putExtra("EXPLAIN", 0).putExtra("DOWNLOAD_SPEED", 12f).putExtra("DOWNLAOD_TIME_OUT", 1));
		assertTrue(text(a, STATUS).matches("正在搜索答案… 12.0KB/s"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		cast(a, new Intent(PRE).putExtra("QUESTION", q).putExtra("DOWNLAOD_TIME_OUT", -1));
		assertFalse(d.isShowing());
		ConnectivityManager m = app().getSystemService(ConnectivityManager.class);
		NetworkInfo up = m.getActiveNetworkInfo();
		ShadowConnectivityManager cm = shadowOf(m);
		// With no active network, CONNECTIVITY_ACTION shows the offline status.
		cm.setActiveNetworkInfo(null);
		cast(a, new Intent(NET));
		assertEquals("网络不可用，请检查网络后重试", text(a, STATUS));
		waitFor(() -> !(boolean) f(a, "seekHelpRequesting"));
		// A matching ANSWER_GOT shows the answer and hides the status.
		cast(a, got("image_path:'/p/a.jpg'," + ANS));
		assertEquals("<p>x=2</p>", web(a));
		assertEquals(G, vis(a, STATUS));
		signIn("qd-live");
		// Restoring the network after sign-in loads the help options.
		cm.setActiveNetworkInfo(up);
		cast(a, new Intent(NET));
		waitFor(() -> vis(a, OPTS) == V);
	}

	@Test
	public void answerBroadcastMatching() throws Exception {
		Activity a = openQ("image_path:'/p/m.jpg'");
		// A different image path is ignored.
		cast(a, got("image_path:'/p/other.jpg'," + ANS));
		assertNull(web(a));
		// A match by path sets question id 9 and shows the no-answer status for status 2; later
		// broadcasts match by that id alone.
		cast(a, got("image_path:'/p/m.jpg',search_result_question_id:9,answer_status:{question_status:2}"));
		assertEquals("暂时没有找到答案，可以求助同学或老师", text(a, STATUS));
		// in_my_note_book 1 marks the question collected.
		cast(a, got("search_result_question_id:9,in_my_note_book:1," + ANS));
		assertEquals("<p>x=2</p>", web(a));
		assertTrue(collected(a));
		Post p = newPost("qd-match", 1);
		replies(p, "qd-match-m", 2);
		cast(a, got("search_result_question_id:9," + ANS).putExtra("POST", p));
		// A COMMENT_NUM for another post id leaves the reply count at 0; the matching id reloads
		// the comments and sets it to 2.
		cast(a, new Intent(GOT).putExtra("POST_ID", p.getPostId() + 1).putExtra("COMMENT_NUM", 7));
		assertEquals(0, ((Post) f(a, "post")).getReplysCount());
		cast(a, new Intent(GOT).putExtra("POST_ID", p.getPostId()).putExtra("COMMENT_NUM", 2));
		waitFor(() -> rows(a).equals("c2,c1,"));
		assertEquals(2, ((Post) f(a, "post")).getReplysCount());
	}

	@Test
	public void events() throws Exception {
		// Once signed in, AnswerEvent loads the help options, and RefreshEvent re-reads
		// is_white_board to show v1_show. ShareEvent(3, true) after sharing to platform 3 brings
		// the success toast.
		Activity a = openQ("shared_url:'http://s/q83'," + ANS);
		waitFor(() -> !(boolean) f(a, "seekHelpRequesting"));
		signIn("qd-events");
		post(new AnswerEvent());
		waitFor(() -> vis(a, OPTS) == V);
		prefs().putBoolean("is_white_board", true).commit();
		post(new RefreshEvent());
		assertEquals(V, vis(a, R.id.v1_show));
		share(a, 3);
		assertEquals("分享成功", toast(() -> post(new ShareEvent(3, true))));
	}

	@Test
	public void onePhotoMore() throws Exception {
		signIn("qd-more");
		Activity a = openQ(ANS);
		// The second child of v1_not_show starts CameraActivity for another photo and closes this
		// screen.
		waitFor(() -> vis(a, OPTS) == V);
		((ViewGroup) a.findViewById(R.id.v1_not_show)).getChildAt(1).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void recreation() throws Exception {
		ActivityController<QuestionDetailActivity> c = ctl(new Intent().putExtra("QUESTION", q("image_path:'/p/r.jpg'")));
		Post p = newPost("qd-recreate", 1);
		// The post and shared url received by broadcast must survive recreate: the list still
		// starts with the post title, the reply box shows and sharing uses the same url.
		cast(c.get(), got("image_path:'/p/r.jpg',shared_url:'http://s/r'," + ANS).putExtra("POST", p));
		c.recreate();
		Activity a = c.get();
		assertTrue(screen(list(a)).startsWith("help me|"));
		assertEquals(V, vis(a, REPLY));
		Intent send = share(a, 1).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("找到答案了，一起来看看吧\nhttp://s/r"));
	}

	@Test
	public void commentPaging() throws Exception {
		// 21 replies load newest first; scrolling to the last row loads the next page, and once
		// all are shown the up pull only toasts.
		Post p = newPost("qd-page", 1);
		replies(p, "qd-page-m", 21);
		Activity a = openP(p);
		waitFor(() -> rows(a).startsWith("c21,"));
		list(a).setSelection(list(a).getCount() - 1);
		waitFor(() -> rows(a).endsWith(",c3,c2,"));
		list(a).setSelection(list(a).getCount() - 1);
		waitFor(() -> rows(a).endsWith(",c2,c1,"));
		assertEquals("没有更多回复了", toast(() -> pull(a, false)));
		// A target 2 post lists oldest first, ten at a time, and hides the reply box.
		Post s = newPost("qd-page-s", 2);
		replies(s, "qd-page-m", 12);
		Activity b = openP(s);
		waitFor(() -> rows(b).equals("c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,"));
		assertEquals(G, vis(b, REPLY));
		pull(b, false);
		waitFor(() -> rows(b).endsWith(",c10,c11,c12,"));
	}

	@Test
	public void failedLoad() throws Exception {
		Post p = newPost("qd-fail", 1);
		replies(p, "qd-fail-m", 1);
		// An unreachable host shows the retry button and a failure toast. Retrying after restoring
		// the host loads the comments and shows the reply box. A failed pull toasts, and a later
		// pull brings the new reply first.
		LejentUtils.API_HOST = BAD;
		ShadowToast.reset();
		Activity a = openP(p);
		waitFor(() -> vis(a, RETRY) == V);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(G, vis(a, REPLY));
		LejentUtils.API_HOST = server.url();
		click(a, RETRY);
		waitFor(() -> rows(a).equals("c1,"));
		assertEquals(G, vis(a, RETRY));
		assertEquals(V, vis(a, REPLY));
		LejentUtils.API_HOST = BAD;
		assertEquals("加载失败", toast(() -> pull(a, true)));
		LejentUtils.API_HOST = server.url();
		replies(p, "qd-fail-m", 1);
		pull(a, true);
		waitFor(() -> rows(a).startsWith("c1,c1"));
	}
}
