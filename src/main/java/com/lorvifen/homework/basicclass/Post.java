/*
 * Data class for a post, filled from JSON and passed between screens as a Parcelable.
 * writeToParcel writes the whole object as one Gson JSON string, and CREATOR, built by
 * User.creator, parses that string back. Every non-transient field therefore survives the trip,
 * nested users included. isSpam compares the post target with SubmitPostHelper.TARGET_SPAM.
 */
package com.lorvifen.homework.basicclass;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import unnamed.ResponseParser;
import unnamed.SubmitPostHelper;

/** A post (question asked to classmates or teachers); JSON keys follow the field names. */
public class Post implements Parcelable {
	/**
	 * Public, unlike the other fields, so callers can set them directly as well as through the
	 * setters.
	 */
	public String grade, subject;
	long postId;
	User user;
	String questionInformation;
	/**
	 * Names such as replysCount and shared_url are also the JSON keys, so renaming any field
	 * changes what is read from the server and from parcels.
	 */
	int rewards, postTarget, replysCount, postStatus, resolveStatus, coinsCount, inMyNoteBook, postType;
	long submitTime, searchResultQuestionId;
	String filteredTag, shared_url, clientImageName, photoUrl;
	ArrayList<User> referedFriends;

	public boolean isSpam() { return postTarget == SubmitPostHelper.TARGET_SPAM; }
	public long getSearchResultQuestionId() { return searchResultQuestionId; }
	public void setSearchResultQuestionId(long v) { searchResultQuestionId = v; }
	public long getPostId() { return postId; }
	public void setPostId(long v) { postId = v; }
	public String getGrade() { return grade; }
	public void setGrade(String v) { grade = v; }
	public String getSubject() { return subject; }
	public void setSubject(String v) { subject = v; }
	public String getShared_url() { return shared_url; }
	public void setShared_url(String v) { shared_url = v; }
	public User getUser() { return user; }
	public void setUser(User v) { user = v; }
	public String getClientImageName() { return clientImageName; }
	public void setClientImageName(String v) { clientImageName = v; }
	public String getPhotoUrl() { return photoUrl; }
	public void setPhotoUrl(String v) { photoUrl = v; }
	public void setResolveStatus(int v) { resolveStatus = v; }
	public int getPostType() { return postType; }
	public int getReplysCount() { return replysCount; }
	public void setReplysCount(int v) { replysCount = v; }
	public int getInMyNoteBook() { return inMyNoteBook; }
	public void setPostStatus(int v) { postStatus = v; }
	public int getPostTarget() { return postTarget; }
	public void setPostTarget(int v) { postTarget = v; }
	public int getRewards() { return rewards; }
	public void setRewards(int v) { rewards = v; }
	public String getQuestionInformation() { return questionInformation; }
	public void setQuestionInformation(String v) { questionInformation = v; }
	public void setSubmitTime(long v) { submitTime = v; }
	public void setCoinsCount(int v) { coinsCount = v; }
	public void setFilteredTag(String v) { filteredTag = v; }
	public void setReferedFriends(ArrayList<User> v) { referedFriends = v; }

	public int describeContents() { return 0; }
	/**
	 * Must stay the parcel's only write, because the creator reads back exactly one string.
	 */
	public void writeToParcel(Parcel p, int flags) { p.writeString(ResponseParser.GSON.toJson(this)); }
	public static final Parcelable.Creator<Post> CREATOR = User.creator(Post.class);
}
