/*
 * Holds a member profile in public fields. The constructor makes tags, companys and appointImages
 * empty lists and sets isPraised to false, so these start non-null. Every other object field, such
 * as praise, birthday, lastTopic and registeCompany, stays null until assigned.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Member  extends Model  {

	public Long			id;
	public Integer		praise;
	public AppTopic 	lastTopic;
	public List<AppTag> tags;
	public String 		name;
	public String 		identity;
	public String 		mobile;
	public String 		headImage;
	public String gender;
	public Boolean isApproved;
	public Date birthday;
	public Long goodMemberRanking;
	public boolean userNameChanged;
	
	public AppCompany registeCompany;
	public List<AppMemberCompany> companys;
	
	public Integer experienceAllValue;
	public Boolean isPraised = false;
	
	public List<AppAppointImage> appointImages;
	
	
	public Member () {
		tags 		= new ArrayList<AppTag>();
		companys    = new ArrayList<AppMemberCompany>();
		isPraised = false;
		appointImages = new ArrayList<AppAppointImage>();
	}
}
