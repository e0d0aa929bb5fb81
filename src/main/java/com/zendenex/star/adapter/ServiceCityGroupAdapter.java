/*
 * Shows regions grouped by a string key, one row per key, with the key as a heading and that key's
 * regions in a grid below it. setList must be called before the list is shown, because it fills
 * pylist, which sets the row count and order. Tapping a grid cell sends the matching Region to the
 * given Handler, tagged with msgwhat.
 */
package com.zendenex.star.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendenex.BeeFramework.view.NoScrollGridView;
import com.zendenex.star.R;
import com.zendenex.star.protocol.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceCityGroupAdapter extends BaseAdapter {
	
	/** key:拼音首字母，value：集合*/
	private Map<String, List<Region>> list;
	/** key:单条数据的拼音首字母，value：对应的adapter*/
	private Map<String, ServiceCityAdapter> adapters = new HashMap<String, ServiceCityAdapter>();
	/**
	 * Keys in the map's iteration order; each row position indexes into this list.
	 */
	private List<String> pylist = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	private int msgwhat;
	private Handler msgHandler;
	
	public ServiceCityGroupAdapter(Context context,Handler msgHandler,int msgwhat){
		this.context = context;
		this.msgHandler = msgHandler;
		this.msgwhat = msgwhat;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pylist.size();
	}

	@Override
	public Object getItem(int position) {
		return pylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the grouped map and rebuilds pylist from its keys, so group order follows whatever
	 * Map implementation the caller passes.
	 */
	public void setList(Map<String, List<Region>> list){
		this.list = list;
		pylist.clear();
		Iterator<String> ite = list.keySet().iterator();
		while(ite.hasNext()){
			pylist.add(ite.next());
		}
	}

	
	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row keeps its child views in a ViewHolder stored as the view's tag, so
		// findViewById runs only when a row is first inflated.
		if(null == view){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.service_city_group, null);
			holder.tv_pinyin = (TextView) view.findViewById(R.id.tv_pinyin);
			holder.gv_citys = (NoScrollGridView) view.findViewById(R.id.gv_citys);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		String py = pylist.get(position);
		holder.tv_pinyin.setText(py);
		ServiceCityAdapter oldAdapter = adapters.get(py);
		// With no cached adapter for this key, a grid adapter is built from the key's regions and
		// bound to this row's grid along with a click listener.
		if(null == oldAdapter){
			final List<Region> regions = list.get(py);
			final ServiceCityAdapter adapter = new ServiceCityAdapter(context, regions);
			holder.gv_citys.setAdapter(adapter);
			holder.gv_citys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked item's id, narrowed to int, indexes the regions list this
					// listener captured for its key.
					Region r = regions.get(Long.valueOf(id).intValue());
					// The Region travels in msg.obj, and msgwhat lets the handler recognise this
					// selection.
					Message msg = new Message();
					msg.obj = r;
					msg.what = msgwhat;
					msgHandler.sendMessage(msg);
				}
			});
			adapter.notifyDataSetChanged();
		}
		return view;
	}
	
	class ViewHolder{
		private TextView tv_pinyin;
		private NoScrollGridView gv_citys;
	}
}
