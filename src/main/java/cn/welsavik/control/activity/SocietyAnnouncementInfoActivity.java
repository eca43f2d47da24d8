/*
 * Displays one announcement passed in the intent extras under the key "announcement": its title,
 * time, content, optional author and view count. It then asks the announcement service, on a
 * background thread, to increment that announcement's view count. onCreate must call registerView
 * before bindListener and initView, because both use the views it looks up. The back arrow in the
 * title bar acts like the system back button.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.control.view.CustomTextView;
import cn.welsavik.pojo.Announcement;
import cn.welsavik.service.SocietyAnnouncementService;
import cn.welsavik.service.impl.SocietyAnnouncementServiceImpl;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

/**
 * 公告详情页
 */
public class SocietyAnnouncementInfoActivity extends BaseActivity {

    private Context context;

    //公告对象
    private Announcement announcement;

    private SocietyAnnouncementService societyAnnouncementService;

    //Title
    private TextView title_tv;
    private LinearLayout title_left_li;

    private TextView announcement_info_title;
    private TextView announcement_info_time;
    private CustomTextView announcement_info_content;
    private TextView announcement_info_unit1;
    private TextView announcement_info_viewcount_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_info);

        context = this;

        ExitUtil.getInstance().addActivity(this);

        Bundle extras = getIntent().getExtras();
        // A missing bundle leaves announcement null. initView then shows only the header text and
        // starts no count update.
        announcement = extras != null ? (Announcement) extras.get("announcement") : null;

        registerView();
        bindListener();
        initView();
    }

    @Override
    protected void onDestroy() {
        ExitUtil.getInstance().deleteActivity(this);
        super.onDestroy();
    }

    private void registerView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_left_li = (LinearLayout) findViewById(R.id.title_left_ll);
        announcement_info_title = (TextView) findViewById(R.id.announcement_info_title);
        announcement_info_time = (TextView) findViewById(R.id.announcement_info_time);
        announcement_info_content = (CustomTextView) findViewById(R.id.announcement_info_content);
        announcement_info_unit1 = (TextView) findViewById(R.id.announcement_info_unit1);
        announcement_info_viewcount_tv = (TextView) findViewById(R.id.announcement_info_viewcount_tv);
    }

    private void bindListener() {
        title_left_li.setOnClickListener(title_left_li_listener);
    }

    private void initView() {
        title_tv.setText("公告详情");
        if (announcement != null) {
            announcement_info_title.setText(announcement.getTitle());
            announcement_info_time.setText(announcement.getAddTime());
            announcement_info_content.setText(announcement.getContent());
            // When StringUtil.isNull rejects the author, the author line is hidden entirely
            // instead of showing an empty label.
            if (!StringUtil.isNull(announcement.getAuthor()))
                announcement_info_unit1.setText(announcement.getAuthor());
            else
                announcement_info_unit1.setVisibility(View.GONE);
            // The count shown is the value the announcement arrived with. The increment started
            // below runs afterwards and does not refresh this label.
            announcement_info_viewcount_tv.setText(String.valueOf(announcement.getViewCount()));

            //增加阅读次数
            Thread thread = new Thread(new addViewCount());
            thread.start();
        }
    }

    private View.OnClickListener title_left_li_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Creates the service lazily on first run and passes it the activity context and the
     * announcement id. Each initView call starts a new thread running this task.
     */
    private class addViewCount implements Runnable {
        @Override
        public void run() {
            if (societyAnnouncementService == null)
                societyAnnouncementService = new SocietyAnnouncementServiceImpl();
            societyAnnouncementService.addSocietyAnnouncementViewCount(context,
                    announcement.getId());
        }
    }
}
