package alterio.phone.fixed;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the repair menu's rows by their titles.
 */
public class ListViewAdapter extends BaseAdapter {
	/**
	 * The list is kept, not copied, so changes to it show only after notifyDataSetChanged.
	 */
	private final Context context;
	private final List<PhoneInfo> list;

	public ListViewAdapter(Context context, List<PhoneInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a TextView is reused; any other recycled view is replaced.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(list.get(position).getPhoneTitle());
		return view;
	}
}
