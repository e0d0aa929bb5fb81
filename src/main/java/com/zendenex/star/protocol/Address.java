/*
 * A stored address record: recipient, contact details, postcode, delivery time, default flag and
 * area.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

public class Address extends Model {
	
	public Long id;
	
	public String consignee ;
    public String address ;
    public String tel ;
    public String mobile ;
    public String email ;
    public String zipcode ;
    public String sign_building ;
    public String bestTime;
    public Boolean isDefault;
    public String areaName;
    public Long area ;
}
