/*
 * Builds the gallery's image list from the large image of each picture of the static appProduct,
 * which must be assigned before the activity starts. The list is filled before the superclass
 * onCreate runs.
 */
package com.zendenex.star.activity;

import android.os.Bundle;

import com.zendenex.star.protocol.AppProduct;
import com.zendenex.star.protocol.AppProductImage;

import java.util.ArrayList;

// 商品大图：图集界面，图片取自商品详情传来的商品
public class ProductBigPhotoActivity extends PhotoGalleryActivity {

	public static AppProduct appProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		images = new ArrayList<String>();
		if (appProduct != null) { // 进程被回收后重建时商品已不在：图集为空
			for (AppProductImage image : appProduct.getAppProductImages()) {
				images.add(image.getLarge());
			}
		}
		super.onCreate(savedInstanceState);
	}
}
