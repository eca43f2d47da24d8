/*
 * Shows an alphabetically sectioned member list, with a letter header on the first row of each
 * initial, plus an avatar, a name and an optional signature. The action button on each row depends
 * on which activity class owns the context: a private-letter shortcut for the friend list, a
 * follow button for the fans list, and none for the attention list. Following runs a service call
 * on a background thread, and its result comes back through a Handler that marks the member as
 * followed and refreshes the list. A flag lets only one follow request run at a time.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberAttentionActivity;
import cn.welsavik.control.activity.MemberFansActivity;
import cn.welsavik.control.activity.MemberFriendListActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.service.impl.MemberAttentionAddServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.List;
import java.util.Locale;

public class SortAdapter extends BaseAdapter implements SectionIndexer{
    private List<Member> adapterlist = null;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private int[] mIcons;
    private int mIconsFriend;
    /**
     * Half-size drawables for the fans list's follow and followed states, built lazily from the
     * resource ids in mIcons on the first fans row.
     */
    private Drawable[] icon;
    private Drawable iconFriend;
    /**
     * These view fields are overwritten on every getView call, so they hold only the views of the
     * most recently built row.
     */
    private TextView tvName;
    private TextView tvLetter;
    private TextView privateLetter;
    private ImageView headImg;
    private View line_view;
    private TextView singure;
    /**
     * Set when a follow request thread starts and cleared by the Handler after its reply, so taps
     * in between are ignored.
     */
    private boolean isStartAttentionThread = false;
    
    public SortAdapter(Context mContext, List<Member> list) {
        this.mContext = mContext;
        this.adapterlist = list;
        this.layoutInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<Member> list){
        // Replaces the backing list and redraws; the Handler also calls this with the same list
        // after marking a member as followed.
        this.adapterlist = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return adapterlist.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are member ids, not positions.
        return adapterlist.get(position).getMemId();
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
    	
    	
        // Every call inflates a new row and does not reuse the recycled view it is passed.
        View view1 = layoutInflater.inflate(R.layout.adapter_member_friend_list, null);
        tvName = (TextView) view1.findViewById(R.id.title);
        tvLetter = (TextView) view1.findViewById(R.id.catalog);
        headImg = (ImageView) view1.findViewById(R.id.activity_member_friend_list_img);
        privateLetter = (TextView) view1.findViewById(R.id.sortadapter_private_letter);
        line_view = (View) view1.findViewById(R.id.adapter_line_left);
        singure = (TextView) view1.findViewById(R.id.adapter_singure);

        final Member mMember = adapterlist.get(position);

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if(position == getPositionForSection(section)){
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(mMember.getSignFirst());
        }else{
            tvLetter.setVisibility(View.GONE);
        }
        
        //会员头像
        String ImguUrl = "";
        // A missing photo becomes an empty string before conversion, so changeImageUrl never
        // receives null from this method.
        if(mMember.getMemberPhoto() != null){
        	ImguUrl = mMember.getMemberPhoto();
        }
        String url = ActivityUtil.changeImageUrl(mContext, mContext.getClass(), ImguUrl);
		String tag = url+",true";
		if(!tag.equals(String.valueOf(headImg.getTag()))){
			headImg.setImageResource(R.drawable.member_photo);
			//加入下载图片队列
			CommonConstant.downloadImage.addTask(url, headImg);
		}
		//开启线程，下载图片
		CommonConstant.downloadImage.doTask(mContext.getClass().getName());
        
        //显示名称
        if(!StringUtil.isNull(mMember.getNickName())){
        	tvName.setText(mMember.getNickName());
        }else{
        	tvName.setText(mMember.getUserName());
        }
        
        if(!StringUtil.isNull(mMember.getSignature())){
        	singure.setText(mMember.getSignature());
        }else{
        	// Rows without a signature hide the field instead of leaving an empty line.
        	singure.setVisibility(View.GONE);
        }
        
        // The button's role is chosen by comparing the simple class name of the context with the
        // three member-list activities.
        if(mContext.getClass().getSimpleName().equals(MemberFriendListActivity.class.getSimpleName())){
        	if(mIconsFriend == 0 || iconFriend == null){
        		iconFriend = mContext.getResources().getDrawable(R.drawable.privateletter);
        		// Bounds are set to half the intrinsic size because setCompoundDrawables draws at
        		// exactly the given bounds.
        		iconFriend.setBounds(0, 0, iconFriend.getIntrinsicWidth()/2, iconFriend.getIntrinsicHeight()/2);
        	}
        	privateLetter.setCompoundDrawables(null, iconFriend, null, null);
        	privateLetter.setText("私信");
 			//设置私信监听器
 			privateLetter.setTag(mMember);
 			// The whole Member is stored on the tag so the chat listener can build the letter
 			// without looking up the row.
 			privateLetter.setOnClickListener(chat_click_listener);
 		}else if(mContext.getClass().getSimpleName().equals(MemberFansActivity.class.getSimpleName())){
 			if(mIcons == null || icon == null){
 				mIcons = new int[]{R.drawable.activity_member_friend_center_add_attention_im, R.drawable.unfollow};
 				icon = new Drawable[2];
 				for (int i=0; i<mIcons.length; i++) {
 					icon[i] = mContext.getResources().getDrawable(mIcons[i]);
 					icon[i].setBounds(0, 0, icon[i].getIntrinsicWidth()/2, icon[i].getIntrinsicHeight()/2);
				}
			}
 			//设置本地加关注
 			if(!mMember.isAttention()){
 				privateLetter.setCompoundDrawables(null, icon[0], null, null);
 				privateLetter.setText("加关注");
 				privateLetter.setTextColor(mContext.getResources().getColor(R.color.title_bg_new));
 				// Two keyed tags carry the member id and the row position; the drawable resource
 				// ids serve only as unique keys, and the follow listener reads them back with the
 				// same keys.
 				privateLetter.setTag(R.drawable.activity_member_friend_center_add_attention_im, 
 						mMember.getMemId());
 				privateLetter.setTag(R.drawable.unfollow, Integer.valueOf(position));
 				privateLetter.setOnClickListener(follow_unfollow_listener);
 			}else{
 				privateLetter.setCompoundDrawables(null, icon[1], null, null);
 				privateLetter.setText("已关注");
 				privateLetter.setTextColor(Color.parseColor("#afafaf"));
 				// Members already followed get no click handler, so the "已关注" label cannot send
 				// another request.
 				privateLetter.setOnClickListener(null);
 			}
 		}else if(mContext.getClass().getSimpleName().equals(MemberAttentionActivity.class.getSimpleName())){
 			line_view.setVisibility(View.GONE);
 			privateLetter.setVisibility(View.GONE);
 		}
        
        
        return view1;

    }

    /**
     * 获取该分类首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
    	// Returns the character code of the first character of signFirst, or -1 when there is no
    	// list or the initial is blank.
    	return adapterlist != null && !StringUtil.isNull(adapterlist.get(position).getSignFirst())?(int) adapterlist.get(position).getSignFirst().charAt(0):-1;
    }

    /**
     * 此方法可根据分类的首字母的Char ascii值进行判断 ，搜索该分类第一次出现的位置 ，并返回
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that skips members without an initial and returns -1 when no initial
        // matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = (adapterlist.get(i)).getSignFirst();
            if (sortStr == null || sortStr.length() == 0) {
                continue;
            }
            char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public Object[] getSections() {
        // No section objects are provided, so a fast-scroll index built on this adapter has no
        // labels to show.
        return null;
    }

    private View.OnClickListener chat_click_listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  Member mMember = (Member) v.getTag();
    	  //构造私信对象，跳转私信聊天
    	  PrivateLetter privateLetter = new PrivateLetter();
    	  privateLetter.setSenderMemberName(mMember.getUserName());
    	  privateLetter.setSenderNickName(mMember.getNickName());
    	  privateLetter.setSenderId(mMember.getMemId());
    	  privateLetter.setSenderPhoto(mMember.getMemberPhoto());
    	  // The letter is built from the tapped member as its sender, with an unread count of 1,
    	  // before opening the chat screen.
    	  privateLetter.setUnReadCount(1);
    	  ActivityUtil.showMemberChatActivity(mContext, privateLetter);
      }
    };
    
    //加关注
    private View.OnClickListener follow_unfollow_listener = new View.OnClickListener() {

    	@Override
    	public void onClick(View v) {
    		// Without a network connection only a toast is shown and no thread starts.
    		if(ActivityUtil.checkNetWork(mContext)){
    			if(!isStartAttentionThread){
    				Integer id = (Integer) v.getTag(R.drawable.activity_member_friend_center_add_attention_im);
    				Integer position = (Integer) v.getTag(R.drawable.unfollow);
    				//提交关注会员操作
    				Thread addMemberAttetionThread = new Thread(new AddMemberAttentionRunnable(id,position));
    				addMemberAttetionThread.start();
    				// The flag is raised right after start, so a second tap before the Handler
    				// replies is dropped rather than sending a duplicate follow.
    				isStartAttentionThread = true;
    			}
    		}else{
    			ToastUtil.showToast(mContext, "网络链接失败，请检查网络！", Toast.LENGTH_SHORT);
    		}
    	}
    };

    private class AddMemberAttentionRunnable implements Runnable{
    	private Integer memberId;
    	private Integer position;
    	
    	public AddMemberAttentionRunnable(Integer memberId,Integer position){
    		this.memberId = memberId;
    		this.position = position;
    	}
    	
    	@Override
    	public void run() {
    		MemberAttentionAddService memberAttentionAddService = new MemberAttentionAddServiceImpl();
    		// Runs on the background thread and sends the logged-in member's id along with the
    		// target member's id.
    		Member member = memberAttentionAddService.memberAddAttention(mContext,CommonConstant.MEMBER_INFO.getMemId(), memberId);
    		
    		Bundle bundle = new Bundle();
    		Message msg = new Message();
    		
    		// The request counts as a success only if the returned member is followed and has an
    		// attention id; only then is the position put in the bundle.
    		if(member != null && member.isAttention() && member.getAttentionId() != null){
    			bundle.putInt("position", position);
    			bundle.putString("result", "success");
    		}else{
    			bundle.putString("result", "error");
    		}
    		msg.setData(bundle);
    		// The result goes through the Handler, which was created with no Looper argument and
    		// so runs on the thread that built the adapter, where views can be updated.
    		sendAddMemberAttentionHandler.sendMessage(msg);
    	}
    }
    
    Handler sendAddMemberAttentionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// Defaults to -1 when the bundle has no position, which is the case for every error
			// result.
			int position = msg.getData().getInt("position",-1);
			if(StringUtil.isNull(result) || !"success".equals(result)){
				//提示关注失败
				ToastUtil.showToast(mContext, "关注失败!", Toast.LENGTH_SHORT);
			}else{
				if(position != -1){
					//提示关注成功
					Toast.makeText(mContext, "关注成功！", Toast.LENGTH_SHORT).show();
					// Marks the cached member as followed, so the next getView call draws the
					// "已关注" state for that row.
					Member member = adapterlist.get(position);
					member.setAttention(true);
					adapterlist.set(position, member);
					updateListView(adapterlist);
				    notifyDataSetChanged(); 
				}
			}
			// Cleared on both success and failure, so another follow tap is accepted after this
			// reply.
			isStartAttentionThread = false;
			super.handleMessage(msg);
		}
	};

}
