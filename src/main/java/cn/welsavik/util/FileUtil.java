/*
 * Holds the app's file and input helpers. Server addresses come from assets/config.properties,
 * loaded once into a static cache. Small lists of string maps are saved to and read back from XML
 * files in the app's private storage, with the root element named after the file. The rest checks
 * phone numbers, passwords and user names, writes bitmaps to disk, and deletes cached files.
 */
package cn.welsavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 配置读取、本地xml存储、文件与输入校验
 */
public class FileUtil {
	private static Properties config;

	/**
	 * The full address of a server call: the settings' "server" entry (the Java system property
	 * "server" replaces it when set) followed by the key's path, e.g. "memberLogin" gives
	 * "http://127.0.0.1:8686/memberLogin". Null for an unknown key.
	 */
	public static String getConfigProperty(Context context, String key) {
		try {
			// A failed load leaves config null and returns null, so the next call tries to load
			// the file again.
			if (config == null) {
				Properties properties = new Properties();
				InputStream in = context.getAssets().open("config.properties");
				properties.load(in);
				in.close();
				config = properties;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String path = config.getProperty(key);
		if (path == null) {
			return null;
		}
		return System.getProperty("server", config.getProperty("server")) + path;
	}

	/**
	 * Reads the local store fileName: one map per itemTag element, one entry per child element.
	 * Null when the store does not exist or can't be read.
	 */
	public static List<Map<String, String>> xmlParser(Context context, String fileName, String itemTag) {
		File file = new File(context.getFilesDir(), fileName + ".xml");
		if (!file.exists()) {
			return null;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			InputStream in = context.openFileInput(fileName + ".xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Map<String, String> item = null;
			String key = null;
			// Example: <users><user><name>a</name></user></users> read with itemTag "user" gives
			// one map {name=a}. The root tag is ignored because no item is open yet.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					if (itemTag.equals(parser.getName()) && item == null) {
						item = new HashMap<String, String>();
					} else if (item != null) {
						key = parser.getName();
						item.put(key, "");
					}
				} else if (type == XmlPullParser.TEXT && item != null && key != null) {
					// A text node can come in several TEXT events, so each piece is appended to
					// what the key already holds.
					item.put(key, item.get(key) + parser.getText());
				} else if (type == XmlPullParser.END_TAG) {
					// key is null only when the closing tag belongs to the item itself, since each
					// child's closing tag has already reset key.
					if (item != null && key == null) {
						list.add(item);
						item = null;
					}
					key = null;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Replaces the local store fileName with the maps given (null values are left out). True when
	 * written.
	 */
	public static boolean xmlWriter(Context context, String fileName, String itemTag, List<Map<String, String>> list) {
		try {
			// MODE_PRIVATE overwrites any earlier file, so the list passed in becomes the whole
			// store; a null list throws and gives false.
			OutputStream out = context.openFileOutput(fileName + ".xml", Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, fileName);
			for (Map<String, String> map : list) {
				serializer.startTag(null, itemTag);
				for (Map.Entry<String, String> entry : map.entrySet()) {
					if (entry.getValue() != null) {
						serializer.startTag(null, entry.getKey());
						serializer.text(entry.getValue());
						serializer.endTag(null, entry.getKey());
					}
				}
				serializer.endTag(null, itemTag);
			}
			serializer.endTag(null, fileName);
			serializer.endDocument();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 11位手机号 */
	public static boolean checkPhoneNum(String phone) {
		return StringUtil.isMobileNum(phone);
	}

	/**
	 * 密码校验：2 格式不对（须5-15位字母、数字或 @#$%&*?），1 全为数字，3 合格
	 */
	public static int checkPassword(String password) {
		// Examples: "12345" gives 1, "abc12" gives 3, and "ab1" gives 2 because it is too short.
		// The all-digit test runs only on passwords whose format is valid.
		if (password == null || !password.matches("[A-Za-z0-9@#$%&*?]{5,15}")) {
			return 2;
		}
		if (password.matches("\\d+")) {
			return 1;
		}
		return 3;
	}

	/** 登录用户名：2-30位字母、数字、下划线或汉字 */
	public static boolean checkUserName(String userName) {
		return userName != null && userName.matches("[A-Za-z0-9_\u4e00-\u9fa5]{2,30}");
	}

	/** 注册用户名：字母开头，5-15位字母、数字或下划线 */
	public static boolean checkRegistUserName(String userName) {
		// One leading letter plus 4 to 14 more characters gives a total of 5 to 15.
		return userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]{4,14}");
	}

	/**
	 * Saves the bitmap as a JPEG named after the picture at path into the folder savePath and
	 * returns the file; null when it can't be written.
	 */
	public static File createFileByBitmap(Context context, Bitmap bitmap, String path, String savePath) {
		File dir = new File(savePath);
		dir.mkdirs();
		// The file takes the last name segment of path, so a path ending in "a.png" gives
		// savePath/a.png even though the content is JPEG; an existing file of that name is
		// overwritten.
		File file = new File(dir, new File(path).getName());
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/** 删除目录下的全部缓存图片 */
	public static void deleteCacheImage(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are emptied first so that their own delete can succeed, because
			// File.delete removes only empty directories.
			if (file.isDirectory()) {
				deleteCacheImage(file);
			}
			file.delete();
		}
	}

	/** 清除缓存：应用的本地存储与缓存文件 */
	public static void deleteFile(Context context) {
		// Only the contents go, and the files and cache directories themselves stay. This also
		// removes the XML stores written by xmlWriter.
		deleteCacheImage(context.getFilesDir());
		deleteCacheImage(context.getCacheDir());
	}
}
