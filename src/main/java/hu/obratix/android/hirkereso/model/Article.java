/*
 * Carries one article's title, source, publication text and link, plus a relative age string, and
 * can be passed between activities inside a Parcel.
 */
package hu.obratix.android.hirkereso.model;

import android.os.Parcel;
import android.os.Parcelable;

import hu.obratix.android.hirkereso.util.DateHandler;

public class Article extends ChildItem implements Parcelable {
	private String title;
	private String source;
	private String publicated;
	private String link;
	private String sinceWhen;

	public Article(String title,
			String source,
			String publicated,
			String link) {
		this.title = title;
		this.source = source;
		this.publicated = publicated;
		this.link = link;
		// The relative age is worked out once here, so it stays fixed for the object's life and
		// does not update as time passes.
		this.sinceWhen = DateHandler.sinceWhen(publicated);
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getPublicated() {
		return publicated;
	}

	public String getLink() {
		return link;
	}

	public String getSinceWhen() {
		return sinceWhen;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order the Parcel constructor reads them; changing one
		// order without the other shifts every value into the wrong field.
		dest.writeString(this.title);
		dest.writeString(this.source);
		dest.writeString(this.publicated);
		dest.writeString(this.link);
		dest.writeString(this.sinceWhen);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			return new Article(in);
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	/**
	 * Restores the stored relative age as written instead of computing it again from publicated.
	 */
	public Article(Parcel in) {
		this.title = in.readString();
		this.source = in.readString();
		this.publicated = in.readString();
		this.link = in.readString();
		this.sinceWhen = in.readString();
	}
}
