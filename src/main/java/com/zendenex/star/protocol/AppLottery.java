/*
 * A lottery prize record: id, image, prize name, whether it won and whether a receiver is needed.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class AppLottery extends Model {
	
	/**
	 * appointComplete is the only source of a chance listed here.
	 */
	public enum ChanceSource {appointComplete};
	
	private Long id;
	private Boolean requireReceiver;
	private String image;
	private String prizeName;
	/**
	 * Boolean wrappers, so getIsWin and getRequireReceiver may return null until they are set.
	 */
	private Boolean isWin;
	
    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Boolean getRequireReceiver() {
		return requireReceiver;
	}
	public void setRequireReceiver(Boolean requireReceiver) {
		this.requireReceiver = requireReceiver;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}
	public Boolean getIsWin() {
		return isWin;
	}
	public void setIsWin(Boolean isWin) {
		this.isWin = isWin;
	}
}
