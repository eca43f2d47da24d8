/*
 * Barcode and QR scanning screen built on ZXing. onResume opens the camera and starts a
 * DecodeThread that takes a frame every 200 ms and decodes it; on the first hit the thread stops
 * and posts the result to the main thread. onPause stops that thread and closes the camera.
 * handleDecode either looks up a merchant by the scanned code on another thread, ending in
 * queryBusinessHandler, or opens the goods page with a product built from the shop id and the
 * code. Subclasses change the labels through ByValueScale and the result handling through
 * handleDecode.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.control.zxing.camera.CameraManager;
import cn.welsavik.control.zxing.decoding.InactivityTimer;
import cn.welsavik.control.zxing.view.ViewfinderView;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 二维码扫描页面。摄像头的画面在后台线程中识别，识别出的结果交给handleDecode处理。
 * 子类重写ByValueScale改变页面显示，重写handleDecode处理扫描结果；
 * 本页面自身处理商家注册（activityFlag为login）和扫描商品（activityFlag为commodity）。
 */
public class MipcaActivityCapture extends BaseActivity {

	/** 当前打开的扫描页面 */
	public static MipcaActivityCapture instance = null;

	/** 两次取摄像头画面之间的间隔（毫秒） */
	private static final long FRAME_INTERVAL_MS = 200L;
	/** 震动时长（毫秒） */
	private static final long VIBRATE_DURATION = 200L;

	protected ViewfinderView viewfinderView;
	protected TextView capture_title;
	protected TextView viewfinder_hint;
	protected LinearLayout title_left_ll;
	/**
	 * onActivity is called on each handled scan, and shutdown is called in onDestroy.
	 */
	protected InactivityTimer inactivityTimer;
	/**
	 * Created lazily on the merchant-query thread the first time a merchant is looked up.
	 */
	protected MemberAddService memberAddService;
	/** 根据专属码查到的商家 */
	protected SocietyJoin business;

	/** 从什么页面进入：login 商家注册，commodity 扫描商品 */
	private String activityFlag;
	/** 扫描商品时所在的店铺ID */
	private int shopId = -1;
	/**
	 * Recomputed on every onResume from the current ringer mode.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/** 提示音 */
	private ToneGenerator toneGenerator;
	/** 识别摄像头画面的线程 */
	private DecodeThread decodeThread;
	/**
	 * Results from DecodeThread are posted here, so handleDecode always runs on the main thread.
	 */
	private Handler decodeHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Cleared in onDestroy only while it still points to this screen.
		instance = this;
		// CameraManager.get is used in onResume, so init must run before it.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		capture_title = (TextView) findViewById(R.id.capture_title);
		viewfinder_hint = (TextView) findViewById(R.id.viewfinder_hint);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activityFlag = bundle.getString("activityFlag");
			// This is -1 when the extra is absent; the commodity path still builds a product with
			// that value.
			shopId = bundle.getInt("shopId", -1);
		}
		inactivityTimer = new InactivityTimer(this);
		// Called last, so an override finds the views and activityFlag already set.
		ByValueScale();
	}

	/**
	 * 设置页面的标题、提示文字和取景框大小，子类重写成自己需要的形式
	 */
	public void ByValueScale() {
		viewfinderView.setScale(1);
		if ("login".equals(activityFlag)) {
			capture_title.setText("商家注册");
			viewfinder_hint.setText("扫描商家的二维码，注册成为商家会员");
		} else if ("commodity".equals(activityFlag)) {
			capture_title.setText("扫描商品");
			viewfinder_hint.setText("将取景框对准商品条码，即可自动扫描");
		} else {
			capture_title.setText("扫一扫");
			viewfinder_hint.setText("将取景框对准二维码，即可自动扫描");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CameraManager.get().openDriver();
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Beeps only in normal ringer mode; silent and vibrate modes turn the beep off. A missing
		// AudioManager defaults to beeping.
		playBeep = audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		vibrate = true;
		// A new thread starts on each resume because a DecodeThread ends for good after a hit or a
		// quit. After a successful scan the screen does not scan again until it is paused and
		// resumed.
		decodeThread = new DecodeThread();
		decodeThread.start();
	}

	@Override
	protected void onPause() {
		// quit only clears the flag. The thread may still be inside getFrame or asleep and ends at
		// its next loop check; a result found in that gap is still posted, and only the
		// isFinishing check filters it.
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		// Closed after the decode thread has been told to stop, so no new frame request follows a
		// closed camera.
		CameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 * @param result 识别出的结果
	 * @param barcode 识别所用的画面
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Any other flag returns before the beep and the timer, so the base screen ignores such
		// results; subclasses override this method to act on them.
		if (!"login".equals(activityFlag) && !"commodity".equals(activityFlag)) {
			return;
		}
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		// An empty text shows a toast and closes the screen instead of querying.
		if (StringUtil.isNull(resultString)) {
			Toast.makeText(this, "扫描失败，请重新扫描!", Toast.LENGTH_SHORT).show();
			finish();
		} else if ("login".equals(activityFlag)) {
			// 商家注册：根据商家的专属码查询商家
			new Thread(new QueryBusinessRunnable(resultString)).start();
		} else {
			// 扫描商品：按店铺和商品条码查询商品
			Product product = new Product();
			MenDianShop shop = new MenDianShop();
			shop.setShopId(shopId);
			product.setShop(shop);
			product.setProductCode(resultString);
			// The commodity path opens the goods page without finishing. When the user comes back,
			// onResume starts a new DecodeThread, so scanning resumes.
			Intent intent = new Intent(this, SocietyGoodsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activityFlag", "qr_code");
			bundle.putSerializable("product", product);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * 扫描成功的提示音和震动
	 */
	public void playBeepSoundAndVibrate() {
		if (playBeep) {
			if (toneGenerator == null) {
				// Created on first use, at full volume on the music stream, and released in
				// onDestroy.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	/**
	 * 识别一帧画面中的二维码或条码
	 * @return 识别结果，画面中没有时为null
	 */
	private static Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// Needs width × height ints; a 640×480 frame, for example, needs 307200 entries.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer turns the luminance into black and white for MultiFormatReader, which
		// tries every format it supports.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// A new reader is used for each frame. NotFoundException means there is no code in
			// this frame and becomes null, so the loop keeps going.
			return new MultiFormatReader().decode(bitmap);
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * 不断取摄像头的画面识别，识别出结果后交给handleDecode并停止
	 */
	private class DecodeThread extends Thread {
		/**
		 * volatile so that quit, called on the main thread, is seen by the loop.
		 */
		private volatile boolean running = true;

		void quit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				final Bitmap frame = CameraManager.get().getFrame();
				// A null frame is skipped, and the loop sleeps before trying again.
				final Result result = frame == null ? null : decode(frame);
				if (result != null) {
					// Stops before posting, so each thread delivers at most one result.
					running = false;
					decodeHandler.post(new Runnable() {
						@Override
						public void run() {
							// Drops a result that arrives after the screen has started finishing.
							if (!isFinishing()) {
								handleDecode(result, frame);
							}
						}
					});
					return;
				}
				try {
					Thread.sleep(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the thread.
					return;
				}
			}
		}
	}

	/**
	 * 根据专属码查询商家线程
	 */
	private class QueryBusinessRunnable implements Runnable {
		private String businessCode;

		QueryBusinessRunnable(String businessCode) {
			this.businessCode = businessCode;
		}

		@Override
		public void run() {
			if (memberAddService == null) {
				memberAddService = new MemberAddServiceImpl();
			}
			// The result goes into the business field rather than into the message; the handler
			// reads that field afterwards.
			business = memberAddService.queryBusinessByCode(businessCode, MipcaActivityCapture.this);
			queryBusinessHandler.sendMessage(new Message());
		}
	}

	/**
	 * 查到商家则进入商家会员注册页面，否则提示
	 */
	private Handler queryBusinessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both a null result and a merchant without an id count as not found.
			if (business != null && business.getId() != null) {
				Intent intent = new Intent(MipcaActivityCapture.this, MemberBusinessRegistActivity.class);
				intent.putExtra("business", business);
				startActivity(intent);
			} else {
				Toast.makeText(MipcaActivityCapture.this, "请核对您扫描的二维码是否正确!", Toast.LENGTH_SHORT).show();
			}
			// The screen closes in both cases, so a wrong code means opening the scanner again.
			finish();
		}
	};
}
