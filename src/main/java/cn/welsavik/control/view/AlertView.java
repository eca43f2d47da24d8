/*
 * Builds an update dialog from the dialog_update layout and exposes setters for its message text,
 * its two buttons' labels and click listeners, and the old and new version number views. The view
 * fields are looked up in onCreate, which the dialog runs when it is first created or shown. Every
 * setter must therefore be called after show(); before that the fields are null and the setter
 * throws a NullPointerException.
 */
package cn.welsavik.control.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.welsavik.zan_society.R;

/**
 * 升级弹框
 */
public class AlertView extends AlertDialog {

	private Context context;
	/** 升级弹出框确定按钮*/
	private Button du_submit;
	/** 升级弹出框取消按钮*/
	private Button du_cancel;
	/** 升级弹出框内容*/
	private TextView du_content;
	/** 升级之后的版本号（如：1.0.0）*/
	private TextView update_new_version_number;
	/** 升级之前的版本号（如：1.0.0）*/
	private TextView update_old_version_number;

	protected AlertView(Context context) {
		super(context);
		this.context = context;
	}

	public AlertView(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must contain all five ids looked up below; an id missing from it leaves that
		// field null and its setter fails.
		this.setContentView(R.layout.dialog_update);
		du_submit = (Button)this.findViewById(R.id.du_submit);
		du_cancel  = (Button)this.findViewById(R.id.du_cancel);
		du_content = (TextView)this.findViewById(R.id.du_content);
		update_new_version_number = (TextView)this.findViewById(R.id.update_new_version_number);
		update_old_version_number = (TextView)this.findViewById(R.id.update_old_version_number);
	}

	@Override
	public void show(){
		super.show();
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE, which hides only the message text and
	 * leaves the buttons and version numbers as they are.
	 */
	public void setDu_Content_Visibility(int num){
		this.du_content.setVisibility(num);
	}
	public void setDu_ContentText(String text){
		this.du_content.setText(text);
	}
	public void setDu_submitText(String text){
		this.du_submit.setText(text);
	}
	public void setDu_cancelText(String text){
		this.du_cancel.setText(text);
	}
	public void setDu_submitClick(android.view.View.OnClickListener du_submit_listener){
		this.du_submit.setOnClickListener(du_submit_listener);
	}
	public void setDu_cancelClick(android.view.View.OnClickListener du_cancel_listener){
		this.du_cancel.setOnClickListener(du_cancel_listener);
	}
	public void setNewVersionMemberText(String text){
		this.update_new_version_number.setText(text);
	}
	public void setOldVersionMemberText(String text){
		this.update_old_version_number.setText(text);
	}

}
