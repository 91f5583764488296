/*
 * Drives an expandable list of customer-service cases: each group row shows one question's title,
 * status label and icon, and each expanded group lists conversation entries followed by one extra
 * trailing child that holds the reply box and star rating. getChildView picks, per child position,
 * either a message row filled from detailList or that trailing action row, and records the group's
 * id in questionID for the click handlers. Those handlers validate input and forward replies and
 * marks through the hosting activity's action object, then show its loading indicator. The
 * children of every group come from the single detailList last set through setDetailList, and all
 * resource ids are looked up by name at runtime through getId.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VelritoQuestionExpandeAdapter extends BaseExpandableListAdapter implements
        OnRatingBarChangeListener {

    private VelritoCsCaseActivity activity;
    private Context context;
    private List<VelritoQuestionListEntity> questionList = new ArrayList<VelritoQuestionListEntity>();
    private List<VelritoQuestionDetailEntity> detailList = new ArrayList<VelritoQuestionDetailEntity>();
    /**
     * Overwritten from the group being drawn on every getChildView call and read only when a reply
     * or grade button is clicked, so a click sends whichever id was stored last.
     */
    private int questionID;
    private VelritoUser user;
    /**
     * Holder of the child view most recently bound; getChildView reassigns it on every call before
     * using it.
     */
    private ChildViewHolder holder;

    public VelritoQuestionExpandeAdapter(Context context, List<VelritoQuestionListEntity> questionList,
            VelritoCsCaseActivity activity, VelritoUser user) {
        this.context = context;
        this.questionList = questionList;
        this.activity = activity;
        this.user = user;
    }

    /**
     * Returns true when the text holds at least one '%' anywhere, e.g. "50% done" gives true and
     * "fifty" gives false; reply uses it to refuse such messages.
     */
    private boolean checkSpecialChar(String str) {
        String regEx = "%";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Stored before any view work so the reply and grade listeners, which have no group
        // position of their own, can send this group's id.
        questionID = questionList.get(groupPosition).getId();
        // Inflation, view lookup and listener wiring happen only for a new view; each listener
        // captures that view's own EditText or RatingBar, so a recycled view keeps its listeners
        // paired with its own controls.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, getId("velrito_cs_case_detail_list", "layout"),
                    null);
            holder.root = (RelativeLayout) convertView.findViewById(getId("eff_deteil", "id"));
            holder.detailList = (RelativeLayout) convertView.findViewById(getId("detail_list", "id"));
            holder.mIcon = (ImageView) convertView.findViewById(getId("eff_detail_icon", "id"));
            holder.mTitle = (TextView) convertView.findViewById(getId("eff_datail_title", "id"));
            holder.mDetail = (TextView) convertView.findViewById(getId("eff_datail_content", "id"));
            holder.replyLayoutRoot = (RelativeLayout) convertView.findViewById(getId("reply_layout", "id"));
            holder.gradeLayout = (LinearLayout) convertView.findViewById(getId("eff_grade_layout", "id"));
            holder.replyLayout = (RelativeLayout) convertView.findViewById(getId("eff_cs_replay_layout",
                    "id"));
            holder.gradeButton = (TextView) convertView.findViewById(getId("eff_cs_grade_button", "id"));
            holder.replayButton = (TextView) convertView.findViewById(getId("eff_cs_replay_button", "id"));
            holder.casePrompt = (TextView) convertView.findViewById(getId("eff_cs_case_prompt", "id"));
            holder.grade = (RatingBar) convertView.findViewById(getId("eff_grade", "id"));
            holder.replayText = (EditText) convertView.findViewById(getId("eff_cs_replay_text", "id"));

            holder.replayButton.setOnClickListener(new MyReplyOnClick(holder.replayText));
            holder.gradeButton.setOnClickListener(new MyGradeOnClick(holder.grade));
            holder.grade.setOnRatingBarChangeListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Children 0 to detailList.size()-1 are message rows indexed straight into detailList; the
        // last child, at index detailList.size(), is the reply and rating row.
        if (!isLastChild) {
            VelritoQuestionDetailEntity entity = this.detailList.get(childPosition);
            // The entry type arrives as a string and is parsed here, so a non-numeric value throws
            // NumberFormatException; type 0 gets the eff_cs title name, input background and
            // eff_answer_icon, and any other type gets the user's name, a transparent background
            // and eff_questions_icon.
            int type = Integer.parseInt(entity.getType());
            this.setTitle(entity.getUname(), entity.getDate(), type, holder.mTitle);
            if (type == 0) {
                holder.root.setBackgroundResource(getId("velrito_input_bg", "drawable"));
                holder.mIcon.setBackgroundResource(getId("eff_answer_icon", "drawable"));
            } else {
                holder.root.setBackgroundColor(0x00000000);
                holder.mIcon.setBackgroundResource(getId("eff_questions_icon", "drawable"));
            }
            holder.mDetail.setText(Html.fromHtml(entity.getContent()));
            // Both visibilities are set explicitly because a recycled view may last have been an
            // action row with the message area hidden.
            holder.detailList.setVisibility(View.VISIBLE);
            holder.replyLayoutRoot.setVisibility(View.GONE);
        } else {
            // Portrait or landscape sizing is chosen by comparing the activity's screen height
            // with its width; equal sides count as landscape.
            if (this.activity.su.getScreenHeight() > this.activity.su.getScreenWidth()) {
                this.setVertical(this.activity.su, holder);
            } else {
                this.setLandScape(this.activity.su, holder);
            }
            // Puts the row into its baseline state first: message area and reply area hidden,
            // grade controls and prompt shown; the branches below then change only what differs.
            resetView(holder);
            // A question with mark above 0 leaves replyLayoutRoot hidden, so no reply or rating
            // controls appear; an unanswered question (isanswer 0) shows the reply area with its
            // grade controls and prompt hidden; an answered, unmarked question shows the reply
            // area with grading visible.
            if (this.questionList.get(groupPosition).getMark() > 0) {
                holder.root.setBackgroundColor(0x00000000);
            } else {
                if (this.questionList.get(groupPosition).getIsanswer() == 0) {
                    holder.gradeLayout.setVisibility(View.GONE);
                    holder.gradeButton.setVisibility(View.GONE);
                    holder.casePrompt.setVisibility(View.GONE);
                    holder.replyLayoutRoot.setVisibility(View.VISIBLE);
                } else {
                    holder.root.setBackgroundColor(0x00000000);
                    holder.replyLayoutRoot.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One more than the number of entries for the trailing action row, so an empty detailList
        // still gives every group exactly one child.
        return this.detailList.size() + 1;
    }

    public List<VelritoQuestionDetailEntity> getDetailList() {
        return this.detailList;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return this.questionList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * 获取每一栏分组类的view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, getId("velrito_cs_case_item", "layout"), null);
            holder.replyIcon = (ImageView) convertView.findViewById(getId("eff_cs_reply_icon", "id"));
            holder.replyFlag = (ImageView) convertView.findViewById(getId("eff_cs_reply_flag", "id"));
            holder.questionTitle = (TextView) convertView.findViewById(getId("eff_cs_question_title",
                    "id"));
            holder.questionType = (TextView) convertView.findViewById(getId("eff_cs_question_type", "id"));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Status label and icon depend on both isanswer and mark; the fold or unfold arrow is
        // chosen from isExpanded on every bind because group views are recycled.
        int isAnswer = this.questionList.get(groupPosition).getIsanswer();
        String title = this.questionList.get(groupPosition).getTitle();
        int mark = this.questionList.get(groupPosition).getMark();
        this.setTitleAndIcon(isAnswer, mark, holder.questionType, holder.replyIcon);
        holder.questionTitle.setText(title);
        if (isExpanded) {
            holder.replyFlag.setBackgroundResource(getId("eff_case_unfold", "drawable"));
        } else {
            holder.replyFlag.setBackgroundResource(getId("eff_case_fold", "drawable"));
        }
        return convertView;
    }

    /**
     * Resolves a resource by name and type within the app's own package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public int getId(String name, String type) {
        return this.context.getResources()
                .getIdentifier(name, type, this.context.getPackageName());
    }

    public List<VelritoQuestionListEntity> getQuestionList() {
        return this.questionList;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
    }

    /**
     * Baseline visibility for the trailing action row, applied before the per-question branches in
     * getChildView.
     */
    private void resetView(ChildViewHolder holder) {
        holder.detailList.setVisibility(View.GONE);
        holder.replyLayoutRoot.setVisibility(View.GONE);
        holder.gradeLayout.setVisibility(View.VISIBLE);
        holder.gradeButton.setVisibility(View.VISIBLE);
        holder.casePrompt.setVisibility(View.VISIBLE);
    }

    public void setDetailList(List<VelritoQuestionDetailEntity> detailList) {
        this.detailList = detailList;
    }

    /**
     * 通过屏幕下，适配相关控件
     * 
     * @param su
     * @param view
     */
    public void setLandScape(ScreenUtil su, ChildViewHolder view) {
        // Screen dimensions are refreshed from the activity before sizing, so the height tests
        // below use current values.
        su.setWidthAndHighByActivity(this.activity);
        // The reply area, input box, reply button and grade button are sized by the fractions
        // passed to su.
        su.setViewLayoutParams(view.replyLayout, 0.53125f, 0.09166667f);
        su.setViewLayoutParams(view.replayText, 0.4015625f, 0.072222225f);
        su.setViewLayoutParams(view.replayButton, 0.09062500f, 0.06388889f);
        su.setViewLayoutParams(view.gradeButton, 0.22500000f, 0.097222224f);
        view.grade.setStepSize(1f);
        view.grade.setNumStars(5);
        LayoutParams lp = view.grade.getLayoutParams();
        // Star bar height by screen height: 1080 gives 52, exactly 720 gives 34 because that test
        // comes before the 540 to 800 range, 600 gives 30, and exactly 800 or 540 falls through to
        // 34.
        if (su.getScreenHeight() > 800) {
            lp.height = 52;
        } else if (su.getScreenHeight() == 720) {
            lp.height = 34;
        } else if (su.getScreenHeight() < 800 && su.getScreenHeight() > 540) {
            lp.height = 30;
        } else {
            lp.height = 34;
        }
        view.grade.setLayoutParams(lp);
        System.out.println();
    }

    public void setQuestionList(List<VelritoQuestionListEntity> questionList) {
        this.questionList = questionList;
    }

    /**
     * 通过屏幕下，适配相关控件
     * 
     * @param su
     * @param view
     */
    public void setVertical(ScreenUtil su, ChildViewHolder view) {
        su.setWidthAndHighByActivity(this.activity);
        su.setViewLayoutParams(view.replyLayout, 0.93888889f, 0.05156250f);
        su.setViewLayoutParams(view.replayText, 0.71388889f, 0.04062500f);
        su.setViewLayoutParams(view.replayButton, 0.15833333f, 0.03593750f);
        su.setViewLayoutParams(view.gradeButton, 0.40000000f, 0.05312500f);
        // Step size 1 with five stars limits the rating to whole stars, which MyGradeOnClick
        // relies on when it truncates the value to an int.
        view.grade.setStepSize(1f);
        view.grade.setNumStars(5);
        view.grade.getHeight();
        LayoutParams lp = view.grade.getLayoutParams();
        // Star bar height by screen height: 1920 gives 52, 1000 gives 30, and exactly 1280 or 960
        // or below falls through to 34.
        if (su.getScreenHeight() > 1280) {
            lp.height = 52;
        } else if (su.getScreenHeight() < 1280 && su.getScreenHeight() > 960) {
            lp.height = 30;
        } else {
            lp.height = 34;
        }
        view.grade.setLayoutParams(lp);
        System.out.println();
    }

    /**
     * Fills the eff_cs_detail_title format with a name and the date, then colours the name: for
     * type 0 the first two characters in green, otherwise the first uname.length() characters in
     * orange, so uname must not be null for those types.
     */
    private void setTitle(String uname, String date, int type, TextView title) {
        String markTitle = context.getString(getId("eff_cs_detail_title", "string"));
        String temp;
        if (type == 0) {
            temp = String.format(markTitle, context.getString(getId("eff_cs", "string")), date);
        } else {
            temp = String.format(markTitle, uname, date);
        }
        SpannableStringBuilder str;
        if (type == 0) {
            str = new SpannableStringBuilder(temp);
            str.setSpan(new ForegroundColorSpan(0xffaac721), 0, 2,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            str = new SpannableStringBuilder(temp);
            str.setSpan(new ForegroundColorSpan(0xfff08700),0, uname.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        title.setText(str);
    }

    /**
     * 根据是否回复设置客服小图标
     * 
     * @param isAnswers
     */
    private void setTitleAndIcon(int isAnswers, int markResult, TextView label, ImageView iconView) {
        // Mark above or below 0 always gives the green eff_replyok_icon and label; with mark 0,
        // isAnswers 0 gives the no-reply icon with grey text and isAnswers 1 the reply icon with
        // orange text; any other isAnswers leaves the icon unchanged and the label empty.
        String contentStr = "";

        if (markResult == 0) {
            if (isAnswers == 0) {
                iconView.setBackgroundResource(getId("eff_noreply_icon", "drawable"));
                contentStr = context.getString(getId("velrito_question_no_reply", "string"));
            } else if (isAnswers == 1) {
                iconView.setBackgroundResource(getId("eff_reply_icon", "drawable"));
                contentStr = context.getString(getId("velrito_question_reply", "string"));
            }
        } else {
            iconView.setBackgroundResource(getId("eff_replyok_icon", "drawable"));
            contentStr = context.getString(getId("velrito_question_reply_ok", "string"));
        }
        SpannableStringBuilder str = new SpannableStringBuilder(contentStr);
        if (markResult == 0 && isAnswers == 0) {
            str.setSpan(new ForegroundColorSpan(0xffa4a4a4), 0, contentStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (markResult == 0 && isAnswers == 1) {
            str.setSpan(new ForegroundColorSpan(0xfff08700), 0, contentStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            str.setSpan(new ForegroundColorSpan(0xffaac721), 0, contentStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        label.setText(str);
    }

    /**
     * 回复点击 对应视图类：ChildViewHolder
     */
    private class MyReplyOnClick implements OnClickListener {
        private EditText replyText;

        /**
         * Sets the keyboard action to GO and routes it to reply(), so the keyboard key and the
         * button both send through the same checks; returning false lets the default editor
         * handling still run.
         */
        public MyReplyOnClick(EditText replyText) {
            this.replyText = replyText;
            this.replyText.setImeOptions(EditorInfo.IME_ACTION_GO);
            replyText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        reply();
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            reply();
        }

        /**
         * Checks run in order and stop at the first failure: blank or whitespace-only text, then
         * untrimmed length outside 6 to 200 inclusive, then a '%' anywhere, then no network; e.g.
         * "hello" (5 chars) gets the size error, "hello there" passes on to the '%' check.
         */
        public void reply() {
            String msg = replyText.getText().toString();
            if (msg == null || "".equals(msg.trim())) {
                activity.showToast(activity.getResString("eff_question_msg_not_null"));
                return;
            }
            if (msg.length() < 6 || msg.length() > 200) {
                activity.showToast(activity.getResString("eff_question_msg_size_error"));
            } else {
                if (checkSpecialChar(msg)) {
                    activity.showToast(activity.getResString("eff_question_msg_error"));
                } else {
                    if (!VelritoSDKUtil.checkNetworkState(activity)) {
                        activity.showAlertDialog();
                    } else {
                        // Sends with the questionID stored by the last getChildView call, then
                        // shows the activity's loading indicator.
                        activity.getAction().userResponseQuestion(user, questionID, msg);
                        activity.showLoading();
                    }
                }
            }
        }
    }

    private class MyGradeOnClick implements OnClickListener {
        private RatingBar grade;

        public MyGradeOnClick(RatingBar grade) {
            this.grade = grade;
        }

        @Override
        public void onClick(View v) {
            // The rating is cast to int; with step size 1 it is already a whole number, and 0
            // stars gives the eff_cs_mark_null toast instead of a request.
            int markRating = (int) grade.getRating();
            if(markRating<1){
                activity.showToast(activity.getResString("eff_cs_mark_null"));
            }else{
                activity.getAction().requestGiveMark(user, questionID, markRating);
                activity.showLoading();
            }
        }
    }

    /**
     * Caches the child row's views on the view's tag; one layout serves both message rows and the
     * trailing reply and rating row, and visibility decides which part shows.
     */
    private class ChildViewHolder {
        RelativeLayout root;
        RelativeLayout detailList;
        ImageView mIcon;
        TextView mTitle;
        TextView mDetail;
        TextView replayButton;
        TextView gradeButton;
        RatingBar grade;
        RelativeLayout replyLayout;
        EditText replayText;
        RelativeLayout replyLayoutRoot;
        LinearLayout gradeLayout;
        TextView casePrompt;
    }

    /**
     * Caches the group row's views on the view's tag so a recycled row is rebound without new
     * findViewById lookups.
     */
    private class GroupViewHolder {
        ImageView replyIcon;
        TextView questionTitle;
        TextView questionType;
        ImageView replyFlag;
    }
}
