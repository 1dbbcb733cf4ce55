/*
 * Data class for a photographed question and its answer, parcelled the same way as Post: one Gson
 * JSON string out, parsed back by User.creator. The answer state lives in the nested Status.
 * QuestionDetailListAdapter reads it to choose between the answer page, the no-answer text and the
 * searching text.
 */
package com.lorvifen.homework.basicclass;

import android.os.Parcel;
import android.os.Parcelable;
import unnamed.ResponseParser;

/** A photographed question and its search answer; JSON keys follow the field names. */
public class Question implements Parcelable {
	long searchResultQuestionId;
	String imagePath, imageUrl, photoUrl, grade, subject, sharedUrl, answerData, adInfo;
	int sourceType, recognizeStatus, inMyNoteBook, answerType;
	long answerTime;
	/**
	 * Starts at -2, so a new question counts as still searching until setQuestionStatus or the
	 * JSON sets a value.
	 */
	Status answerStatus = new Status();

	/** questionStatus: 1 answered, 2 no answer, <= 0 still searching. */
	public static class Status { public int questionStatus = -2; }

	public Status getAnswerStatus() { return answerStatus; }
	public void setQuestionStatus(int v) { answerStatus.questionStatus = v; }
	/**
	 * Compares recognizeStatus with one fixed code; no other status counts.
	 */
	public boolean isSpam() { return recognizeStatus == 10003; }
	public long getSearchResultQuestionId() { return searchResultQuestionId; }
	public void setSearchResultQuestionId(long v) { searchResultQuestionId = v; }
	public int getSourceType() { return sourceType; }
	public void setSourceType(int v) { sourceType = v; }
	public String getGrade() { return grade; }
	public void setGrade(String v) { grade = v; }
	public String getSubject() { return subject; }
	public void setSubject(String v) { subject = v; }
	public String getSharedUrl() { return sharedUrl; }
	public void setSharedUrl(String v) { sharedUrl = v; }
	public String getImagePath() { return imagePath; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String v) { imageUrl = v; }
	/** The server's photo of the question; the image URL when none was given. */
	public String getPhotoUrl() { return photoUrl != null ? photoUrl : imageUrl; }
	public String getAnswerData() { return answerData; }
	public void setAnswerData(String v) { answerData = v; }
	public int getInMyNoteBook() { return inMyNoteBook; }
	public int getAnswerType() { return answerType; }
	public void setAnswerType(int v) { answerType = v; }
	public long getAnswerTime() { return answerTime; }
	public void setAnswerTime(long v) { answerTime = v; }
	public String getAdInfo() { return adInfo; }
	public void setAdInfo(String v) { adInfo = v; }
	public int getRecognizeStatus() { return recognizeStatus; }

	public int describeContents() { return 0; }
	/**
	 * A full Gson round trip, so the answer HTML in answerData travels inside the parcel too.
	 */
	public void writeToParcel(Parcel p, int flags) { p.writeString(ResponseParser.GSON.toJson(this)); }
	public static final Parcelable.Creator<Question> CREATOR = User.creator(Question.class);
}
