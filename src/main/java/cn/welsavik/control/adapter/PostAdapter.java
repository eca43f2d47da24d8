/*
 * Binds a list of SocietyCard posts to ListView rows, recycling each row's views through a
 * ViewHolder kept as the row's tag. Each getView call fills the author photo, name, title, time,
 * emoji-rendered body and three counters. It also queues the author photo and up to three post
 * images on the shared CommonConstant.downloadImage queue, then starts that queue for the current
 * context class. Post images are filtered by their recorded sizes before display, and tapping an
 * author name opens either the logged-in member's own page or that member's friend profile.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.HtmlTextView;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<SocietyCard> mPostsList;
	/**
	 * Shared converter passed to HtmlTextView.setTextEmojiOnly so post bodies render emoji;
	 * getFileText(context) is called on it in the constructor before any row is bound.
	 */
	private FaceConversionUtil faceConversionUtil;
	
	public PostAdapter(Context context, List<SocietyCard> list){
		this.context = context;
		this.mPostsList = list;
		this.inflater = LayoutInflater.from(context);
		faceConversionUtil = FaceConversionUtil.getInstace();
		faceConversionUtil.getFileText(context);
	}
	
	@Override
	public int getCount() {
		return mPostsList != null?mPostsList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// A null list yields a null item here, and getCount reports 0 in that case, so the list
		// asks for no positions.
		return mPostsList != null?mPostsList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the post's own id as the row id; the position is returned only when there is no
		// list.
		return mPostsList != null?mPostsList.get(position).getId():position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its child views looked up once, then stored as the tag so
		// recycled rows skip every findViewById.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_society_neighborexchange, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.postsReplyPhoto = (ImageView) convertView.findViewById(R.id.adapter_neighbor_exchange_owner_photo);
			viewHolder.postsReplayName = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_owner_name);
			viewHolder.postsTitle = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_title);
			viewHolder.replayTime = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_time);
			viewHolder.postsContent = (HtmlTextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_content);
			viewHolder.leaveMessage = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_liulan_num);
			viewHolder.postsZanNum = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_zan_num);
			viewHolder.postsReplyNum = (TextView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_reply_num);
			viewHolder.postsContentImgll = (LinearLayout) convertView.findViewById(R.id.adapter_neighbor_exchange_card_img_ll);
 			viewHolder.postsContentImg[0] = (ImageView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_img_1);
 			viewHolder.postsContentImg[1] = (ImageView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_img_2);
 			viewHolder.postsContentImg[2] = (ImageView) convertView.findViewById(R.id.adapter_neighbor_exchange_card_img_3);
 			viewHolder.postsContentDefaultImgRl[0] = (RelativeLayout) convertView.findViewById(R.id.adapter_neighbor_exchange_card_default_rl1);
 			viewHolder.postsContentDefaultImgRl[1] = (RelativeLayout) convertView.findViewById(R.id.adapter_neighbor_exchange_card_default_rl2);
 			viewHolder.postsContentDefaultImgRl[2] = (RelativeLayout) convertView.findViewById(R.id.adapter_neighbor_exchange_card_default_rl3);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//会员头像
		String url = ActivityUtil.changeImageUrl(context, context.getClass(), mPostsList.get(position).getMemberPhoto());
		// Builds the tag form that the photo view is compared against; if the view already carries
		// URL plus ",true", the same photo is not requeued on a recycled row.
		String tag = url+",true";
		if(!tag.equals(String.valueOf(viewHolder.postsReplyPhoto.getTag()))){
			// Shows the default member photo until the queued download replaces it, so a recycled
			// row never shows the previous author's face.
			viewHolder.postsReplyPhoto.setImageResource(R.drawable.member_photo);
			//加入下载图片队列
			CommonConstant.downloadImage.addTask(url, viewHolder.postsReplyPhoto);
		}
		//开启线程，下载图片
		CommonConstant.downloadImage.doTask(context.getClass().getName());
		//帖子内容图片列表
		String cardPicture = mPostsList.get(position).getCardPicture();
		if(!StringUtil.isNull(cardPicture)){
			//图片尺寸，宽高任一小于100的图片不显示
			String cardPictureSize = mPostsList.get(position).getCardPictureSize();
			// Sizes are stored as width,height pairs separated by ";", so both separators are
			// turned into commas, e.g. "200,300;50,80" becomes 200,300,50,80.
			String[] sizes = cardPictureSize.replace(";", ",").split(",");
			String[] imageList = cardPicture.split(";");
			// Filtering runs only when there are exactly two size numbers per image; otherwise
			// every URL is kept as is.
			if(sizes.length == imageList.length*2){
				for (int i = 0, j = 0; i < sizes.length; j++, i+=2) {
					// With the example sizes, pair 0 (200x300) is kept and pair 1 (50x80) fails
					// the 100 minimum, so imageList[1] is blanked.
					if(Integer.parseInt(sizes[i]) < 100 || Integer.parseInt(sizes[i+1]) < 100){
						imageList[j] = "";
					}
				}
			}
			// Gathers the non-blank URLs that are left, in their original order, so images removed
			// by the size check leave no gaps.
			List<String> imageListTemp = new ArrayList<String>();
			for (int i = 0; i < imageList.length; i++) {
				if(!StringUtil.isNull(imageList[i])){
					imageListTemp.add(imageList[i]);
				}
			}
			if(imageListTemp.size()>0){
				viewHolder.postsContentImgll.setVisibility(View.VISIBLE);
			    //设置显示图片默认图隐藏方式
				if(imageListTemp.size()==1){
					// INVISIBLE rather than GONE keeps the unused slots' space, so one or two
					// images keep the same width as in a three-image row.
					viewHolder.postsContentDefaultImgRl[0].setVisibility(View.VISIBLE);
					viewHolder.postsContentDefaultImgRl[1].setVisibility(View.INVISIBLE);
					viewHolder.postsContentDefaultImgRl[2].setVisibility(View.INVISIBLE);
				}else if(imageListTemp.size()<=2){
					viewHolder.postsContentDefaultImgRl[0].setVisibility(View.VISIBLE);
					viewHolder.postsContentDefaultImgRl[1].setVisibility(View.VISIBLE);
					viewHolder.postsContentDefaultImgRl[2].setVisibility(View.INVISIBLE);
				}else if(imageListTemp.size()>=3){
					viewHolder.postsContentDefaultImgRl[0].setVisibility(View.VISIBLE);
					viewHolder.postsContentDefaultImgRl[1].setVisibility(View.VISIBLE);
					viewHolder.postsContentDefaultImgRl[2].setVisibility(View.VISIBLE);
				}
				// Only the first three kept images are shown, matching the three slots in the
				// ViewHolder.
				for (int i = 0; i < imageListTemp.size()&&i<3; i++) {
					String urlimg = ActivityUtil.changeImageUrl(context, context.getClass(), imageListTemp.get(i));
					String tagimg = urlimg+",true";
					if(!tagimg.equals(String.valueOf(viewHolder.postsContentImg[i].getTag()))){
						// Clears the old picture before queuing the new URL, so a recycled slot is
						// blank while it loads.
						viewHolder.postsContentImg[i].setImageDrawable(null);
						//加入下载图片队列
						CommonConstant.downloadImage.addTask(urlimg, viewHolder.postsContentImg[i]);
					}
				}
				//开启线程，下载图片
				CommonConstant.downloadImage.doTask(context.getClass().getName());
			}else{
				viewHolder.postsContentImgll.setVisibility(View.GONE);
			}
		}else{
			viewHolder.postsContentImgll.setVisibility(View.GONE);
		}
		// The nickname is preferred and the account member name is the fallback.
		if(!StringUtil.isNull(mPostsList.get(position).getNickName())){
			viewHolder.postsReplayName.setText(mPostsList.get(position).getNickName());
		}else{
			viewHolder.postsReplayName.setText(mPostsList.get(position).getMemberName());
		}
		// The member id travels on the view's tag because the one shared click listener has no
		// other way to know which row was tapped.
		viewHolder.postsReplayName.setTag(mPostsList.get(position).getMemberId());
		viewHolder.postsReplayName.setOnClickListener(name_click_listener);
		//帖子标题
		viewHolder.postsTitle.setText(mPostsList.get(position).getCardTitle());
		//回复时间
		viewHolder.replayTime.setText(mPostsList.get(position).getCardAddtime());
		// A null body clears the text explicitly, since a recycled row would otherwise keep the
		// previous post's content.
		if(mPostsList.get(position).getPostsClientContent() != null){
			String result = StringUtil.replaceHtml(mPostsList.get(position).getPostsClientContent());
			viewHolder.postsContent.setTextEmojiOnly(result, faceConversionUtil);
		}else{
			viewHolder.postsContent.setText("");
		}		
		//浏览数
		viewHolder.leaveMessage.setText(String.valueOf(mPostsList.get(position).getCardBrowseCount()));
		//赞
		viewHolder.postsZanNum.setText(String.valueOf(mPostsList.get(position).getCardGoodCount()));
		//回复数
		viewHolder.postsReplyNum.setText(String.valueOf(mPostsList.get(position).getCardAnswerCount()));
		
		return convertView;
	}
	
	/**
	 * One listener instance serves every row; it reads the member id from the tapped view's tag.
	 */
	private View.OnClickListener name_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer memId = (Integer) v.getTag();
			if(CommonConstant.MEMBER_INFO != null){
				// Opens the member's own data page when the tapped author is the logged-in member,
				// and the friend profile otherwise, including when nobody is logged in.
				if(memId.equals(CommonConstant.MEMBER_INFO.getMemId())){
					//跳转会员中心
					ActivityUtil.showMemberDataActivity(context, null, memId);
				}else{
					//跳转会员好友资料
					ActivityUtil.showMemberFriendDataActivity(context, memId, null);
				}
			}else{
				//跳转会员好友资料
				ActivityUtil.showMemberFriendDataActivity(context, memId, null);
			}
		}
	};
	
	/**
	 * Holds a row's child views, with three image slots and three matching default-image frames
	 * addressed by the same index.
	 */
	class ViewHolder {
		//会员头像
 		private ImageView postsReplyPhoto;
		//会员名字
		private TextView postsReplayName;
		//帖子名字
		private TextView postsTitle;
		//回复留言时间
		private TextView replayTime;
		//帖子内容
		private HtmlTextView postsContent;
		//帖子内容-图片
		private ImageView[] postsContentImg = new ImageView[3];
		//帖子内容-图片默认图
		private RelativeLayout[] postsContentDefaultImgRl = new RelativeLayout[3];
		//帖子图片列表
		private LinearLayout postsContentImgll;
		//浏览数
		private TextView leaveMessage;
		//赞
		private TextView postsZanNum;
		//回复
		private TextView postsReplyNum;
	}
}
