/*
 * Shows the user's favorited topics in a pull-to-refresh list that is loaded page by page through
 * TopicFavoriteService. onCreateView builds the list and wires tap and long-press handlers. It
 * also creates a Handler the adapter can post delete requests to, registers the fragment for
 * service replies and sends the first request. OnMessageResponse tells the replies apart by URL
 * suffix: a list reply appends its page, and a delete reply removes the entry whose topic id
 * matches deleteTopicID. deleteTopicID is shared state, written just before each delete call and
 * read when that call's reply arrives.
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
import com.zendenex.star.adapter.MyTopicFavoriteListAdapter;
import com.zendenex.star.popup.PopupMenu;
import com.zendenex.star.popup.PopupMenuClickListener;
import com.zendenex.star.protocol.AppTopic;
import com.zendenex.star.protocol.AppTopicFavorite;
import com.zendenex.star.protocol.ListResponse;
import com.zendenex.star.protocol.Pagination;
import com.zendenex.star.service.TopicFavoriteService;

public class MyTopicFavoriteListFragment extends Fragment implements
		BizResponse, XListView.IXListViewListener {
	private XListView list_favorite;
	private TopicFavoriteService topicFavoriteService;
	private MyTopicFavoriteListAdapter topicFavoriteListAdapter;
	private Pagination pagination = new Pagination();
	/**
	 * Topic id of the latest favorite delete request; a later request overwrites it before an
	 * earlier reply is handled.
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
		View view = inflater.inflate(R.layout.mytopic_favorite_list, null);
		null_paView = view.findViewById(R.id.null_pager);
		null_paView.findViewById(R.id.img_noresult).setVisibility(View.GONE);
		((TextView) null_paView.findViewById(R.id.tv_noresult))
				.setText("您还没有收藏星吧帖子~");

		list_favorite = (XListView) view.findViewById(R.id.list_favorite);
		// Load-more starts off and is turned on only when a list reply reports more pages.
		list_favorite.setPullLoadEnable(false);
		list_favorite.setPullRefreshEnable(true);
		list_favorite.setRefreshTime();
		list_favorite.setXListViewListener(this, 1);

		list_favorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Each adapter entry is a favorite wrapping a topic, so getTopic is needed to
				// reach the id passed to TopicActivity as "topicId".
				AppTopic topic = topicFavoriteListAdapter.list.get((int) id)
						.getTopic();
				Intent intent = new Intent(getActivity(),
						TopicActivity.class);
				intent.putExtra("topicId", topic.getId());
				getActivity().startActivity(intent);
			}

		});

		list_favorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				final PopupMenu menu = new PopupMenu(getActivity(),
						new String[] { "查看帖子", "取消收藏" });
				final AppTopic topic = topicFavoriteListAdapter.list.get((int) id)
						.getTopic();
				menu.setPopupMenuClickListener(new PopupMenuClickListener() {

					@Override
					public void onClick(int index) {
						// Index 0 opens the topic the same way a plain tap does. Index 1 records
						// the id and asks the service to delete the favorite; the row stays until
						// the server reply reaches OnMessageResponse.
						if (index == 0) {
							Intent intent = new Intent(getActivity(),
									TopicActivity.class);
							intent.putExtra("topicId", topic.getId());
							getActivity().startActivity(intent);
							menu.dismiss();

						} else if (index == 1) {
							deleteTopicID = topic.getId();
							topicFavoriteService.delete(deleteTopicID);
							menu.dismiss();
						}
					}

				});

				menu.show();
				return true;
			}

		});

		// The adapter gets this handler as parentHandler; a message with what 1 carries a Long
		// topic id in obj and takes the same delete path as the popup menu.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					deleteTopicID = (Long) msg.obj;
					topicFavoriteService.delete(deleteTopicID);
				}
			};
		};

		// The service and adapter must exist before loadData below sends the first request, and
		// registering this fragment routes every reply to OnMessageResponse.
		topicFavoriteService = new TopicFavoriteService(getActivity());
		topicFavoriteService.addBizResponseListener(this);

		topicFavoriteListAdapter = new MyTopicFavoriteListAdapter(getActivity());
		topicFavoriteListAdapter.parentHandler = handler;
		list_favorite.setAdapter(topicFavoriteListAdapter);

		loadData();
		return view;
	}

	public void loadData() {
		topicFavoriteService.list(pagination);
	}

	@Override
	public void OnMessageResponse(String url, Response response,
			AjaxStatus status) {
		if (url.endsWith("/topic_favorite/list.jhtm")) {
			list_favorite.stopRefresh();
			ListResponse<AppTopicFavorite> resp = (ListResponse<AppTopicFavorite>) response;
			// Replies are appended, so a refresh must clear the list first or page 1 would appear
			// twice.
			topicFavoriteListAdapter.list.addAll(resp.data);
			topicFavoriteListAdapter.notifyDataSetChanged();

			if (resp.paginated.hasMore()) {
				list_favorite.setPullLoadEnable(true);
			} else {
				list_favorite.setPullLoadEnable(false);
			}

			// For example, a refresh whose reply holds zero entries shows the empty-state view and
			// hides the list.
			if (topicFavoriteListAdapter.list.size() == 0) {
				null_paView.setVisibility(View.VISIBLE);
				list_favorite.setVisibility(View.GONE);
			} else{
				null_paView.setVisibility(View.GONE);
				list_favorite.setVisibility(View.VISIBLE);
			}

		} else if (url.endsWith("/topic_favorite/delete.jhtm")) {
			// Removes only the first entry whose topic id equals deleteTopicID; compareTo compares
			// the Long values, not the references.
			for (int i = 0; i < topicFavoriteListAdapter.list.size(); i++) {
				if (topicFavoriteListAdapter.list.get(i).getTopic().getId()
						.compareTo(deleteTopicID) == 0) {
					topicFavoriteListAdapter.list.remove(i);
					break;
				}
			}
			
			// Only the empty case changes visibility here, because a list that still has entries
			// is already visible.
			if(topicFavoriteListAdapter.list.size() == 0){
				null_paView.setVisibility(View.VISIBLE);
				list_favorite.setVisibility(View.GONE);
			}
			topicFavoriteListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int id) {
		// Resets to page 1 and empties the list before reloading, since list replies are appended.
		pagination.page = 1;
		topicFavoriteListAdapter.list.clear();
		topicFavoriteListAdapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore(int id) {
		// The page advances before the request, so after page 1 a load-more asks for page 2 and
		// appends it.
		pagination.page++;
		loadData();
	}
}
