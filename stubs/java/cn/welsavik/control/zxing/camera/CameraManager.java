// Stand-in for the device camera that the QR-code capture screen reads its preview frames from.
// There is no camera here: a frame is the picture a test hands over with setFrame(Bitmap), or else
// the image file named by the system property "camera.frame"; without either the camera shows
// nothing and getFrame() returns null. Frames are only given while the camera is open.
package cn.welsavik.control.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {

	private static CameraManager cameraManager;
	private static volatile Bitmap frame;

	private volatile boolean opened;

	/** Makes the camera for the capture screen. */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** The picture the camera sees from now on (null: none). */
	public static void setFrame(Bitmap picture) {
		frame = picture;
	}

	/** Opens the camera. */
	public void openDriver() {
		// Here this only sets a flag, whereas ZXing's CameraManager opens the device camera in
		// openDriver and throws IOException when it cannot.
		opened = true;
	}

	/** Closes the camera. */
	public void closeDriver() {
		opened = false;
	}

	/** The current preview frame, or null when the camera is closed or sees nothing. */
	public Bitmap getFrame() {
		if (!opened) {
			return null;
		}
		if (frame != null) {
			return frame;
		}
		String path = System.getProperty("camera.frame");
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
