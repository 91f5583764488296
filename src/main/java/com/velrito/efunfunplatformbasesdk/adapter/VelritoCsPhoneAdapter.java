package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;

import java.util.ArrayList;

/**
 * Rows of the customer-service phone dialog, "area:number" each. The last row is the cancel entry,
 * whose number is empty, so only its area text is shown.
 */
public class VelritoCsPhoneAdapter extends BaseAdapter {

	private Context context;
	private int screenHeight;
	private int screenWidth;
	private ArrayList<VelritoCsPhoneInfo> list;

	public VelritoCsPhoneAdapter(Context context, int screenHeight, int screenWidth,
			ArrayList<VelritoCsPhoneInfo> list) {
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; there is no empty fallback here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getId("velrito_cs_phone_item", "layout"), parent, false);
			holder = new ViewHolder();
			holder.root = convertView.findViewById(getId("eff_phone_text_root", "id"));
			holder.text = (TextView) convertView.findViewById(getId("eff_phone_text_item", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sized like the rows of the customer-service screen behind the dialog.
		ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
		if (screenHeight > screenWidth) {
			// Portrait sizes scale from a 720-wide layout: on a 720 px width the row is 600 by 100
			// px with 35 px text.
			lp.width = screenWidth * 600 / 720;
			lp.height = screenWidth * 100 / 720;
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.048611112f);
		} else {
			// Landscape sizes scale from a 1280 by 720 layout: on that screen the row is 600 by 80
			// px with 25 px text.
			lp.width = screenWidth * 600 / 1280;
			lp.height = screenHeight * 80 / 720;
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.034722224f);
		}
		holder.root.setLayoutParams(lp);

		VelritoCsPhoneInfo info = list.get(position);
		// Only an exactly empty number shows the area alone; any other value gets the
		// "area:number" form.
		if ("".equals(info.getPhoneNumner())) {
			holder.text.setText(info.getArea());
		} else {
			holder.text.setText(info.getArea() + ":" + info.getPhoneNumner());
		}
		return convertView;
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private class ViewHolder {
		View root;
		TextView text;
	}
}
