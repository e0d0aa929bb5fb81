/*
 * A shopping cart: id, token, selected points and its items, with a total quantity summed from
 * those items.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;

/**
 * 购物车
 */
public class AppCart extends Model {

    public Long cartId;
    public String cartToken;
    public Long selectedPoint;
    
    public ArrayList<AppCartItem> cartItems = new ArrayList<AppCartItem>();
    
    /**
     * 购物车中的商品数量
     */
    public int getQuantities(){
    	// A null item list counts as zero; items with quantities 2 and 3 give 5. A null quantity
    	// throws when it is unboxed.
    	if(this.cartItems ==null){
    		return 0;
    	}else{
    		int totalNum=0;
    		for(int i=0;i<this.cartItems.size();i++){
    			totalNum+=this.cartItems.get(i).quantity;
    		}
    		return totalNum;
    	}
    }
}
