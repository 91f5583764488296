/*
 * Shows the user's customer-service questions in a pull-to-refresh, paged, expandable list. The
 * injected action sends numbered requests: 15 for a page of questions and 16 for one question's
 * details. Results come back to requestSuccess or requestFail, which switch on the request type.
 * Types 18 and 19 are not sent from this class (getAction exposes the action); their results
 * collapse the open group and then either reload page 1 or set that question's mark to 1.
 * currentPage, totalRecords and groupPosition are the shared state that ties these calls together.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAtion;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoQuestionExpandeAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_cs_case")
public class VelritoCsCaseActivity extends VelritoBaseView implements VelritoXExpandableListView.IXListViewListener{

	@ViewInject(defType="id", name="velrito_header_back", onClick="onClick")
	private Button back;
	
	@ViewInject(defType="id", name="velrito_header_logo")
	private ImageView logo;
	
	@ViewInject(name="eff_top")
	private RelativeLayout top;
	
	@ViewInject(name="eff_title")
	private TextView title;
	
	@ViewInject(name="eff_cs_no_data", onClick="onClick")
	private TextView noData;
	
	@ViewInject(defType="id", name="eff_cs_case_list")
	private VelritoXExpandableListView questionListView;
	
	@ActionInject
	private VelritoCsCaseAtion action;
	
	private VelritoUser user;
	
	/**
	 * 总记录条数
	 */
	private int total;
	
	/**
	 * onLoadMore compares currentPage against it, so it acts as a page count; starting at 1 means
	 * load-more before any success only shows the no-more toast.
	 */
	private int totalRecords = 1;
	
	private int currentPage = 1;
	
	/**
	 * 问题列表
	 */
	private List<VelritoQuestionListEntity> questionList;
	
	private List<VelritoQuestionDetailEntity> detailList;
	
	private VelritoQuestionExpandeAdapter mAdapter;
	
	/**
	 * The group whose details were last requested; the type 16, 18 and 19 results collapse or
	 * expand this group.
	 */
	private int groupPosition;
	
	/**
	 * Chooses what a tap on the no-data view does: true retries the current page, false opens the
	 * online customer-service screen.
	 */
	private boolean isFail = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		user = getIntent().getParcelableExtra("userinfo");
		action.requestAllQuestion(user, currentPage);
		questionListView.setPullLoadEnable(true);
		questionListView.setPullRefreshEnable(true);
		questionListView.setXListViewListener(this);
		showLoading();
	}

	public VelritoCsCaseAtion getAction(){
		return this.action;
	}
	/**
	 * 请求失败时
	 */
	@Override
	public void requestFail(Form form) {
		disLoading();
		questionListView.stopLoadMore();
		questionListView.stopRefresh();
		// With no network, any failed request type shows the retry panel; otherwise only a failed
		// page load (15) replaces the list, 18 and 19 only show a toast, and a failed detail load
		// only hides the loading indicator.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
			questionListView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			noData.setText(getResString("eff_cs_question_error"));
			noData.setEnabled(true);
			isFail = true;
		}else {
			if (form.getRequestType() == 15) {
				showToast(getResString("eff_cs_question_error"));
				questionListView.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
				noData.setText(getResString("eff_cs_question_error"));
				noData.setEnabled(true);
				isFail = true;
			}else if (form.getRequestType() == 18) {
				showToast(getResString("eff_cs_response_fail"));
			}else if (form.getRequestType() == 19) {
				showToast(getResString("eff_cs_mark_fail"));
			}
		}
	}

	/**
	 * 请求成功时
	 */
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		Map<String, Object> data = form.getData();
		int code = (Integer)data.get("code");
		switch(form.getRequestType()){
			case 15:
				// 4900 is the success code for every request type here.
				if (code == 4900) {
					// Page 1 replaces the list, as on first load, refresh or reload after type 18;
					// later pages are appended.
					if (currentPage == 1) {
						questionList = (List<VelritoQuestionListEntity>) data.get("qustionList");
					}else {
						questionList.addAll((List<VelritoQuestionListEntity>) data.get("qustionList"));
					}
					// The adapter is created once, the first time a non-empty list arrives; later
					// pages reach it through setQuestionList.
					if (questionList.size() != 0 && mAdapter == null) {
						mAdapter = new VelritoQuestionExpandeAdapter(this, questionList, this, user);
						questionListView.setGroupIndicator(null);
						questionListView.setAdapter(mAdapter);
					}
					// An empty result sets isFail to false, so the no-data view leads to the
					// online customer-service screen instead of retrying.
					if (questionList.size() == 0) {
						showToast(getResString("eff_cs_question_null"));
						questionListView.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
						noData.setEnabled(true);
						isFail = false;
					}else {
						questionListView.setVisibility(View.VISIBLE);
						noData.setVisibility(View.GONE);
						mAdapter.setQuestionList(questionList);
						mAdapter.notifyDataSetChanged();
						// Both counts are refreshed from every successful page, so onLoadMore
						// always uses the latest page count.
						total = (Integer) data.get("total");
						totalRecords = (Integer) data.get("totalRecords");
						questionListView.stopLoadMore();
						questionListView.stopRefresh();
					}
				}else {
					showToast((String)data.get("message"));
					// An error with nothing on screen shows the server message in a disabled
					// no-data view, so it offers no retry.
					if (questionList == null || questionList.size() == 0) {
						questionListView.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
						noData.setText((String)data.get("message"));
						noData.setEnabled(false);
					}else {
						// A failed later page is asked for again by the next load-more.
						currentPage = Math.max(1, currentPage - 1);
						questionListView.stopLoadMore();
						questionListView.stopRefresh();
					}
				}
				break;
				
			case 16:
				if (code == 4900) {
					// Collapsing and then expanding the same group makes the list redraw it with
					// the new detail rows.
					detailList = (List<VelritoQuestionDetailEntity>) data.get("detailList");
					mAdapter.setDetailList(detailList);
					questionListView.collapseGroup(groupPosition);
					questionListView.expandGroup(groupPosition);
				}else {
					showToast((String)data.get("message"));
				}
				break;
			case 18:
				if (code == 4900) {
					questionListView.collapseGroup(groupPosition);
					// After success the list is reloaded from page 1; the server message is shown
					// on success and on failure.
					currentPage = 1;
					action.requestAllQuestion(user, currentPage);
					showLoading();
				}
				showToast((String)data.get("message"));
				break;
			case 19:
				if (code == 4900) {
					questionListView.collapseGroup(groupPosition);
					// groupPosition indexes questionList, so the marked question is the group
					// opened last.
					questionList.get(groupPosition).setMark(1);
					mAdapter.setQuestionList(questionList);
					mAdapter.notifyDataSetChanged();
				}
				showToast((String)data.get("message"));
				break;	
		}
	
	}

	@Override
	public void init() {
		super.init();
		questionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only one group stays open: the previous one is collapsed before another is
				// handled.
				if (groupPosition != VelritoCsCaseActivity.this.groupPosition) {
					questionListView.collapseGroup(VelritoCsCaseActivity.this.groupPosition);
				}
				if (!questionListView.isGroupExpanded(groupPosition)) {
					// groupPosition is updated only when the detail request is actually sent, so a
					// later result acts on the group that asked for it.
					if (!VelritoSDKUtil.checkNetworkState(VelritoCsCaseActivity.this)) {
						showAlertDialog();
					}else {
						showLoading();
						action.requestQuestionDetail(
								user, questionList.get(groupPosition).getId());
						VelritoCsCaseActivity.this.groupPosition = groupPosition;
					}
				}else {
					questionListView.collapseGroup(groupPosition);
				}
				// Returning true consumes the click, so the list never expands a group by itself;
				// expansion happens only when the type 16 result arrives.
				return true;
			}
		});
	}
	
	public void onClick(View v){
		if (v == back) {
			finish();
		}else if (v == noData) {
			if (isFail) {
				showLoading();
				action.requestAllQuestion(user, currentPage);
			}else {
				Intent intent = new Intent(this, VelritoOnlineCSActivity.class);
				intent.putExtra("userinfo", user);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		su.setViewLayoutParams(top, 1f, 0.14583333f);
		su.setViewLayoutParams(back, 0.140625f,  0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.06944445f);
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		
		su.setViewLayoutParams(questionListView, 0.8125f, 1f);
	}


	@Override
	public void setVertical() {
		super.setVertical();
		su.setViewLayoutParams(top, 1f, 0.0828125f);
		su.setViewLayoutParams(back, 0.25f,  0.0390625f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
		su.setViewLayoutParams(title, 1f, 0.065625f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.06944445f);
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.048611112f);
		
		su.setViewLayoutParams(questionListView, 0.9444444f, 1f);
	}

	@Override
	public void onLoadMore() {
		// With totalRecords 3, currentPage 3 only shows the no-more toast, while currentPage 2
		// moves to and requests page 3; the page number is raised before the request, and a failed
		// later page lowers it again.
		if (currentPage >= totalRecords) {
			showToast(getResString("eff_cs_no_more"));
			questionListView.stopLoadMore();
		}else {
			currentPage = currentPage + 1;
			action.requestAllQuestion(user, currentPage);
			showLoading();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next successful result replace the list rather than append
		// to it; the existing adapter is kept.
		currentPage = 1;
		action.requestAllQuestion(user, currentPage);
		showLoading();
	}
}
