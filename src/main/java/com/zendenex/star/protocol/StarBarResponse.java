/*
 * Response carrying a Status and three lists of AppAdvPosInfo behind getters and setters. The
 * lists hold scroll adverts, items and headlines. The constructor starts each list empty, so the
 * getters return non-null lists until a setter stores something else.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.BeeFramework.protocol.Status;

import java.util.ArrayList;
import java.util.List;

public class StarBarResponse extends Model implements Response {

	private Status status;

	private List<AppAdvPosInfo> starBarScrollAdv;
	private List<AppAdvPosInfo> starBarItems;
	private List<AppAdvPosInfo> starBarHeadLine;

	/**
	 * Creating the lists here means a fresh instance can be iterated without null checks.
	 */
	public StarBarResponse() {
		starBarScrollAdv = new ArrayList<AppAdvPosInfo>();
		starBarItems = new ArrayList<AppAdvPosInfo>();
		starBarHeadLine = new ArrayList<AppAdvPosInfo>();
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this response; the
	 * other two getters behave the same way.
	 */
	public List<AppAdvPosInfo> getStarBarScrollAdv() {
		return starBarScrollAdv;
	}

	/**
	 * Stores the given reference as is, null included, which replaces the empty-list default; the
	 * other two setters behave the same way.
	 */
	public void setStarBarScrollAdv(List<AppAdvPosInfo> starBarScrollAdv) {
		this.starBarScrollAdv = starBarScrollAdv;
	}

	public List<AppAdvPosInfo> getStarBarItems() {
		return starBarItems;
	}

	public void setStarBarItems(List<AppAdvPosInfo> starBarItems) {
		this.starBarItems = starBarItems;
	}

	public List<AppAdvPosInfo> getStarBarHeadLine() {
		return starBarHeadLine;
	}

	public void setStarBarHeadLine(List<AppAdvPosInfo> starBarHeadLine) {
		this.starBarHeadLine = starBarHeadLine;
	}

}
