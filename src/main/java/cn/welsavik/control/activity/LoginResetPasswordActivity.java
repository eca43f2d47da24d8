/*
 * Lets a user who has already been verified choose a new password and submit it. The phone number
 * and code come from the launching intent. Two text watchers copy the field contents into
 * newPassWord1 and newPassWord2 and close any open hint popup. The confirm button validates the
 * input on the UI thread and then runs the reset on a worker thread. That thread classifies the
 * service reply, saves the member photo if there is one, and posts the result to
 * ResetPasswordHandle, which dismisses the progress dialog and either opens LoginNewActivity or
 * shows a toast.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.File;

public class LoginResetPasswordActivity extends BaseActivity {
    private Context reset_context;
    private TextView title;
    private LinearLayout title_left_ll;
    private EditText reset_input_password;
    private LinearLayout reset_input_password_delete;
    private EditText reset_confirm_password;
    private LinearLayout reset_confirm_password_delete;
    private Button reset_password_sure;
    private PopupWindow pupWindow;
    private MemberAddService addService;
    private String verifyPhone, verifyCode, newPassWord1, newPassWord2;
    private Member queryMember;
    private String bitmap_save_path;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        reset_context = this;
        // Registered here and removed again in onDestroy, so the pair must stay together.
        ExitUtil.getInstance().addActivity(this);// 加入退出数组
        registerView();// 加载控件
        initializePage();
        bindListener();
    }

    private void registerView() {
        title = (TextView) findViewById(R.id.title_tv);
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        reset_input_password = (EditText) findViewById(R.id.reset_input_password);
        reset_input_password_delete = (LinearLayout) findViewById(R.id.reset_input_password_delete);
        reset_confirm_password = (EditText) findViewById(R.id.reset_confirm_password);
        reset_confirm_password_delete = (LinearLayout) findViewById(R.id.reset_confirm_password_delete);
        reset_password_sure = (Button) findViewById(R.id.reset_password_sure);
    }

    private void initializePage() {
        title.setText("找回密码");
        reset_input_password_delete.setVisibility(View.GONE);
        reset_confirm_password_delete.setVisibility(View.GONE);
        // Without extras, verifyPhone and verifyCode stay null and are passed to resetPassword as
        // null.
        if (this.getIntent().getExtras() != null) {//获取传递的验证信息
            verifyPhone = this.getIntent().getExtras().getString("phone");
            verifyCode = this.getIntent().getExtras().getString("code");
        }
        File sdcardDir = Environment.getExternalStorageDirectory();//获取sd根目录
        // Joining the parent and the name rebuilds the full storage path, so a root of
        // /storage/emulated/0 gives /storage/emulated/0/zan_society/imagecache/. The avatar file
        // name is appended to this later.
        bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName() + "/" + "zan_society/imagecache/";//图片保存位置
    }

    private void bindListener() {
        title_left_ll.setOnClickListener(title_left_listener);
        reset_input_password.addTextChangedListener(reset_input_password_listener);
        reset_input_password_delete.setOnClickListener(reset_input_password_delete_listener);
        reset_confirm_password.addTextChangedListener(reset_confirm_password_listener);
        reset_confirm_password_delete.setOnClickListener(reset_confirm_password_delete_listener);
        reset_password_sure.setOnClickListener(reset_password_sure_listener);
    }

    private OnClickListener title_left_listener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            LoginResetPasswordActivity.this.onBackPressed();
        }
    };
    private TextWatcher reset_input_password_listener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // count is the number of characters just inserted, so the delete button shows after
            // typing or pasting and hides after a pure deletion, whatever text is left.
            if (count > 0) {
                reset_input_password_delete.setVisibility(View.VISIBLE);
            } else {
                reset_input_password_delete.setVisibility(View.GONE);
            }
            // The confirm listener reads these fields rather than the EditText, so they must track
            // every edit.
            newPassWord1 = s.toString();
            // Any edit closes the format hint that checkPwd may have opened.
            if (pupWindow != null && pupWindow.isShowing()) {
                pupWindow.dismiss();// 隐藏弹窗
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private OnClickListener reset_input_password_delete_listener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // setText below fires the watcher, which then stores the now empty text in
            // newPassWord1.
            newPassWord1 = null;
            reset_input_password.setText("");
            reset_input_password.setHint("请输入新密码");
        }
    };
    private TextWatcher reset_confirm_password_listener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (count > 0) {
                reset_confirm_password_delete.setVisibility(View.VISIBLE);
            } else {
                reset_confirm_password_delete.setVisibility(View.GONE);
            }
            newPassWord2 = s.toString();//接收编辑框输入的密码
            if (pupWindow != null && pupWindow.isShowing()) {
                pupWindow.dismiss();// 隐藏弹窗
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private OnClickListener reset_confirm_password_delete_listener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // As with the first field, the watcher triggered by setText stores the empty text
            // afterwards.
            newPassWord2 = null;
            reset_confirm_password.setText("");
            reset_confirm_password.setHint("请再次输入新密码");
        }
    };
    /**
     * Created on the first submit and reused for later ones. It is dismissed only by
     * ResetPasswordHandle.
     */
    private ProgressDialog progressDialog = null;//等待提示框
    private OnClickListener reset_password_sure_listener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The checks run in a fixed order and stop at the first failure: new password present,
            // its format valid, confirmation present, then both equal. Only the format check shows
            // a popup; the other failures show a toast.
            if (!StringUtil.isNull(newPassWord1)) {//判断是否输入新密码
                if (checkPwd(reset_input_password, newPassWord1)) {
                    if (!StringUtil.isNull(newPassWord2)) {//判断是否输入确认密码
                        if (newPassWord1.equals(newPassWord2)) {
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(reset_context);
                            }
                            progressDialog.setMessage("正在提交信息，请稍后");
                            progressDialog.show();
                            // The network call runs off the UI thread. The result returns through
                            // ResetPasswordHandle.
                            Thread thread = new Thread(new ResetPasswordThread());
                            thread.start();
                        } else {//输入的两次密码不一致
                            ToastUtil.showToast(reset_context, "您输入的密码不一致，请重新输入！", Toast.LENGTH_LONG);
                        }
                    } else {//提示输入确认密码
                        ToastUtil.showToast(reset_context, "请输入确认密码！", Toast.LENGTH_SHORT);
                    }
                }
            } else {//提示输入新密码
                ToastUtil.showToast(reset_context, "请输入新密码！", Toast.LENGTH_SHORT);
            }
        }
    };

    private class ResetPasswordThread implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (addService == null)
                addService = new MemberAddServiceImpl();
            queryMember = addService.resetPassword(verifyPhone, newPassWord1, verifyCode, reset_context);//请求重置密码

            // Outcome rules: a positive memId means success. A member with a null memId means
            // error. A null member, or a memId of zero or less, falls through to timeout. For
            // example, memId 12 gives success, and a null reply gives timeout.
            if (queryMember != null && queryMember.getMemId() != null && queryMember.getMemId() > 0) {/*密码重置成功*/
                bundle.putString("result", "success");
                if (!StringUtil.isNull(queryMember.getMemberPhoto())) {//下载用户头像
                    // The download runs on this worker thread before the message is sent, so the
                    // progress dialog stays up until the photo has been saved. A user name of
                    // user1 gives .../imagecache/user1_photo.png.
                    DownloadBitmap.saveInputStream(DownloadBitmap.getInputStream(reset_context, null, queryMember.getMemberPhoto()), bitmap_save_path + queryMember.getUserName() + "_photo.png");
                }
            } else if (queryMember != null && queryMember.getMemId() == null) {/*密码重置失败*/
                bundle.putString("result", "error");
            } else {/*  密码重置超时*/
                bundle.putString("result", "timeout");
            }
            message.setData(bundle);
            ResetPasswordHandle.sendMessage(message);
        }
    }

    /**
     * Created as a field while the activity is built, so it is bound to the main thread's looper
     * and can touch views.
     */
    private Handler ResetPasswordHandle = new Handler() {
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");//得到处理结果
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();//隐藏提示框
            }
            // Any result other than success or error, including a missing one, shows the timeout
            // toast.
            if ("success".equals(result)) {
                Intent intent = new Intent(reset_context, LoginNewActivity.class);
                // Tells LoginNewActivity which screen launched it.
                intent.putExtra("fromActivity", "LoginResetPasswordActivity");
                LoginResetPasswordActivity.this.startActivity(intent);
            } else if ("error".equals(result)) {
                ToastUtil.showToast(reset_context, "密码重置失败，请重试！", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(reset_context, "密码重置超时，请重试！", Toast.LENGTH_SHORT);
            }
        }
    };

    /* 检查密码是否符合规则 */
    private boolean checkPwd(View view, String pwd) {
        // isShow records whether a hint must be shown. The method returns its inverse, so true
        // means the password passed.
        boolean isShow = false;
        String checkInf = "";
        if (StringUtil.isNull(pwd)) {// 判断密码是否为空
            checkInf = "请输入密码!";
            isShow = true;
        }
        int result = 0;
        // The check runs even when pwd is empty, but its result is used only for non-empty input.
        result = FileUtil.checkPassword(pwd);// 判断密码格式是否合法
        // Return codes 1 and 2 both count as a format failure and share one message. Any other
        // code passes.
        if (!StringUtil.isNull(pwd) && result == 1) {
            checkInf = "密码输入格式错误！格式：5-15 字符(数字、字母组成)";
            isShow = true;
        }
        if (!StringUtil.isNull(pwd) && result == 2) {
            checkInf = "密码输入格式错误！格式：5-15 字符(数字、字母组成)";
            isShow = true;
        }
        if (isShow) {// 如果需要提示则弹窗
            initPopuWindow(checkInf);
            // The hint drops down below the field that was checked.
            pupWindow.showAsDropDown(view, 0, 0);
        }
        return !isShow;
    }

    // 初始化PopupWindow
    private void initPopuWindow(String content) {
        View view = View.inflate(this, R.layout.popup_window_check, null);
        // The popup is built once and reused. Later calls only replace its text.
        if (pupWindow == null) {
            // The popup is not focusable, so the EditText keeps focus and typing reaches the
            // watchers, which close the popup.
            pupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            pupWindow.setTouchable(true);
            // A background drawable is set so that touches outside the popup close it when outside
            // touch is enabled.
            pupWindow.setBackgroundDrawable(new BitmapDrawable());
            pupWindow.setOutsideTouchable(true);
        }
        TextView popup_check_text = (TextView) pupWindow.getContentView().findViewById(R.id.popup_check_text);
        popup_check_text.setText(content);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the exit list before the base class tears it down.
        ExitUtil.getInstance().deleteActivity(this);
        System.gc();// 请求垃圾回收
        super.onDestroy();
    }
}
