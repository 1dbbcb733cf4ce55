/*
 * Server user record with an id, a name and an audio flag, plus the creator factory the data
 * classes share. creator returns a Parcelable.Creator that parses the single JSON string each data
 * class writes. It builds typed arrays by reflection because Java cannot create a generic array
 * directly.
 */
package com.lorvifen.homework.basicclass;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.reflect.Array;
import unnamed.ResponseParser;

/** A user as the server sends it; parcelled as its JSON, like the other data classes. */
public class User implements Parcelable {
	protected int userId;
	protected String userName;
	/**
	 * Stays true unless the JSON says otherwise, because Gson keeps this initializer when it
	 * builds the object through the no-argument constructor.
	 */
	protected boolean audioSupported = true;

	public int getUserId() { return userId; }
	public String getUserName() { return userName; }
	public boolean isAudioSupported() { return audioSupported; }

	public int describeContents() { return 0; }
	public void writeToParcel(Parcel p, int flags) { p.writeString(ResponseParser.GSON.toJson(this)); }

	public static final Parcelable.Creator<User> CREATOR = creator(User.class);

	@SuppressWarnings("unchecked")
	public static <T> Parcelable.Creator<T> creator(final Class<T> c) {
		return new Parcelable.Creator<T>() {
			public T createFromParcel(Parcel p) { return ResponseParser.GSON.fromJson(p.readString(), c); }
			public T[] newArray(int n) { return (T[]) Array.newInstance(c, n); }
		};
	}
}
