/*
 * Abstract fragment that sets up a pull-to-refresh XListView and passes every adapter question to
 * abstract subclass hooks. onCreateView inflates the layout and enables refresh, load-more and
 * auto-load. It then binds an inner adapter whose methods each forward to one hook and starts a
 * refresh at once. Subclasses answer the refresh and load-more callbacks and update their data.
 * They then call onLoad to redraw and stop both indicators, or loadAll when no more pages exist.
 */
package com.tortemex.chb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.chb.R;
import com.privira.utilities.Trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseListviewFragment extends BaseFragment implements
		XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	public XListView listView;
	public BaseListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.baselist, null);
		listView = (XListView) rootView.findViewById(R.id.listview01);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		adapter=new BaseListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		// Starts a refresh as soon as the view is built, so the subclass's data must already be
		// set up by this point.
		listView.autoRefresh();
		// The hook is called a second time to fetch the view it adds, and a null result adds no
		// header.
		if(addHeaderView()!=null){
			listView.addHeaderView(addHeaderView());
		}
		Trace.d("xlistview oncreateView()");
		return rootView;
	}

	private String getTime() {
		// HH is the 24-hour clock, so 13:05 is shown as 13:05.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Subclasses call this after each request ends, whether it worked or failed. It redraws the
	 * rows, stops both indicators and stamps the refresh time with the current clock.
	 */
	public void onLoad() {
		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}

	/**
	 * Marks the list as fully loaded.
	 */
	public void loadAll() {
		listView.setLoadAllState();
	}

	/**
	 * Returns the list header view, or null for none.
	 */
	public abstract View addHeaderView();
	public abstract int getAdapterCount();
	public abstract int getListItemViewType(int position);
	public abstract Object getAdapterItem(int position);
	public abstract View getViewAtPosition(int position,  View convertView, ViewGroup parent) ;
	
	public abstract int getItemViewTypeCount() ;
	
	
	class BaseListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getAdapterCount();
		}

		@Override
		public Object getItem(int position) {
			return getAdapterItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so a row's id changes whenever rows before it are
			// added or removed.
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getListItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount() {
			return getItemViewTypeCount();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewAtPosition(position, convertView, parent);
		}
		
	}
	

}
