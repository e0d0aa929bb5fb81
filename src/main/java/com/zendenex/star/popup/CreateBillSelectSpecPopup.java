/*
 * Lets the user edit the quantity of each spec of one material. The edits are made on copies, and
 * only OK writes them back into the caller's objects. OK then asks each spec's material to
 * recompute its total and sends the parent the given code. Close, the close icon and taps on the
 * outer area dismiss and leave the originals untouched.
 */
package com.zendenex.star.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.zendenex.star.R;
import com.zendenex.star.adapter.CreateBillSelectSpecAdapter;
import com.zendenex.star.protocol.AppMaterialSpec;

import java.util.ArrayList;
import java.util.List;

public class CreateBillSelectSpecPopup extends BasePopup {

	private int msgwhat;
	private XListView list_specs;
	private CreateBillSelectSpecAdapter adapter = null;
	/**
	 * The caller's own spec objects, which OK changes in place, so the caller sees the new
	 * quantities once the message arrives.
	 */
	private List<AppMaterialSpec> appSpecs = null;
	
	public CreateBillSelectSpecPopup(Activity context, Handler parentHandler, List<AppMaterialSpec> appSpecs,
									 int msgwhat, String materialName) 
	{
		super(context, parentHandler, true);
		this.appSpecs = appSpecs;
		View view = LayoutInflater.from(context).inflate(R.layout.create_bill_select_spec, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("选择" + materialName);
		this.msgwhat = msgwhat;
		
		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 把选好的数量写回原规格，再重新计算各物料的总数量
				for (AppMaterialSpec spec : adapter.list)
				{
					// Matching is by spec text. For example, a copy "A" with quantity 5 sets the
					// first original whose spec equals "A" to 5; the break stops there, so any
					// later original with the same spec keeps its old value.
					for (AppMaterialSpec spec1 : appSpecs)
					{
						if (spec.getSpec().equals(spec1.getSpec()))
						{
							spec1.setQuantity(spec.getQuantity());
							break;
						}
					}
				}
				for (AppMaterialSpec spec1 : appSpecs)
				{
					// Runs once for each spec and only after every quantity has been written back,
					// so a material shared by several specs is recomputed once per spec.
					spec1.getMaterial().recalQuantity();
				}
				
				parentHandler.sendEmptyMessage(msgwhat);
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.ll_outside).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The empty listener makes the container clickable, so it consumes the taps that land on
		// it.
		view.findViewById(R.id.ll_container).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		view.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		list_specs = (XListView)view.findViewById(R.id.list_specs);
		list_specs.setPullRefreshEnable(false);
		list_specs.setPullLoadEnable(false);
		adapter = new CreateBillSelectSpecAdapter(context);
		// The adapter works on copies, so dismissing without OK discards every edit.
		adapter.list = clone(appSpecs);
		list_specs.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}
	
	/**
	 * Copies only the quantity and the spec text, which are the two values the OK loop reads from
	 * the copies.
	 */
	private List<AppMaterialSpec> clone(List<AppMaterialSpec> specs)
	{
		List<AppMaterialSpec> cloneSpecs = new ArrayList<AppMaterialSpec>();
		for (AppMaterialSpec spec : specs)
		{
			AppMaterialSpec cloneSpec = new AppMaterialSpec();
			cloneSpec.setQuantity(spec.getQuantity());
			cloneSpec.setSpec(spec.getSpec());
			cloneSpecs.add(cloneSpec);
		}
		return cloneSpecs;
	}
	
	/**
	 * Ignores drop-down anchoring: it shows the inherited mask and places the popup at the top of
	 * the parent's window, 60 pixels down, focusable and with outside touches enabled.
	 */
	@Override
	public void showAsDropDown(View parent) {
		mask.setVisibility(View.VISIBLE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.TOP, 0, 60);
	}
}
