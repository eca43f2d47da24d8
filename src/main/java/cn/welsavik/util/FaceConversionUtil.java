/*
 * Converts emoji text to pictures for display. getFileText must run once first: it reads the
 * assets table, maps each "[description]" to a drawable id, and splits the emoji into keyboard
 * pages that each end in a delete key. getExpressionString and addFace then wrap the matched text
 * in image spans scaled to 20dp, so the stored text stays plain and only the display changes.
 * Until the table is loaded, the map is empty and text comes back unchanged.
 */
package cn.welsavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.welsavik.pojo.ChatEmoji;
import cn.welsavik.zan_society.R;

/**
 * 类功能说明：表情文字与表情图片的转换<br/>
 * 表情以"[描述]"的文字保存，显示时换成图片。表情表为assets下的emoji文件，每行"图片名,[描述]"，
 * 图片名为drawable中的资源名。
 */
public class FaceConversionUtil {

	// 表情表文件（assets）
	private static final String EMOJI_FILE = "emoji";
	// 每页表情数（另加一个删除键）
	private static final int PAGE_SIZE = 19;
	// 表情文字的格式
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	// 表情文字 -> 图片资源ID
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	// 全部表情
	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	// 分页的表情
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
	}

	public synchronized static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情文字换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		// Every bracketed run is looked up, and text with no known emoji stays as plain text. A
		// null str gives an empty result.
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null && resId != 0) {
				ImageSpan span = createSpan(context, resId);
				if (span != null) {
					spannableString.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return spannableString;
	}

	/**
	 * 生成一个表情：以表情图片显示的表情文字
	 * 
	 * @param imgId 表情图片资源ID
	 * @param spannableString 表情文字
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		ImageSpan span = createSpan(context, imgId);
		if (span != null) {
			// The span covers the whole string, so the description counts as one picture when
			// shown.
			spannable.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 读取表情表（只读一次）
	 */
	public void getFileText(Context context) {
		// The guard tests the emoji list, so an asset that yields no usable lines is read again on
		// the next call, and the pages are built only once.
		if (!emojis.isEmpty()) {
			return;
		}
		parseData(readEmojiFile(context), context);
	}

	private ImageSpan createSpan(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		int size = ActivityUtil.dip2px(context, 20);
		// Scaling to a square of 20dp keeps every emoji the size of the text, whatever the size of
		// its source image.
		bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
		return new ImageSpan(context, bitmap);
	}

	private List<String> readEmojiFile(Context context) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/**
	 * 解析表情表，并按页分组（每页末尾为删除键）
	 */
	private void parseData(List<String> data, Context context) {
		for (String line : data) {
			// Only the first two comma-separated fields are used; for "face_1.png,[smile]" the
			// name becomes "face_1" and the description "[smile]".
			String[] text = line.trim().split(",");
			if (text.length < 2) {
				continue;
			}
			String fileName = text[0].trim();
			// The test lastIndexOf > 0 keeps a name that begins with a dot whole.
			if (fileName.lastIndexOf('.') > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			}
			String character = text[1].trim();
			int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
			// getIdentifier returns 0 for a name with no drawable, and such lines are skipped, so
			// every stored id is a real resource.
			if (resId == 0) {
				continue;
			}
			// A repeated description keeps the last id in the map, but both entries still appear
			// on the keyboard.
			emojiMap.put(character, resId);
			ChatEmoji emoji = new ChatEmoji();
			emoji.setId(resId);
			emoji.setCharacter(character);
			emojis.add(emoji);
		}
		// Ceiling division: 45 emoji give (45 + 18) / 19 = 3 pages.
		int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int i = 0; i < pageCount; i++) {
			emojiLists.add(getPage(i));
		}
	}

	private List<ChatEmoji> getPage(int page) {
		int start = page * PAGE_SIZE;
		int end = Math.min(start + PAGE_SIZE, emojis.size());
		// The last of the 3 pages for 45 emoji takes items 38 to 44, that is 7 of them, and is
		// padded with 12 empty entries; the delete key then makes every page 20 entries long.
		List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(start, end));
		// 不足一页时以空位补齐，删除键总在末尾
		while (list.size() < PAGE_SIZE) {
			list.add(new ChatEmoji());
		}
		ChatEmoji del = new ChatEmoji();
		del.setId(R.drawable.face_del_icon);
		list.add(del);
		return list;
	}
}
