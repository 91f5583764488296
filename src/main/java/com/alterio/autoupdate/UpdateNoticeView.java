/*
 * Drives an update-notice panel inside a supplied layout. initView looks up its views by resource
 * name and wires the button to show or hide the panel. It then fills in the notice text and the
 * app's version name. The constructor calls initView, so the layout must already hold every named
 * view.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.lovedance.commonlibrary.R;

public class UpdateNoticeView {
    private Context context;
    private View view;
    private View viewBg;
    private ImageView ivGxBtn;
    private ImageView ivGxArrow;
    private LinearLayout llGxPage;
    private TextView tvGxVersion;
    private TextView tvGxContent;

    public UpdateNoticeView(Context context, View view) {
        this.context = context;
        this.view = view;
        initView();
    }

    /**
     * 初始化更新公告的页面显示
     */
    private void setPageData(){
        String notice = AutoUpdate.config.notice; //获取更新公告内容
        if(notice != null){
            //处理换行问题
            notice = notice.replace("\\n", "\n");
            tvGxContent.setText(notice);
        }

        //获取游戏中当前app的版本号
        try {
            PackageManager pm = context.getPackageManager();
            // Version name of the running package; if the lookup fails, the label keeps its
            // existing text.
            String curVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            tvGxVersion.setText(curVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void initView(){
        viewBg = view.findViewById(ResourceUtil.getId(context, "view_bg"));
        ivGxBtn = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_gx_notice_btn"));
        ivGxArrow = (ImageView) view.findViewById(ResourceUtil.getId(context, "iv_gx_arrow"));
        llGxPage = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ll_gx_page"));
        tvGxVersion = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_gx_version"));
        tvGxContent = (TextView) view.findViewById(ResourceUtil.getId(context, "tv_gx_content"));

        ivGxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false when the panel or any ancestor is hidden. A tap in that state
                // shows the panel and arrow with the ddl_transparent background, and the next tap
                // hides both and clears the background.
                if(llGxPage.isShown()){
                    ivGxArrow.setVisibility(View.INVISIBLE);
                    llGxPage.setVisibility(View.INVISIBLE);
                    viewBg.setBackgroundColor(Color.TRANSPARENT);
                }
                else{
                    ivGxArrow.setVisibility(View.VISIBLE);
                    llGxPage.setVisibility(View.VISIBLE);
                    viewBg.setBackgroundResource(R.color.ddl_transparent);
                }
            }
        });
        setPageData();
    }
}
