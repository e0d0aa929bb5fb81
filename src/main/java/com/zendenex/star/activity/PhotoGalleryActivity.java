/*
 * Shows product images full screen in a swipeable pager with a page indicator, starting at the
 * page given by the position extra. The image URLs come from the static images list, which must be
 * filled before launch. addBannerView turns each URL into a zoomable page and then refreshes the
 * indicator and the adapter. A long press on a page offers to save its drawn bitmap to the media
 * store, and the cart icon opens the shopping cart.
 */
package com.zendenex.star.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.imagezoom.ImageViewTouch;
import com.external.viewpagerindicator.PageIndicator;
import com.zendenex.BeeFramework.activity.BaseActivity;
import com.zendenex.star.R;
import com.zendenex.star.adapter.Bee_PageAdapter;
import com.zendenex.star.common.MyToastView;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends BaseActivity {

	private ImageView backImageView;

	private ViewPager photoViewPager;

	private TextView titleTextView;

	private PageIndicator mIndicator;

	private Bee_PageAdapter photoPageAdapter;

	private ArrayList<View> photoListView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Read each time addBannerView runs; an empty list gives a pager with no pages.
	 */
	public static List<String> images = new ArrayList<String>();

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private ImageView fullscreenShoppingCart;

	private TextView fullScreenAddToCart;

	@Override
	
	 protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_big_photo);

		// Falls back to the first page when the extra is missing.
		int position = getIntent().getIntExtra("position", 0);

		photoListView = new ArrayList<View>();

		photoPageAdapter = new Bee_PageAdapter(photoListView);

		backImageView = (ImageView) findViewById(R.id.btn_back);

		backImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				PhotoGalleryActivity.this.finish();
				// Called right after finish so the slide animation applies to this screen's exit.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});

		photoViewPager = (ViewPager) findViewById(R.id.fullscreen_viewpager);

		photoViewPager.setAdapter(photoPageAdapter);

		photoViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mIndicator = (PageIndicator) findViewById(R.id.indicator);

		mIndicator.setViewPager(photoViewPager);

		addBannerView();
		// Comes after addBannerView so the requested page already exists when the pager moves to
		// it.
		photoViewPager.setCurrentItem(position);
		titleTextView = (TextView) findViewById(R.id.top_view_text);
		fullScreenAddToCart = (TextView) findViewById(R.id.full_screen_add_to_cart);
		fullscreenShoppingCart = (ImageView) findViewById(R.id.fullscreen_shoping_cart);
		fullscreenShoppingCart.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View view) {
				Intent it = new Intent(PhotoGalleryActivity.this,ShoppingCartActivity.class);
				PhotoGalleryActivity.this.startActivity(it);
			}
		});
	}

	public void addBannerView() {

		// Clearing first lets the method rebuild the pages without adding duplicate views.
		photoListView.clear();

		for (int i = 0; i < images.size(); i++) {

			final ImageViewTouch viewOne = (ImageViewTouch) LayoutInflater.from(
					this).inflate(R.layout.product_big_photo_banner_cell, null);

			shared = this.getSharedPreferences("userInfo", android.content.Context.MODE_PRIVATE);
			editor = shared.edit();
			String imageType = shared.getString("imageType", "mind");
			ImageUtils.delayLoadImage(this, images.get(i), viewOne);
			// Turned on so the long-press handler can read the rendered image through
			// getDrawingCache.
			viewOne.setDrawingCacheEnabled(true);
			photoListView.add(viewOne);
			viewOne.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(final View v) {
					final PopupMenu menu = new PopupMenu(PhotoGalleryActivity.this,new String[]{"保存图片"});
					menu.setPopupMenuClickListener(new PopupMenuClickListener() {
						
						@Override
						public void onClick(int position) {
							if(position==0){
								ImageView imageView = (ImageView)v;
								Bitmap bitmap = imageView.getDrawingCache();
								// Inserts the pressed page's cached bitmap into MediaStore with an
								// empty title and description, then confirms with a toast and
								// closes the menu.
								MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
								MyToastView.toast(PhotoGalleryActivity.this, "保存成功");
								menu.dismiss();
							}
						}
					});
					menu.show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

		// The indicator and the adapter are both told about the rebuilt list so they match
		// photoListView.
		mIndicator.notifyDataSetChanged();

		photoPageAdapter.notifyDataSetChanged();
	}

}
