/*
 * Side panel for filtering products by a points range and one root category. Range chips fill the
 * start and end fields, and category chips are built two per row from
 * ProductCategoryService.rootProductCategories. At most one chip of each kind is highlighted, and
 * tapping the highlighted chip again clears it. Reset clears both selections and the fields. OK
 * sends the parent handler a Message with the caller's what value and a map of startPoint,
 * endPoint and an optional productCategoryId, then dismisses.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendenex.star.R;
import com.zendenex.star.service.ProductCategoryService;
import com.zendenex.star.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class ProductFilterPopup extends BasePopup implements OnClickListener
{
	private EditText tv_startpoint;
	private EditText tv_endpoint;
	/**
	 * Highlighted range and category chips; null when nothing of that kind is selected.
	 */
	private TextView curSelPoint = null;
	private TextView curSelCat = null;
	private int msgWhat = 1;

	@SuppressWarnings("deprecation")
	public ProductFilterPopup(Activity context, Handler parentHandler,int msgWhat)
	{
		super(context, parentHandler, true);
		this.msgWhat = msgWhat;
		View view = LayoutInflater.from(context).inflate(R.layout.product_filter_popup, null);
		// Width is the screen width in pixels minus 200, and the height fills the parent.
		popupWindow = new PopupWindow(view, CommonUtils.getWidthInPiexl(context)-200, LayoutParams.FILL_PARENT);

		tv_startpoint = (EditText) view.findViewById(R.id.tv_startpoint);
		tv_endpoint = (EditText) view.findViewById(R.id.tv_endpoint);

		view.findViewById(R.id.btn_reset).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.point1).setOnClickListener(this);
		view.findViewById(R.id.point2).setOnClickListener(this);
		view.findViewById(R.id.point3).setOnClickListener(this);
		view.findViewById(R.id.point4).setOnClickListener(this);
		view.findViewById(R.id.point5).setOnClickListener(this);
		view.findViewById(R.id.point6).setOnClickListener(this);

		LinearLayout ll_cat = (LinearLayout) view.findViewById(R.id.ll_productcat);
		final int size = ProductCategoryService.rootProductCategories.size();
		// The index advances twice per pass, once at the ++i below and once here. With size 3, row
		// one gets categories 0 and 1, and row two gets category 2 plus a hidden second chip.
		for (int i = 0; i<size; i++)
		{
			// Each row is inflated fresh, so tv_cat1 and tv_cat2 ids repeat across rows.
			view = LayoutInflater.from(context).inflate(R.layout.product_filter_popup_prod_cat, null);
			TextView cat1 = (TextView) view.findViewById(R.id.tv_cat1);
			TextView cat2 = (TextView) view.findViewById(R.id.tv_cat2);
			cat1.setText(ProductCategoryService.rootProductCategories.get(i).getName());
			// The category id goes under the keyed tag R.string.cat and is read back on OK. That
			// keyed slot is separate from the plain tag that onClick checks.
			cat1.setTag(R.string.cat, ProductCategoryService.rootProductCategories.get(i).getId());
			if (++i<size)
			{
				cat2.setText(ProductCategoryService.rootProductCategories.get(i).getName());
				cat2.setTag(R.string.cat, ProductCategoryService.rootProductCategories.get(i).getId());
			}
			else
			{
				// INVISIBLE keeps the chip's space in the row, unlike GONE.
				cat2.setVisibility(View.INVISIBLE);
			}
			cat1.setOnClickListener(this);
			cat2.setOnClickListener(this);
			ll_cat.addView(view);
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	@Override
	public void showAsDropDown(View parent)
	{
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 60);
	}

	@Override
	public void onClick(View v)
	{
		// Chips are told apart by their plain tag, "point" or "cat". Buttons carry neither, so
		// they reach only the switch below.
		if ("point".equals(v.getTag()))
		{
			String text = ((TextView) v).getText().toString();
			// Range chips are matched by view id, which is unique since each one is a distinct id
			// in the panel.
			if (curSelPoint!=null&&curSelPoint.getId()==v.getId())
			{
				v.setBackgroundResource(R.drawable.product_filter_tag);
				((TextView) v).setTextColor(Color.rgb(50, 50, 50));
				curSelPoint = null;
			}
			else
			{
				if (curSelPoint!=null)
				{
					curSelPoint.setBackgroundResource(R.drawable.product_filter_tag);
					curSelPoint.setTextColor(Color.rgb(50, 50, 50));
				}
				v.setBackgroundResource(R.drawable.product_filter_tag_active);
				((TextView) v).setTextColor(Color.rgb(255, 255, 255));
				curSelPoint = (TextView) v;
			}

			// The dash must come after the first character. "100 - 500" splits into "100 " and "
			// 500", which are trimmed to 100 and 500. Any other label sets start to 5001 with an
			// empty end.
			if (text.indexOf("-")>0)
			{
				String[] points = text.split("\\-");
				tv_startpoint.setText(points[0].trim());
				tv_endpoint.setText(points[1].trim());
			}
			else
			{
				tv_startpoint.setText("5001");
				tv_endpoint.setText("");
			}
		}
		if ("cat".equals(v.getTag()))
		{
			String text = ((TextView) v).getText().toString();
			// Categories are matched by text, since repeated row ids can't tell them apart. Two
			// categories with the same name count as one chip.
			if (curSelCat!=null&&curSelCat.getText().toString().equals(text))
			{
				v.setBackgroundResource(R.drawable.product_filter_tag);
				((TextView) v).setTextColor(Color.rgb(50, 50, 50));
				curSelCat = null;
			}
			else
			{
				if (curSelCat!=null)
				{
					curSelCat.setBackgroundResource(R.drawable.product_filter_tag);
					curSelCat.setTextColor(Color.rgb(50, 50, 50));
				}
				v.setBackgroundResource(R.drawable.product_filter_tag_active);
				((TextView) v).setTextColor(Color.rgb(255, 255, 255));
				curSelCat = (TextView) v;
			}
		}
		switch (v.getId())
		{
			case R.id.btn_reset:
				if (curSelCat!=null)
				{
					curSelCat.setBackgroundResource(R.drawable.product_filter_tag);
					curSelCat.setTextColor(Color.rgb(50, 50, 50));
					curSelCat = null;
				}
				if (curSelPoint!=null)
				{
					curSelPoint.setBackgroundResource(R.drawable.product_filter_tag);
					curSelPoint.setTextColor(Color.rgb(50, 50, 50));
					curSelPoint = null;
				}
				tv_endpoint.setText("");
				tv_startpoint.setText("");
				break;
			case R.id.btn_ok:
				// Start and end are the raw field text and may be empty strings.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("startPoint", tv_startpoint.getText().toString());
				param.put("endPoint", tv_endpoint.getText().toString());
				if (curSelCat!=null)
				{
					// Puts the id object stored on the chip, not its text.
					param.put("productCategoryId", curSelCat.getTag(R.string.cat));
				}
				Message msg = new Message();
				msg.what = msgWhat;
				msg.obj = param;
				parentHandler.sendMessage(msg);
				dismiss();
				break;
		}
	}
}
