/*
 * Plain data holder for a collected entry: ids, local and server timestamps, status codes, and the
 * user, question or post it points to. The fields are package-private and carry no logic. Since
 * the JSON keys follow the field names, renaming a field changes what is written and read. Several
 * fields have only a setter.
 */
package com.lorvifen.homework.basicclass;

/** A notebook (collected question) entry, stored locally as JSON. */
public class Collection {
	long collectionId, createTime, updateTime, serverCreateTime, serverUpdateTime;
	int deleteStatus, status, source;
	User user;
	Question question;
	Post post;
	String grade, subject;

	public long getCollectionId() { return collectionId; }
	public void setCollectionId(long v) { collectionId = v; }
	public int getDeleteStatus() { return deleteStatus; }
	public void setDeleteStatus(int v) { deleteStatus = v; }
	public void setCreateTime(long v) { createTime = v; }
	public void setUpdateTime(long v) { updateTime = v; }
	public void setServerCreateTime(long v) { serverCreateTime = v; }
	public void setServerUpdateTime(long v) { serverUpdateTime = v; }
	public void setStatus(int v) { status = v; }
	public void setSource(int v) { source = v; }
	public void setUser(User v) { user = v; }
	public Question getQuestion() { return question; }
	public void setQuestion(Question v) { question = v; }
	public Post getPost() { return post; }
	public void setPost(Post v) { post = v; }
	public void setGrade(String v) { grade = v; }
	public void setSubject(String v) { subject = v; }
}
