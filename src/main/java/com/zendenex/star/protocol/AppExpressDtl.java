/*
 * One tracking step of a shipment: time and text.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

/**
 * 快递运单跟踪信息
 */
public class AppExpressDtl extends Model {

    public String time;
    public String context;
}
