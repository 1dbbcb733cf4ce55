/*
 * Drives the form for posting a photographed question. It collects text, grade, subject, reward,
 * mentioned friends and either a tag or the homework target, builds a Post and sends it through
 * NetworkApi. In inline mode it finds and wires the form's views under a root view; in button mode
 * it only hooks a given button to submit and creates a progress dialog. submit() validates the
 * form, asks for login if needed, fills the shared post field and calls sendPost; the network
 * callback stores the raw reply in submitResponse and posts a message, and the handler then parses
 * it, saves the post locally, shows a toast and informs the SubmitListener. A pay-related reply
 * opens a dialog whose choice sets state and resends the same post, and the button is re-enabled
 * through canSubmit, which for homework depends on a count fetched from the server.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.homework.vv.R;
import com.lorvifen.homework.activity.BackActionBarActivity;
import com.lorvifen.homework.activity.MainActivity;
import com.lorvifen.homework.activity.QuestionImageActivity;
import com.lorvifen.homework.activity.UserTaskActivity;
import com.lorvifen.homework.application.LorvifenApplication;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;
import com.lorvifen.homework.basicclass.User;
import com.lorvifen.homework.pojo.UseHelpResultInfo;
import com.lorvifen.homework.service.PullMessageService;
import com.lorvifen.homework.utils.LejentUtils;
import com.lorvifen.homework.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPostHelper implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Request code matched in onActivityResult for the friend picker; only a RESULT_OK result is
	 * handled.
	 */
	private static final int REQUEST_FILTER_USERS = 87;
	/**
	 * The one message code the handler acts on; the network callbacks and the offline path of
	 * sendPost both post it.
	 */
	private static final int MSG_SUBMIT_RESPONSE = 29025;

	private static final String TAG = "SubmitPostHelper";
	private static final String DEFAULT_HOMEWORK_TEXT = "我的作业做完啦，老师帮忙看一看，批改一下";
	/**
	 * One of these five texts is picked at random as the post text for non-homework targets when
	 * the input is empty and no tag description applies.
	 */
	private static final String[] SEEK_HELP_TEXTS = { "小伙伴们,谁来帮我解一下这道题,我保证认真学!",
			"蓦然回首，答案就在灯火阑珊处。学霸帮帮忙~", "我愿用真心的感谢，换诸位学霸一个答案。", "我要让全世界都知道，这个答案，被你承包了！",
			"学霸、学神和答案，统统到我碗里来。" };
	/**
	 * Upper bound for a reward: the seek bar max is capped here, and submit and sendPost both
	 * replace a reward outside 0..MAX_REWARD with 0.
	 */
	public static final int MAX_REWARD = 50;
	public static final int TARGET_SPAM = 2;
	public static final int TARGET_QUESTION = 1;
	public static final int TARGET_HOMEWORK = 3; // 作业批改版
	private static final int STATE_NONE = 0;
	/**
	 * Static, so the value set by the last initialised helper applies to every instance; inline
	 * init sets it from the channel, button-mode init resets it to 0.
	 */
	private static int minReward = 0;
	private BackActionBarActivity activity;
	private Button submitButton;
	private Question question;
	private String questionText;
	private Post post;
	/**
	 * Mirrors the seek bar progress; written only in onProgressChanged.
	 */
	private int rewardAmount = 0;
	/**
	 * Remaining homework corrections from the server; canSubmit allows a homework post only while
	 * this is above 0, and it stays 0 until fetchHomeworkRemain succeeds.
	 */
	private int homeworkRemain = 0;

	private ArrayList<User> referedFriends = new ArrayList<User>();
	/**
	 * Built in onActivityResult from the chosen friends and appended to the post text in submit;
	 * seekHelpIds holds their ids as '#id' entries and is sent as seek_help.
	 */
	private StringBuilder mentionSuffix = new StringBuilder();
	private StringBuilder seekHelpIds = new StringBuilder();
	private SubmitListener listener;
	private String imagePath;
	private int postTarget = TARGET_QUESTION;
	private String filteredTag;

	private String grade;
	private String subject;
	private ProgressDialog progressDialog;
	private TextView correctNumText;

	private boolean isInlineMode;

	private View rootView;


	private ImageButton submitIcon;
	private EditText contentInput;
	private SeekBar offerSeekBar;
	private TextView offerRate;

	private ImageButton bonusButton;
	private ImageButton filterButton;
	private TextView notifyText;
	private ImageButton seekHelpIcon;
	private TextView seekHelpText;
	private ImageView freeIcon;
	private TextView awardTips;
	/**
	 * Pay option sent as the state parameter by sendPost; see setState.
	 */
	private int state;

	private FilterView filterView;

	private Map<String, String> tagHints;
	private Map<String, String> tagDescriptions;
	private LinearLayout submitLayout;
	private LinearLayout seekHelpLayout;
	/**
	 * Raw reply handed from SubmitResponseListener to the handler; null means the request failed
	 * or no network was available.
	 */
	private String submitResponse;

	/**
	 * Created without an explicit looper, so it runs messages on the looper of the thread that
	 * builds the helper; the network callbacks post here and the reply is processed on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUBMIT_RESPONSE:
				// Failure path: re-enable the button, close the progress dialog and tell the
				// listener; nothing is written to the local store.
				if (submitResponse == null) {
					StatsTracker.onEvent("submit_response_null", activity);
					ToastUtils.show("网络链接失败，请检查网络");

					if (submitButton != null) {
						submitButton.setEnabled(canSubmit());
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (listener != null) {
						listener.onSubmitFailure(post);
					}
					return;
				}

				// Opened for each non-null reply and closed after all code branches below.
				LocalDbManager localStore = LocalDbManager.open(activity, "video_storage",
						UserInfo.getInstance().userID);
				ParseResult parseResult = ResponseParser.parse(submitResponse);
				int code = parseResult.getCode();
				StatsTracker.onEvent("submit_response_" + code, activity);
				if (code == 0) {
					// On code 0 the post gets the server id and status 6 before it is saved, so
					// the stored copy reflects the accepted post.
					long postId = ResponseParser.getLong(submitResponse, 1, "post_id");

					Logger.debug("submitQuestionActivity", "post_id is " + postId);
					post.setPostStatus(6);
					post.setPostId(postId);
					localStore.savePost(post);

					if (post.isSpam()) {
						ToastUtils.show("分享成功");
					} else {
						// 提交成功
						if (post.getPostTarget() != TARGET_HOMEWORK) {
							ToastUtils.show("问题提交成功啦");
						} else {
							ToastUtils.show("您的作业已经发给老师批改啦");
						}
					}
					if (listener != null) {
						listener.onSubmitSuccess(post);
					}

					if (question != null) {
						PostRecorder.record(question, post, activity);
					}

					// Starts the message pull service with a deadline one hour ahead: 1 * 3600000
					// ms added to the current time.
					Intent intent = new Intent(LorvifenApplication.getInstance(), PullMessageService.class);

					intent.putExtra("DEADLINE", System.currentTimeMillis() + 1 * 3600000);
					LorvifenApplication.getInstance().startService(intent);
				} else {
					// For codes 24, 6 and 15 the listener is not told of a failure and the
					// question status is left alone, though the button is still reset below. For
					// 24 the reply is a JSON array whose element 1 holds balances, costs and the
					// period type; a parse error is only printed, so no dialog appears.
					if (code == 24) { // pay related problem
						try {
							JSONArray array = new JSONArray(submitResponse);
							UseHelpResultInfo info = new UseHelpResultInfo();
							JSONObject data = array.getJSONObject(1);

							info.credit_balance = data.getInt("credit_balance");
							info.money_balance = data.getInt("money_balance");
							info.credit_cost = data.getInt("credit_cost");
							info.money_cost = data.getInt("money_cost");
							info.type = data.getInt("type");

							showPayTip(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (code == 6) { // no enough balance
						ToastUtils.show("余额不足");
					} else if (code == 15) { // user points not enough
						ToastUtils.show("积分不足");
					} else {
						// 提交失败
						if (question != null) {
							// Any other non-zero code marks the stored question with status 2.
							localStore.updateQuestionStatus(question, 2);
						}
						// Code 12 shows the banned text; codes above 3 with a server message show
						// that message, e.g. code 5 with a message; codes 1 to 3, or any code
						// without a message, show the generic failure text.
						if (code == 12) {
							ToastUtils.show(activity.getResources().getString(R.string.toast_banned));
						} else if (code > 3 && (parseResult.getMessage() != null)) {
							ToastUtils.show(parseResult.getMessage());
						} else {
							ToastUtils.show("问题上传失败");
						}

						if (submitButton != null) {
							submitButton.setEnabled(canSubmit());
						}
						if (listener != null) {
							listener.onSubmitFailure(post);
						}
					}
				}
				// Reached for every non-null reply, so the store is closed, the dialog dismissed
				// and the button reset whatever the code.
				localStore.close();

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (submitButton != null)
					submitButton.setEnabled(canSubmit());
				break;
			}
		}
	};

	/**
	 * Button mode: init() only creates the progress dialog and hooks the given button to submit();
	 * no form views are looked up, so methods that touch them need the inline constructor.
	 */
	public SubmitPostHelper(Question question, Button submitButton, BackActionBarActivity activity) {
		this.question = question;
		this.submitButton = submitButton;
		this.activity = activity;

		init();
	}

	/**
	 * Inline mode: every form view is found under rootView and initialised by init().
	 */
	public SubmitPostHelper(Question question, View rootView, BackActionBarActivity activity) {
		this.question = question;
		this.rootView = rootView;
		this.activity = activity;
		isInlineMode = true;
		init();
	}

	/**
	 * Does not call init(), so no progress dialog, button or views are set up; sendPost skips the
	 * dialog when it is null.
	 */
	public SubmitPostHelper(Question question, BackActionBarActivity activity) {
		this.question = question;
		this.activity = activity;
	}

	/**
	 * Requires the post built by submit(). With no network nothing is sent and the handler takes
	 * the failed-request path.
	 */
	private void sendPost() {
		if (NetworkUtils.isNetworkAvailable()) {
			if (progressDialog != null) {
				progressDialog.show();
				Logger.debug(TAG, "submitButton disabled");
			}
			// 更新数据
			int rewards = post.getRewards();
			// Second guard on the reward before sending: e.g. 60 or -1 goes out as 0.
			if (rewards < 0 || rewards > MAX_REWARD) {
				rewards = 0;
			}
			Map<String, String> paraMap = new HashMap<String, String>();
			// seek_help is the '#id' string built in onActivityResult, empty when no friends were
			// chosen; state is 0 unless a pay option was picked.
			paraMap.put("target", String.valueOf(postTarget));
			paraMap.put("seek_help", seekHelpIds.toString());
			paraMap.put("subject", post.getSubject());
			paraMap.put("grade", post.getGrade());
			paraMap.put("title", post.getQuestionInformation());
			paraMap.put("filtered_tag", filteredTag);
			paraMap.put("reward", String.valueOf(rewards));
			paraMap.put("state", String.valueOf(state));

			// Without a question the file at imagePath is uploaded; with one, the post refers to
			// the search result by its id and is marked not free.
			if (question == null) {
				NetworkApi.getInstance().submitPost(imagePath, paraMap, new SubmitResponseListener());
			} else {
				paraMap.put("is_free", "0");
				paraMap.put("image_search_id", String.valueOf(question.getSearchResultQuestionId()));
				NetworkApi.getInstance().submitSearchPost(paraMap, new SubmitResponseListener());
			}
		} else {
			// Offline is handled exactly like a failed request.
			submitResponse = null;
			handler.sendEmptyMessage(MSG_SUBMIT_RESPONSE);
		}
	}

	/**
	 * Builds the pay prompt from a code-24 reply; type 1, 2 or 3 picks the period word put into
	 * the %1$s slot of the tip, and any other type leaves that slot empty.
	 */
	private void showPayTip(final UseHelpResultInfo info) {
		String when = "";
		switch (info.type) {
		case 1:
			when = "本月";
			break;
		case 2:
			when = "本周";
			break;
		case 3:
			when = "今天";
			break;
		default:
			break;
		}

		String tip = activity.getResources().getString(R.string.pay_tip);
		tip = tip.replace("%1$s", when);

		final DialogBuilders.PayTipDialogBuilder dialog = new DialogBuilders.PayTipDialogBuilder(activity);
		dialog.setTip(tip);
		dialog.setCreditBalance(info.credit_balance);
		dialog.setMoneyBalance(info.money_balance);
		// Either option stores the chosen pay state and resends the post from the last submit, so
		// the form is not validated again.
		dialog.setCreditOption(info.credit_cost, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(1);
				sendPost();
				dialog.dismiss();
			}
		});
		dialog.setMoneyOption(info.money_cost, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(2);
				sendPost();
				dialog.dismiss();
			}
		});
		// Cancelling only closes the dialog; state stays as it was and nothing is sent.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Saves grade and subject under the GRADE and FILTERED_SUBJECT preference keys in a single
	 * commit.
	 */
	public static void saveFilter(String grade, String subject) {
		PrefsManager.getInstance().putString("GRADE", grade).putString("FILTERED_SUBJECT", subject).commit();
	}

	/**
	 * In inline mode findViews must run before initViews, which uses the views it found; button
	 * mode resets minReward to 0 and needs the submitButton given to the constructor.
	 */
	private void init() {
		if (!isInlineMode) {
			minReward = 0;
			initProgressDialog();
			setSubmitClickListener();
		} else {
			initConsts();
			findViews();
			initViews();
		}
	}

	/**
	 * minReward becomes 1 only for one specific channel value, else 0; if reading the channel
	 * throws, the earlier value is kept and the error logged.
	 */
	private void initConsts() {
		try {
			String channel = LejentUtils.getChannel();
			if (channel != null && channel.equals("cn_afanti_huawei")) {
				minReward = 1;
			} else {
				minReward = 0;
			}
		} catch (Exception e) {
			Logger.error(TAG, "initConsts, error: " + e);
		}
	}

	private void findViews() {
		submitIcon = (ImageButton) rootView.findViewById(R.id.ivQuestionSubmitIcon);
		contentInput = (EditText) rootView.findViewById(R.id.etQuestionSubmitInfomation);
		offerSeekBar = (SeekBar) rootView.findViewById(R.id.sbQuestionSubmitOffer);
		offerRate = (TextView) rootView.findViewById(R.id.tvItemQuestionSubmitOfferRate);
		submitButton = (Button) rootView.findViewById(R.id.btQuestionSubmit);
		filterButton = (ImageButton) rootView.findViewById(R.id.imbSubmitQuestionFilter);
		bonusButton = (ImageButton) rootView.findViewById(R.id.imbSubmitQuestionBonus);
		notifyText = (TextView) rootView.findViewById(R.id.tvQuestionSubmitNotifyTxt);
		seekHelpIcon = (ImageButton) rootView.findViewById(R.id.imbSubmitQuestionSeekHelpIcon);
		seekHelpText = (TextView) rootView.findViewById(R.id.tvQuestionSubmitSeekHelpTxt);
		freeIcon = (ImageView) rootView.findViewById(R.id.ivQuestionSubmitFree);
		awardTips = (TextView) rootView.findViewById(R.id.tv_awardTips);
		submitLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutQuestionSubmit3);
		seekHelpLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutSeekHelp);

		// The count text starts disabled; fetchHomeworkRemain enables it only after a failed
		// request, so a tap then retries the fetch.
		correctNumText = (TextView) rootView.findViewById(R.id.tv_num_correct);
		correctNumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchHomeworkRemain();
			}
		});
		correctNumText.setEnabled(false);

		initProgressDialog();
	}

	private void initViews() {
		initOfferRate();
		bindOfferSeekBar();
		updateTargetViews();
		setListeners();
		loadImage();
	}

	/**
	 * Shows '0/balance' and caps the bar at the smaller of balance and MAX_REWARD, treating a
	 * negative balance as 0: balance 30 gives '0/30' and max 30, balance 80 gives max 50, balance
	 * -5 gives '0/0' and max 0.
	 */
	private void initOfferRate() {
		offerRate.setText(0 + "/" + (UserInfo.getInstance().getAccount_balance() > 0 ? UserInfo.getInstance()
				.getAccount_balance() : 0));
		offerSeekBar.setMax(Math.min(UserInfo.getInstance().getAccount_balance() > 0 ? UserInfo.getInstance()
				.getAccount_balance() : 0, MAX_REWARD));
	}

	/**
	 * Hands seek bar setup to OfferSeekBarBinder with a null argument; onActivityResult calls this
	 * again for request code 64.
	 */
	private void bindOfferSeekBar() {
		OfferSeekBarBinder binder = new OfferSeekBarBinder(null);
		binder.setSeekBar(offerSeekBar);
		binder.setRateText(offerRate);
		binder.bind();
	}

	/**
	 * Needs filterView stored by setFilterView. A choice in the filter view updates grade and
	 * subject, and they are saved to preferences only when neither is null.
	 */
	private void initFilterView() {
		filterView.setNoFilterSupported(false);
		if (grade != null) {
			filterView.setCurrentGrade(grade);
		}
		if (subject != null) {
			filterView.setCurrentSubject(subject);
		}
		filterView.setOnFilterListener(new FilterView.FilterListener() {

			@Override
			public void onFilter(String grade, String subject) {
				SubmitPostHelper.this.grade = grade;
				SubmitPostHelper.this.subject = subject;
				if (SubmitPostHelper.this.grade != null && SubmitPostHelper.this.subject != null) {
					SubmitPostHelper.saveFilter(SubmitPostHelper.this.grade, SubmitPostHelper.this.subject);
				}
			}
		});
	}

	/**
	 * Sets hints, tips and the button label for the current target. For a question, recognise
	 * status 10002 or 10003 shows a warning; the 10003 span colours characters 14 to 17 red
	 * because the end index 18 is exclusive.
	 */
	private void updateTargetViews() {
		if (isSpamTarget()) {
			contentInput.setHint("说几句描述一下这张神奇的图片！会有更多回复~");

			if (question != null) {
				switch (question.getRecognizeStatus()) {
				case 10002:
					awardTips.setText("题目模糊，建议重拍~");
					awardTips.setVisibility(View.VISIBLE);
					break;
				case 10003:
					SpannableString spannable = new SpannableString("题目请求助学霸，在开小差学霸无法解答");
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					awardTips.setText(spannable);
					awardTips.setVisibility(View.VISIBLE);
					break;
				default:
					awardTips.setVisibility(View.INVISIBLE);
					break;
				}
			}
			// With no tag chosen the spam form shows the tag prompt and the same red warning,
			// replacing whatever the status switch set.
			if (TextUtils.isEmpty(filteredTag)) {

				notifyText.setText(activity.getResources().getString(R.string.question_spam_submit_notify_txt));

				SpannableString spannable = new SpannableString("题目请求助学霸，在开小差学霸无法解答");
				spannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				awardTips.setText(spannable);
				awardTips.setVisibility(View.VISIBLE);
			}

			// Hints and descriptions are built once from three resource arrays read in parallel by
			// index, so the hint and description arrays need at least as many entries as the tag
			// array.
			if (tagHints == null || tagDescriptions == null) {
				tagHints = new HashMap<String, String>();
				tagDescriptions = new HashMap<String, String>();

				String[] tags = activity.getResources().getStringArray(R.array.question_square_tag_array);
				String[] hints = activity.getResources().getStringArray(R.array.default_hints_of_tags);
				String[] descriptions = activity.getResources().getStringArray(R.array.default_descriptions_of_tags);
				for (int i = 0; i < tags.length; ++i) {
					tagHints.put(tags[i], hints[i]);
					tagDescriptions.put(tags[i], descriptions[i]);
				}
			}

			// 通知朋友 免费
			if (!hasFriends()) {
				// Free labels are set only when no friends are chosen, so names shown by
				// onActivityResult are kept.
				seekHelpText.setText("通知好友");
				freeIcon.setVisibility(View.VISIBLE);
			}
			submitButton.setText("开小差");
		} else {
			// Non-spam targets: homework only changes the hint, then the recognise status picks
			// the tip; the default case colours characters 7 to 11 yellow and leaves the tip's
			// visibility unchanged.
			if (postTarget == TARGET_HOMEWORK) {
				contentInput.setHint("作业做完啦，请老师帮忙看一看，批改一下");
			}
			// 请教
			if (question != null) {
				switch (question.getRecognizeStatus()) {
				case 10002:
					awardTips.setText("题目模糊学霸看不清，建议重拍~");
					awardTips.setVisibility(View.VISIBLE);
					break;
				case 10003:
					SpannableString spannable = new SpannableString("非题目请发开小差，求助学霸会删帖封号！");
					spannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 14, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					awardTips.setText(spannable);
					awardTips.setVisibility(View.VISIBLE);
					break;
				default:
					spannable = new SpannableString("采纳满意答案，奖励1学币");
					spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 7, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					awardTips.setText(spannable);
					break;
				}
			}

			// 朋友回答 免费
			if (!hasFriends()) {
				seekHelpText.setText("求助好友");
				freeIcon.setVisibility(View.VISIBLE);
			}
			// Label depends only on whether the target is homework.
			submitButton.setText(postTarget == TARGET_HOMEWORK ? "提交" : "求助");
		}

		contentInput.setCursorVisible(true);

	}

	private void setListeners() {
		submitIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = getImagePath();
				Intent intent = new Intent();
				intent.putExtra("imageUrl", path);
				intent.setClass(activity, QuestionImageActivity.class);
				activity.startActivity(intent);
			}
		});

		contentInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Consuming ACTION_DOWN when checkLogin returns false keeps the field from taking
				// focus while logged out; otherwise the event passes on and ACTION_UP is reported
				// as a click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return !activity.checkLogin();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					view.performClick();
				}
				return false;
			}
		});

		// The helper is its own listener for the reward bar through the SeekBar callbacks below.
		offerSeekBar.setOnSeekBarChangeListener(this);

		// Icon, label and free badge share one listener, as do the filter button and the notice
		// text.
		SeekHelpClickListener seekHelpClickListener = new SeekHelpClickListener();
		seekHelpIcon.setOnClickListener(seekHelpClickListener);
		seekHelpText.setOnClickListener(seekHelpClickListener);
		freeIcon.setOnClickListener(seekHelpClickListener);

		FilterClickListener filterClickListener = new FilterClickListener();
		filterButton.setOnClickListener(filterClickListener);
		notifyText.setOnClickListener(filterClickListener);
		setSubmitClickListener();
	}

	private void setSubmitClickListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug(TAG, "submit button clicked");
				submit();
			}
		});
	}

	/**
	 * Shown when grade and subject are set but the reward is below minReward; it offers the task
	 * screen, the answer tab of MainActivity, or closing.
	 */
	private void showRewardNecessaryDialog() {
		final DialogBuilders.RewardDialogBuilder builder = new DialogBuilders.RewardDialogBuilder(activity);
		builder.setImage(R.drawable.simple_dialog_reward_necessary);

		builder.setFirstButton("", "做任务>", new DialogBuilders.RewardDialogBuilder.DialogButtonCallback() {
			@Override
			public void onClick(final Dialog dialog) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, UserTaskActivity.class));
			}
		});
		builder.setSecondButton("去答题>", new DialogBuilders.RewardDialogBuilder.DialogButtonCallback() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				activity.startActivity(new Intent(activity, MainActivity.class).putExtra("TARGET_TAB",
						TabCodes.getTabCode(TabCodes.ANSWER)));
			}
		});
		builder.setCancelButton("知道了", new DialogBuilders.RewardDialogBuilder.DialogButtonCallback() {
			@Override
			public void onClick(final Dialog dialog) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	private void loadImage() {
		String path = getImagePath();
		if (path == null) {
			Logger.warn(TAG, "image path is null");
		} else {
			ImageLoader.loadImage(submitIcon, "file://" + path, 0, 0);
		}
	}

	/**
	 * Runs after filter choices and seek bar release; it combines the form checks with canSubmit,
	 * so a homework post also needs a remaining count above 0.
	 */
	private void updateSubmitButton() {
		if (isSpamTarget()) {
			submitButton.setEnabled(filteredTag != null ? canSubmit() : false);
		} else {
			submitButton.setEnabled(rewardAmount >= minReward && grade != null && subject != null ? canSubmit() : false);
		}
	}

	/**
	 * Returns one of the five texts, chosen uniformly by nextInt.
	 */
	private String randomSeekHelpText() {
		Random random = new Random();
		int i = random.nextInt(SEEK_HELP_TEXTS.length);
		return SEEK_HELP_TEXTS[i];
	}

	private String defaultHomeworkText() {
		return DEFAULT_HOMEWORK_TEXT;
	}

	/**
	 * Uses rootView's window token, so it needs inline mode.
	 */
	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	private boolean isSpamTarget() {
		return postTarget == TARGET_SPAM;
	}

	/**
	 * Restores the label for the current target after the friend list was cleared; the free badge
	 * is shown in both cases.
	 */
	private void resetSeekHelpText() {
		if (isSpamTarget()) {
			seekHelpText.setText("通知好友");
			freeIcon.setVisibility(View.VISIBLE);
		} else {
			seekHelpText.setText("求助好友");
			freeIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A path set through setImagePath takes precedence over the question's own path; null when
	 * neither exists.
	 */
	private String getImagePath() {
		if (imagePath != null)
			return imagePath;
		else if (question != null)
			return question.getImagePath();
		else
			return null;
	}

	private boolean hasFriends() {
		return referedFriends != null && !referedFriends.isEmpty();
	}

	/**
	 * Spinner that ignores touches outside it; sendPost shows it and the handler dismisses it.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("加载中..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Disables the button first so a second tap cannot start another send; every early return
	 * re-enables it through canSubmit.
	 */
	public void submit() {
		if (submitButton != null)
			submitButton.setEnabled(false);

		if (isInlineMode) {
			hideKeyboard();
		}
		// Typed text wins. Otherwise a spam post uses the chosen tag's description, and if the
		// text is still null a random plea or the homework default is used; a questionText left
		// from an earlier call is kept.
		if (contentInput != null && contentInput.getText().toString() != null && contentInput.getText().toString().length() > 0) {
			this.questionText = contentInput.getText().toString();
		} else {
			if (isSpamTarget() && filteredTag != null && tagDescriptions != null) {
				questionText = tagDescriptions.get(filteredTag);
			}
			if (questionText == null) {
				questionText = postTarget != TARGET_HOMEWORK ? randomSeekHelpText() : defaultHomeworkText();
			}
		}

		// Spam needs a tag. Other targets need grade and subject, and the toast names what is
		// missing: a reward below minReward asks for all three, a set subject asks for the grade,
		// a set grade asks for the subject. With both set, a reward below minReward opens the
		// reward dialog.
		if (isSpamTarget()) {
			if (filteredTag == null) {
				ToastUtils.show("请选择标签");
				if (submitButton != null) {
					submitButton.setEnabled(canSubmit());
				}
				return;
			}
		} else if (TextUtils.isEmpty(grade) || TextUtils.isEmpty(subject)) {
			if (rewardAmount < minReward) {
				ToastUtils.show("请设置年级, 学科及悬赏");
			} else if (!TextUtils.isEmpty(subject)) {
				ToastUtils.show("请设置年级");
			} else if (!TextUtils.isEmpty(grade)) {
				ToastUtils.show("请设置学科");
			} else {
				ToastUtils.show("请设置年级和学科");
			}
			if (submitButton != null) {
				submitButton.setEnabled(canSubmit());
			}
			return;
		} else if (rewardAmount < minReward) {
			showRewardNecessaryDialog();

			if (submitButton != null) {
				submitButton.setEnabled(canSubmit());
			}
			return;
		}

		if (hasFriends() && rewardAmount < 0) {
			ToastUtils.showLong("求助好友至少悬赏0学币哦~");
			if (submitButton != null) {
				submitButton.setEnabled(canSubmit());
			}
		} else if (!activity.requireLogin(new BackActionBarActivity.LoginCallback() {
			@Override
			public void onLoggedIn() {
				submit();
			}
		})) {
			StatsTracker.onEventRes(R.string.umeng1_show_login_dialog, activity);

			if (submitButton != null) {
				submitButton.setEnabled(canSubmit());
			}
		} else {
			if (listener != null) {
				listener.onSubmitStart();
			}
			StatsTracker.onEventRes(R.string.umeng1_submit_post, activity);

			// 初始化数据
			post = new Post();
			long submitTime = System.currentTimeMillis();
			post.setUser(UserInfo.getInstance());
			post.setSubmitTime(submitTime);
			post.setQuestionInformation(questionText + mentionSuffix.toString());
			post.setGrade(grade);
			post.setSubject(subject);
			post.setCoinsCount(50);
			post.setReplysCount(0);
			post.setPostStatus(4);
			if (question != null) {
				post.setSearchResultQuestionId(question.getSearchResultQuestionId());
			}
			// Out-of-range rewards become 0, e.g. 70 is stored as 0.
			if (rewardAmount >= 0 && rewardAmount <= MAX_REWARD) {
				post.setRewards(rewardAmount);
			} else {
				post.setRewards(0);
			}

			if (isSpamTarget()) {
				post.setFilteredTag(filteredTag);
			}
			post.setPostTarget(postTarget);

			if (question != null) {
				post.setShared_url(question.getSharedUrl());
			}
			if (getImagePath() != null) {
				post.setClientImageName(getImagePath());
			}
			if (question != null && question.getPhotoUrl() != null) {
				post.setPhotoUrl(question.getPhotoUrl());
			}
			post.setReferedFriends(referedFriends);

			sendPost();
		}
	}

	/**
	 * Needs submitIcon, which only inline mode finds.
	 */
	public void setIconVisibility(int visibility) {
		submitIcon.setVisibility(visibility);
	}

	/**
	 * Request code 64 rebinds the reward bar; a friend picker result rebuilds the friend list, ids
	 * and mention suffix from scratch.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 64) {
			bindOfferSeekBar();
		} else if (requestCode == REQUEST_FILTER_USERS && resultCode == Activity.RESULT_OK) {
			referedFriends.clear();
			StringBuilder buffer = new StringBuilder();
			// 清除之前的id
			mentionSuffix.delete(0, mentionSuffix.length());
			seekHelpIds.delete(0, seekHelpIds.length());
			// No data means no friends: label and icon return to their defaults.
			if (data == null) { // 无好友
				resetSeekHelpText();
				seekHelpIcon.setImageResource(R.drawable.skin_normal_submit_question_seek_help_icon);
			} else {
				ArrayList<User> list = data.getExtras().getParcelableArrayList("USERS");
				// If the extras carry no list, referedFriends stays the cleared list and nothing
				// below changes the label.
				if (list != null) {
					referedFriends = list;
				}
				// For users 12 'x' and 34 'y' this gives seekHelpIds '#12#34', a suffix with '@x'
				// and '@y' each wrapped in two U+001F characters on both sides, and the label 'x,
				// y' once the trailing ', ' is cut.
				for (User user : referedFriends) {
					int userId = user.getUserId();
					String userName = user.getUserName();
					seekHelpIds.append("#").append(userId);
					mentionSuffix.append('\u001F').append('\u001F').append("@").append(userName).append('\u001F').append('\u001F');
					buffer.append(userName).append(", ");
				}
				if (buffer.length() > 2) {
					seekHelpText.setText(buffer.substring(0, buffer.length() - 2));
					freeIcon.setVisibility(View.GONE);
					seekHelpIcon.setImageResource(R.drawable.submit_question_seek_help_after);
				}
			}
		}
	}

	public void setListener(SubmitListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the view and at once applies the current grade and subject to it.
	 */
	public void setFilterView(FilterView filterView) {
		this.filterView = filterView;
		initFilterView();
	}

	/**
	 * Checks every grade name; each one contained in the text overwrites the last, so the match
	 * latest in the array wins. Null text leaves grade unchanged.
	 */
	public void setGradeFromText(String text) {
		if (text != null) {
			Resources resources = LorvifenApplication.getInstance().getResources();
			String[] grades = resources.getStringArray(R.array.question_square_grade_array);

			for (String grade : grades) {
				if (text.contains(grade)) {
					this.grade = grade;
				}
			}
		}
	}

	/**
	 * Uses layouts found by findViews, so it needs inline mode. Spam and homework hide the reward
	 * row; homework also hides the tips and the friend row, shows the count and starts fetching
	 * it.
	 */
	public void setTarget(int target) {
		postTarget = target;
		if (target == TARGET_SPAM) {
			submitLayout.setVisibility(View.GONE);
		}
		if (postTarget == TARGET_HOMEWORK) {
			submitLayout.setVisibility(View.GONE);
			awardTips.setVisibility(View.GONE);
			seekHelpLayout.setVisibility(View.GONE);
			correctNumText.setVisibility(View.VISIBLE);
			fetchHomeworkRemain();
		}
		if (isInlineMode) {
			updateTargetViews();
		}
	}

	/**
	 * Same last-match rule as setGradeFromText, applied to the subject array.
	 */
	public void setSubjectFromText(String text) {
		if (text != null) {
			Resources resources = LorvifenApplication.getInstance().getResources();
			String[] subjects = resources.getStringArray(R.array.question_square_subject_array);

			for (String subject : subjects) {
				if (text.contains(subject)) {
					this.subject = subject;
				}
			}
		}
	}

	/**
	 * Keeps rewardAmount in step with the bar and shows 'reward/balance', e.g. 10 with balance 30
	 * reads '10/30'; the bonus icon looks selected for any reward above 0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		rewardAmount = seekBar.getProgress();
		String rateText = rewardAmount + "/"
				+ (UserInfo.getInstance().getAccount_balance() > 0 ? UserInfo.getInstance().getAccount_balance() : 0);
		if (rewardAmount > 0) {
			bonusButton.setImageResource(R.drawable.submit_question_bonus_selected);
		} else {
			bonusButton.setImageResource(R.drawable.skin_normal_submit_question_bonus);
		}
		offerRate.setText(rateText);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Only prompts for login; dragging goes on either way.
		activity.checkLogin();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the submit button state is recomputed from the new reward.
		if (rewardAmount < 0 && hasFriends()) {
			seekBar.setProgress(0);
			ToastUtils.showLong("求助好友至少悬赏0学币哦~");
		}
		updateSubmitButton();
	}

	class SeekHelpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Opens the tips dialog only when logged in and the reward is below 0; any other tap
			// does nothing here.
			if (activity.checkLogin() && rewardAmount < 0) {
				showSeekHelpTips();
			}
		}

	}

	class FilterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the keyboard, then for a logged-in user opens the grade and subject dialog, or
			// the tag dialog for spam, both anchored below rootView.
			hideKeyboard();

			if (activity.checkLogin()) {
				if (!isSpamTarget()) {
					GradeFilterDialog dialog = new GradeFilterDialog(activity);

					// 作业批改版时，传入年级与学科数据
					if (postTarget == TARGET_HOMEWORK) {
						// Homework limits the choices to the primary grade array and its own
						// subject array.
						String[] grades = activity.getResources().getStringArray(R.array.primary_grade_array);
						String[] subjects = activity.getResources().getStringArray(R.array.question_square_subject_array_0);
						dialog.setOptions(grades, subjects);
					}

					if (SubmitPostHelper.this.grade != null) {
						dialog.setGrade(SubmitPostHelper.this.grade);
					}
					if (SubmitPostHelper.this.subject != null) {
						dialog.setSubject(SubmitPostHelper.this.subject);
					}
					dialog.setNoFilterSupported(false);
					dialog.setListener(new GradeFilterDialog.GradeFilterListener() {

						@Override
						public void onFilter(String grade, String subject) {
							SubmitPostHelper.this.grade = grade;
							SubmitPostHelper.this.subject = subject;
							// Only a full choice marks the filter as done and shows
							// 'grade、subject'; otherwise the default notice returns.
							if (SubmitPostHelper.this.grade != null && SubmitPostHelper.this.subject != null) {
								filterButton.setImageResource(R.drawable.submit_question_filter_completed);

								notifyText.setText(SubmitPostHelper.this.grade + "、" + SubmitPostHelper.this.subject);
							} else {
								notifyText.setText(activity.getResources().getString(R.string.question_submit_notify_txt));
								filterButton.setImageResource(R.drawable.submit_question_filter);
							}
							updateSubmitButton();
						}
					});
					dialog.showBelow(rootView);
				} else {
					SubjectFilterDialog dialog = new SubjectFilterDialog(activity);
					if (filteredTag != null) {
						dialog.setSelectedTag(filteredTag);
					}
					dialog.setListener(new SubjectFilterDialog.SubjectFilterListener() {

						@Override
						public void onTagSelected(String tag) {
							// A chosen tag becomes the notice text and, when a hint exists for it,
							// replaces the input hint.
							filteredTag = tag;
							if (filteredTag != null) {
								filterButton.setImageResource(R.drawable.submit_question_filter_completed);

								notifyText.setText(filteredTag);
								if (tagHints != null) {
									String hint = tagHints.get(filteredTag);
									if (hint != null) {
										contentInput.setHint(hint);
									}
								}
							} else {
								notifyText.setText(activity.getResources().getString(R.string.question_spam_submit_notify_txt));
								filterButton.setImageResource(R.drawable.submit_question_filter);
							}
							updateSubmitButton();
						}
					});
					dialog.showBelow(rootView);
				}
			}
		}

	}

	/**
	 * Both callbacks write submitResponse before posting the message, so the handler reads the
	 * reply that belongs to it.
	 */
	class SubmitResponseListener extends ApiCallback<String> {

		@Override
		public void onError(VolleyError e) {
			submitResponse = null;
			handler.sendEmptyMessage(MSG_SUBMIT_RESPONSE);
		}

		@Override
		public void onSuccess(String response) {
			submitResponse = response;
			handler.sendEmptyMessage(MSG_SUBMIT_RESPONSE);
		}

	}

	/**
	 * onSubmitStart fires once validation and login pass, just before the post is built; success
	 * or failure may follow from the handler.
	 */
	public interface SubmitListener {
		void onSubmitStart();

		void onSubmitSuccess(Post post);

		void onSubmitFailure(Post post);
	}

	/**
	 * True for every target but homework; homework needs homeworkRemain above 0.
	 */
	boolean canSubmit() {
		return postTarget != TARGET_HOMEWORK || postTarget == TARGET_HOMEWORK && homeworkRemain > 0;
	}

	public void fetchHomeworkRemain() {
		// Runs only for one channel value; the button is disabled while the count loads and
		// re-enabled on status 0 only when the count is above 0, otherwise the server message or a
		// retry label is shown.
		if (LejentUtils.getChannel().equals("cn_afanti_zuoyeba")) {

			correctNumText.setText("正在获取作业批改次数...");
			submitButton.setEnabled(false);

			// Asks for the current user's remaining count; the reply is an object with status, msg
			// and data.homework_remain.
			HomeworkRemainRequest request = new HomeworkRemainRequest.HomeworkRemainRequestBuilder()
					.url(LejentUtils.BASE_URL + "/answer/get_student_homework_remain/")
					.param("user_id", UserInfo.getInstance().userID)
					.listener(new ResponseListeners.SuccessListener<String>() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject responseDescriptor = new JSONObject(response);
								int status = responseDescriptor.getInt("status");
								String msg = responseDescriptor.getString("msg");
								JSONObject data = responseDescriptor.getJSONObject("data");
								if (status == 0) {
									homeworkRemain = data.getInt("homework_remain");
									correctNumText.setVisibility(View.VISIBLE);
									correctNumText.setText("作业批改还剩" + homeworkRemain + "次");

									if (homeworkRemain > 0) {
										submitButton.setEnabled(canSubmit());
									}
								} else {
									correctNumText.setText(msg);
									submitButton.setEnabled(false);
								}
							} catch (Exception e) {
							}
						}
					}).errorListener(new ResponseListeners.FailureListener() {
						@Override
						public void onFailure(VolleyError error) {
							correctNumText.setEnabled(true);
							correctNumText.setText("点击刷新");
							submitButton.setEnabled(false);
						}
					}).build();
			RequestQueueManager.getInstance().add(request);
		}
	}

	/**
	 * Holds the pay option chosen in showPayTip: 1 credit, 2 money, 0 before any choice. sendPost
	 * sends it as "state".
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Stores the path used by getImagePath and by sendPost when there is no question, then reloads
	 * the preview, which needs submitIcon from inline mode.
	 */
	public void setImagePath(String path) {
		imagePath = path;
		loadImage();

	}

	/**
	 * The OK button is wired after show(); the view is already inflated, so findViewById finds it.
	 */
	public void showSeekHelpTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_seek_help_tips, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();

		Button okButton = (Button) view.findViewById(R.id.btSeekHelpTips);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns the pay state last set by setState, 0 until a pay option is chosen.
	 */
	public int getState() {
		return state;
	}
}
