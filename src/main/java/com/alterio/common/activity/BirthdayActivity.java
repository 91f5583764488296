/*
 * Shows a date picker for a birthday, mirrors the chosen date in a text label, and on confirm
 * sends day, month and year to Unity as three messages before closing. A single static Calendar
 * holds the date: the change listener writes it, setBirthday and the confirm handler read it, and
 * because it is static it keeps its value between openings of the screen within one process.
 * onCreate seeds it in order from a first-run default, a reset when it lies past the current year,
 * and an incoming "birthday" extra when type is "change".
 */
package com.alterio.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.SDKManager;
import com.alterio.util.CommonUtils;
import com.alterio.util.PreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class BirthdayActivity extends Activity {
	
	/**
	 * Bounds for the year wrap in the listener; LAST_YEAR is read once, when the class loads.
	 */
	private static final int FIRST_YEAR = 1901;
	private static final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private static final int DEFAULT_YEAR = 1990;
	/**
	 * Static and shared by every instance, so a date picked in one opening is the starting point
	 * of the next.
	 */
	private static final Calendar m_Calendar = Calendar.getInstance();
	TextView m_TextView;
	DatePicker m_DatePicker;
	Button m_BtnSet;
	Button m_BtnClose;
	
	/**
	 * Keeps m_Calendar in step with the picker and wraps the year: stepping above LAST_YEAR lands
	 * on 1901, stepping below 1901 lands on LAST_YEAR.
	 */
	private DatePicker.OnDateChangedListener m_Listener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Wrap the year around when it leaves the allowed range
			if(year > LAST_YEAR)
			{
				year = FIRST_YEAR;
				// Re-initialising the picker with this same listener keeps it attached; the
				// wrapped year is then in range, so the second check does not fire.
				view.init(year, monthOfYear, dayOfMonth, this);
			}
			
			if(year < FIRST_YEAR)
			{
				year = LAST_YEAR;
				view.init(year, monthOfYear, dayOfMonth, this);
			}
			// The month stays 0-based as the picker reports it; the +1 happens only when it is
			// sent to Unity.
			m_Calendar.set(Calendar.YEAR, year);
			m_Calendar.set(Calendar.MONTH, monthOfYear);
			m_Calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			setBirthday();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "birthday"));
		final String type = getIntent().getStringExtra("type");
		String birthday = getIntent().getStringExtra("birthday");
		// On first entry the date resets to January 1 of DEFAULT_YEAR and the flag is stored, so
		// later openings keep whatever the static calendar holds.
		if (PreferencesUtil.get("isFirstEnter").equals(""))
		{
			m_Calendar.set(DEFAULT_YEAR, Calendar.JANUARY, 1);
			PreferencesUtil.save("isFirstEnter", "1");
		}
		
		// A date later than December 31 of LAST_YEAR falls back to the default.
		if (isDateAfter(m_Calendar))
		{
			m_Calendar.set(DEFAULT_YEAR, Calendar.JANUARY, 1);
		}
		
		m_TextView = (TextView) findViewById(ResourceUtil.getId(this, "tv0"));
		m_DatePicker = (DatePicker) findViewById(ResourceUtil.getId(this, "dp0"));
		
		// In change mode a "yyyy-MM-dd" birthday overrides the calendar; if parsing fails the
		// calendar keeps its earlier value.
		if ("change".equals(type) && CommonUtils.isNotEmpty(birthday)) {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd" , Locale.CHINA );
			try {
				Date date =sdf.parse(birthday);
				m_Calendar.setTime(date);
				} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		
		// The picker has to be initialised before setBirthday, which reads m_Calendar, and before
		// setTextSize walks its child views.
		m_DatePicker.init(m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH), m_Listener);
		setBirthday();
		setTextSize(m_DatePicker);
		m_BtnSet = (Button) findViewById(ResourceUtil.getId(this, "bt0"));
		m_BtnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs first so m_Calendar holds what the picker shows, including a value typed
				// into a field and committed by clearFocus.
				tryNotifyDateSet();
				
				// The message names differ between change and create mode; the month is sent
				// 1-based, so January (Calendar value 0) goes out as "1".
				if ("change".equals(type)) {
					SDKManager.sendUnityMessage("GetAndroidMsgDay", String.valueOf(m_Calendar.get(Calendar.DAY_OF_MONTH)));
					SDKManager.sendUnityMessage("GetAndroidMsgMonth", String.valueOf(m_Calendar.get(Calendar.MONTH) + 1));
					SDKManager.sendUnityMessage("GetAndroidMsgYear", String.valueOf(m_Calendar.get(Calendar.YEAR)));
				} else {
					SDKManager.sendUnityMessage("GetCreateAndroidMsgDay", String.valueOf(m_Calendar.get(Calendar.DAY_OF_MONTH)));
					SDKManager.sendUnityMessage("GetCreateAndroidMsgMonth", String.valueOf(m_Calendar.get(Calendar.MONTH) + 1));
					SDKManager.sendUnityMessage("GetCreateAndroidMsgYear", String.valueOf(m_Calendar.get(Calendar.YEAR)));
				}
				
				finish();
			}
		});
		m_BtnClose = (Button) findViewById(ResourceUtil.getId(this, "bt1"));
		m_BtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Enlarges the number text of the picker's spinners to 22 scaled pixels by finding each
	 * NumberPicker and then its EditText.
	 */
	private static void setTextSize(ViewGroup group) {
		List<NumberPicker> numberPickers = findNumberPicker(group);
		if (numberPickers != null){
			for(int i = 0; i < numberPickers.size(); i++) {
				EditText editText = findEditText(numberPickers.get(i));
				if (editText != null){
					editText.setTextSize(22);
				}
			}
		}
    }
	
	/**
	 * Returns the first EditText child of the spinner, or null when it has none.
	 */
	private static EditText findEditText(NumberPicker nPicker){
		EditText findEditText = null;
		if (nPicker != null) {
			for(int j=0;j<nPicker.getChildCount();j++){
					View nPickerChild = nPicker.getChildAt(j);
					if (nPickerChild instanceof EditText){
						findEditText = (EditText)nPickerChild;
						break;
					}
			}
		}
		return findEditText;
	}
	
	/**
	 * Gathers NumberPicker children at this level and descends into LinearLayout children; the
	 * first nested call that finds any pickers returns its list at once, dropping those gathered
	 * here. An empty list comes back when nothing matches.
	 */
	private static List<NumberPicker> findNumberPicker(ViewGroup group){
		 List<NumberPicker>numberPickers = new ArrayList<NumberPicker>();
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof NumberPicker) {
					numberPickers.add((NumberPicker)child);
				}
				else if (child instanceof LinearLayout)
				{
					List<NumberPicker>result = findNumberPicker((ViewGroup)child);
					if (result.size() > 0)
					{
						return result;
					}
				}
			}
		}
		return numberPickers;
	}
	
	/**
	 * Compares against December 31 of LAST_YEAR at the current time of day, so only dates in a
	 * later year count as after.
	 */
	private boolean isDateAfter(Calendar date)
	{
		Calendar now = Calendar.getInstance();
		now.set(LAST_YEAR, Calendar.DECEMBER, 31);
		return date.after(now);
	}
	
	/**
	 * Shows a two-digit year, month, day and the short Korean weekday name, e.g. "90-01-01"
	 * followed by the weekday for the default date.
	 */
	private void setBirthday() {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd EE", Locale.KOREA);
		m_TextView.setText(sdf.format(m_Calendar.getTime()));
	}
	
	/**
	 * Feeds the picker's current values through the listener, which also applies the year wrap.
	 */
	private void tryNotifyDateSet() {
		
		if (m_Listener != null) {
			m_DatePicker.clearFocus();
			m_Listener.onDateChanged(m_DatePicker, m_DatePicker.getYear(), m_DatePicker.getMonth(), m_DatePicker.getDayOfMonth());
		}
	}
	
}
