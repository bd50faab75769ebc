/*
 * Section entry holding a name, a key and its display style. It is Parcelable so it can travel in
 * a Bundle between screens, and writeToParcel and CREATOR must stay symmetric.
 */
package com.quasarel.wdt.dataservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 栏目：名称、键与样式，可随Intent传递
 */
public class Toolbar implements Parcelable {

	private String name;
	private String ikey;
	private IStyle istyle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIkey() {
		return ikey;
	}

	public void setIkey(String ikey) {
		this.ikey = ikey;
	}

	public IStyle getIstyle() {
		return istyle;
	}

	public void setIstyle(IStyle istyle) {
		this.istyle = istyle;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in createFromParcel: name, ikey, then the
		// style as a serialized object.
		dest.writeString(name);
		dest.writeString(ikey);
		dest.writeSerializable(istyle);
	}

	public static final Creator<Toolbar> CREATOR = new Creator<Toolbar>() {
		@Override
		public Toolbar createFromParcel(Parcel source) {
			Toolbar toolbar = new Toolbar();
			toolbar.name = source.readString();
			toolbar.ikey = source.readString();
			toolbar.istyle = (IStyle) source.readSerializable();
			return toolbar;
		}

		@Override
		public Toolbar[] newArray(int size) {
			return new Toolbar[size];
		}
	};
}
