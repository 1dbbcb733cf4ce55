/*
 * Feeds the question detail list. Position 0 is a single header view, built once and re-bound on
 * every call; the other positions are recycled comment rows from the comments list. The header
 * shows either a Question (thumbnail, answer page or search status) or a Post (text, grade and
 * subject, thumbnail). The screen pushes state in through setNetworkState, setDownloadSpeed and
 * setPageState, and onAnswerUpdated re-binds the header. Tapping a comment on a post moves the
 * ReplyView to that comment and highlights the row.
 */
package com.lorvifen.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.homework.vv.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;
import com.lorvifen.homework.view.ReplyView;

import java.util.ArrayList;

import unnamed.CommentItem;
import unnamed.ImageLoader;
import unnamed.PostHelper;
import unnamed.ViewUtils;

/** Question detail list: row 0 is the question (picture, answer or search state) or the post; then the comments. */
public class QuestionDetailListAdapter extends BaseAdapter {
	private final Question question;
	private final Post post;
	private final ArrayList<CommentItem> comments;
	private final ReplyView replyView;
	private final Context context;
	private final OnLayoutReadyListener layoutListener;
	/**
	 * Kept for the adapter's lifetime and returned for position 0 whatever view is offered, so
	 * recycling never reloads the WebView inside it.
	 */
	private View header;
	private WebView webView;
	/**
	 * The last thumbnail path and answer HTML bound, so re-binds after notifyDataSetChanged skip
	 * reloading unchanged content.
	 */
	private String shownImage, shownAnswer;
	/**
	 * replyPosition -1 highlights no row. networkState -1 selects the network-unavailable text;
	 * any other value leaves the search text.
	 */
	private int replyPosition = -1, networkState = 1;
	private float downloadSpeed;
	private boolean active = true;

	public interface OnLayoutReadyListener {
		void onLayoutReady();
	}

	public QuestionDetailListAdapter(Post post, ArrayList<CommentItem> comments, PullToRefreshListView listView,
			LinearLayout optionsLayout, ReplyView replyView, int fromWhere, Context context) {
		// Post mode: the question stays null and no layout listener is set.
		this(null, post, comments, replyView, context, null);
	}

	public QuestionDetailListAdapter(Question question, ArrayList<CommentItem> comments, PullToRefreshListView listView,
			LinearLayout optionsLayout, ReplyView replyView, int fromWhere, Context context, OnLayoutReadyListener l) {
		this(question, null, comments, replyView, context, l);
	}

	private QuestionDetailListAdapter(Question q, Post p, ArrayList<CommentItem> c, ReplyView r, Context ctx,
			OnLayoutReadyListener l) {
		question = q;
		post = p;
		comments = c;
		replyView = r;
		context = ctx;
		layoutListener = l;
	}

	public int getCommentCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public int getCount() {
		return 1 + getCommentCount();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the question when there is one, otherwise the post; comment positions
		// shift down by one.
		return position == 0 ? (question != null ? question : post) : comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the header out of the recycled views offered to comment rows.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (position == 0) {
			if (header == null) {
				header = LayoutInflater.from(context).inflate(R.layout.item_question_detail_header, parent, false);
				webView = header.findViewById(R.id.wvAnswerQuestionDetail);
				// Never removed, so onLayoutReady may run on every layout pass once the header has
				// a width; passes with zero width are skipped.
				header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (layoutListener != null && header.getWidth() > 0)
							layoutListener.onLayoutReady();
					}
				});
			}
			bindHeader();
			return header;
		}
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.item_question_detail_comment, parent, false);
		final CommentItem c = comments.get(position - 1);
		((TextView) view.findViewById(R.id.tvCommentUser)).setText((c.getUser() == null ? "同学" : c.getUser().getUserName())
				+ (c.getAcceptStatus() == 1 ? "  已采纳" : ""));
		((TextView) view.findViewById(R.id.tvCommentContent))
				.setText(c.getContent() + (TextUtils.isEmpty(c.getImageUrl()) ? "" : " [图片]"));
		// Only the row being replied to gets the highlight colour; 0 clears it on recycled rows.
		view.setBackgroundColor(position == replyPosition ? 0xFFE8F4FD : 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only post comments take replies. In question mode, or when PostHelper disables
				// replies, a tap does nothing.
				if (post == null || PostHelper.isReplyDisabled(post))
					return;
				setReplyPosition(position);
				replyView.bindPostReply(post.getPostId(), c.getCommentId(), post.getUser().isAudioSupported());
				replyView.showInput();
			}
		});
		return view;
	}

	private void bindHeader() {
		if (webView == null) // not inflated yet, or destroyed
			return;
		TextView text = header.findViewById(R.id.tvHeaderText), info = header.findViewById(R.id.tvHeaderInfo),
				status = header.findViewById(R.id.tvHeaderStatus);
		String image;
		boolean answered = false;
		if (question != null) {
			image = question.getImagePath();
			// Status 1 shows the answer page, 2 the no-answer text, and any other value the
			// searching text.
			int s = question.getAnswerStatus().questionStatus;
			answered = s == 1;
			if (answered && !TextUtils.equals(shownAnswer, question.getAnswerData())) {
				shownAnswer = question.getAnswerData();
				webView.loadDataWithBaseURL(null, shownAnswer == null ? "" : shownAnswer, "text/html", "utf-8", null);
			}
			// Network trouble takes priority over both other texts. A speed of 12.34 is appended
			// as " 12.3KB/s"; zero or less appends nothing.
			status.setText(networkState == -1 ? "网络不可用，请检查网络后重试" : s == 2 ? "暂时没有找到答案，可以求助同学或老师"
					: "正在搜索答案…" + (downloadSpeed > 0 ? String.format(" %.1fKB/s", downloadSpeed) : ""));
		} else {
			image = post.getClientImageName();
			text.setText(post.getQuestionInformation());
			// A null part becomes empty, so grade "7" with no subject reads "7 · ".
			info.setText(TextUtils.join(" · ", new String[] { emptyIfNull(post.getGrade()), emptyIfNull(post.getSubject()) }));
		}
		text.setVisibility(question == null ? View.VISIBLE : View.GONE);
		info.setVisibility(question == null ? View.VISIBLE : View.GONE);
		status.setVisibility(question != null && !answered ? View.VISIBLE : View.GONE);
		webView.setVisibility(answered ? View.VISIBLE : View.GONE);
		ImageView thumb = header.findViewById(R.id.imbItemQuestionDiscusBoardQuestionThumb);
		// An empty or null path hides the thumbnail; a path that differs from the last one shows
		// it and loads the file.
		if (TextUtils.isEmpty(image)) {
			thumb.setVisibility(View.GONE);
		} else if (!image.equals(shownImage)) {
			shownImage = image;
			thumb.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(thumb, "file://" + image, 0, 0);
		}
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	public void setReplyPosition(int position) {
		replyPosition = position;
		// Redraws every row, including the header, whose bind skips unchanged content.
		notifyDataSetChanged();
	}

	/** Adds room under the answer so the list can scroll the picture away while the guide is open. */
	public void addSpaceView(View space) {
		// The view must already have layout params; the 160 dp height is converted to pixels.
		space.getLayoutParams().height = ViewUtils.dpToPx(context, 160);
		space.setVisibility(View.VISIBLE);
		space.requestLayout();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void destroyWebView(WebView w) {
		if (w == null)
			return;
		if (w.getParent() instanceof ViewGroup)
			((ViewGroup) w.getParent()).removeView(w);
		w.destroy();
		// Clearing the field makes later binds and setActive skip the destroyed view.
		if (w == webView)
			webView = null;
	}

	/** 18: the screen is paused, 19: resumed. */
	public void setPageState(int state) {
		// Any value other than 18 counts as active.
		setActive(state != 18);
	}

	/** Pauses the answer page while the screen is stopped. */
	public void setActive(boolean active) {
		// The WebView is paused or resumed only when the state changes, so repeated calls with the
		// same value do nothing.
		if (webView != null && active != this.active) {
			if (active)
				webView.onResume();
			else
				webView.onPause();
		}
		this.active = active;
	}

	public void setNetworkState(int state) {
		// Takes effect at the next header bind; this setter and setDownloadSpeed do not redraw.
		networkState = state;
	}

	public void setDownloadSpeed(float speed) {
		downloadSpeed = speed;
	}

	public void onAnswerUpdated() {
		bindHeader();
	}
}
