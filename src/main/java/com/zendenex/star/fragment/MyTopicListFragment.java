/*
 * Shows the topics the user has posted in a pull-to-refresh list that is loaded page by page
 * through TopicService.mylist. It follows the same flow as the favorites list, but adapter entries
 * are topics themselves rather than favorites that wrap a topic. onCreateView wires taps, a
 * long-press menu and an adapter Handler that request deletion, then sends the first request.
 * OnMessageResponse appends list pages or removes the deleted topic, choosing by URL suffix.
 * deleteTopicID carries the pending delete's id from the request to its reply.
 */
package com.zendenex.star.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.zendenex.BeeFramework.model.BizResponse;
import com.zendenex.BeeFramework.protocol.Response;
import com.zendenex.star.R;
import com.zendenex.star.activity.TopicActivity;
import com.zendenex.star.adapter.MyTopicListAdapter;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.TopicService;

public class MyTopicListFragment extends Fragment implements BizResponse, XListView.IXListViewListener{
	private XListView list_topic;
	private TopicService topicService;
	private MyTopicListAdapter topicListAdapter;
	private Pagination pagination = new Pagination();
	/**
	 * Id of the latest topic delete request; it is matched against list entries when the delete
	 * reply arrives.
	 */
	private Long deleteTopicID = -1l;
	private Handler handler;
	private View null_paView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 	getResources();
	       View view = inflater.inflate(R.layout.mytopic_list,null);
	       null_paView = view.findViewById(R.id.null_pager);
			((TextView) null_paView.findViewById(R.id.tv_noresult)).setText("您还没有发表过帖子");
	       list_topic = (XListView) view.findViewById(R.id.list_topic);
			// Load-more stays disabled until a list reply reports more pages.
			list_topic.setPullLoadEnable(false);
			list_topic.setPullRefreshEnable(true);
			list_topic.setRefreshTime();
			list_topic.setXListViewListener(this, 1);

			list_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Entries are AppTopic objects, so their id goes straight into the "topicId"
					// extra.
					AppTopic topic = topicListAdapter.list.get((int) id);
					Intent intent = new Intent(getActivity(), TopicActivity.class);
					intent.putExtra("topicId", topic.getId());
					getActivity().startActivity(intent);
				}

			});

			list_topic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					final PopupMenu menu = new PopupMenu(getActivity(), new String[] { "查看帖子", "删除帖子" });
					final AppTopic topic = topicListAdapter.list.get((int) id);
					menu.setPopupMenuClickListener(new PopupMenuClickListener() {

						@Override
						public void onClick(int index) {
							// Index 0 opens the topic, and index 1 asks the server to delete it.
							// The row is removed only once the delete reply is handled.
							if (index == 0) {
								Intent intent = new Intent(getActivity(), TopicActivity.class);
								intent.putExtra("topicId", topic.getId());
								startActivity(intent);
								menu.dismiss();

							} else if (index == 1) {
								deleteTopicID = topic.getId();
								topicService.delete(deleteTopicID);
								menu.dismiss();
							}
						}

					});

					menu.show();
					return true;
				}

			});
	       
			// A message with what 1 from the adapter carries the Long topic id to delete in obj.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						deleteTopicID = (Long) msg.obj;
						topicService.delete(deleteTopicID);
					}
				};
			};
			
			// The service must be created and this fragment registered before loadData, or the
			// first reply would have no listener.
			topicService = new TopicService(getActivity());
			topicService.addBizResponseListener(this);
			
			topicListAdapter = new MyTopicListAdapter(getActivity());
			topicListAdapter.parentHandler = handler;
			list_topic.setAdapter(topicListAdapter);
			
			
			loadData();
	       
	       return view;
	 }
	 
	 public void loadData(){
		 topicService.mylist(pagination);
	 }


	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/topic/mylist.jhtm")) {
			list_topic.stopRefresh();
			ListResponse<AppTopic> resp = (ListResponse<AppTopic>) response;
			// Appended rather than replaced, which is why onRefresh clears the list beforehand.
			topicListAdapter.list.addAll(resp.data);
			topicListAdapter.notifyDataSetChanged();
			
			if (resp.paginated.hasMore()) {
				list_topic.setPullLoadEnable(true);
			} else {
				list_topic.setPullLoadEnable(false);
			}
			
			// The empty-state view replaces the list whenever no topics have been loaded.
			if (topicListAdapter.list.size() == 0) {
				null_paView.setVisibility(View.VISIBLE);
				list_topic.setVisibility(View.GONE);
			} else{
				null_paView.setVisibility(View.GONE);
				list_topic.setVisibility(View.VISIBLE);
			}

		} else if (url.endsWith("/topic/delete.jhtm")) {
			// Only the first entry with an equal id is removed, and the loop stops there.
			for (int i = 0; i < topicListAdapter.list.size(); i++) {
				if (topicListAdapter.list.get(i).getId().compareTo(deleteTopicID) == 0) {
					topicListAdapter.list.remove(i);
					break;
				}
			}
			
			// If the last topic was deleted, the empty-state view is shown; otherwise visibility
			// stays as it was.
			if(topicListAdapter.list.size() == 0){
				null_paView.setVisibility(View.VISIBLE);
				list_topic.setVisibility(View.GONE);
			}
			topicListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh(int id) {
		// Restarts from page 1 with an emptied list so the reloaded pages are not duplicated.
		pagination.page = 1;
		topicListAdapter.list.clear();
		topicListAdapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
		// For example, after two pages have loaded, load-more requests page 3 and appends the
		// result.
		pagination.page++;
		loadData();
	}
	
}
