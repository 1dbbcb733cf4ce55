/*
 * Shows a live camera preview and passes each captured or picked image to a follow-up screen
 * chosen by the FROM_WHERE extra. onCreate reads that source and wires the controller, its picture
 * and shutter callbacks and the buttons. onResume either opens the camera at once or registers for
 * surfaceCreated to open it, and onPause and onDestroy release it. An orientation listener posts
 * angles to a main-thread handler, which turns the buttons, hint text and guide. In-app shots,
 * system-camera shots and album picks all go through handleCapturedImage, and a one-time guide
 * runs a chained animation until a stored flag reaches 0.
 */
package com.lorvifen.homework.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.homework.vv.R;
import com.lorvifen.homework.application.LorvifenApplication;
import com.lorvifen.homework.camera.CameraManager;
import com.lorvifen.homework.view.CameraOverlay;
import com.lorvifen.homework.view.FlashTorchView;
import com.lorvifen.homework.view.RotateLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraConfig;
import unnamed.CameraController;
import unnamed.CameraControllerImpl;
import unnamed.CloseEvent;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.PermissionUtils;
import unnamed.PrefsManager;
import unnamed.PropertyAnimator;
import unnamed.StatsTracker;
import unnamed.ToastUtils;
import unnamed.UserDataManager;
import unnamed.ViewHelper;
import unnamed.WhiteBoardConfig;

/**
 * Serves as its own SurfaceHolder.Callback; the surfaceReady flag links the surface callbacks at
 * the bottom to the lifecycle methods that open and release the camera.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends BackActionBarActivity implements
		SurfaceHolder.Callback {
	/**
	 * Used both as the intent extra and as the saved-state key; its value picks the branch in
	 * handleCapturedImage and decides process mode in onCreate.
	 */
	public static final String FROM_WHERE_KEY = "FROM_WHERE";
	public static final int FROM_DEFAULT = 0;
	public static final int FROM_PICTURE_PROCESS = 1;
	public static final int FROM_MULTI_PART = 2;
	/**
	 * FROM_PICTURE_PROCESS, FROM_USER_PHOTO and FROM_PICTURE_PROCESS_ALT are the three values that
	 * set isProcessMode in onCreate.
	 */
	public static final int FROM_USER_PHOTO = 4;
	public static final int FROM_PICTURE_PROCESS_ALT = 8;
	public static final int FROM_WHITEBOARD = 11;
	/**
	 * For FROM_SHORTCUT and FROM_SHORTCUT_BACK, the close button and the back key open
	 * MainActivity with CLEAR_TOP before finishing.
	 */
	public static final int FROM_SHORTCUT = 13;
	public static final int FROM_SHORTCUT_BACK = 14;

	/**
	 * These two have no branch of their own, so handleCapturedImage sends them down the default
	 * ProcessPictureActivity path.
	 */
	public static final int FROM_SOURCE_15 = 15;
	public static final int FROM_SOURCE_16 = 16;

	/**
	 * Shared by every processing screen; an OK result is forwarded to this activity's caller, and
	 * then this activity finishes.
	 */
	public static final int REQUEST_CODE_PROCESS = 196;
	private static final String LOG_TAG = "Camera activity";
	/**
	 * System camera request; any result other than OK finishes this activity.
	 */
	private static final int REQUEST_CODE_CAMERA = 19;
	private static final int MSG_ROTATE = 0x01;

	private ImageView captureButton;
	private CameraConfig cameraConfig;
	private CameraController cameraController;
	private CameraOverlay cameraOverlay;
	private SurfaceView cameraSurfaceView;
	private ImageView closeButton;
	private int fromWhere = FROM_DEFAULT;
	private FlashTorchView flashTorchView;

	private CheckBox flashCheck;

	private ViewStub guideStub;

	private RotateLayout guideLayout;

	private CheckBox guideLineCheck;

	/**
	 * imageName and imagePath are set before an external activity starts and kept in
	 * onSaveInstanceState, so onActivityResult still has them if the activity was recreated
	 * meanwhile.
	 */
	private String imageName = null;
	private String imagePath = null;
	private TextView introductionText;
	private boolean isAudioSupported = true;
	/**
	 * True for sources 1, 4 and 8. In this mode the guide, guide-line checkbox, rotate layout and
	 * orientation listener are not set up, and the hint text starts INVISIBLE.
	 */
	private boolean isProcessMode = false;
	private ImageView photoPickButton;
	private ImageView starImage;
	private ImageView maskImage;

	private ImageView telephoneImage;

	private ImageView maskLandImage;
	private ImageView starLandImage;
	/**
	 * Counts the guide phone's turn-back animations; it is reset in initGuideAnimations, and the
	 * guide closes when it reaches 2.
	 */
	private static int guideStep = 0;

	private SurfaceHolder surfaceHolder;

	/**
	 * True once surfaceCreated has opened the camera on the current surface; cleared in
	 * surfaceDestroyed and onStop. onResume uses it to choose between opening now and waiting for
	 * the callback.
	 */
	private boolean surfaceReady;
	private RotateLayout rotateLayout;
	/**
	 * Set when a picture comes back from the system camera or the album. onActivityResult runs
	 * before onResume, so that resume skips reopening the camera, and the next onPause clears the
	 * flag.
	 */
	private boolean returningFromExternal;
	/**
	 * Set by photoFromPick and never cleared here; it makes the default branch of
	 * handleCapturedImage preset RESULT_OK.
	 */
	private boolean pickedFromAlbum = false;

	/**
	 * Used when the camera is opened from the desktop shortcut.
	 */
	private WhiteBoardConfig shortcutHelper;
	
	/**
	 * Created only outside process mode and only when a camera exists.
	 */
	private OrientationListener orientationListener;
	// -2 means the orientation is not known yet
	public int orientation = -2;
	public static boolean skipNextResume = false;
	/**
	 * Holds 0 or 90 and picks which rotation the next end of fadeInAnimation starts: out to -90,
	 * or back to 0.
	 */
	private int guideRotation = 0;

	private AlphaAnimation fadeAnimation, fadeInAnimation;
	private RotateAnimation rotateOutAnimation, rotateInAnimation;

	/**
	 * The image bytes go to ImageLoader's holder, not into the intent, and may be null when only a
	 * path is given; the receiver also gets the path and fromWhere.
	 */
	private Intent createProcessIntent(Class<?> processActClass, String path, byte[] data) {
		ImageLoader.setImageData(data);
		Intent intent = new Intent(this, processActClass);
		intent.putExtra("PATH", path);
		intent.putExtra(FROM_WHERE_KEY, fromWhere);
		return intent;
	}

	private long rotateDuration = 200;

	/**
	 * Animate the camera icon rotation.
	 * 
	 * @param angleFrom
	 *            the angle from continue
	 * @param angle
	 *            the angle to animate to
	 */
	private void animateRotation(float angleFrom, float angle) {

		List<View> animateViews = new ArrayList<View>();
		animateViews.add(photoPickButton);
		animateViews.add(captureButton);
		animateViews.add(closeButton);
		animateViews.add(flashCheck);
		
		for (View view : animateViews) {
			// Only the target angle is passed, so angleFrom appears only in the log line below.
			PropertyAnimator rotationAnimator = PropertyAnimator.ofFloat(view, "rotation", new float[]{angle});
			rotationAnimator.setDuration(rotateDuration);
			rotationAnimator.start();
		}

		flashTorchView.refreshRotation();
		if (guideLayout != null){
			Logger.debug(LOG_TAG,"Rotate fl guide");
			// Worked values: angle -90 gives 450, 90 gives 270, and 0 gives 360.
			guideLayout.setAngle(360 - (int)angle);
		}
		
		Logger.debug(LOG_TAG, "Rotate. from degrees " + angleFrom + " to degrees " + angle);
			
	}

	/**
	 * The handler that deals with rotation message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ROTATE: {
				// The angle arrives boxed in obj from sendRotateMessage.
				int newOrientation = (Integer) msg.obj;
				// Icons turn against the device: device 90 puts them at -90 and device 270 puts
				// them at +90. Going straight from 270 to 90 targets 270, which equals -90 after a
				// half turn, so the icons end as if coming from upright.
				if (newOrientation == 0) {
					if (orientation == 90) {
						// camera now 90, animate rotate from 90 to upright
						animateRotation(-90f, 0f);
					} else if (orientation == 270) {
						// camera now 270, animate rotate from 270 to upright
						animateRotation(90f, 0f);
					} 
					// The hint layout gets the device angle itself (0, 90 or 270), not the negated
					// icon angle.
					showRotatedHint(0);
					orientation = newOrientation;
				} else if (newOrientation == 90) {
					// A previous value of -2 (unknown) or 0 takes the else branch. A repeated 90
					// with orientation already 90 only replays the hint fade.
					if (orientation != -2 && orientation != 0) {
						if (orientation == 270) {
							// should animate icon rotation from 270 to 90
							animateRotation(90f, 270f);
						}
					} else {
						// should animate icon rotation from 0 to 90
						animateRotation(0f, -90f);
					}
					showRotatedHint(90);
					orientation = newOrientation;
				} else if (newOrientation == 270) {
					if (orientation != -2 && orientation != 0) {
						if (orientation == 90) {
							// should animate icon rotation from 90 to 270
							animateRotation(-90f, -270f);
						}
					} else {
						// should animate icon rotation from 0 to 270
						animateRotation(0f, 90f);
					}
					showRotatedHint(270);
					orientation = newOrientation;
				}

				// Keeps CameraManager in step with the value the icons now show.
				CameraManager.setOrientation(orientation);
				Logger.debug(LOG_TAG, "rotate angle " + msg.obj);
			}
				break;
			}
		
		}

	};

	public class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int degrees) {
			// including 360
			if ((degrees >= 0 && degrees < 40) || degrees > 320) {
				if (orientation != 0) {
					sendRotateMessage(0);
				}
			}
			// including 90
			if (degrees > 50 && degrees < 130) {
				if (orientation != 90) {
					sendRotateMessage(90);
				}
			}
			// including 270
			if (degrees > 230 && degrees < 310) {
				if (orientation != 270) {
					sendRotateMessage(270);
				}
			}
		}

	}

	/**
	 * Send the rotating icon msg to this handler
	 * 
	 * @param rotation
	 */
	private void sendRotateMessage(int rotation) {
		Message msg = new Message();
		msg.obj = rotation;
		msg.what = MSG_ROTATE;
		handler.sendMessage(msg);
	}

	private AlphaAnimation textAlphaAnim;
	private AlphaAnimation textBackAnim;

	/**
	 * Fade the hint out, turn it to the given angle and fade it back in.
	 * 
	 * @param angle
	 */
	private void showRotatedHint(final int angle) {
		// Fresh animations on each call. The text fades out in 200 ms, the angle changes only when
		// the fade-out ends, and then it fades back in over 300 ms. fillAfter keeps it hidden
		// between the two.
		textBackAnim = new AlphaAnimation(0.0f, 1.0f);
		textBackAnim.setDuration(300);
		textBackAnim.setFillAfter(true);
		textBackAnim.setInterpolator(new LinearInterpolator());
		
		textAlphaAnim = new AlphaAnimation(1.0f, 0f);
		textAlphaAnim.setDuration(200);
		textAlphaAnim.setFillAfter(true);
		textAlphaAnim.setInterpolator(new LinearInterpolator());
		textAlphaAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Not null here, because rotate messages come only from the listener, which, like
				// rotateLayout, exists only outside process mode.
				rotateLayout.setAngle(angle);
				introductionText.startAnimation(textBackAnim);
			}
		});

		introductionText.startAnimation(textAlphaAnim);
	}

	/**
	 * Create the camera config that show the ui
	 * 
	 * @return
	 */
	private CameraConfig buildCameraConfig() {
		// guideLineCheck is null in process mode.
		CameraConfig.Builder builder = new CameraConfig.Builder();
		builder.setShutterButton(captureButton);
		builder.setOverlay(cameraOverlay);
		builder.setGuideLine(guideLineCheck, introductionText);
		builder.setFlashTorchView(flashTorchView);
		return builder.build();
	}

	/**
	 * Start the system camera to take pictures.
	 * 
	 * @return whether the system camera was started
	 */
	private boolean launchSystemCamera() {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Timestamped name, for example 1700000000000_sc.jpg, in the app picture directory.
		imageName = System.currentTimeMillis() + "_sc.jpg";
		imagePath = FileUtils.getPictureDir(LorvifenApplication.getInstance())
				+ File.separator + imageName;
		// A path inside app-private storage is moved to the public DCIM directory, because another
		// app cannot write into this app's private data directory.
		if (imagePath.startsWith("/data/data/com.lorvifen.homework.")) {
			imagePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath()
					+ File.separator + imageName;
		}

		if (imagePath == null) {
			ToastUtils.show("文件路径获取失败,请检查SD卡");
			return false;
		}

		File tmpFile = new File(imagePath);
		Uri tmpUri = Uri.fromFile(tmpFile);
		// The camera app writes the full image to this file. onActivityResult then reads imagePath
		// rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);

		// Checked first because starting an intent that no app can handle throws
		// ActivityNotFoundException.
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent,
				0);
		if (infos != null && infos.size() > 0) {
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			ToastUtils.show("开启相机失败，请检查权限");
			return false;
		}
		return true;
	}

	public int getToastFlag() {
		// Defaults to 1, so the guide shows until something stores 0.
		return PrefsManager.getInstance().getInt("SHOW_TOAST_CAMERA_FLAG", 1);
	}
	public void setToastFlag(int newValue) {
		PrefsManager.getInstance().putInt("SHOW_TOAST_CAMERA_FLAG", newValue).commit();
	}
	
	/**
	 * Does nothing once the flag is 0. Showing makes the ViewStub visible, which inflates it, then
	 * looks up the inflated layout and starts its animation chain.
	 */
	public void showGuide(boolean show) {
		if (getToastFlag() != 0){
			if (show){
				guideStub.setVisibility(View.VISIBLE);
				guideLayout = (RotateLayout)findViewById(R.id.stub_id_layout_guide_camera);
				initGuideAnimations(); 
				StatsTracker.track("show_camera_introduction", this);
			}
			else{
				if (guideLayout != null	&& guideLayout.getVisibility() == View.VISIBLE) {
					guideLayout.setVisibility(View.GONE);
				}			
			}
		}
		
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_camera;
	}
	
	/**
	 * Showing in process mode reveals the pick and capture buttons; in camera mode it reveals only
	 * the hint text. Hiding removes all three.
	 */
	public void setIntroVisible(boolean flag){
		if (flag) { // show
			if (isProcessMode) {
				photoPickButton.setVisibility(View.VISIBLE);
				captureButton.setVisibility(View.VISIBLE);
			} else {
				introductionText.setVisibility(View.VISIBLE);
			}
		} else { // !show
			introductionText.setVisibility(View.GONE);
			captureButton.setVisibility(View.GONE);
			photoPickButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Chain: star fade-in (300 ms), then phone rotates out to -90 (700 ms), then landscape star
	 * fade-in, then phone rotates back. guideStep is 1 when the first rotate-back starts and 2 at
	 * the second, where the guide closes.
	 */
	public void initGuideAnimations(){
		
		if (guideLayout != null){
			starImage = (ImageView)guideLayout.findViewById(R.id.ivStar);			
			telephoneImage = (ImageView)guideLayout.findViewById(R.id.ivTelephone);
			maskImage = (ImageView)guideLayout.findViewById(R.id.ivMask);
			
			maskLandImage = (ImageView)guideLayout.findViewById(R.id.ivMaskLand);
			starLandImage = (ImageView)guideLayout.findViewById(R.id.ivStarLand);			
    		guideStep = 0;
    		// Without fillAfter, the masks return to their layout alpha after 100 ms.
    		fadeAnimation = new AlphaAnimation(0.1f, 0.8f);
    		fadeAnimation.setDuration(100);
    		
    		rotateOutAnimation = new RotateAnimation(0,-90,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    		rotateOutAnimation.setDuration(700);
    		rotateOutAnimation.setFillAfter(true);
    		rotateOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Each landscape fade-in end triggers the next step through fadeInAnimation's
					// listener, with guideRotation then 90.
					maskLandImage.startAnimation(fadeAnimation);
					starLandImage.startAnimation(fadeInAnimation);
				}
    		});
    		
    		rotateInAnimation = new RotateAnimation(-90,0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    		rotateInAnimation.setDuration(700);
    		rotateInAnimation.setFillAfter(true);
    		rotateInAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (guideStep == 2){
						// guideStep was incremented just after startAnimation, so this sees 2 on
						// the second turn-back and ends the guide instead of looping.
						animation.cancel();
						cameraToastBtn2Click(guideLayout);
						setToastFlag(0);						
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					starImage.startAnimation(fadeInAnimation);
					maskImage.startAnimation(fadeAnimation);
				}
    		});
			// Assigned after the listeners above that use it; they run only once animations have
			// started, by which point it is set.
			fadeInAnimation = new AlphaAnimation(0.1f, 1f);
			fadeInAnimation.setDuration(300);
	    	
			fadeInAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Two-state toggle: 0 starts the turn-out and moves to 90; 90 starts the
					// turn-back, counts it and returns to 0.
					if (guideRotation == 0) {
						
				    	telephoneImage.startAnimation(rotateOutAnimation);
				    	guideRotation = 90;
					
					}
					else if (guideRotation == 90) {
						telephoneImage.startAnimation(rotateInAnimation);
						guideStep++;
						guideRotation = 0;						
					}
				}
			});
			
			starImage.startAnimation(fadeInAnimation);
			maskImage.startAnimation(fadeAnimation);

		}
		

	}
	
    /**
     * Storing 0 stops the guide from showing again. The guide views are then hidden, the hint is
     * shown, and the given view is re-enabled.
     */
    public void cameraToastBtn2Click(View view) {
    	setToastFlag(0);
    	showGuide(false);
    	setIntroVisible(true);
    	
    	StatsTracker.track("camera_intro_clicked_1",this);
    	guideStub.setVisibility(View.GONE);
    	//再开启touch事件
    	view.setEnabled(true);

    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the album pick started by photoFromPick.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				// use the system camera to get picture
				returningFromExternal = true;
				StatsTracker.track("sys_camera_pic", this);
				handleCapturedImage(imagePath, null, 0);
			} else if (requestCode == 10) {
				try {
					// Null name or path means photoFromPick ran without storage permission, so the
					// pick is refused.
					if (imageName == null || imagePath == null) {
						ToastUtils.showShort("获取失败");
						return;
					}
					returningFromExternal = true;
					// The content Uri string replaces the planned temp path. Any exception, such
					// as data without a Uri, is logged and the screen stays.
					imagePath = data.getData().toString();
					StatsTracker.track("album_pic",this);
					handleCapturedImage(imagePath, null,
							orientation >= 0 ? orientation : 0);

				} catch (Exception e) {
					Logger.error(LOG_TAG, "onActivityResult, error: "
							+ e.toString());
				}
			} else if (requestCode == REQUEST_CODE_PROCESS) {
				setResult(RESULT_OK, data);
				releaseCamera(true);
				this.finish();
			} else {
				releaseCamera(true);
				this.finish();
			}

		} else if (requestCode == REQUEST_CODE_CAMERA) {
			// camera had been canceled
			this.finish();
		}
	}

	/**
	 * Image is taken or chosen from gallery, then call this method.
	 * 
	 * @param ori
	 *            the exif orientation of the image, true orientation of the
	 *            image, when undetermined, set 0.
	 */
	private void handleCapturedImage(String filePath, byte[] data, int ori) {
		// Exactly one input is normally set: bytes with a null path from the in-app camera, or a
		// path with null bytes from the system camera or album.
		if (filePath != null || data != null) {
			Logger.debug("BitmapTracer", "Come from where " + fromWhere);
			if (fromWhere == FROM_PICTURE_PROCESS) {
				Intent intent = createProcessIntent(ProcessPictureActivity.class, filePath, data);
				intent.putExtra("IS_AUDIO_SUPPORTED", isAudioSupported);
				startActivityForResult(intent, REQUEST_CODE_PROCESS);
			} else if (fromWhere == FROM_MULTI_PART) {
				Intent intent = createProcessIntent(ProcessPictrueMultiPartActivity.class, filePath, data);
				intent.putExtra("ORIENTATION", ori);
				// The multi-part screen also gets the ID and CAN arrays passed to this activity.
				intent.putExtra("ID", getIntent().getIntArrayExtra("ID"));
				intent.putExtra("CAN",
						getIntent().getBooleanArrayExtra("CAN"));
				startActivityForResult(intent, REQUEST_CODE_PROCESS);
			}else if (fromWhere == FROM_USER_PHOTO) {
				Intent intent = createProcessIntent(ProcessUserPhotoActivity.class, filePath, data);
				startActivityForResult(intent, REQUEST_CODE_PROCESS);
			} else if (fromWhere == FROM_PICTURE_PROCESS_ALT) {
				Intent intent = createProcessIntent(ProcessPictureActivity.class, filePath, data);		
				startActivityForResult(intent, REQUEST_CODE_PROCESS);
			} else if (fromWhere == FROM_WHITEBOARD && PrefsManager.getInstance().getInt("whiteboard_is_show_crop_picture", 0) == 0) {
				// 如果是白板拍摄，则直接返回路径和BITMAP
				Intent intent = new Intent();
				intent.putExtra("COMPRESSED_PATH", filePath);
				ImageLoader.setImageData(data);
				setResult(RESULT_OK, intent);
				releaseCamera(true);
				this.finish();
			} else {
				Intent intent = createProcessIntent(ProcessPictureActivity.class, filePath, data);

				intent.putExtra("ORIENTATION", ori);
				startActivityForResult(intent, REQUEST_CODE_PROCESS);
				// Presets OK without data; if processing returns OK, onActivityResult replaces it
				// with that data.
				if (pickedFromAlbum) {
					setResult(RESULT_OK);
				}
			}
			// Turns off the transition for the start or finish above.
			overridePendingTransition(0, 0);
		} else {
			// 相机出错 当两个都为null的时候，系统相机为null，程序相机为null
            ToastUtils.showShort("图片路径为空或者相机故障");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The key must be FROM_WHERE
		if (getIntent().hasExtra(FROM_WHERE_KEY)) {
			fromWhere = getIntent().getIntExtra(FROM_WHERE_KEY, FROM_DEFAULT);
		}
		super.onCreate(savedInstanceState);
		registerEventBus();
		hideActionBar();
		// 隐藏android系统的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// detect mode
		if (fromWhere == FROM_PICTURE_PROCESS
				|| fromWhere == FROM_USER_PHOTO
				||fromWhere == FROM_PICTURE_PROCESS_ALT) {
			isProcessMode = true;
		}
		if (fromWhere == FROM_SHORTCUT){
			shortcutHelper = WhiteBoardConfig.getInstance();			
			int currentUserType = PrefsManager.getInstance().getInt(
					"USER_TYPE", 10);
			// User types 16 and 26 trigger a user-info sync; the stored default is 10.
			if (currentUserType == 16
					|| currentUserType == 26) {
				UserDataManager.getInstance().syncUserInfo();
			}
			shortcutHelper.resetShortcutState();
			shortcutHelper.clearShortcutState();
			PrefsManager.getInstance().putBoolean("hasShortCut",
					true).commit();
		}
		// audio support
		isAudioSupported = getIntent().getBooleanExtra("IS_AUDIO_SUPPORTED",
				true);
		// UI
		surfaceReady = false;

		photoPickButton = (ImageView) findViewById(R.id.imbPhotoPick);
		captureButton = (ImageView) findViewById(R.id.imbCamera);
		cameraOverlay = (CameraOverlay) findViewById(R.id.cameraOverlay);
		// 关闭按钮
		closeButton = (ImageView) findViewById(R.id.imbClose);
		// 闪光灯
		flashTorchView = (FlashTorchView) findViewById(R.id.flashTorchView);
		// 闪光灯状态
		flashCheck = (CheckBox) flashTorchView.findViewById(R.id.cbFlash);
		// 相机按钮上的提示语
		introductionText = (TextView) findViewById(R.id.tvIntroductionCamera);

		// These views stay null in process mode, which is why code touching them runs only outside
		// that mode.
		if (!isProcessMode) { // camera
			rotateLayout = (RotateLayout)findViewById(R.id.guide_rotate_layout);
			guideStub = (ViewStub) this.findViewById(R.id.vs_guide_camera);
			guideLineCheck = (CheckBox) findViewById(R.id.cbGuideLine);
		} else { // process picture
			introductionText.setVisibility(View.INVISIBLE);
		}

		// 关闭
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        //如果是桌面快捷提问方式进来的，则返回到主页
		        if(fromWhere == FROM_SHORTCUT || fromWhere == FROM_SHORTCUT_BACK){
		        	startActivity(new Intent(CameraActivity.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		        }
				finish();
			}

		});

		// With no camera, no controller is made, and callbacks, guide and orientation listener
		// stay unset, so onResume opens nothing.
		if (!CameraManager.hasCamera()) {
			Logger.warn(LOG_TAG, "no camera found");
			ToastUtils.show("摄像头不可用");
		} else {
			cameraConfig = buildCameraConfig();
			cameraController = new CameraControllerImpl(cameraConfig, this);
			cameraController.setPictureCallback(new CameraController.PictureCallback() {
				// In-app shots arrive as bytes plus orientation and have no file path.
				@Override
				public void onPictureTaken(byte[] data, int ori) {
					// Came from camera
					handleCapturedImage(null, data, ori);
				}
			});
			cameraController.setShutterCallback(new CameraController.ShutterCallback() {
				@Override
				public void onShutter() {
					launchSystemCamera();
				}
			});

			photoPickButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					photoFromPick(v);
				} 
			});
			// The guide is skipped in process mode and for the whiteboard.
			if (isProcessMode || (fromWhere==FROM_WHITEBOARD)) {
				showGuide(false);
			}else {
				showGuide(true);
			}
			setIntroVisible(true);
			if (!isProcessMode) {
				orientationListener = new OrientationListener(this);
			}

			ViewHelper.addPressEffect(photoPickButton);
			ViewHelper.addPressEffect(captureButton);
			ViewHelper.addPressEffect(closeButton);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseCamera(true);
	}

	/**
	 * Finishes when a CloseEvent arrives through the bus registered in onCreate.
	 */
	public void onEvent(CloseEvent e) {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if(fromWhere == FROM_SHORTCUT || fromWhere == FROM_SHORTCUT_BACK){
	        	startActivity(new Intent(CameraActivity.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        	finish();
	        	return true;
	        }
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is swallowed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// After an external result, onResume did not reopen the camera; if it is still closed
		// there is nothing to release, and the listener stays as it was.
		if (returningFromExternal) {
			returningFromExternal = false;
			if (cameraController == null || !cameraController.isCameraOpen()) {
				return;
			}
		}
		releaseCamera(true);
		// With no ready surface, a callback added in onResume may still be waiting, so it is
		// removed to keep surfaceCreated from opening the camera after pause.
		if (!surfaceReady) {
			cameraSurfaceView = (SurfaceView) findViewById(R.id.surfaceViewCamera);
			surfaceHolder = cameraSurfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		if (this.orientationListener != null) {
			this.orientationListener.disable();
		}
	}

	/**
	 * Synchronized around the callback removal and controller release; every call in this class
	 * passes true.
	 */
	private synchronized void releaseCamera(boolean onlyCallback) {
		if (onlyCallback) {
			if (surfaceHolder != null) {
				this.surfaceHolder.removeCallback(this);
			}
		}
		if (this.cameraController != null) {
			cameraController.release();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageName = savedInstanceState.getString("PROCESS_IMAGE_NAME");
		imagePath = savedInstanceState.getString("PROCESS_IMAGE_PATH");
		fromWhere = savedInstanceState.getInt(FROM_WHERE_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped once after an external result. If the surface already exists and the camera is
		// closed, it opens directly, since surfaceCreated will not fire again; otherwise it waits
		// for surfaceCreated.
		if (!returningFromExternal) {
			cameraSurfaceView = (SurfaceView) findViewById(R.id.surfaceViewCamera);
			surfaceHolder = cameraSurfaceView.getHolder();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// required before Android 3.0
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			if (cameraController != null) {
				if (surfaceReady && !cameraController.isCameraOpen()) {
					cameraController.openCamera(this.surfaceHolder);
				} else {
					surfaceHolder.addCallback(this);
				}
				if (!isProcessMode) {
					// Not null here: a controller exists and the mode is not process mode, and
					// under exactly those conditions onCreate created the listener.
					this.orientationListener.enable();
					skipNextResume = false;
				}
				CameraManager
						.setOrientation(orientation < 0 ? 0 : orientation);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("PROCESS_IMAGE_NAME", imageName);
		outState.putString("PROCESS_IMAGE_PATH", imagePath);
		outState.putInt(FROM_WHERE_KEY, fromWhere);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The surface goes with the window, and onPause removed the callback that would clear the
		// flag, so onResume waits for surfaceCreated.
		surfaceReady = false;
	}

	/**
	 * pickedFromAlbum is set even when storage is unavailable and no picker opens. The temp path
	 * only marks that permission was present, because the result replaces it with a Uri.
	 */
	public void photoFromPick(View v) {
		String tmpPath = FileUtils.getTempDir(this);
		pickedFromAlbum = true;    
		if (tmpPath == null) {
			ToastUtils.show("存储不可用");
		} else {
		    if (PermissionUtils.hasStoragePermission(this)) {
		        imageName = System.currentTimeMillis() + ".jpg";
	            imagePath = tmpPath + File.separator + imageName;		        
		    } else {
                imageName = null;
                imagePath = null;
		    }
		    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 10);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.debug(LOG_TAG, "surfaceChanged");
		// Forwards only the new size to the controller.
		cameraController.onSurfaceChanged(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens once per surface; the flag and the open-state check stop a second open.
		if (!surfaceReady && !cameraController.isCameraOpen()) {
			surfaceReady = true;
			cameraController.openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(LOG_TAG, "surfaceDestroyed");
		// Only the flag is cleared here, and again in onStop. The camera is released in onPause and
		// onDestroy.
		surfaceReady = false;
	}

}
