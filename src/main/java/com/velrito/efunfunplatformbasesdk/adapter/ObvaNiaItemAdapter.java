package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.utils.GlobalUtil;

import java.util.List;

/**
 * Rows of the pay list: the entry's picture loaded from pic_url beside its gold_code. The list
 * may be null until the pay list has arrived.
 */
public class ObvaNiaItemAdapter extends BaseAdapter {

	private Context context;
	private List<ObvaNiaEntry> list;
	private int screenHeight;
	private int screenWidth;

	public ObvaNiaItemAdapter(Context context, List<ObvaNiaEntry> list, int screenHeight,
			int screenWidth) {
		this.context = context;
		this.list = list;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so the adapter can be set before the pay list arrives.
		return list == null ? 0 : list.size();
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
		// The holder is built once per inflated row and travels as its tag; reused rows skip the
		// resource lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getId("velrito_payitem_layout", "layout"), parent, false);
			holder = new ViewHolder();
			holder.root = convertView.findViewById(getId("eff_newpay_itemroot", "id"));
			holder.logo = (ImageView) convertView.findViewById(getId("eff_logo_newpay", "id"));
			holder.name = (TextView) convertView.findViewById(getId("eff_newpay_name", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are as high as the Google Play row above the list.
		int rowHeight;
		float textSize;
		if (screenHeight > screenWidth) {
			// The multiplication comes first, so integer division keeps precision: a 1280-high
			// portrait screen gives 104 px rows, a 1920-high one 156 px.
			rowHeight = screenHeight * 104 / 1280;
			// 0.0555... is 1/18 of the short side: 720 px gives 40 px text.
			textSize = screenWidth * 0.055555556f;
		} else {
			// A 720-high landscape screen gives 102 px rows.
			rowHeight = screenHeight / 7;
			textSize = screenHeight * 0.055555556f;
		}
		setViewLayoutHeight(holder.root, rowHeight);
		// The logo is square, a full row high.
		setViewLayoutParams(holder.logo, rowHeight, rowHeight);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		ObvaNiaEntry entry = list.get(position);
		holder.name.setText(entry.getGold_code());
		String url = entry.getPic_url();
		// The tag holds the url the row shows, so a reused row only loads when its entry changed.
		if (!url.equals(holder.logo.getTag())) {
			holder.logo.setTag(url);
			// The old picture is cleared first, so a reused row never shows the previous entry's
			// image while loading.
			holder.logo.setImageBitmap(null);
			loadImage(holder.logo, url);
		}
		return convertView;
	}

	private void loadImage(final ImageView view, final String url) {
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// The row may have been reused for another entry meanwhile.
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, null);
		GlobalUtil.getRequestQueue(context).add(request);
	}

	private void setViewLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	private void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private class ViewHolder {
		View root;
		ImageView logo;
		TextView name;
	}
}
