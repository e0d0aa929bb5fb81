/*
 * A record holding an appointment: address parts, the home owner, company and specialist, status
 * text, images, status logs, review content, score and tags. It also carries server-decided flags
 * for cancel, sample, review and lottery. The class holds only data; every method is a plain
 * getter or setter, and none of them checks or derives values.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约
 */
public class AppAppoint extends Model{
	
	/**
	 * Reasons a cancellation may carry; no field in this class is of this type.
	 */
	public enum CancelReason {infoWrong,pipeWrong,time,other}
	/**
	 * Values the bizType field can hold; bizTypeName stores the readable text separately.
	 */
	public enum BizType{normalPress, secondPress,checkLeak}
	
	private Long	id ;
	private String	communityName;
	private String	type;
	/**
	 * Capitalised unlike the other fields, which is why setAppointTime assigns it without this.
	 */
	private Date	AppointTime;
	private BizType bizType;
	private AppCompany company;
	private String	homeOwner;
	private String	homeOwnerPhone;
	/**
	 * These Boolean wrappers start as null, so callers that unbox them without a null check will
	 * throw.
	 */
	private Boolean hasBackfill ;
	private Boolean isCancelEnable ;//是否可取消
	/**
	 * The lists start empty, but their getters return the stored list itself, so changes made
	 * through a getter alter this appointment. The setters may also replace a list with null.
	 */
	private List<AppAppointStatusLog> appointStatusLogs =new ArrayList<AppAppointStatusLog>();
	private Boolean alertLottery;
	private Long areaId;
	private String fullStreet;
	private String alertLotteryPic;
	
	public String getAlertLotteryPic() {
		return alertLotteryPic;
	}

	public void setAlertLotteryPic(String alertLotteryPic) {
		this.alertLotteryPic = alertLotteryPic;
	}

	public String getFullStreet() {
		return fullStreet;
	}

	public void setFullStreet(String fullStreet) {
		this.fullStreet = fullStreet;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

    public Boolean getAlertLottery() {
		return alertLottery;
	}

	public void setAlertLottery(Boolean alertLottery) {
		this.alertLottery = alertLottery;
	}

	public List<AppAppointStatusLog> getAppointStatusLogs() {
		return appointStatusLogs;
	}

	public void setAppointStatusLogs(
			List<AppAppointStatusLog> appointStatusLogs) {
		this.appointStatusLogs = appointStatusLogs;
	}

	public Boolean getIsCancelEnable() {
		return isCancelEnable;
	}

	public void setIsCancelEnable(Boolean isCancelEnable) {
		this.isCancelEnable = isCancelEnable;
	}

	public Boolean getHasBackfill() {
		return hasBackfill;
	}

	public void setHasBackfill(Boolean hasBackfill) {
		this.hasBackfill = hasBackfill;
	}

	public String getHomeOwner() {
		return homeOwner;
	}

	public void setHomeOwner(String homeOwner) {
		this.homeOwner = homeOwner;
	}

	public String getHomeOwnerPhone() {
		return homeOwnerPhone;
	}

	public void setHomeOwnerPhone(String homeOwnerPhone) {
		this.homeOwnerPhone = homeOwnerPhone;
	}

	public AppCompany getCompany() {
		return company;
	}

	public void setCompany(AppCompany company) {
		this.company = company;
	}

	/**
	 * The address parts default to "" so that joining them before they are set does not print
	 * "null".
	 */
	private String	street = "" ;
	private String	buildingNo = "";
	private String	buildingSubNo = "" ;
	private String	roomNo = "" ;
	private String memo;
	private String reviewContent; //评论内容
	private Float score;
	private List<AppTag> tags= new ArrayList<AppTag>();
	/**
	 * Unlike the other flags, isReviewed starts as false rather than null.
	 */
	private Boolean isReviewed= false;
	private Date   completeDate;  //完成时间
	
	public Boolean getIsCancelSampleEnable() {
		return isCancelSampleEnable;
	}

	public void setIsCancelSampleEnable(Boolean isCancelSampleEnable) {
		this.isCancelSampleEnable = isCancelSampleEnable;
	}

	private List<AppAppointImage> appointImages=new ArrayList<AppAppointImage>();
	private Boolean isSample;
	/**
	 * Public, unlike its neighbours, although getIsCancelSampleEnable and setIsCancelSampleEnable
	 * are also provided.
	 */
	public Boolean isCancelSampleEnable;
	private Boolean isSetSampleEnable;
	private Boolean isReviewEnable ;
	private AppSpecialist specialist; //管家
	private Date createDate;
	private String statusName;
	private String statusDesc;
	private String typeName ;
	private String bizTypeName;
	
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBuildingNo() {
		return buildingNo;
	}

	public void setBuildingNo(String buildingNo) {
		this.buildingNo = buildingNo;
	}

	public String getBuildingSubNo() {
		return buildingSubNo;
	}

	public void setBuildingSubNo(String buildingSubNo) {
		this.buildingSubNo = buildingSubNo;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public List<AppTag> getTags() {
		return tags;
	}

	public void setTags(List<AppTag> tags) {
		this.tags = tags;
	}

	public Boolean getIsReviewed() {
		return isReviewed;
	}

	public void setIsReviewed(Boolean isReviewed) {
		this.isReviewed = isReviewed;
	}

	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public List<AppAppointImage> getAppointImages() {
		return appointImages;
	}

	public void setAppointImages(List<AppAppointImage> appointImages) {
		this.appointImages = appointImages;
	}

	public Boolean getIsSample() {
		return isSample;
	}

	public void setIsSample(Boolean isSample) {
		this.isSample = isSample;
	}

	public Boolean getIsSetSampleEnable() {
		return isSetSampleEnable;
	}

	public void setIsSetSampleEnable(Boolean isSetSampleEnable) {
		this.isSetSampleEnable = isSetSampleEnable;
	}

	public Boolean getIsReviewEnable() {
		return isReviewEnable;
	}

	public void setIsReviewEnable(Boolean isReviewEnable) {
		this.isReviewEnable = isReviewEnable;
	}

	public AppSpecialist getSpecialist() {
		return specialist;
	}

	public void setSpecialist(AppSpecialist specialist) {
		this.specialist = specialist;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getBizTypeName() {
		return bizTypeName;
	}

	public void setBizTypeName(String bizTypeName) {
		this.bizTypeName = bizTypeName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getAppointTime() {
		return AppointTime;
	}

	public void setAppointTime(Date appointTime) {
		AppointTime = appointTime;
	}

	public BizType getBizType() {
		return bizType;
	}

	public void setBizType(BizType bizType) {
		this.bizType = bizType;
	}
}
