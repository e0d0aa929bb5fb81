/*
 * One item in a cart: product, quantity, points and a selected flag.
 */
package com.zendenex.star.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;

import java.math.BigDecimal;

/**
 * 购物车内商品
 */
public class AppCartItem extends Model {

    /**
     * Maps this id to the "id" column explicitly.
     */
    @Column(name = "id")
    public Long id;

    public AppProduct product;
    public Integer quantity;
    public BigDecimal point;
    public Boolean selected;
}
