/*
 * Holds price display settings (decimal places, currency sign, rounding mode), which default to 2,
 * ￥ and half-up, and setScale applies the current scale and mode to a BigDecimal amount.
 */
package com.zendenex.star.common;

import java.math.BigDecimal;

public class AppSetting {
	private Integer priceScale;
	private String currencySign;
	private RoundType priceRoundType;

	public static enum RoundType {
		roundHalfUp, roundUp, roundDown;
	}

	public AppSetting() {
		this.priceScale = 2;        //默认保留2位小数
		this.currencySign = "￥";    //默认人民币符号
		priceRoundType = RoundType.roundHalfUp; // 默认四舍五入
	}

	public Integer getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(Integer priceScale) {
		this.priceScale = priceScale;
	}

	public String getCurrencySign() {
		return currencySign;
	}

	public void setCurrencySign(String currencySign) {
		this.currencySign = currencySign;
	}

	public RoundType getPriceRoundType() {
		return priceRoundType;
	}

	public void setPriceRoundType(RoundType priceRoundType) {
		this.priceRoundType = priceRoundType;
	}

	// ──────────────────── public method ────────────────────
	/**
	 * 用于处理四舍五入
	 */
	public BigDecimal setScale(BigDecimal bigDecimal) {
		// A null input skips rounding and is returned as null.
		BigDecimal outNum = null;
		if (bigDecimal == null) {
		} else {
			// Half-up stays the fallback, so roundHalfUp or an unset round type both round half
			// up.
			int mode = BigDecimal.ROUND_HALF_UP;  // 四舍五入

			// 如果设置了特定的舍入方式，则使用此方式
			if (getPriceRoundType() == RoundType.roundUp) {
				mode = BigDecimal.ROUND_UP; // 向上取值
			} else if (getPriceRoundType() == RoundType.roundDown) {
				mode = BigDecimal.ROUND_DOWN;   // 向下取值
			}

			// Example at scale 2: 1.005 gives 1.01 half-up, 1.01 roundUp, 1.00 roundDown.
			outNum = bigDecimal.setScale(getPriceScale(), mode);
		}
		return outNum;
	}
}
