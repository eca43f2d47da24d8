/*
 * Runs a phone-number sign-up screen for members. Typing in the number field is filtered as it
 * happens. When the password or code field gains focus, a background check asks whether the number
 * is already taken, and the code button requests a verification code, then starts a 300-second
 * countdown. Pressing register validates the number, password and code, then opens an agreement
 * screen. A "sure" reply starts a background registration, followed by a login through
 * EMChatManager. Each worker Runnable reports back through a Message to a Handler created on the
 * main thread. Those Handlers update the UI and reset the flags (tags, yanTags, isRegister,
 * phoneIsExist) that block repeated requests.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RegisterNewActivity extends BaseActivity {
	private Context context;
	private EditText register_new_username_et ,register_new_pwd_et,register_new_yan_et;
	private Button register_new_yan_title_tv,register_new_btn;
	private LinearLayout title_left_ll,register_new_username_alert_ll;
	private TextView title_tv;
	/**
	 * Cleared when a registration thread starts. It is set back to true by onRestart, by the named
	 * failure branches of getRegister, and by a failed code request, so one agreement reply cannot
	 * start two registrations.
	 */
	private boolean tags=true;//连接后台标志位(true-可连接后台/false-不可以)
	private boolean yanTags=true;//连接验证码后台标志位(true-可连接后台/false-不可以)
	/**
	 * Only YanPhoneIsExistHandler sets this, so the code button stays blocked until a server check
	 * reports the number as not registered.
	 */
	private boolean isRegister=false;//手机号验证成功标记(true-成功/false-失败)
	/**
	 * Created lazily by initPopuWindow and reused for every validation message in checkPwd,
	 * checkYan, checkUserName and the focus listener.
	 */
	private PopupWindow pupWindow;
	private View.OnClickListener common_listener = new View.OnClickListener() {  
		  
        @Override  
        public void onClick(View v) {  
    		switch (v.getId()) {
			case R.id.title_left_ll:
				onBackPressed();
				break;
			// Clearing the text fires the TextWatcher, which also empties the password and code
			// fields and resets phoneIsExist.
			case R.id.register_new_username_alert_ll://符叉
				register_new_username_et.setText("");
				register_new_username_alert_ll.setVisibility(View.GONE);
				registerName=null;
				break;
			case R.id.register_new_yan_title_tv://获取验证码
				//密码输入非空非错判定
				if(checkPwd(v)){
					if(!isRegister){
						ToastUtil.showToast(context, "您输入的手机号有误，请重新输入！", 3);
						return;
					}
					if(yanTags){
						yanTags=false;
						register_new_yan_title_tv.setText("获取中...");
						Thread sendYanThread=new Thread(new SendYanRunnable());
						sendYanThread.start();
					}
				}
				break;
			case R.id.register_new_btn://我要注册
				startRegister(v);
				break;
			default:
				break;
			}
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_new_register);
		context = this;
		//滑动面版
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//为了管理activity
		ExitUtil.getInstance().addActivity(this);
		// 控件获取
		getView();
		bindListener();
	}
	//重置连接后台标志位
	@Override
	protected void onRestart() {
		// Lets the user try to register again after coming back to this screen.
		tags=true;
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		// Cached images are grouped under this class name, and their memory-cache aliases take the
		// form "className-url", so only this screen's entries are removed.
		List<String> imgList = CommonConstant.cacheImgUrlList.get(RegisterNewActivity.class.getName());
		if(imgList != null && imgList.size() >0){
			for(int i=0; i<imgList.size(); i++){
				String deleteAlias = RegisterNewActivity.class.getName()+"-"+imgList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(deleteAlias);
			}
		}
		//为了管理activity
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}
	public void getView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("会员注册");

		register_new_username_et = (EditText) findViewById(R.id.register_new_username_et);
		register_new_pwd_et = (EditText) findViewById(R.id.register_new_pwd_et);
		register_new_yan_et = (EditText) findViewById(R.id.register_new_yan_et);
		register_new_yan_title_tv = (Button) findViewById(R.id.register_new_yan_title_tv);
		register_new_btn = (Button) findViewById(R.id.register_new_btn);
		
		register_new_username_alert_ll = (LinearLayout) findViewById(R.id.register_new_username_alert_ll);
	}
	private void bindListener() {
		//添加监听器  
		title_left_ll.setOnClickListener(common_listener);
		register_new_username_et.addTextChangedListener(register_new_username_change_listener);
		register_new_pwd_et.setOnFocusChangeListener(register_new_comm_focus_listener);
		register_new_yan_et.setOnFocusChangeListener(register_new_comm_focus_listener);
		register_new_yan_title_tv.setOnClickListener(common_listener);
		register_new_btn.setOnClickListener(common_listener);
		register_new_username_alert_ll.setOnClickListener(common_listener);
	}
	/**手机号输入监听**/
	private String registerName="";
	private TextWatcher register_new_username_change_listener  = new TextWatcher() {
		  
        @Override  
        public void onTextChanged (CharSequence s, int start, int before, int count) {
        	// Any change forgets the last server answer, so the next focus on a lower field starts
        	// a fresh check.
        	phoneIsExist="";
        	if(count>0)
        		register_new_username_alert_ll.setVisibility(View.VISIBLE);//X号显示
        	if(!StringUtil.isNull(s.toString())){       		
    			if(!StringUtil.isContainsLetter(s.toString())){
    				if(s.toString().length()>11){
    					if(!StringUtil.isNull(registerName)){
    						register_new_username_et.setText(registerName);
    					}else{
    						register_new_username_et.setText(registerName);
    	    				register_new_username_et.setHint("请输入您的手机号");
    					}
	    				ToastUtil.showToast(context, "请输入正确的手机号！", 0);	
		        	}else{
		        		registerName=s.toString();
		        	}
	        	}else{
	        		if(!StringUtil.isNull(registerName)){
	        			register_new_username_et.setText(registerName);
	        		}else{
	        			register_new_username_et.setText(registerName);
	        			register_new_username_et.setHint("请输入您的手机号");
	        		}
	   				ToastUtil.showToast(context, "请输入正确的手机号！", 0);
	        	}
        	}else{
        		registerName=null;
        		register_new_username_et.setHint("请输入您的手机号");
        	}
        	// The password and code belong to the number being edited, so both are cleared on
        	// every change and must be entered again.
        	register_new_pwd_et.setText("");
        	register_new_yan_et.setText("");
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }  
  
        @Override  
        public void afterTextChanged(Editable s) {
        }
    };
	/** 密码和验证码输入框获得焦点时检查手机号 **/
	private View.OnFocusChangeListener register_new_comm_focus_listener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// phoneIsExist has three states here: "true" shows the registered popup, "false" only
			// prompts for a password, and anything else (null before the first edit, "" after one)
			// starts a server check.
			if (hasFocus) {
				String str = "";
				String name = "";
				boolean flag = false;// 是否可用
				name = String.valueOf(register_new_username_et.getText());
				if(!StringUtil.isNull(name)){//手机号不为空的话
					boolean phone = FileUtil.checkPhoneNum(name);
					if(phone){
						if(!StringUtil.isNull(phoneIsExist) && "true".equals(phoneIsExist)){
							str = "该手机号已被注册！";
							flag = true;
						}else if(!StringUtil.isNull(phoneIsExist) && "false".equals(phoneIsExist)){
							String password = String.valueOf(register_new_pwd_et.getText());
							if(StringUtil.isNull(password)){
								ToastUtil.showToast(context, "手机号验证成功，请您输入密码！", 3);
							}
						}else{
		            		phoneIsExist="";
							//验证手机号是否被注册
				    		Thread phoneIsExistRunnable=new Thread(new YanPhoneIsExistRunnable());
				    		phoneIsExistRunnable.start();
		            		dialog=new ProgressDialog(RegisterNewActivity.this);
			                dialog.setCancelable(false);
			                dialog.setMessage("正在验证手机号...");
			                dialog.show();
						}
					}else{
						str = "请输入正确的手机号!";
						flag = true;
					}
				}else{
					str = "请输入手机号!";
					flag =true;
				}
					
				if(flag){
					initPopuWindow(str);
					pupWindow.showAsDropDown(register_new_username_et, 0, 0);
				}
			}
		}
	};

	/**
	 * 检查密码
	 */
	private boolean checkPwd(View view) {
		// Despite its comment, flag marks that an error was found. It is true for an empty
		// password or for FileUtil.checkPassword codes 1 or 2, which share one message; any other
		// code on a non-empty password passes.
		boolean flag = false;//是否可用
		String password = String.valueOf(register_new_pwd_et.getText());
		// 密码为空验证
		String msg = "";
		if(StringUtil.isNull(password)){
			msg = "请您输入密码！";
			flag = true;
		}	
		// 密码格式验证
		int bool = FileUtil.checkPassword(password);		
		if (password != null && !password.equals("") && bool == 1) {
			msg = "密码输入格式错误！格式：5-15 字符(数字与字母组成)";
			flag = true;
		}
		if (password != null && !password.equals("") && bool == 2) {
			msg = "密码输入格式错误！格式:5-15 字符(数字与字母组成)";
			flag = true;
		}
		if (flag) {
			initPopuWindow(msg);
			pupWindow.showAsDropDown(register_new_pwd_et, 0, 0);
			return false;
		} else {
			return true;
		}

	}
	/**
	 * 检查验证码
	 */
	private boolean checkYan(View view) {
		boolean flag = false;//是否可用
		// Only emptiness is checked here. A wrong code shows up later as the "code_error" flag
		// returned by registerMember.
		String yan = String.valueOf(register_new_yan_et.getText());
		// 验证码为空验证
		String msg = "";
		if(StringUtil.isNull(yan)){
			msg = "验证码不能为空";
			flag = true;
		}	

		if (flag) {
			initPopuWindow(msg);
			pupWindow.showAsDropDown(register_new_yan_et, 0, 0);
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 检查手机号
	 */
	private boolean checkUserName(View view) {
		boolean flag = false;//是否可用
		String name = "";
		// A phone number passes unless phoneIsExist is exactly "true", so a number whose check has
		// not finished still passes. Input that is not a phone number passes if
		// FileUtil.checkRegistUserName accepts it.
		name = String.valueOf(register_new_username_et.getText());
		// 账号为空验证
		String msg = "";
		if(StringUtil.isNull(name)){
			msg = "请输入账号!";
			flag = true;
		}else {
			boolean phoneStr = FileUtil.checkPhoneNum(name);
			if(!phoneStr){
				boolean bname = FileUtil.checkRegistUserName(name);
				if(!bname){
					msg = "请输入正确的手机号！";
					flag = true; 
				}
			}else{
				//账号已被注册验证
				if("true".equals(phoneIsExist)){
					msg = "该手机号码已被注册!";
					flag = true;
				}
			}	
		}
		
				
		if (flag) {
			initPopuWindow(msg);
			pupWindow.showAsDropDown(register_new_username_et, 0, 0);
			return false;
		} else {
			return true;
		}

	}
	//初始化pop窗口
	private void initPopuWindow(String msg) {
		 // 找到布局文件
		View contentView = View.inflate(RegisterNewActivity.this, R.layout.popup_window_check, null);
		// The view inflated above is only used when the window is first built. Later calls just
		// replace the text in the existing window's TextView, and the background drawable is what
		// lets outside touches dismiss it.
		if (pupWindow == null) {
			pupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pupWindow.setTouchable(true);
			pupWindow.setBackgroundDrawable(new BitmapDrawable());
			pupWindow.setOutsideTouchable(true);  
		}

		TextView popup_check_text = (TextView) pupWindow.getContentView().findViewById(R.id.popup_check_text);
		popup_check_text.setText(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The agreement screen returns result code 11 with extra "result". Registration starts
		// only on "sure", only if the last startRegister validation passed, and only while tags
		// allows it.
		if(resultCode==11){
			if(data.getExtras()!=null){
				String result =data.getExtras().getString("result");
				if(!StringUtil.isNull(result) && "sure".equals(result)){
					if(flag){
						if(tags){
							dialog= new ProgressDialog(RegisterNewActivity.this);
	                        dialog.setCancelable(false);
	                        dialog.setMessage("注册中...");
	                        dialog.show();           
							//开启一个线程来进行注册
							Thread loginRunnable=new Thread(new RegisterRunnable());
							loginRunnable.start();
							tags=false;
						}
					}
				}else{
					ToastUtil.showToast(context, "您没有同意协议，不能注册！", 0);
				}
			}
		}
	}
	/**点击按钮-注册**/
	private boolean flag =false;
	private void startRegister(View view){
		flag=checkUserName(view)
				&&checkPwd(view)&&checkYan(view);
		if(flag){
			// The agreement screen is told "activityFlag" = "user". Its result is matched by
			// resultCode 11 in onActivityResult, not by this request code.
			Intent i=new Intent(context, RegistAgreementActivity.class);
			Bundle b=new Bundle();
			b.putString("activityFlag", "user");
			i.putExtras(b);
			startActivityForResult(i,11);
		}
	}
	/**
	 * Written by RegisterRunnable and read again inside the chat-login callbacks to build their
	 * messages.
	 */
	Map<String ,String> mapresult;
	private ProgressDialog dialog;
	private MemberAddService addMemberService;
	private MemberXmlUpdateService memberUpdateXmlService;
    /**
     * 开启一个线程来进行注册，注册成功后登录聊天服务器。
     */
    private class RegisterRunnable implements Runnable{
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			memberUpdateXmlService = new MemberXmlUpdateServiceImpl(RegisterNewActivity.this);
	        addMemberService = new MemberAddServiceImpl();
	        String userName = String.valueOf(register_new_username_et.getText());
			String passWord = String.valueOf(register_new_pwd_et.getText());
			Member member=new Member();
			member.setUserName(userName);
			member.setPassword(passWord);
			SharedPreferences sp=context.getSharedPreferences("location_title", Context.MODE_PRIVATE);	
			String latStr = sp.getString("location_lat", "").trim();
			String lngStr = sp.getString("location_lng", "").trim();
			if(!StringUtil.isNull(latStr) && !StringUtil.isNull(lngStr)){
				member.setLat(latStr);
				member.setLng(lngStr);
			}
	    	//判断是否是手机号,是手机号的话先验证验证码
	    	boolean bname = FileUtil.checkPhoneNum(String.valueOf(register_new_username_et.getText()));
	    	// Switches to "phoneRegister" and sends the captcha and phone only when a code was
	    	// typed and the name is a phone number; otherwise "ordinaryRegister" is used.
	    	String flag = "ordinaryRegister";//普通的注册
	    	if(!StringUtil.isNull(String.valueOf(register_new_yan_et.getText())) && bname){
	    		member.setCaptcha(String.valueOf(register_new_yan_et.getText()));
	    		member.setPhone(String.valueOf(userName));
	    		flag="phoneRegister";
	    	}
	        mapresult = addMemberService.registerMember(member,flag, context);
			// Only a "success" map triggers the chat login with the returned memberId and
			// memberPassword. Both callbacks post the same map, with HXlogin set to "success" or
			// "error", through getRegister, because the callbacks are not handled on the main
			// thread here.
			if(mapresult!=null && "success".equals(mapresult.get("flag"))){
				EMChatManager.getInstance().login(mapresult.get("memberId"), mapresult.get("memberPassword"),new EMCallBack() {
					@Override
					public void onSuccess() {
						isHX = "success";
						Bundle bundle = new Bundle();
						Message messg = new Message();
						bundle.putSerializable("resultMember", (Serializable) mapresult);
						bundle.putString("HXlogin", isHX);
						messg.setData(bundle);
						getRegister.sendMessage(messg);
					}
					@Override
					public void onProgress(int progress, String status) {	
					}
					@Override
					public void onError(int code, String message) {
						isHX = "error";
						Bundle bundle = new Bundle();
						Message messg = new Message();
						bundle.putSerializable("resultMember", (Serializable) mapresult);
						bundle.putString("HXlogin", isHX);
						messg.setData(bundle);
						getRegister.sendMessage(messg);
					}
				});			
			}else{
				//注册未成功时也通知Handler，关闭进度框并提示
				Bundle bundle = new Bundle();
				Message messg = new Message();
				// This message carries no HXlogin. A null map falls through every flag test in
				// getRegister to the final "注册失败" toast.
				bundle.putSerializable("resultMember", (Serializable) mapresult);
				messg.setData(bundle);
				getRegister.sendMessage(messg);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler getRegister=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		// Dispatches on the map's "flag". Each named server error shows its toast and
    		// re-enables registration.
    		dialog.dismiss();
    		Map<String ,String> memberMap=(Map<String, String>) msg.getData().getSerializable("resultMember");
    		String isHX =  msg.getData().getString("HXlogin");
    		if(memberMap!=null && "fail".equals(memberMap.get("flag"))){
				ToastUtil.showToast(context, "帐号注册失败!", 0);
				tags=true;
			}else if(memberMap!=null && "username_error".equals(memberMap.get("flag"))){
				ToastUtil.showToast(context, "该账号已被注册!", 0);
				tags=true;
			}else if(memberMap!=null && "email_error".equals(memberMap.get("flag"))){
				ToastUtil.showToast(context, "该邮箱已被注册!", 0);
				tags=true;
			}else if(memberMap!=null && "alreay".equals(memberMap.get("flag"))){
				ToastUtil.showToast(context, "该手机号码已被注册!", 0);
				tags=true;
			}else if(memberMap!=null && "code_error".equals(memberMap.get("flag"))){
				ToastUtil.showToast(context, "验证码输入错误!", 0);
				tags=true;
			}else if(memberMap!=null && "success".equals(memberMap.get("flag"))){
				boolean status = false;
				if(memberMap!=null&&memberMap.size()>0){
					Member member=new Member();
					// memberId goes through Integer.valueOf, and a blank memberBalance becomes 0.
					// The member is put in CommonConstant.MEMBER_INFO whether or not the XML save
					// succeeded.
					member.setMemId(Integer.valueOf(memberMap.get("memberId")));
					member.setUserName(memberMap.get("memberUserName"));
					member.setPassword(memberMap.get("memberPassword"));
					member.setNickName(memberMap.get("memberNickName"));
					if(!StringUtil.isNull(memberMap.get("memberBalance")))
						member.setBalance(Integer.parseInt(memberMap.get("memberBalance")));
					else
						member.setBalance(0);
					member.setRemState("1");
					//保存到本地
					status = memberUpdateXmlService.addMemberToXml(member);
					CommonConstant.MEMBER_INFO=member;
				}
				if(status && "success".equals(isHX)){
					ToastUtil.showToast(context, "注册成功!", 0);
					//关闭之前打开的两个activity
					int count=ExitUtil.getInstance().getCount();
					// Passes count-1 and then count-2 to ExitUtil; for example, with count 5 it
					// passes 4 and then 3, removing the two activities opened before this one.
					for(int i=1;i<3;i++){
						ExitUtil.getInstance().deleteActivity(count-i);					
					}							
					//注册成功，进入选择小区界面
					Intent intent = new Intent(context, SocietyCheckSelectHousingActivity.class);	
					startActivity(intent);	
					finish();
					
				}else if("error".equals(isHX)){
					ToastUtil.showToast(context, "登录失败，请重新登录!", 0);
					Intent intent=new Intent(context, LoginNewActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				ToastUtil.showToast(context, "注册失败!", 0);
			}
    	}
    };
	/**
	 * 定义一个倒计时的内部类
	 */
	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {//计时完毕时触发
			yanTags=true;
			register_new_yan_title_tv.setText("获取验证码");
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			register_new_yan_title_tv.setText(millisUntilFinished / 1000+"秒重试");
		}
	}
	//获取验证码Runnable
	private class SendYanRunnable implements Runnable{
		@Override
		public void run() {
			// Created lazily because a code may be requested before any registration thread has
			// built the service.
			if(addMemberService==null){
				addMemberService = new MemberAddServiceImpl();
			}
			boolean flag = addMemberService.sendCaptcha(String.valueOf(register_new_username_et.getText()),context);//验证码
			Bundle bundle = new Bundle();
			Message msg1 = new Message();
			bundle.putBoolean("msg", flag);
			msg1.setData(bundle);
			sendCaptchaResultHandler.sendMessage(msg1);
		}
	}
	/**
	 * 获取验证码Handler
	 **/
	private Handler sendCaptchaResultHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean flag = msg.getData().getBoolean("msg");
			// A failed request re-enables both flags so the button can be pressed again. On
			// success yanTags stays false until MyCount.onFinish.
			if(!flag){
				Toast.makeText(RegisterNewActivity.this, "获取验证码失败！请您重新尝试获取。", Toast.LENGTH_SHORT).show();
				 register_new_yan_title_tv.setText("重新获取");
				 tags=true;
				 yanTags=true;
			}else{
		    	//设置剩余多少秒重新发送
				register_new_yan_title_tv.setText("300秒后重试");
				MyCount mc = new MyCount(300000, 1000);
				mc.start();
			}	
		}		
	};
	/**
	 * 验证手机号是否存在，Runnable
	 **/
	private String phoneIsExist,isHX;//true:已被注册 false:没被注册过
	private class YanPhoneIsExistRunnable implements Runnable{
		@Override
		public void run() {
			if(addMemberService==null){
				addMemberService = new MemberAddServiceImpl();
			}
			// The service returns "error" for a registered number. YanPhoneIsExistHandler treats
			// any other value, including null, as not registered.
			String flag = addMemberService.phoneIsExist(String.valueOf(register_new_username_et.getText()),context);
			Bundle bundle = new Bundle();
			Message msg1 = new Message();
			bundle.putString("msg", flag);
			msg1.setData(bundle);
			YanPhoneIsExistHandler.sendMessage(msg1);
		}
	}
	/**
	 * 验证手机号是否存在，Handler
	 **/
	private Handler YanPhoneIsExistHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("msg");
			// Closes the "正在验证手机号..." dialog that the focus listener opened before starting this
			// check.
			dialog.dismiss();
			if("error".equals(result)){//已经注册
				phoneIsExist="true";
				isRegister=false;
				ToastUtil.showToast(context, "该手机号已被注册，请您重新输入手机号！", 3);
			}else{//没被注册过
				phoneIsExist="false";
				isRegister=true;
				ToastUtil.showToast(context, "手机号验证成功，请您输入密码！", 3);
			}	
		}		
	};
}
