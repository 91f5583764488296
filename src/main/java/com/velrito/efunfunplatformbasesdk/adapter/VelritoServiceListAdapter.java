package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

import java.util.ArrayList;

/**
 * Cells of the server grid, each showing one server's name and whether it is open. The list may
 * be null when the server list could not be read.
 */
public class VelritoServiceListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VelritoServerInfo> serverInfos;

	public VelritoServiceListAdapter(Context context, ArrayList<VelritoServerInfo> serverInfos) {
		this.context = context;
		this.serverInfos = serverInfos;
	}

	@Override
	public int getCount() {
		return serverInfos == null ? 0 : serverInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null guard; it is only called for positions getCount
		// allowed.
		return serverInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView service;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getId("velrito_services_item", "layout"), parent, false);
			service = (TextView) convertView.findViewById(getId("eff_service", "id"));
			// Text scales with the shorter screen side, like the other texts of the server screen.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Set only when the view is inflated; reused views keep it. A 720 px shorter side
			// gives 35 px text.
			service.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Math.min(dm.widthPixels, dm.heightPixels) * 0.048611112f);
			convertView.setTag(service);
		} else {
			service = (TextView) convertView.getTag();
		}
		// Status "0" shows the name alone; any other status, null included, appends the
		// maintenance string.
		VelritoServerInfo server = serverInfos.get(position);
		// A server that is not open ("0") says so after its name.
		service.setText("0".equals(server.getStatus()) ? server.getName()
				: server.getName() + context.getString(getId("eff_service_state_maintenance", "string")));
		return convertView;
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
