/*
 * Plain bean for how a section is shown. It is Serializable so that Toolbar can write it into a
 * Parcel with writeSerializable, and H5WebActivityTest loads its hurl as the page to open.
 */
package com.quasarel.wdt.dataservice.entity;

import java.io.Serializable;

/**
 * 栏目的展示样式
 */
public class IStyle implements Serializable {

	private String title;
	private String liststylecode;
	private String appmoduleid;
	private String hurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getListstylecode() {
		return liststylecode;
	}

	public void setListstylecode(String liststylecode) {
		this.liststylecode = liststylecode;
	}

	public String getAppmoduleid() {
		return appmoduleid;
	}

	public void setAppmoduleid(String appmoduleid) {
		this.appmoduleid = appmoduleid;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}
}
