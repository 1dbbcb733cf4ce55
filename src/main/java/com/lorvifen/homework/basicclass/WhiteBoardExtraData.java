/*
 * Carries the question and post ids, source type, video path, grade and subject into the tutoring
 * tab, parcelled as one Gson JSON string through User.creator. MainActivity reads it from the
 * "wbExtraData" extra and shows only the ids, grade and subject; fromType and videoPath are only
 * written here.
 */
package com.lorvifen.homework.basicclass;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.ResponseParser;

/** What the tutoring tab is handed. */
public class WhiteBoardExtraData implements Parcelable {
	long questionId, postId;
	int fromType;
	String videoPath, grade, subject;

	public void setQuestionId(long v) { questionId = v; }
	public void setPostId(long v) { postId = v; }
	public void setFromType(int v) { fromType = v; }
	public void setVideoPath(String v) { videoPath = v; }
	public void setGrade(String v) { grade = v; }
	public void setSubject(String v) { subject = v; }
	public long getQuestionId() { return questionId; }
	public long getPostId() { return postId; }
	public String getGrade() { return grade; }
	public String getSubject() { return subject; }

	public int describeContents() { return 0; }
	public void writeToParcel(Parcel p, int flags) { p.writeString(ResponseParser.GSON.toJson(this)); }
	public static final Parcelable.Creator<WhiteBoardExtraData> CREATOR = User.creator(WhiteBoardExtraData.class);
}
