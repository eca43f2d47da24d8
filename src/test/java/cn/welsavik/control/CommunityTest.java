package cn.welsavik.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCustomAlbumActivity;
import cn.welsavik.pojo.Society;
import cn.welsavik.zan_society.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The community screens' tests: lilei logged in and settled in his housing, as the log-in screen leaves him. */
public abstract class CommunityTest extends ServerTest {

	@Before
	public void settle() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		CommonConstant.SOCIETY_INFO = new Society();
		CommonConstant.SOCIETY_INFO.setId(CommonConstant.HOUSING_INFO.getSocietyId());
	}

	/** The next screen the given one started, which must be of the given class. */
	protected static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** Hands a screen the result its child screen set on finishing. */
	protected static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Item n of a list (after its header rows), as the list draws it. */
	protected static View row(android.widget.AdapterView<?> list, int n) {
		int at = n + headers(list);
		return list.getAdapter().getView(at, null, list);
	}

	/** Taps item n of a list (after its header rows). */
	protected static void tapRow(android.widget.AdapterView<?> list, int n) {
		int at = n + headers(list);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
	}

	/** All the text a view shows, its children's included. */
	protected static String text(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				all.append(text(((ViewGroup) view).getChildAt(n)));
			}
		}
		return all.toString();
	}

	/** All the items of a list, as text. */
	protected static String rows(android.widget.AdapterView<?> list) {
		StringBuilder all = new StringBuilder();
		int items = list.getAdapter().getCount() - headers(list)
				- (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int n = 0; n < items; n++) {
			all.append(text(row(list, n)));
		}
		return all.toString();
	}

	private static int headers(android.widget.AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** Whether the latest toast says the text (in its own text or its view's). */
	protected static boolean toasted(String text) {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return false;
		}
		return text.equals(ShadowToast.getTextOfLatestToast())
				|| (toast.getView() != null && text(toast.getView()).contains(text));
	}

	/** A private field of a screen (a popup or the record it shows), as the user sees it on screen. */
	protected static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * Opens the album as the caller asked (the device's images holding one picture, photo.png in the
	 * folder Camera) and taps the picture; returns the album.
	 */
	protected static SocietyCustomAlbumActivity pickFromAlbum(Intent albumIntent) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera/photo.png");
		picture.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DeviceImages.path = picture.getAbsolutePath();
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);

		SocietyCustomAlbumActivity album = start(SocietyCustomAlbumActivity.class, albumIntent);
		android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.custom_album_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		return album;
	}

	/** The device's images (MediaStore) as the album reads them: the pictures in photo.png's folder. */
	public static class DeviceImages extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			File[] pictures = new File(path).getParentFile().listFiles();
			java.util.Arrays.sort(pictures);
			MatrixCursor cursor = null;
			for (int id = 1; id <= pictures.length; id++) {
				File picture = pictures[id - 1];
				Map<String, Object> row = new HashMap<>();
				row.put(MediaStore.Images.Media._ID, id);
				row.put(MediaStore.Images.Thumbnails.IMAGE_ID, id);
				row.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
				row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
				row.put(MediaStore.Images.Media.TITLE, picture.getName().replace(".png", ""));
				row.put(MediaStore.Images.Media.SIZE, picture.length());
				row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				row.put(MediaStore.Images.Media.BUCKET_ID, "1");
				row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
				row.put(MediaStore.Images.Media.PICASA_ID, "");
				row.put(MediaStore.Images.Media.DATE_ADDED, 1);
				row.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
				row.put(MediaStore.Images.Media.WIDTH, 64);
				row.put(MediaStore.Images.Media.HEIGHT, 48);
				String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
				if (cursor == null) {
					cursor = new MatrixCursor(columns);
				}
				Object[] values = new Object[columns.length];
				for (int n = 0; n < columns.length; n++) {
					values[n] = row.get(columns[n]);
				}
				// thumbnails are not kept: the album makes its own
				if (!uri.toString().contains("thumbnails")) {
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
