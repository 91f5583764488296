/*
 * Supplies list rows that pair a money string with the coin string at the same index, joined by an
 * "=" label. getView inflates a row layout found by name at runtime and caches its four child
 * views in a Holder tag so recycled rows skip the lookups. It then sizes every child as a
 * percentage of the stored screen width and height, which the setters can change for rows drawn
 * afterwards.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ObvaNiaAdapter_new extends BaseAdapter {

	class Holder {
        public TextView equalText;
        public LinearLayout rootLayout;
        public TextView moneyText;
        public TextView coinText;
    }

	  private Context context;
	  private String []coin_item;
	  private String []money_item;
	  private int orientation;
      private int screenW;
      private int screenH;
	  public ObvaNiaAdapter_new(Context context,String []coin_item,String []money_item,int screenH,int screenW){
		
		  this.context=context;
		  this.coin_item=coin_item;
		  this.money_item=money_item;
          this.screenH = screenH;
          this.screenW = screenW;
	  }
	@Override
	public int getCount() {
		
		// The count comes from coin_item alone, so money_item needs at least as many entries or
		// getView throws for the extra positions.
		return coin_item.length;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the boxed position itself, not the array data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

        if(convertView == null)
        {
            // Layout and ids are resolved by name through getIdentifier, which returns 0 for a
            // name the package lacks, so the resource names must match the shipped layout.
            convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("velrito_googlepay_item", "layout", context.getPackageName()), parent, false);
            holder = new Holder();
            holder.rootLayout = (LinearLayout)convertView.findViewById(context.getResources().getIdentifier("eff_google_item_root", "id", context.getPackageName()));
            holder.moneyText = (TextView)convertView.findViewById(context.getResources().getIdentifier("eff_google_item_money", "id", context.getPackageName()));
            holder.equalText = (TextView)convertView.findViewById(context.getResources().getIdentifier("eff_google_item_equal", "id", context.getPackageName()));
            holder.coinText = (TextView)convertView.findViewById(context.getResources().getIdentifier("eff_google_item_coin", "id", context.getPackageName()));
            convertView.setTag(holder);
        } else
        {
            holder = (Holder)convertView.getTag();
        }

        // Portrait (height greater than width) makes rows 8% of height with text scaled off width;
        // otherwise rows are 12% of height with text scaled off height. Example: 1080x1920 gives a
        // row 1058 wide and 153 tall, with money text at 54 px. The three texts take 80% of the
        // width.
        if(screenH > screenW){

            setViewLayoutParams(holder.rootLayout,(screenW * 98) / 100,(screenH * 8) / 100);
            setViewLayoutParams(holder.moneyText,(screenW * 30) / 100,(screenH * 8) / 100);
            setViewLayoutParams(holder.equalText,(screenW * 10) / 100,(screenH * 8) / 100);
            setViewLayoutParams(holder.coinText,(screenW * 40) / 100,(screenH * 8) / 100);
            holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.08f);
            holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.05f);
            holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW*0.05f);

        }else
        {
            setViewLayoutParams(holder.rootLayout, (screenW * 98) / 100, (screenH * 12) / 100);
            setViewLayoutParams(holder.moneyText, (screenW * 30) / 100, (screenH * 12) / 100);
            setViewLayoutParams(holder.equalText, (screenW * 10) / 100, (screenH * 12) / 100);
            setViewLayoutParams(holder.coinText, (screenW * 40) / 100, (screenH * 12) / 100);
            holder.equalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.08f);
            holder.moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.05f);
            holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenH*0.05f);


        }
        // Text is set on both paths, so recycled rows never keep values from an earlier position.
        holder.moneyText.setText(money_item[position]);
        holder.equalText.setText("=");
        holder.coinText.setText(coin_item[position]);
		return convertView;
	}
    public int getScreenW(){

        return this.screenW;
    }

    public int getScreenH(){

        return this.screenH;
    }
    public void setScreenW(int screenW){
        this.screenW = screenW;
    }
    public void setScreenH(int screenH){
        this.screenH = screenH;

    }

    /**
     * Edits the view's existing LayoutParams in place, so the view must already have params, which
     * inflating with the parent supplies; setLayoutParams then applies the new size.
     */
    protected void setViewLayoutParams(View view, int width, int height)
    {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }
	
}
