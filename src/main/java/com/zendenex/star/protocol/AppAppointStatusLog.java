/*
 * One entry in an appointment's status history: a status name, its description and its creation
 * time. It also has a helper that turns the time into display text.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预约状态日志
 */
public class AppAppointStatusLog extends Model {

	private String statusName;
	private String statusDesc;
	private Date createDate;

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Renders createDate with the pattern year-month-day then 24-hour hours and minutes, so
	 * seconds are dropped. A null date yields an empty string. A new formatter is built on every
	 * call, so calls share no state.
	 */
	public String getFormattedCreateDate() {
		if (createDate == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createDate);
	}
}
