/*
 * Shows one question or post with its answer and reply thread, and handles collecting, sharing,
 * asking for help and the thumbnail and photo-guide animations. onCreate takes the Question and
 * Post from saved state, intent extras or the data Uri, builds the title bar and list, and starts
 * the first comment load. DetailResponseListener hands each page to showComments, which builds or
 * extends the adapter. AnswerBroadcastReceiver and the event handlers write answer, status and
 * network updates into the shared question, post, comments and adapter fields. Collection syncs
 * run off the main thread and return through handler.
 */
package com.lorvifen.homework.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.homework.vv.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvifen.homework.adapter.QuestionDetailListAdapter;
import com.lorvifen.homework.application.LorvifenApplication;
import com.lorvifen.homework.basicclass.Collection;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;
import com.lorvifen.homework.basicclass.User;
import com.lorvifen.homework.basicclass.WhiteBoardExtraData;
import com.lorvifen.homework.entity.MutableDocEntity;
import com.lorvifen.homework.utils.LejentUtils;
import com.lorvifen.homework.utils.UserInfo;
import com.lorvifen.homework.view.ReplyView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ShareReporter;
import unnamed.ResponseParser;
import unnamed.ParseResult;
import unnamed.RequestQueueManager;
import unnamed.ApiRequest;
import unnamed.ApiParams;
import unnamed.SeekHelpResponse;
import unnamed.TabCodes;
import unnamed.NetworkApi;
import unnamed.ShareContent;
import unnamed.ShareDialog;
import unnamed.PostHelper;
import unnamed.LocalDbManager;
import unnamed.Logger;
import unnamed.ScreenUtils;
import unnamed.PrefsManager;
import unnamed.LoadingDialogBuilder;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.ImageLoader;
import unnamed.TouchUtils;
import unnamed.BackgroundExecutor;
import unnamed.NetworkUtils;
import unnamed.Animator;
import unnamed.AnimatorSet;
import unnamed.PropertyAnimator;
import unnamed.GuidePagerAdapter;
import unnamed.CacheCleaner;
import unnamed.StatsTracker;
import unnamed.WhiteBoardConfig;
import unnamed.CommentItem;
import unnamed.SeekHelpInfo;
import unnamed.QuestionRepository;
import unnamed.CollectionDao;
import unnamed.AnswerEvent;
import unnamed.ShareEvent;
import unnamed.RefreshEvent;
import unnamed.QuestionManager;
import unnamed.IntentUriData;
import unnamed.SubmitPostHelper;

/**
 * 问题详情页
 */
public class QuestionDetailActivity extends BackActionBarActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, QuestionDetailListAdapter.OnLayoutReadyListener
{
	/**
	 * Intent extra key; onCreate and onSaveInstanceState use the same literal key for the question
	 * parcel.
	 */
	public static final String EXTRA_QUESTION = "QUESTION";

	private static final String LOG_TAG = "QuestionDetailActivity";

	// Removing from NoteBook
	private static final int ARG_REMOVE_FROM_BOOK = 1;
	// Adding to NoteBook
	private static final int ARG_ADD_TO_BOOK = 2;

	// Message handler hints
	private static final int MSG_LOAD_COMPLETE = 1814;
	/**
	 * Results with this request code are passed on to the reply view in onActivityResult.
	 */
	private static final int REQUEST_REPLY = ReplyView.REQUEST_PICTURE;
	private static final int REQUEST_CODE_UNUSED = 0x7163;
	/**
	 * The what code of the collection-sync results that CollectionSyncTask posts to handler.
	 */
	private static final int MSG_COLLECT_RESULT = 0x3;

	/**
	 * Broadcast action handled by AnswerBroadcastReceiver when answer data arrives for a question
	 * or post.
	 */
	private static final String ACTION_ANSWER_GOT = "com.lorvifen.homework.ANSWER_GOT";

	private ReplyView replyView;
	/**
	 * Body of the last successful comment response; parseComments reads it, and
	 * DetailResponseListener sets it to null on a non-zero error code.
	 */
	private String responseJson;
	private FrameLayout rootLayout;
	private LinearLayout optionsLayout;
	/**
	 * Entry code from the FROM_WHERE extra, default 0; the values 17 and 18 switch the thumbnail
	 * animation, photo guide, share button and bottom bar on or off.
	 */
	private int fromWhere;
	/** 第一版首屏布局 */
	private LinearLayout notShowLayout;
	/** 第二版首屏布局 */
	private RelativeLayout showLayout;
	/** 获取提示语标志 */
	private boolean seekHelpRequesting;
	/**
	 * Built by the first toggleSubmitDialog(true) call and reused afterwards.
	 */
	private Dialog submitFreeDialog;
	private ShareContent shareContent;
	/**
	 * Latest seek-help response; refreshBottomBar shows the options bar only while this is
	 * non-null and available.
	 */
	private SeekHelpInfo seekHelpInfo;
	private ImageButton fakeImageButton;
	private GuidePagerAdapter pagerAdapter;
	private TextView titleView;
	private ImageView shareButton;
	private ImageView collectButton;
	private ShareDialog shareDialogHelper;
	private AlertDialog loadingDialog;
	/**
	 * Last scroll task posted to the list, kept so onDetachedFromWindow can remove it while it is
	 * still pending.
	 */
	private ScrollToThumbTask scrollRunnable;
	private View popWindowView;
	/**
	 * Real thumbnail in the list; it stays invisible while the fake button animates and is shown
	 * again when the animation ends.
	 */
	private View thumbView; // 缩略图
	/**
	 * Thumbnail size from the w and h intent extras, used to size and animate the fake image
	 * button.
	 */
	private int thumbWidth;
	private int thumbHeight;
	private View askGroupView;
	/**
	 * Button labels read from preferences; the help buttons also build their analytics event keys
	 * from them.
	 */
	private String onlineHelpText;
	private String seekMateText;
	private String seekTeacherText;
	private String tutorialText;
	private Button tutorialsButton;
	private Button askForHelpButton;
	private Button askMateButton;
	private Button askTeacherButton;
	private Button askForHelpButton1;
	private LinearLayout askTeacherLayout;
	private LinearLayout photoGuideLayout;
	private TextView guideCloseView;
	private ViewPager guideViewPager;
	private PullToRefreshListView listView;
	private QuestionDetailListAdapter adapter;
	/**
	 * Loaded comments in list order; loadComments sends the ids of the first and last elements as
	 * paging cursors.
	 */
	private ArrayList<CommentItem> comments;
	private Question question;
	private Post post;
	private Context appContext;
	private View footerView;
	private AnswerBroadcastReceiver receiver; // 答案广播接收者
	private ProgressDialog progressDialog;
	/**
	 * Restored in onRestoreInstanceState and cleared by any non-OK activity result whose request
	 * code is not 64.
	 */
	private String generatedImagePath;
	private ImageButton notFoundButton;
	/**
	 * Set when onScroll starts a load-more request and cleared by parseComments only when a page
	 * holds at least one comment, so an empty page stops automatic loading.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by the root layout listener when the root shrinks past the keyboard threshold; reset by
	 * hideReplyPanel.
	 */
	private boolean keyboardShown = false;
	/**
	 * Also passed as the sync request type, where 1 equals ARG_REMOVE_FROM_BOOK.
	 */
	private int collectStatus = 0; // 收藏状态。0:未收藏；1:已收藏
	/**
	 * Set when an answer broadcast carries a non-positive status and cleared by the next positive
	 * one that finds it set.
	 */
	private boolean searchCompleted = false; // 搜索是否完成
	private boolean initialized = false;
	private boolean notifiedFirstPage = false;
	/**
	 * Created with the activity on the main thread, so messages sent from network callbacks are
	 * handled on the main thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_COLLECT_RESULT:
				handleCollectResult(msg);
				break;
			case MSG_LOAD_COMPLETE:
				dismissProgress();
				// A missing body and a non-zero error code both end in the retry state; only code
				// 0 shows the page whose request type is in arg1.
				if (responseJson == null)
					showLoadError();
				else if (ResponseParser.getErrorCode(responseJson) == 0)
					showComments(msg.arg1);
				else
					showLoadError();
				if (listView != null)
					listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Lets a reconnect refresh the adapter only once after a recorded loss, not on every
	 * connectivity broadcast.
	 */
	private boolean networkDown = false; // 网络消失的标志
	/**
	 * Taken from the guide layout's height when it opens; the guide and list translations and the
	 * list shrink in ScrollToThumbTask all use it.
	 */
	private int guideOffsetHeight = 0; // 导图引导压缩的高度
	/**
	 * Only the opening uses this; closing always takes 200 ms.
	 */
	private long animationDuration = 650; // photo_guide动画持续时间
	/**
	 * Mirrors the photo_guide_show_times preference, which shouldShowPhotoGuide reads and
	 * showPhotoGuide increments.
	 */
	private int photoGuideShowTimes = 0; // 导图引导已显示的次数
	/**
	 * Dp subtracted from the list's downward shift while the guide is open.
	 */
	private int footerDp = 8;
	/**
	 * Set before showPhotoGuide runs, so onThumbLayoutReady opens the guide at most once per
	 * activity.
	 */
	private boolean photoGuideShown = false;
	/**
	 * Set 100 ms after the fake thumbnail is hidden; onThumbLayoutReady waits for it before
	 * opening the guide.
	 */
	private boolean thumbAnimationDone = false; // 缩略图动画完成标记
	/**
	 * True while the ask-for-help popup is open; dispatchTouchEvent closes it on a release outside
	 * the popup.
	 */
	private boolean askForHelpShown = false;

	/** 显示分享的dialog */
	private void showShareDialog()
	{
		// The content is rebuilt on every open, so it reflects the current question or post and
		// its share URL.
		prepareShareContent();
		shareDialogHelper = new ShareDialog(this, shareContent,
				new ShareDialog.Listener()
				{

					@Override
					public void onShareStart()
					{

					}

					@Override
					public void onShareDone(int platform)
					{
						ToastUtils.show("分享成功");
						// Reports the share with the same target URL and ids that
						// prepareShareContent put into the content.
						new ShareReporter(1, shareContent.getTargetUrl(), shareContent.getMessageId(),
								shareContent.getActivityId(), shareContent.getPostId(), platform).report();
					}

					@Override
					public void onShareCancel()
					{

					}
				});
		shareDialogHelper.setTitle("分享给好友");
		shareDialogHelper.setMessage("   分享这道题，和小伙伴一块学习~");
		shareDialogHelper.show();
	}

	/**
	 * 判断是不是要删除的问题
	 */
	private boolean isSpamQuestion()
	{
		// The post's flag wins when both exist; with neither, the page counts as not spam.
		return post != null ? post.isSpam() : question != null ? question.isSpam()
				: false;
	}

	/** 收藏或者取消收藏问题 */
	private void collectQuestion()
	{
		// The question's id is preferred over the post's. The current collectStatus doubles as the
		// request type, so 0 asks to add and 1, equal to ARG_REMOVE_FROM_BOOK, asks to remove.
		long questionId = question != null ? question.getSearchResultQuestionId() : post.getSearchResultQuestionId();
		// Runs on a background executor; the outcome comes back through handler as
		// MSG_COLLECT_RESULT.
		BackgroundExecutor.execute(new CollectionSyncTask(questionId,
				collectStatus));
	}

	/** 打开白板 */
	private void openWhiteBoard()
	{
		WhiteBoardExtraData extraData = new WhiteBoardExtraData();
		// Unknown ids are sent as -1; a positive post id also selects from type 2, otherwise from
		// type 3.
		if (question != null && question.getSearchResultQuestionId() > 0)
			extraData.setQuestionId(question.getSearchResultQuestionId());
		else
			extraData.setQuestionId(-1L);

		if (post != null && post.getPostId() > 0)
		{
			extraData.setPostId(post.getPostId());
			extraData.setFromType(2);
		} else
		{
			extraData.setFromType(3);
			extraData.setPostId(-1L);
		}

		LocalDbManager dbManager = LocalDbManager.open(LorvifenApplication.getAppContext(),
				"video_storage", UserInfo.getInstance().userID);

		String path = null;

		// A stored type of 0 looks up the path of kind 1 and type 1 looks up kind 0; any other
		// type leaves the path null.
		int videoType = dbManager.getVideoType(question);
		if (videoType == 0)
		{
			path = dbManager.getVideoPath(question.getSearchResultQuestionId(), 1);
		} else if (videoType == 1)
		{
			path = dbManager.getVideoPath(question.getSearchResultQuestionId(), 0);
		}
		// The database is closed before the activity starts.
		dbManager.close();

		extraData.setVideoPath(path);

		// Grade and subject are copied only when they are non-empty.
		if (post != null && post.grade != null
				&& post.grade.length() > 0)
			extraData.setGrade(post.grade);

		if (post != null && post.subject != null
				&& post.subject.length() > 0)
			extraData.setSubject(post.subject);

		Bundle bundle = new Bundle();
		bundle.putParcelable("wbExtraData", extraData);
		Intent intent = new Intent();

		// The extras go to MainActivity, which opens on the tutoring tab.
		intent.setClass(this, MainActivity.class)
				.putExtra("TARGET_TAB", TabCodes.getTabCode(TabCodes.TUTORING));

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 加载失败时显示重试按钮
	 */
	private void showLoadError()
	{
		// Without an adapter nothing is on screen, so the retry button takes the place of the
		// reply bar; otherwise the list stays and only the reply bar is reset.
		if (adapter == null)
		{
			notFoundButton.setVisibility(View.VISIBLE);
			replyView.setVisibility(View.GONE);
		} else
		{
			updateReplyVisibility();
			replyView.reset();
			notFoundButton.setVisibility(View.GONE);
		}
		ToastUtils.show("加载失败");
		listView.onRefreshComplete();
	}

	/**
	 * 解析评论json
	 */
	private ArrayList<CommentItem> parseComments()
	{
		ArrayList<CommentItem> entities = new ArrayList<CommentItem>();
		try
		{
			// The response is a JSON array whose element 1 holds the comment array as text; each
			// element of that array is parsed into a CommentItem.
			JSONArray array = new JSONArray(responseJson);
			String body = array.getString(1);
			JSONArray bodyArray = new JSONArray(body);
			int length = bodyArray.length();
			// Only a non-empty page re-enables automatic load-more in onScroll.
			if (length > 0)
				loadingMore = false;
			for (int index = 0; index < length; index++)
			{
				String element = bodyArray.getString(index);
				JSONObject comment = new JSONObject(element);
				entities.add(new CommentItem(comment));
			}
		} catch (Exception e)
		{
			// Any parse error is logged and the items parsed so far are returned, possibly none,
			// so the result is never null.
			Logger.error(LOG_TAG, e.toString());
		}
		return entities;
	}

	private void hideReplyPanel()
	{
		// Does nothing unless the input panel is open; setting the adapter's reply position to -1
		// detaches the pending reply from any comment.
		if (replyView != null && replyView.isInputShown())
		{
			if (adapter != null)
			{
				adapter.setReplyPosition(-1);
			}
			replyView.hideInput();
			keyboardShown = false;
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceivers()
	{
		// Answer updates, download status and connectivity changes all go to one receiver, which
		// branches on the action.
		IntentFilter intent = new IntentFilter();
		intent.addAction(ACTION_ANSWER_GOT);
		intent.addAction("com.lorvifen.homework.PRE_GET_ANSWER");
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new AnswerBroadcastReceiver();
		registerReceiver(receiver, intent);
	}

	/**
	 * 更新列表
	 */
	private void refreshAdapter()
	{
		adapter.notifyDataSetChanged();
	}

	private boolean shouldShowPhotoGuide()
	{
		// 读取导图引导已显示的次数,判断是否显示导图引导
		photoGuideShowTimes = PrefsManager.getInstance().getInt("photo_guide_show_times", 0);

		// The guide is shown while the stored count is below 2 and only for source type 1; a
		// stored count of 2 returns false.
		return photoGuideShowTimes < 2 && question.getSourceType() == 1;
	}

	private void showPhotoGuide()
	{
		if (shouldShowPhotoGuide())
		{
			// The guide layout's current height becomes the distance that both the guide and the
			// list move.
			guideOffsetHeight = photoGuideLayout.getHeight();

			// 累加并记录show的次数
			photoGuideShowTimes++;
			// The incremented count is committed before the guide animates, so the limit holds
			// even if this showing is closed at once.
			PrefsManager.getInstance().putInt("photo_guide_show_times", photoGuideShowTimes)
					.commit();
			StatsTracker.onEvent(question.getSearchResultQuestionId() + "_" + System.currentTimeMillis()
					+ "_photo_guide_show_times_" + photoGuideShowTimes, this);
			pagerAdapter.setQuestionId(question.getSearchResultQuestionId());

			animatePhotoGuide(false);
			guideCloseView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					animatePhotoGuide(true);
					StatsTracker.onEvent(question.getSearchResultQuestionId() + "_" + System.currentTimeMillis()
							+ "_photo_guide_close", QuestionDetailActivity.this);
				}
			});
		} else
		{
			// Without the guide, the list only scrolls past the thumbnail.
			listView.post(scrollRunnable = new ScrollToThumbTask());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void onThumbLayoutReady()
	{
		// 添加导图引导
		if (post == null && question != null && fromWhere == 17)
		{
			View space = findViewById(R.id.space);
			View wv = findViewById(R.id.wvAnswerQuestionDetail);
			// Needs a bare question from entry 17, the answer web view, a finished thumbnail
			// animation and no earlier showing; a web view shorter than 50 px does not open the
			// guide.
			if (wv != null && !photoGuideShown && thumbAnimationDone)
			{
				if (wv.getMeasuredHeight() >= 50)
				{
					photoGuideShown = true;

					if (space != null)
					{
						// A space view is added to the list only when ViewUtils reports that the
						// web view overflows.
						if (ViewUtils.isViewOverflowing(appContext, wv))
							adapter.addSpaceView(space);
					}
					showPhotoGuide();
				}
			}
		}
	}

	/** 辅导入口 */
	private void openTutorial()
	{
		// Builds the same extras as openWhiteBoard, then adds a source tag for answer status 1 or
		// 2; any other status sends no source.
		WhiteBoardExtraData extraData = new WhiteBoardExtraData();
		if (question != null && question.getSearchResultQuestionId() > 0)
			extraData.setQuestionId(question.getSearchResultQuestionId());
		else
			extraData.setQuestionId(-1L);

		if (post != null && post.getPostId() > 0)
		{
			extraData.setPostId(post.getPostId());
			extraData.setFromType(2);
		} else
		{
			extraData.setFromType(3);
			extraData.setPostId(-1L);
		}

		LocalDbManager dbManager = LocalDbManager.open(LorvifenApplication.getAppContext(),
				"video_storage", UserInfo.getInstance().userID);

		String path = null;

		int videoType = dbManager.getVideoType(question);
		if (videoType == 0)
		{
			path = dbManager.getVideoPath(question.getSearchResultQuestionId(), 1);
		} else if (videoType == 1)
		{
			path = dbManager.getVideoPath(question.getSearchResultQuestionId(), 0);
		}
		dbManager.close();

		extraData.setVideoPath(path);

		if (post != null && post.grade != null
				&& post.grade.length() > 0)
			extraData.setGrade(post.grade);

		if (post != null && post.subject != null
				&& post.subject.length() > 0)
			extraData.setSubject(post.subject);

		Bundle bundle = new Bundle();
		bundle.putParcelable("wbExtraData", extraData);
		if (question.getAnswerStatus().questionStatus == 1)
		{
			bundle.putString("source", "search_answer");
		} else if (question.getAnswerStatus().questionStatus == 2)
		{
			bundle.putString("source", "search_unanswered");
		}
		Intent intent = new Intent();

		intent.setClass(this, MainActivity.class)
				.putExtra("TARGET_TAB", TabCodes.getTabCode(TabCodes.TUTORING));

		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void loadButtonTexts()
	{
		// Each label comes from preferences with a built-in default; the help label goes on both
		// first-screen versions of the button.
		onlineHelpText = PrefsManager.getInstance().getString(MutableDocEntity.DOC_ONLINE, "在线求助");

		askForHelpButton.setText(onlineHelpText);
		askForHelpButton1.setText(onlineHelpText);

		seekMateText = PrefsManager.getInstance().getString(MutableDocEntity.DOC_SEEK_HELP_STUD, "求助同学(免费)");
		// These two buttons are looked up here; the others must already be found by onCreate
		// before this method runs.
		askMateButton = (Button) findViewById(R.id.btn_ask_mate);
		askMateButton.setText(seekMateText);

		seekTeacherText = PrefsManager.getInstance().getString(MutableDocEntity.DOC_SEEK_HELP_TEACH, "求助老师");
		askTeacherButton.setText(seekTeacherText);

		tutorialText = PrefsManager.getInstance().getString(MutableDocEntity.DOC_TUTORIAL, "1对1即时辅导");
		tutorialsButton = (Button) findViewById(R.id.tutorials);
		tutorialsButton.setText(tutorialText);
	}

	private void parseIntentData()
	{
		// 解析通过Uri打开App的数据
		Intent intent = getIntent();
		if (intent != null)
		{
			// A data Uri replaces any question taken from extras or saved state with one built
			// from the Uri's question id and fields.
			Uri uri = intent.getData();
			if (uri != null)
			{
				IntentUriData data = IntentUriData.parse(uri);

				question = QuestionManager.createQuestion(data.getQuestionId());

				QuestionManager.fillQuestion(question, data);
			}
		}
	}

	private Collection findCollection(Question question, Post post)
	{
		// Looks up the record by question and post in the per-user database named by
		// R.string.db_name.
		return LocalDbManager.open(appContext,
				appContext.getResources().getString(R.string.db_name),
				UserInfo.getInstance().getUserId()).findCollection(question, post);
	}

	/** 处理收藏完成的操作 */
	private void handleCollectResult(Message msg)
	{
		// arg1 is the request type the sync task ran with; obj is null when the request failed.
		String response = (String) msg.obj;
		int requestType = msg.arg1;

		// A network failure, an unparseable response and a non-zero status all show the same
		// failure toast, chosen by request type.
		if (response == null)
			ToastUtils.show(requestType == ARG_REMOVE_FROM_BOOK ?
					"移出错题本失败,请检查网络" : "收藏到错题本失败,请检查网络");

		else
		{
			ParseResult result = ResponseParser.parse(response);
			if (result != null)
			{
				int statusCode = result.getStatus();
				String message = result.getMessage();

				if (statusCode == 0)
					try
				{
					// On status 0, element 1 of the response array is the note JSON with its id,
					// status and times.
					JSONArray resultArr = new JSONArray(response);
					if (resultArr.length() >= 2)
					{
						String notes = resultArr.getString(1);
						JSONObject noteJson = new JSONObject(notes);
						long collectionId = noteJson.getLong("note_id");
						// Server times are multiplied by 1000 before storing, so 1500000000
						// becomes 1500000000000.
						long serverCreateTime = noteJson
								.getLong("create_time") * 1000;
						long serverUpdateTime = noteJson
								.getLong("update_time") * 1000;

						// The status value is not kept; a missing key still throws and skips the
						// toast and the state change.
						noteJson.getInt("status");

						Context context = LorvifenApplication.getAppContext();
						// Removal keeps the local record but marks it deleted and stores the
						// server times.
						if (requestType == ARG_REMOVE_FROM_BOOK)
						{
							Collection collection = LocalDbManager
									.open(context,
											context.getResources()
													.getString(R.string.db_name),
											UserInfo.getInstance().userID)
									.findCollectionById(collectionId);
							if (collection != null)
							{
								collection
										.setServerCreateTime(serverCreateTime);
								collection
										.setServerUpdateTime(serverUpdateTime);
								collection
										.setDeleteStatus(1);
								CollectionDao.getInstance().save(collection);
							}
						} else
						{
							// Adding creates a fresh local record with status 2, not deleted,
							// using the server times as both local and server times.
							Collection collection = new Collection();
							collection.setCollectionId(collectionId);
							collection.setCreateTime(serverCreateTime);
							collection.setUpdateTime(serverUpdateTime);
							collection.setServerCreateTime(serverCreateTime);
							collection.setServerUpdateTime(serverUpdateTime);
							collection.setStatus(2);
							collection.setUser(UserInfo.getInstance());
							collection.setDeleteStatus(0);
							// The source is 2 for a question alone and 6 when a post is present.
							collection
									.setSource((this.post == null ? 0 : 4) | 2);

							if (question != null)
							{
								collection.setQuestion(question);
								collection.setGrade(question.getGrade());
								collection.setSubject(question.getSubject());
							}
							// When both exist, the post's grade and subject overwrite the
							// question's.
							if (post != null)
							{
								collection.setPost(this.post);
								collection.setGrade(post.getGrade());
								collection.setSubject(post.getSubject());
							}
							CollectionDao.getInstance().save(collection);
						}

					}
					// Also reached when the array has fewer than two elements, so the state flips
					// without any local record change.
					ToastUtils.showInfo(message);

					// Request type 0 (add) gives state 1 and request type 1 (remove) gives 0; a
					// JSON error skips this and keeps the old state.
					setCollectState(1 - requestType);

				} catch (JSONException e)
				{
					e.printStackTrace();

				}
				else
				{
					ToastUtils.show(requestType == ARG_REMOVE_FROM_BOOK ?
							"移出错题本失败,请检查网络" : "收藏到错题本失败,请检查网络");

				}
			} else
			{
				ToastUtils.show(requestType == ARG_REMOVE_FROM_BOOK ?
						"移出错题本失败,请检查网络" : "收藏到错题本失败,请检查网络");

			}

		}
	}

	/** 播放缩略图动画 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void playThumbAnimation(final ImageButton button, int w, int h,
			float x, float y, float ratio, int rotation)
	{
		// The offsets put the animation's start on the source point x, y. With rotation 90 the
		// start moves right by the height, and with 270 down by the width, so the rotated image's
		// corner lines up.
		float tx = x - button.getLeft()
				+ (rotation == 90 ? h : 0);// 顺时针旋转90度时，tx加上高度
		float ty = y - button.getTop()
				+ (rotation == 270 ? w : 0);// 逆时针旋转90度时，ty加上宽度
		Logger.debug("initPosition", " w " + w + " h " + h + " x " + x + " y "
				+ y + " r " + rotation + " tx " + tx + " ty " + ty
				+ " px_h = " + ViewUtils.dpToPx(appContext, 48));
		AnimationSet set = new AnimationSet(true);
		// Rotation 270 starts from -90, so the image turns back a quarter turn the other way;
		// other values start from themselves.
		RotateAnimation rotate = new RotateAnimation(
				rotation == 270 ? -90 : rotation, 0);
		// ratio is the factor showThumbnail enlarged the button by, so starting at 1/ratio begins
		// at the thumbnail's own size; ratio 2 starts at half size.
		ScaleAnimation scale = new ScaleAnimation(1f / ratio, 1, 1f / ratio, 1);
		TranslateAnimation translate = new TranslateAnimation(tx, 0, ty, 0);

		set.addAnimation(rotate);
		set.addAnimation(scale);
		set.addAnimation(translate);
		set.setInterpolator(new DecelerateInterpolator());
		// Rotation, scale and move share one decelerating run of 1000 ms.
		set.setDuration(1000);

		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				button.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// At the end the real thumbnail is revealed and the fake one is hidden on a later
				// pass of the message loop; if posting fails, it is hidden at once.
				if (thumbView != null)
					thumbView.setVisibility(View.VISIBLE);
				// post失败时直接隐藏
				if (!button.post(new Runnable()
				{
					@Override
					public void run()
					{
						hideThumbAfterAnimation(button);
					}
				}))
					hideThumbAfterAnimation(button);
			}
		});
		button.startAnimation(set);
	}

	/**
	 * 显示和隐藏提交问题右下角的对话框
	 *
	 * @param show
	 *            是否显示提交问题的对话框
	 */
	private void toggleSubmitDialog(boolean show)
	{
		// A hide request before any dialog exists returns without creating one.
		if (submitFreeDialog == null)
		{
			if (!show)
				return;
			submitFreeDialog = new Dialog(this,
					R.style.TransparentDialog);
			submitFreeDialog.setCanceledOnTouchOutside(true);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_submit_free, null);
			view.setOnClickListener(this);
			submitFreeDialog.setContentView(view);
			Window window = submitFreeDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// The dialog is anchored to the bottom-right corner and raised by the options bar
			// height.
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.x = 0;
			params.y = getResources().getDimensionPixelSize(
					R.dimen.question_detail_options_height);
			window.setAttributes(params);
		}
		if (show && !submitFreeDialog.isShowing())
		{
			submitFreeDialog.show();
		} else if (!show && submitFreeDialog.isShowing())
		{
			submitFreeDialog.dismiss();
		}
	}

	/**
	 * 拼接分享的url，没有题目自己的分享链接时使用默认链接并返回false
	 */
	private boolean appendShareUrl(StringBuffer url) {
		// Fills the buffer with the question's shared URL, else the post's; an empty or missing
		// one falls back to the default resource URL and returns false.
		String shareUrl = getResources().getString(
				R.string.umeng_share_target_url) ;
		boolean result = true;
		String qUrl = null;
		if (question != null) {
			qUrl = question.getSharedUrl();
		} else if (post != null) {
			qUrl = post.getShared_url();
		}
		if (TextUtils.isEmpty(qUrl)) {
			url.append(shareUrl);
			result = false;
		} else {
			url.append(qUrl);
		}
		return result;
	}

	/** 缩略图隐藏 */
	private void hideThumbAfterAnimation(View v)
	{
		// Hides the fake button, then after 100 ms sets thumbAnimationDone, which
		// onThumbLayoutReady waits for.
		v.setVisibility(View.GONE);
		v.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				thumbAnimationDone = true;
			}
		}, 100);
	}

	/** 更新回复框 */
	private void updateReplyView(Post post)
	{
		// A null reply view or a null post leaves everything unchanged.
		if (replyView == null || post == null)
			return;
		// Disabled replies hide the bar but still bind the post; otherwise the bar is shown and
		// bound to reply to the post, both with reply id 0.
		if (PostHelper.isReplyDisabled(post))
		{
			replyView.setVisibility(View.GONE);
			replyView.bindPost(post.getPostId(), 0, post
					.getUser().isAudioSupported());
		} else
		{
			replyView.setVisibility(View.VISIBLE);
			replyView.bindPostReply(post.getPostId(), 0L, post
					.getUser().isAudioSupported());
		}
	}

	/** 缩略图显示 */
	private void showThumbnail(Question question, Post post)
	{
		// Runs only from entry 17 on Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& fromWhere == 17)
		{
			fakeImageButton = (ImageButton) findViewById(R.id.fake_imagebutton_for_animation);
			// Thumbnail size comes from the w and h intent extras, default 0.
			thumbWidth = getIntent().getIntExtra("w", 0);
			thumbHeight = getIntent().getIntExtra("h", 0);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fakeImageButton
					.getLayoutParams();

			// Layout params with the preset margins are built only when the view has none.
			if (lp == null)
			{
				lp = new FrameLayout.LayoutParams(
						thumbWidth, thumbHeight);
				lp.leftMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.question_detail_left_padding);
				lp.rightMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.question_detail_right_padding);
				lp.topMargin = getResources()
						.getDimensionPixelSize(
								R.dimen.question_detail_image_top_margin);
			}

			// 计算缩放比例
			int screenWidth = ScreenUtils.getScreenWidth(this)
					- getResources().getDimensionPixelSize(
							R.dimen.question_detail_left_padding)
					- getResources().getDimensionPixelSize(
							R.dimen.question_detail_right_padding);
			// The area is the screen width minus both paddings by 40% of the screen height; a zero
			// in either returns before any sizing.
			float screenHeight = (float) (LejentUtils.getScreenHeight() * 0.4);
			if (screenWidth * screenHeight == 0)
				return;
			// The smaller ratio makes the image fit both ways: a 500x800 thumbnail in a 1000x800
			// area has ratios 2 and 1, so scale 1 keeps it at 500x800.
			final float scale = Math.min((float) screenWidth
					/ thumbWidth, screenHeight
					/ thumbHeight);
			lp.width = (int) (thumbWidth * scale);
			lp.height = (int) (thumbHeight * scale);
			fakeImageButton.setLayoutParams(lp);
			// Out-of-memory and illegal-state errors while loading the image file are logged, and
			// the animation is still set up.
			try
			{
				ImageLoader.loadImage(fakeImageButton, "file://"
						+ question.getImagePath(), thumbWidth, thumbHeight);
			} catch (OutOfMemoryError e)
			{
				Logger.error(LOG_TAG, "setCacheImage error " + e);
			} catch (IllegalStateException e)
			{
				Logger.error(LOG_TAG, "setCacheImage error " + e);
			}
			fakeImageButton.setVisibility(View.VISIBLE);
			fakeImageButton
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener()
							{
								// Global layout fires again and again; this flag starts the
								// animation only on the first pass.
								private boolean laidOut = false;

								@Override
								public void onGlobalLayout()
								{
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									{
										// Ensure the actual listener only run
										// once.
										if (laidOut)
											return;

										// Rotation and start point come from the r, x and y intent
										// extras.
										int rotation = getIntent()
												.getIntExtra(
														"r",
														0);
										float x = getIntent()
												.getFloatExtra(
														"x",
														0);
										float y = getIntent()
												.getFloatExtra(
														"y",
														0);
										thumbView = findViewById(R.id.imbItemQuestionDiscusBoardQuestionThumb);
										if (thumbView != null)
											thumbView
													.setVisibility(View.INVISIBLE);
										if (fakeImageButton != null)
											playThumbAnimation(
													fakeImageButton,
													thumbWidth,
													thumbHeight,
													x, y,
													scale, rotation);
										laidOut = true;
									}
								}
							});
		}
	}

	private void setSeekHelpVisible(boolean seekHelpComplete)
	{
		// Closes the help popup and submits the question as a post with its grade and subject; a
		// successful submit switches the page to that post through onPostSubmitted.
		askForHelpShown = false;
		if (askGroupView != null)
			askGroupView.setVisibility(View.GONE);
		SubmitPostHelper helper = new SubmitPostHelper(question, this);
		helper.setGradeFromText(question.getGrade());
		helper.setSubjectFromText(question.getSubject());
		helper.setListener(new SubmitPostHelper.SubmitListener()
		{
			@Override
			public void onSubmitStart()
			{
			}

			@Override
			public void onSubmitSuccess(Post post)
			{
				onPostSubmitted(post);
			}

			@Override
			public void onSubmitFailure(Post post)
			{
			}
		});
		helper.submit();
	}

	private void setCollectState(int status)
	{
		// 0 shows the collect icon and any other value the uncollect icon.
		collectStatus = status;
		// 收藏一下
		if (collectStatus == 0)
			collectButton
					.setImageResource(R.drawable.selector_collect);
		// 取消收藏
		else
			collectButton
					.setImageResource(R.drawable.selector_decollect);
	}

	/** 切换首屏布局版本 */
	private void toggleFirstScreenLayout(boolean show)
	{
		// true shows the second first-screen layout and hides the first; false does the reverse.
		if (show)
		{
			notShowLayout.setVisibility(View.GONE);
			showLayout.setVisibility(View.VISIBLE);
		} else
		{
			notShowLayout.setVisibility(View.VISIBLE);
			showLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载问题的回复列表
	 *
	 * @param flag
	 *            1 刷新，2 加载更多
	 */
	private void loadComments(int flag)
	{
		// With no comments, both cursors stay 0.
		long oldestComment = 0;
		long latestComment = 0;
		// For a post with replies disabled, both cursors are the last comment's id; otherwise
		// latest is the first comment's id and oldest the last's.
		boolean isPostMode = PostHelper.isReplyDisabled(post);
		if (comments != null && comments.size() > 0)
		{
			oldestComment = comments.get(comments.size() - 1).getCommentId();
			if (isPostMode)
			{
				latestComment = oldestComment;
			} else
			{
				latestComment = comments.get(0).getCommentId();
			}
		}
		if (isPostMode)
		{
			// The disabled-reply case uses the post endpoint with only the latest cursor.
			NetworkApi.getInstance().getCommentsByPost(post.getPostId(), flag,
					latestComment, new DetailResponseListener(flag));
		} else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(flag));
			params.put("post_id", String.valueOf(post.getPostId()));
			params.put("latest_comment_id", String.valueOf(latestComment));
			// The oldest cursor is sent only for load-more.
			if (flag == 2)
			{
				params.put("oldest_comment_id", String
						.valueOf(oldestComment));
			}
			NetworkApi.getInstance().getComments(params,
					new DetailResponseListener(flag));
		}
	}

	/**
	 * 获取求助信息
	 */
	private void requestSeekHelpInfo(boolean force)
	{
		// Skipped for entry 18, without a question, once a post with a positive id exists, and
		// while a request is running unless force is set.
		if (fromWhere == 18 ||
				question == null || post != null && post.getPostId() > 0
				|| !force && seekHelpRequesting)
		{
			return;
		}
		seekHelpRequesting = true;
		String url = LejentUtils.API_HOST + "/post/get_seek_help_info/";
		RequestQueueManager.getInstance().add(new ApiRequest(new ApiParams(), url,
				new ApiRequest.Listener<SeekHelpResponse>()
				{
					@Override
					public int checkResponse(SeekHelpResponse response)
					{
						return 1;
					}

					@Override
					public void onError(VolleyError error)
					{
						// 只需要忽略该请求
						seekHelpRequesting = false;
						Logger.error(LOG_TAG,
								"initPostEntranceInfo error ignored. " + error);
					}

					@Override
					public void onSuccess(SeekHelpResponse response)
					{
						// The running flag is cleared on both outcomes so a later call can ask
						// again; new info redraws the bottom bar.
						seekHelpRequesting = false;
						seekHelpInfo = response.getSeekHelpInfo();
						refreshBottomBar();
						Logger.debug(LOG_TAG, "tips " + seekHelpInfo.getTipsType());
					}
				}, SeekHelpResponse.class));
	}

	/**
	 * 显示评论列表
	 */
	private void showComments(int requestType)
	{
		dismissProgress();
		notFoundButton.setVisibility(View.GONE);
		replyView.reset();

		// The reply bar visibility is recomputed only while the list has no comments.
		if (adapter == null || adapter.getCommentCount() == 0)
			updateReplyVisibility();
		// Type 1 replaces the list and adapter with the new page. Type 2 appends to the existing
		// list and builds an adapter if none exists; an empty page only shows the no-more toast.
		if (requestType == 1)
		{
			comments = parseComments();
			adapter = new QuestionDetailListAdapter(post, comments,
					listView, optionsLayout, replyView, fromWhere,
					QuestionDetailActivity.this);
			listView.setAdapter(adapter);
		} else if (requestType == 2)
		{
			if (comments == null)
			{
				comments = parseComments();
				adapter = new QuestionDetailListAdapter(post, comments,
						listView, optionsLayout, replyView,
						fromWhere, QuestionDetailActivity.this);
				listView.setAdapter(adapter);
			} else
			{
				ArrayList<CommentItem> newComments = parseComments();
				if (newComments != null)
				{
					if (newComments.size() > 0)
					{
						comments.addAll(newComments);
						if (adapter == null)
						{
							adapter = new QuestionDetailListAdapter(
									post, comments,
									listView, optionsLayout,
									replyView, fromWhere,
									QuestionDetailActivity.this);
							listView.setAdapter(adapter);
						} else
							refreshAdapter();
					} else
					{
						ToastUtils.showInfo(getResources()
								.getString(
										R.string.no_more_comments));

					}

				}
			}
		}

		// A 6 dp footer ends the list after every page.
		setFooterHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
						.getDisplayMetrics()));
		listView.onRefreshComplete();
	}

	private void initTitleBar(String titleText)
	{
		titleView = (TextView) findViewById(R.id.title);
		shareButton = (ImageView) findViewById(R.id.ivShare);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onShareClick();
			}
		});
		collectButton = (ImageView) findViewById(R.id.ivAdd);

		collectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCollectClick();
			}
		});

		titleView.setText(titleText);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		// From entry 18 the share button keeps the visibility the layout gives it.
		if (fromWhere != 18)
		{
			shareButton.setImageResource(R.drawable.selector_share_detail);
			shareButton.setVisibility(View.VISIBLE);
		}

		if (!isSpamQuestion())
		{
			collectButton.setVisibility(View.VISIBLE);
			// When the share button is gone, the collect button gets 26 dp of right padding.
			if (shareButton.getVisibility() == View.GONE)
				collectButton.setPadding(0, 0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 26,
								getResources().getDisplayMetrics()), 0);

		} else
		{
			// For spam the collect button keeps its laid-out visibility and the title changes.
			titleView.setText("主题");
		}

		// 获取收藏状态
		LocalDbManager dbManager = LocalDbManager.open(
				getApplicationContext(),
				getResources().getString(R.string.db_name),
				UserInfo.getInstance().getUserId());
		// No stored record, or one marked deleted (1), counts as not collected.
		Collection collection = dbManager.findCollection(question, post);
		if (collection == null
				|| collection.getDeleteStatus() == 1)
			collectStatus = 0;
		else
			collectStatus = 1;

		if(collectStatus == 0)
			collectButton
					.setImageResource(R.drawable.selector_collect);
		else
			collectButton
					.setImageResource(R.drawable.selector_decollect);
		Logger.debug(
				LOG_TAG,
				"question: "
						+ (question == null ? null : question
								.getSearchResultQuestionId()) + " post: "
						+ (post == null ? null : post
								.getPostId()) + " collection: "
						+ (collection == null ? null : collection
								.getCollectionId()
								+ " "
								+ collection.getDeleteStatus()));

		setStatusBarHoldView(findViewById(R.id.statusbar_questiondetail));
	}

	/** 导图引导的展开和收起动画 */
	private void animatePhotoGuide(final boolean close)
	{
		PropertyAnimator guideAnimator;
		PropertyAnimator listAnimator;
		// Opening moves the guide down into place from its own height above and moves the list
		// down by that height minus footerDp; closing reverses both and restores the list to full
		// size.
		if (close)
		{
			guideAnimator = PropertyAnimator.ofFloat(photoGuideLayout, "translationY",
					new float[] { 0.0F, -guideOffsetHeight });
			// For a 300 px guide with footerDp 8 at density 2, the list moves between 0 and 284
			// px.
			listAnimator = PropertyAnimator.ofFloat(listView, "translationY",
					new float[] { guideOffsetHeight - ScreenUtils.dpToPx(footerDp, this), 0.0F });
			listView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else
		{
			guideAnimator = PropertyAnimator.ofFloat(photoGuideLayout, "translationY",
					new float[] { -guideOffsetHeight, 0.0F });
			listAnimator = PropertyAnimator.ofFloat(listView, "translationY",
					new float[] { 0.0F, guideOffsetHeight - ScreenUtils.dpToPx(footerDp, this) });
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(guideAnimator, listAnimator);
		// Closing takes 200 ms and opening takes animationDuration.
		if (close)
			animatorSet.setDuration(200);
		else
			animatorSet.setDuration(animationDuration);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				// The guide becomes visible when opening starts and gone when closing ends.
				if (!close)
					photoGuideLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				if (close)
					photoGuideLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});
		animatorSet.start();
		// Once an opening has started, the list also scrolls past the thumbnail.
		if (!close)
			listView.post(scrollRunnable = new ScrollToThumbTask());
	}

	/**
	 * 设置回复列表底部的高度
	 *
	 * @param height
	 */
	private void setFooterHeight(int height)
	{
		// The footer is inflated and added once; later calls only change its height.
		if (footerView == null || footerView.getHeight() != height)
		{
			boolean added = false;
			if (footerView == null)
			{
				footerView = LayoutInflater.from(this).inflate(
						R.layout.question_history_footer_view, null);
			}
			else added = true;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);
			footerView.setLayoutParams(lp);
			footerView.setEnabled(false);
			if (!added)
			{
				listView.getRefreshableView()
						.addFooterView(footerView);
			}
		}
	}

	/**
	 * 监听键盘弹出
	 */
	private void setupKeyboardListener()
	{
		rootLayout = (FrameLayout) findViewById(R.id.FrameLayoutActivityQuestionDetailRoot);

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// 根布局被压缩超过15%时认为键盘弹出
						int systemBarHeight = rootLayout.getRootView().getHeight()
								- rootLayout.getHeight();
						// The gap between the window's root view and this layout counts as the
						// keyboard once it reaches 15% of the root view: with a 2000 px root, a
						// 100 px gap means hidden and 800 px means shown.
						if (systemBarHeight < (int) (rootLayout.getRootView()
								.getHeight() * 0.15))
						{
							// A hide is acted on only after a show was seen and an adapter exists.
							if (adapter != null && keyboardShown)
							{
								hideReplyPanel();
							}
						} else
						{
							keyboardShown = true;
						}

					}
				});
	}

	private void updateReplyVisibility()
	{
		// Visibility follows PostHelper's reply rule; a null post is passed straight to it.
		if (PostHelper.isReplyDisabled(post))
		{
			replyView.setVisibility(View.GONE);
		} else
		{
			replyView.setVisibility(View.VISIBLE);
		}

	}

	private void prepareShareContent()
	{
		// 构造分享链接的url
		StringBuffer shareUrl = new StringBuffer();
		// Without a link of its own the default link is shared.
		appendShareUrl(shareUrl);
		String title = "讨厌作业拍照得答案";
		String content = "";
		if (null != question) {
			// The share text depends on whether the question's status is 1; without a question the
			// no-answer text is used.
			if (question.getAnswerStatus().questionStatus == 1) {
				content = getResources().getString(R.string.umeng_share_with_answer);
			} else {
				content = getResources().getString(
					R.string.umeng_share_without_answer);
			}
		}else {
			content = getResources()
					.getString(R.string.umeng_share_without_answer);
		}
		String imagePath = "";
		String imageUrl = "";
		// The image comes from the question, else from the post when it has a client image name,
		// else from a question looked up for the post.
		if (question != null) {
			imagePath = question.getImagePath();
			imageUrl = question.getImageUrl();
		} else if (post != null && post.getClientImageName() != null) {
			imagePath = post.getClientImageName();
			imageUrl = post.getPhotoUrl();
		} else {
			// 从数据库获取题目对象
			Question quest = QuestionRepository.getInstance()
					.getQuestion(post, this);
			if (quest != null) {
				imagePath = quest.getImagePath();
				imageUrl = quest.getImageUrl();
			}
		}

		// Nulls become empty strings so the File and isEmpty checks below can run.
		if (null == imagePath) {
			imagePath = "";
		}
		if (null == imageUrl) {
			imageUrl = "";
		}

		Logger.debug("img_url", imagePath);

		File imageFile = new File(imagePath);

		ShareContent.Builder b = new ShareContent.Builder(
				shareUrl.toString(), title, content);
		// A local file wins over the URL, and the bundled drawable is used when neither is
		// available.
		if (imageFile.exists()) {
			b.setImagePath(imagePath);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			b.setImageUrl(imageUrl);
		} else {
			b.setImageRes(R.drawable.pic_for_share_logl);
		}
		// Share ids come from the intent extras and default to 0 when missing.
		if (getIntent().getExtras() != null) {
			b.setMessageId(getIntent().getExtras().getLong("MESSAGE_ID"));
			b.setActivityId(getIntent().getExtras().getInt("ACTIVITY_ID"));
			b.setPostId(getIntent().getExtras().getLong("POST_ID"));
		}
		shareContent = b.build();
	}

	/** 点击收藏 */
	protected void onCollectClick()
	{
		if (collectStatus == 0)
		{
		}
		StatsTracker.onEventRes(R.string.umeng1_question_detail_collect, this);
		// Collecting goes ahead only when checkLogin returns true.
		if (checkLogin())
			collectQuestion();
	}

	/** 下载状态 */
	public void onDownloadState(int state)
	{
		// State 1 shows the timeout dialog and -1 dismisses it; other values do nothing.
		if (state == 1)
			showNetworkTimeoutDialog();
		if (state == -1)
			dismissLoadingDialog();
	}

	/** 提交答案成功接口回调 */
	public void onPostSubmitted(Post post)
	{
		// A null post is logged and ignored.
		if (post == null)
		{
			Logger.error(LOG_TAG,
					"post should not be null on submit success");
			return;
		}
		// Switches the page into post mode with a fresh empty comment list and adapter, pulling in
		// both directions, and the reply bar bound to the post.
		this.post = post;
		refreshBottomBar();
		comments = new ArrayList<CommentItem>();

		adapter = new QuestionDetailListAdapter(
				this.post, comments, listView, optionsLayout,
				replyView, fromWhere, QuestionDetailActivity.this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		updateReplyView(post);
	}

	@Override
	protected int getLayoutResId() {
		return  R.layout.activity_question_detail;
	}

	/** 根据求助信息刷新底部操作栏 */
	public void refreshBottomBar()
	{
		// Entry 18 or missing or unusable info makes the bar invisible but keeps its space;
		// otherwise the bar is shown only for a bare question with status 1 or more and removed in
		// every other case.
		if (fromWhere != 18 && seekHelpInfo != null && seekHelpInfo.isAvailable())
		{
			if (question != null && post == null && question.getAnswerStatus().questionStatus >= 1)
			{
				optionsLayout.setVisibility(View.VISIBLE);
				// The footer matches the bar height minus 2 dp.
				setFooterHeight(getResources().getDimensionPixelSize(R.dimen.question_detail_options_height)
						- LejentUtils.dp2px(2));
				toggleFirstScreenLayout(WhiteBoardConfig.getInstance().isWhiteBoard());
				// Tips type 1 shows the coupons view. Any other type removes it and the button
				// icons and appends the teacher text to the teacher button.
				if (seekHelpInfo.getTipsType() != 1)
				{
					findViewById(R.id.coupons).setVisibility(View.GONE);
					askForHelpButton.setCompoundDrawables(null, null, null, null);
					askForHelpButton1.setCompoundDrawables(null, null, null, null);
					askTeacherButton.setText(seekTeacherText + seekHelpInfo.getTeacherText());
				} else
				{
					findViewById(R.id.coupons).setVisibility(View.VISIBLE);
				}
			} else
			{
				optionsLayout.setVisibility(View.GONE);
			}
		} else
		{
			optionsLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 求助弹窗显示时，点击弹窗外部将其关闭
		if (ev.getAction() == MotionEvent.ACTION_UP && askForHelpShown)
		{

			// A release outside the open popup closes it and consumes the event; other events pass
			// on.
			if (!TouchUtils.isTouchInside(popWindowView, ev))
			{

				onAskForHelp(null);
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/** 点击分享 */
	@Override
	protected void onShareClick()
	{
		showShareDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// The share dialog and the adapter see every result before the codes handled here.
		if (shareDialogHelper != null)
			shareDialogHelper.onActivityResult(requestCode, resultCode, data);

		if (adapter != null)
			adapter.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
			switch (requestCode)
			{
			case 1:
				break;
			default:
				// Every OK result except code 1 refreshes the adapter first.
				if (adapter != null)
					refreshAdapter();
				if (requestCode == REQUEST_REPLY)
				{
					if (replyView != null)
						replyView.onActivityResult(requestCode, resultCode, data);
				} else if (requestCode == 64)
				{
					if (post == null
							&& question != null
							&& question
									.isSpam())
					{
					}
				}

				else if (requestCode == 51)
				{
					// Code 51 replaces the post with the returned one only when both exist.
					Post post = data.getParcelableExtra("POST");
					if (post != null && this.post != null)
						this.post = post;
				} else if (requestCode == 202)
				{
					// Code 202 marks the post resolved and every comment by the returned user as
					// accepted.
					if (post != null)
					{

						post.setResolveStatus(1);
						User user = data
								.getParcelableExtra("USER");
						if (comments != null)
							for (CommentItem commentItem : comments)
							{
								if (commentItem.getUser()
										.getUserId() == user
										.getUserId())
								{
									commentItem
											.setAcceptStatus(1);
									if (adapter != null)
										refreshAdapter();
								}
							}
					}

				}
				break;
			}
		else
		{
			// Non-OK results clear generatedImagePath unless the code is 64.
			if (requestCode != 64)
				this.generatedImagePath = null;
		}
	}

	public void onAskForHelp(View view)
	{
		// When the DISABLE_POP_WINDOW preference is 1, the click goes straight to the teacher
		// flow.
		if (PrefsManager.getInstance().getInt(MutableDocEntity.DISABLE_POP_WINDOW, 0) == 1)
		{
			// 关闭了弹窗
			onAskTeacher(view);
			return;
		}

		StatsTracker.onEvent("seek_for_help_click_"
				+ LejentUtils.toEventKey(onlineHelpText), this);
		if (askGroupView == null)
			askGroupView = findViewById(R.id.ask_group);

		// A preference value of 0 hides the teacher row inside the popup.
		if (PrefsManager.getInstance().getInt("is_show_question_entry", 1) == 0)
			askTeacherLayout.setVisibility(View.GONE);
		else
			askTeacherLayout.setVisibility(View.VISIBLE);

		// Each call toggles the popup; dispatchTouchEvent calls this with null to close it.
		askForHelpShown = !askForHelpShown;
		askGroupView.setVisibility(askForHelpShown ? View.VISIBLE : View.GONE);
	}

	public void onAskMate(View view)
	{
		StatsTracker.onEvent("seek_for_mate_click_"
				+ LejentUtils.toEventKey(seekMateText), this);
		// Both help choices submit the question the same way through setSeekHelpVisible.
		setSeekHelpVisible(false);
	}

	public void onAskTeacher(View view)
	{
		StatsTracker.onEvent("seek_for_teacher_click_"
				+ LejentUtils.toEventKey(seekTeacherText), this);
		setSeekHelpVisible(true);
	}

	@Override
	public void onClick(View v)
	{
		// Only the submit-free dialog's view is registered here; its click closes the dialog.
		switch (v.getId())
		{
		case R.id.llQuestionDetailSubmitFreeDialog:
			toggleSubmitDialog(false);

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupWindow();
		registerEventBus();

		appContext = getApplicationContext();
		fromWhere = getIntent().getIntExtra("FROM_WHERE", 0);

		Logger.debug(LOG_TAG, "From " + fromWhere);

		// Saved state takes precedence over intent extras for the question and post.
		if (savedInstanceState != null)
		{
			question = savedInstanceState.getParcelable("QUESTION");
			post = savedInstanceState.getParcelable("POST");
		} else
		{
			question = getIntent().getParcelableExtra("QUESTION");
			post = getIntent().getParcelableExtra("POST");
		}
		// A data Uri may still replace the question afterwards.
		parseIntentData();
		// 只有post时，根据post查询题目
		if (question == null && post != null)
		{
			// For a non-spam post of type 0, a stored copy replaces the passed one when found; the
			// question is then looked up from the post.
			if (!post.isSpam()
					&& post.getPostType() == 0)
			{
				Post postFound = QuestionRepository.getInstance().getPost(
						post.getPostId(), this);
				if (postFound != null)
				{
					post = postFound;
				}
			}
			question = QuestionRepository.getInstance()
					.getQuestion(post, this);
			StatsTracker.onEvent(
					"question_detail_"
							+ (question == null ? 0
									: question
											.getSearchResultQuestionId()),
					QuestionDetailActivity.this);
		}

		// Must follow the question and post setup, because it reads them for the spam check and
		// the collection state.
		initTitleBar("问题详情");
		setupKeyboardListener();

		photoGuideLayout = (LinearLayout) findViewById(R.id.llPhotoGuide);
		guideCloseView = (TextView) findViewById(R.id.tvGuideClose);
		guideViewPager = (ViewPager) findViewById(R.id.guideLoopView);
		listView = (PullToRefreshListView) findViewById(R.id.lvQuestionDetail);
		optionsLayout = (LinearLayout) findViewById(R.id.linearLayoutQuestionDetailOptions_1);
		notFoundButton = (ImageButton) findViewById(R.id.imbQuestionDetailNotFound);
		replyView = (ReplyView) findViewById(R.id.replyViewQuestionDetail);
		notShowLayout = (LinearLayout) findViewById(R.id.v1_not_show);
		showLayout = (RelativeLayout) findViewById(R.id.v1_show);

		popWindowView = findViewById(R.id.ask_popwindow);

		askTeacherLayout = (LinearLayout) findViewById(R.id.ll_ack_teacher);
		askTeacherButton = (Button) findViewById(R.id.ask_for_teacher);
		askForHelpButton = (Button) findViewById(R.id.ask_for_help);
		askForHelpButton1 = (Button) findViewById(R.id.ask_for_help_1);

		// Needs the buttons found above.
		loadButtonTexts();

		pagerAdapter = new GuidePagerAdapter(this);

		guideViewPager.setAdapter(pagerAdapter);
		// Keeps up to eight pages on each side alive.
		guideViewPager.setOffscreenPageLimit(8);
		// 做统计
		guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				StatsTracker.onEvent(question.getSearchResultQuestionId()+"_"+System.currentTimeMillis()+"_slide_position_"+position, null);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		updateReplyView(post);
		replyView.setOnSendListener(new ReplyView.OnSendListener()
		{
			@Override
			public void onSendStart()
			{
				showProgress("正在提交...");
			}

			@Override
			public void onSendSuccess(long replyId)
			{
				// Replies to someone else's post are stored locally and raise the post's reply
				// count by one.
				if (post.getUser().getUserId() != UserInfo
						.getInstance().userID)
				{
					LocalDbManager localDbManager = LocalDbManager
							.open(getApplicationContext(),
									getResources().getString(
											R.string.db_name),
									UserInfo.getInstance().userID);
					localDbManager.addReply(post, replyId);
					int currentComment = post
							.getReplysCount() + 1;
					post
							.setReplysCount(currentComment);
					localDbManager.updatePost(post);
					localDbManager.close();
				}
				// The first page is reloaded only while fewer than 10 comments are loaded.
				if (comments == null
						|| comments.size() < 10)
					loadComments(1);
			}

			@Override
			public void onSendEnd()
			{
				dismissProgress();
			}
		});
		// A bare question gets its adapter now; a post gets one only when its first page arrives
		// in showComments.
		if (question != null && post == null)
		{
			adapter = new QuestionDetailListAdapter(question, null,
					listView, optionsLayout, replyView, fromWhere,
					QuestionDetailActivity.this,
					QuestionDetailActivity.this);
			Logger.debug(LOG_TAG,
					"setting adapter, first item is question");
		} else if (post != null)
		{
			Logger.debug(LOG_TAG, "setting adapter, first item is post");
		}
		if (adapter != null)
		{
			listView.setAdapter(adapter);
		} else
		{
			Logger.debug(LOG_TAG, "No parcelable Question object");
		}
		if (null == post)
		{
			replyView.setVisibility(View.GONE);
		} else
		{
			updateReplyVisibility();
		}
		if (fromWhere == 18) {
			optionsLayout.setVisibility(View.INVISIBLE);
		}
		listView.setOnScrollListener(this);

		// Only a post has comments to pull; a bare question disables pulling until onPostSubmitted
		// turns it on.
		if (post != null)
		{
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else
		{
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadComments(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadComments(2);
			}
		});
		// A post starts its first-page load with a progress dialog; the retry button repeats the
		// same load.
		if (post != null)
		{
			Logger.error(LOG_TAG, "POSTID IS " + post.getPostId());
			showProgress("加载中...");
			loadComments(1);
		}
		notFoundButton
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showProgress("加载中...");
						loadComments(1);
					}
				});
		refreshBottomBar();
		registerReceivers();
		// 请求求助信息
		requestSeekHelpInfo(false);

		// Runs last, so the list and adapter already exist.
		showThumbnail(question, post);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		CacheCleaner.clear();

		// Pairs with registerReceivers in onCreate.
		unregisterReceiver(receiver);
		// The adapter releases the answer web view passed to it.
		if (adapter != null)
			adapter.destroyWebView((WebView) findViewById(R.id.wvAnswerQuestionDetail));
	}

	@Override
	public void onDetachedFromWindow()
	{
		// Stops the thumbnail animation and drops any pending scroll task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& fakeImageButton != null)
			fakeImageButton.clearAnimation();

		listView.removeCallbacks(scrollRunnable);
	}

	@Override
	public void onEvent(AnswerEvent event)
	{
		super.onEvent(event);
		onAnswerRefresh();
	}

	public void onEvent(ShareEvent event)
	{
		shareDialogHelper.onEvent(event);
	}

	public void onEvent(RefreshEvent event)
	{
		refreshBottomBar();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		LorvifenApplication.isQuestionDetailShown = false;

		// Only entry-17 pages report the paused state, while onResume reports 19 for any adapter.
		if (adapter != null && fromWhere == 17)
			adapter.setPageState(18);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		generatedImagePath = savedInstanceState
				.getString("GENERATED_IMAGE_PATH");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adapter != null)
		{
			adapter.setActive(true);
			adapter.setPageState(19);
		}
		Logger.info("iswhiteboard", "" + WhiteBoardConfig.getInstance().isWhiteBoard());
		LorvifenApplication.isQuestionDetailShown = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The question and post are saved only when present; onCreate reads them back under the
		// same keys.
		outState.putString("GENERATED_IMAGE_PATH", generatedImagePath);
		if (question != null)
			outState.putParcelable("QUESTION", question);
		if (post != null)
			outState.putParcelable("POST", post);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// 滚动到底部时自动加载更多
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount
				&& !loadingMore && firstVisibleItem != 0)
		{
			// Fires when the last item is visible, the list is away from the top and no load is
			// running; it then loads only in modes that allow pulling from the end.
			if (listView.getMode() == PullToRefreshBase.Mode.BOTH
					|| listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
			{
				loadComments(2);
				loadingMore = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onStop()
	{
		super.onStop();

		dismissProgress();

		// Leaving while the guide is open closes it.
		if (photoGuideLayout != null && photoGuideLayout.getVisibility() == View.VISIBLE)
		{
			// 在展开状态的时候退出，直接把导图引导关闭
			animatePhotoGuide(true);
		}

		if (adapter != null)
		{
			adapter.setActive(false);
		}
	}

	public void onTakeOneMorePhoto(View v)
	{
		StatsTracker.onEvent("take_picture_more_click", this);
		startActivity(new Intent(QuestionDetailActivity.this,
				CameraActivity.class));
		// The page finishes after starting the camera.
		finish();
	}

	public void onTutorials(View v) {
		StatsTracker.onEvent("seek_for_coach_click_" + LejentUtils.toEventKey(tutorialText), this);
		openTutorial();
	}

	/** 网络下载超时提示 */
	public void showNetworkTimeoutDialog()
	{
		LoadingDialogBuilder builder = new LoadingDialogBuilder(this);
		builder.setMessage("网络不给力，下载超时啦！");
		loadingDialog = builder.create();
		loadingDialog.show();
	}

	/** 隐藏超时提示 */
	public void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/** 重新请求求助信息并刷新列表 */
	public void onAnswerRefresh()
	{
		requestSeekHelpInfo(true);
		if (adapter != null)
			refreshAdapter();
	}

	@Override
	public void onLayoutReady()
	{
		onThumbLayoutReady();
	}

	/** 将列表滚动到缩略图下方 */
	class ScrollToThumbTask implements Runnable
	{
		/**
		 * Posted to the list after the guide opens, or when no guide is shown.
		 */
		public ScrollToThumbTask()
		{

		}

		@Override
		public void run()
		{
			// Normally a 500 ms scroll; with the guide open, the list is first shortened by the
			// guide height and the scroll is instant.
			int duration = 500;

			if (photoGuideLayout != null && photoGuideLayout.getVisibility() == View.VISIBLE)
			{ // 导图引导展开时，缩小列表高度并且不做滚动动画
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, listView
								.getHeight() - guideOffsetHeight);
				listView.setLayoutParams(lp);
				duration = 0;
			}

			int margin = ViewUtils.dpToPx(appContext, 20);

			View imb = findViewById(R.id.imbItemQuestionDiscusBoardQuestionThumb);
			if (imb != null)
			{
				// Scrolls by the thumbnail height plus 20 dp, so a 300 px thumbnail at density 3
				// scrolls 360 px.
				int scrollLength = imb.getHeight() + margin;
				listView.getRefreshableView()
						.smoothScrollBy(scrollLength, duration);
			}
		}

	}

	class DetailResponseListener extends ApiCallback<String>
	{
		/**
		 * 1 for refresh or 2 for load-more, passed on to showComments.
		 */
		int requestType;

		public DetailResponseListener(int flag)
		{
			requestType = flag;
		}

		@Override
		public void onError(VolleyError error)
		{
			dismissProgress();
			showLoadError();

		}

		@Override
		public void onSuccess(String response)
		{
			dismissProgress();
			// Only error code 0 keeps the body for parseComments; any other code clears it and
			// shows the retry state.
			int errorCode = ResponseParser.getErrorCode(response);
			if (errorCode == 0)
			{
				responseJson = response;
				showComments(requestType);

			} else
			{
				responseJson = null;
				showLoadError();
			}
		}
	}

	/**
	 * 答案广播接收者
	 */
	class AnswerBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Branches on the action; a broadcast whose action matches none of the three does nothing
		 * beyond the log line.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.debug(LOG_TAG, "Broadcast received action = "
					+ intent.getAction());
			// 网络变化
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// Reconnecting asks again for seek-help info while it is missing or unavailable.
				boolean connected = NetworkUtils.isConnected();
				// 求助信息为空或者不可用时，请求求助信息
				if (connected && (seekHelpInfo == null || !seekHelpInfo.isAvailable()))
				{
					requestSeekHelpInfo(false);
				}
				// Network state goes to the adapter only for questions with no answer yet, that is
				// status 0 or less.
				if (adapter != null && question != null
						&& question.getAnswerStatus().questionStatus <= 0)
				{
					if (!connected)
					{
						Logger.debug(LOG_TAG, "Network unavailable.");
						networkDown = true;
						adapter.setNetworkState(-1);
						refreshAdapter();
					} else
					{
						if (networkDown)
						{
							Logger.debug(LOG_TAG, "Network available.");
							networkDown = false;
							adapter.setNetworkState(1);
							refreshAdapter();
						}
					}
				}
			}

			// 状态变化
			if (intent.getAction().equals(
					"com.lorvifen.homework.PRE_GET_ANSWER"))
			{
				Question q = intent.getParcelableExtra("QUESTION");
				// Needs an adapter and both questions; matching is by equal image path, and a null
				// current path never matches.
				if (adapter == null || question == null || q == null)
					return;
				String path1 = question.getImagePath();
				String path2 = q.getImagePath();
				if (path1 != null && path1.equals(path2))
				{
					// Each optional extra updates its value only when present.
					if (intent.hasExtra("EXPLAIN"))
					{
						question
								.setQuestionStatus(intent
										.getIntExtra("EXPLAIN",
												-2));
						Logger.debug(LOG_TAG, "Qustion status: "
								+ question.getAnswerStatus().questionStatus);
					}
					if (intent
							.hasExtra("DOWNLOAD_SPEED"))
						adapter
								.setDownloadSpeed(intent
										.getFloatExtra(
												"DOWNLOAD_SPEED",
												0.0f));
					if (intent
							.hasExtra("DOWNLAOD_TIME_OUT"))
					{
						onDownloadState(intent
								.getIntExtra(
										"DOWNLAOD_TIME_OUT",
										0));
					}
					refreshAdapter();
				}
			}

			// 答案相关信息获得广播
			if (intent.getAction().equals(
					ACTION_ANSWER_GOT))
			{
				Post answerNotifiedPost = intent
						.getParcelableExtra("POST");
				if (question != null)
				{
					boolean needRefresh = false;
					Question q = intent.getParcelableExtra("QUESTION");
					if (q != null)
					{
						Logger.debug(LOG_TAG, "ACT question status "
								+ question.getAnswerStatus().questionStatus
								+ " parsed question "
								+ q.getAnswerStatus().questionStatus);
						Logger.debug(LOG_TAG, question.getImagePath() + " VS "
								+ q.getImagePath());
						// 通过图片路径或者id匹配当前题目
						if ((question.getImagePath() != null && question
								.getImagePath().equals(q.getImagePath()))
								|| (question
										.getSearchResultQuestionId() > 0 && question
										.getSearchResultQuestionId() == q
										.getSearchResultQuestionId()))
						{
							// A post arriving for a bare question first switches the page into
							// post mode.
							if (post == null
									&& answerNotifiedPost != null)
								onPostSubmitted(answerNotifiedPost);
							// A non-positive incoming status marks the search completed and skips
							// the refresh; a positive one always ends with needRefresh true,
							// clearing searchCompleted when it was set.
							if (q.getAnswerStatus().questionStatus <= 0)
							{
								searchCompleted = true;
								needRefresh = false;
							} else if (!searchCompleted
									&& question.getAnswerStatus().questionStatus > 0
									|| q.getAnswerStatus().questionStatus <= 0)
							{
								needRefresh = question.getAnswerStatus().questionStatus > 0;
							} else
							{
								Logger.debug(LOG_TAG,
										"IS search completed.");
								searchCompleted = false;
								needRefresh = true;
							}

							// 复制所有属性
							question.setSearchResultQuestionId(q
									.getSearchResultQuestionId());
							// Answer fields are copied onto the shared question; the shared URL is
							// copied only when non-empty.
							question.setQuestionStatus(q.getAnswerStatus().questionStatus);
							question.setAnswerData(q.getAnswerData());

							if (question.getAnswerStatus().questionStatus == 1)
							{
								if (q.getInMyNoteBook() == 1)
								{
									setCollectState(1);
								}

								// The first answered question for the stored user id changes that
								// user's FIRST_GET_ANSWER value from init to is_first.
								String userId = PrefsManager.getInstance().getString("USER_ID", "");
								String firstUse = PrefsManager.getInstance().getString(
										userId + "FIRST_GET_ANSWER", "init");
								if (firstUse.equals("init"))
								{
									PrefsManager
											.getInstance()
											.putString(
													userId
															+ "FIRST_GET_ANSWER",
													"is_first").commit();
								}

							}
							question.setAnswerType(q.getAnswerType());
							question.setAnswerTime(q.getAnswerTime());
							question.setSourceType(q.getSourceType());
							String sharedUrl = q.getSharedUrl();
							if (!TextUtils.isEmpty(sharedUrl)) {
								question.setSharedUrl(sharedUrl);
							}
							question.setAdInfo(q.getAdInfo());
						}
					}
					if (adapter != null)
					{
						adapter.onAnswerUpdated();
						refreshAdapter();
					}
					if (needRefresh)
					{
						// The bottom bar is redrawn after 200 ms.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshBottomBar();
							}
						}, 200);

						// A spam question gets its title bar rebuilt.
						if (question.isSpam())
						{
							initTitleBar("问题详情");
						}
					}
				}
				if (post != null)
				{
					Logger.debug(
							LOG_TAG,
							"Received post id is "
									+ intent.getLongExtra(
											"POST_ID",
											0)
									+ " comment num is "
									+ intent.getIntExtra(
											"COMMENT_NUM",
											0)
									+ " , current post id is "
									+ post.getPostId());
					if (answerNotifiedPost != null
							&& answerNotifiedPost.getInMyNoteBook() == 1)
					{
						setCollectState(1);
					}
					// Only a broadcast for this post id reloads a short list of fewer than 10
					// comments and sets a non-zero comment count.
					if (intent.getLongExtra(
							"POST_ID", 0) == post
							.getPostId())
					{
						if (comments == null
								|| comments.size() < 10)
							loadComments(1);
						// 更新评论数量
						int commentNum = intent
								.getIntExtra(
										"COMMENT_NUM",
										0);
						Logger.debug(LOG_TAG, "commentNum is "
								+ commentNum);
						if (commentNum != 0)
						{
							post.setReplysCount(commentNum);
							if (adapter != null)
								refreshAdapter();
						}
					}
				}
			}
		}
	}

	class CollectionSyncTask implements Runnable
	{
		/**
		 * Runs the collection request off the main thread and posts the outcome to handler with
		 * the request type in arg1.
		 */
		private long questionId = 0L;
		private int requestType = 0;

		public CollectionSyncTask(long questionId, int requestType)
		{
			this.questionId = questionId;
			this.requestType = requestType;

		}

		@Override
		public void run()
		{
			Collection collection = null;
			// Only removal needs the local record's id; a missing record sends 0, as do a missing
			// post or question.
			if (requestType == ARG_REMOVE_FROM_BOOK) // 移除请求需要用到collection
				collection = findCollection(question, post);

			long postId = post != null ? post.getPostId() : 0L;
			long searchQuestionId = question != null ? question
					.getSearchResultQuestionId() : 0L;
			long collectionId = collection != null ? collection
					.getCollectionId() : 0L;
			NetworkApi.getInstance().syncCollection(searchQuestionId, postId,
					collectionId, requestType, new ApiCallback<String>()
					{
						@Override
						public void onError(VolleyError error)
						{
							Message message = Message.obtain();
							message.obj = null;
							message.arg1 = requestType;
							message.what = MSG_COLLECT_RESULT;
							handler.sendMessage(message);

						}

						@Override
						public void onSuccess(String response)
						{
							Message message = Message.obtain();
							message.obj = response;
							message.arg1 = requestType;
							message.what = MSG_COLLECT_RESULT;
							handler.sendMessage(message);
						}

					});
		}
	}

}
