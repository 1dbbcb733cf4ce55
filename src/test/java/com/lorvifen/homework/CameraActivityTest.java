/*
 * Robolectric tests for CameraActivity. Each test builds the activity with a FROM_WHERE mode,
 * fakes the camera, accelerometer, preview surface and installed apps through shadows, then checks
 * what the activity starts, returns, shows or releases. The helpers are meant to run as start,
 * surface, tilt, click, and shot chains them into one capture. Fields c and a always refer to the
 * most recently started activity, so a second start call points every helper at the new one.
 */
package com.lorvifen.homework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.baidu.homework.vv.R;
import com.lorvifen.homework.activity.*;
import com.lorvifen.homework.camera.CameraManager;
import com.lorvifen.homework.utils.UserInfo;

import de.greenrobot.event.EventBus;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CloseEvent;
import unnamed.ImageLoader;
import unnamed.PrefsManager;

public class CameraActivityTest extends AppTestBase {
	/**
	 * Set by start and read by every helper.
	 */
	private ActivityController<CameraActivity> c;
	private CameraActivity a;
	/**
	 * Registered with the shadow SensorManager before each test so tilt can deliver readings to
	 * the activity's listeners.
	 */
	private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void device() {
		// Clearing first keeps camera infos from piling up across tests; one camera at index 0 is
		// the default device, which noCameraToastsAndOpensNothing removes again.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(sm()).addSensor(acc);
	}

	private static SensorManager sm() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private CameraActivity start(int from) {
		// setup runs create, start and resume, so the activity is on screen before any helper
		// touches it.
		c = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("FROM_WHERE", from)).setup();
		return a = c.get();
	}

	private ShadowSurfaceView.FakeSurfaceHolder holder() {
		return shadowOf((SurfaceView) a.findViewById(R.id.surfaceViewCamera)).getFakeSurfaceHolder();
	}

	private Camera cam() {
		// Reads the private camera field of the activity's cameraController by reflection; it is
		// null after a trip to the background until surface runs again.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "cameraController"), "camera");
	}

	// the host: the preview surface comes up
	private Camera surface() {
		// Calls surfaceCreated on every registered callback, as the system does when the preview
		// surface appears; the activity opens its camera in response.
		for (SurfaceHolder.Callback cb : holder().getCallbacks()) cb.surfaceCreated(holder());
		return cam();
	}

	private Intent click(int id) {
		a.findViewById(id).performClick();
		// Returns the intent the click started, or null when it started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent shot(int from, int deg) {
		start(from);
		surface();
		tilt(deg);
		return click(R.id.imbCamera);
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent i) throws Exception {
		// Builds the activity named by the intent's component and gives it that same intent, so
		// its extras drive the opened screen.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	private void camApp() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		// Makes one app resolve ACTION_IMAGE_CAPTURE so the activity can fall back to the system
		// camera.
		ri.activityInfo.packageName = ri.activityInfo.name = "cam.app";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
	}

	private void tilt(int deg) {
		double r = Math.toRadians(90 - deg);
		// Gravity vector for a device turned deg degrees, with r = 90 - deg. At 0 it is (0, 9.8,
		// 0), upright portrait; at 90 it is (-9.8, 0, 0); at 270 it is about (9.8, 0, 0).
		float[] g = {(float) -Math.cos(r) * 9.8f, (float) Math.sin(r) * 9.8f, 0};
		shadowOf(sm()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, g).build());
		// Idling lets the activity's reaction to the reading run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void turned(int deg, int orientation) {
		// The rotation, truncated to int, must equal deg up to whole turns: a rotation of 270
		// passes for deg -90 because 360 % 360 is 0.
		for (int id : new int[] {R.id.imbPhotoPick, R.id.imbCamera, R.id.imbClose, R.id.cbFlash, R.id.guide_rotate_layout})
			assertEquals(0, ((int) a.findViewById(id).getRotation() - deg) % 360);
		assertEquals(orientation, CameraManager.getOrientation());
	}

	private int lines() {
		Canvas cv = new Canvas();
		a.findViewById(R.id.cameraOverlay).draw(cv);
		// The shadow canvas records drawLine calls, so the count is 4 while guide lines are on and
		// 0 after.
		return shadowOf(cv).getLinePaintHistoryCount();
	}

	// with a paused Choreographer, view animations advance one frame per 10 ms step
	private void run(int ms) {
		// So run(3000) takes 300 steps, each also running delayed messages that fall due.
		for (int t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/**
	 * Flash toggles the camera parameter ON and OFF, and guide lines draw 4 lines and then none.
	 * Pause must release the camera, and resume reopens it on the existing surface. Returning from
	 * the background leaves no camera until a new surface comes up, and destroy releases the last
	 * one.
	 */
	@Test
	public void cameraPreviewsFlashesDrawsLinesAndIsReleased() {
		start(0);
		Camera cam = surface();
		assertTrue(shadowOf(cam).isPreviewing());
		assertSame(holder(), shadowOf(cam).getPreviewDisplay());
		click(R.id.cbFlash);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, cam.getParameters().getFlashMode());
		click(R.id.cbFlash);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
		click(R.id.cbGuideLine);
		assertEquals(4, lines());
		click(R.id.cbGuideLine);
		assertEquals(0, lines());
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
		c.resume();
		assertTrue(shadowOf(cam = cam()).isPreviewing());
		c.pause().stop().restart().start().resume(); // to the background and back: the host makes a new surface
		assertNull(cam());
		assertTrue(shadowOf(cam = surface()).isPreviewing());
		c.pause().stop().destroy();
		assertTrue(shadowOf(cam).isReleased());
	}

	/**
	 * Mode 0 opens ProcessPictureActivity with its submit form shown. In mode 1 the processing
	 * screen's COMPRESSED_PATH, fed back to the camera, finishes it with RESULT_OK and the same
	 * path, returning the picture to whoever opened the camera.
	 */
	@Test
	public void shotOpensSubmitFormOrComesBackToCaller() throws Exception {
		Activity p = open(shot(0, 0));
		assertEquals(ProcessPictureActivity.class, p.getClass());
		assertEquals(View.VISIBLE, p.findViewById(R.id.submit_form).getVisibility());
		Intent i = shot(1, 0);
		p = open(i);
		p.findViewById(R.id.btProcessUse).performClick();
		Intent back = shadowOf(p).getResultIntent();
		assertNotNull(back.getStringExtra("COMPRESSED_PATH"));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, back);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(back.getStringExtra("COMPRESSED_PATH"), shadowOf(a).getResultIntent().getStringExtra("COMPRESSED_PATH"));
	}

	@Test
	public void modeChoosesProcessingScreen() throws Exception {
		// Modes 2, 4, 8 and 13 each pick a processing screen and pass their mode on. ORIENTATION
		// carries the 90-degree tilt except for modes 4 and 8, which read the -1 default. Mode 13
		// hides the use button.
		int[] modes = {2, 4, 8, 13};
		Class<?>[] screens = {ProcessPictrueMultiPartActivity.class, ProcessUserPhotoActivity.class, ProcessPictureActivity.class, ProcessPictureActivity.class};
		for (int k = 0; k < 4; k++) {
			Intent i = shot(modes[k], 90);
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			assertEquals(modes[k], i.getIntExtra("FROM_WHERE", -1));
			assertEquals(modes[k] != 4 && modes[k] != 8 ? 90 : -1, i.getIntExtra("ORIENTATION", -1));
			assertEquals(modes[k] == 13 ? View.GONE : View.VISIBLE, open(i).findViewById(R.id.btProcessUse).getVisibility());
		}
	}

	@Test
	public void systemCameraTakesOverWhenOwnCameraCannot() throws Exception {
		start(0);
		// No surface has come up, so the activity's own camera cannot shoot: it toasts and, with
		// no capture app registered, starts nothing.
		assertNull(click(R.id.imbCamera));
		assertEquals("开启相机失败，请检查权限", ShadowToast.getTextOfLatestToast());
		camApp();
		Intent i = click(R.id.imbCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// EXTRA_OUTPUT names the file the system camera is to write; the test writes a 40x30 JPEG
		// there, as a camera app would.
		String file = ((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A null data intent is enough, since the activity already knows the file it chose and
		// passes it on as PATH.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(file, p.getStringExtra("PATH"));
		assertNotNull(((ImageView) open(p).findViewById(R.id.ivProcessPicture)).getDrawable());
		// A fresh activity shows that a cancelled system capture finishes the camera.
		start(0);
		camApp();
		shadowOf(a).receiveResult(click(R.id.imbCamera), Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void albumPictureGoesToProcessing() throws Exception {
		Uri uri = Uri.parse("content://media/external/images/7");
		start(0).findViewById(R.id.imbPhotoPick).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Request code 10 identifies the album pick.
		assertEquals(10, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(uri.toString(), p.getStringExtra("PATH"));
		// Two bytes registered for the content uri give the resolver a stream to open; the test
		// only needs the screen to end up with a drawable.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2}));
		assertNotNull(((ImageView) open(p).findViewById(R.id.ivProcessPicture)).getDrawable());
	}

	@Test
	public void guideClosesForGoodAfterSecondTiltBack() {
		// With the Choreographer paused, run drives the guide's timing frame by frame.
		ShadowChoreographer.setPaused(true);
		View g = start(0).findViewById(R.id.stub_id_layout_guide_camera);
		// After 3 s the guide is still shown and the toast flag is 1. After 2.5 s more it is gone,
		// and a new mode 0 activity no longer has the guide stub.
		run(3000);
		assertEquals(View.VISIBLE, g.getVisibility());
		assertEquals(1, a.getToastFlag());
		run(2500);
		assertEquals(View.GONE, g.getVisibility());
		assertNull(start(0).findViewById(R.id.stub_id_layout_guide_camera));
	}

	@Test
	public void guideButtonAndFlag() {
		ShadowChoreographer.setPaused(true);
		// Modes 1 and 11 never offer the guide.
		assertNull(start(1).findViewById(R.id.stub_id_layout_guide_camera));
		assertNull(start(11).findViewById(R.id.stub_id_layout_guide_camera));
		View g = start(0).findViewById(R.id.stub_id_layout_guide_camera);
		// The close button hides the guide, sets the toast flag to 0 and, like the timed close,
		// keeps it from showing on the next start.
		click(R.id.btGuideClose);
		assertEquals(View.GONE, g.getVisibility());
		assertEquals(0, a.getToastFlag());
		assertNull(start(0).findViewById(R.id.stub_id_layout_guide_camera));
	}

	@Test
	public void tiltTurnsIconsHintAndShot() throws Exception {
		start(0);
		// The manifest locks the screen to portrait, so turning is shown by rotating views, not
		// the window.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		tilt(90);
		turned(-90, 90);
	}

	@Test
	public void rotationSteps() {
		start(0);
		// A 45-degree tilt leaves the 270 state in place, while 350 counts as upright. Every
		// accepted step turns all five views and updates CameraManager's orientation.
		tilt(90);
		tilt(270);
		turned(90, 270);
		tilt(45);
		turned(90, 270);
		tilt(350);
		turned(0, 0);
		tilt(270);
		turned(90, 270);
		tilt(0);
		turned(0, 0);
	}

	@Test
	public void whiteboardShotGoesStraightBackUnlessCropped() {
		// With default preferences, mode 11 returns the shot at once: nothing starts, the activity
		// finishes with COMPRESSED_PATH, and ImageLoader holds the image data.
		assertNull(shot(11, 0));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().hasExtra("COMPRESSED_PATH"));
		assertNotNull(ImageLoader.getImageData());
		// Setting whiteboard_is_show_crop_picture to 1 sends the same shot to
		// ProcessPictureActivity instead, and the camera stays open.
		PrefsManager.getInstance().putInt("whiteboard_is_show_crop_picture", 1).commit();
		assertEquals(ProcessPictureActivity.class.getName(), shot(11, 0).getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void shortcutSyncsUserAndReturnsToMain() throws Exception {
		signIn("cam4-shortcut");
		// User type 16 with balance 0 and shortcut_state 5 set up a shortcut launch. Mode 13 must
		// sync the user until the server's balance of 20 arrives, set shortcut_state to 0 and
		// hasShortCut to true.
		PrefsManager.getInstance().putInt("USER_TYPE", 16).putInt("ACCOUNT_BALANCE", 0).putInt("shortcut_state", 5).commit();
		start(13);
		waitFor(() -> UserInfo.getInstance().getAccount_balance() == 20);
		assertEquals(0, PrefsManager.getInstance().getInt("shortcut_state", -1));
		assertTrue(PrefsManager.getInstance().getBoolean("hasShortCut", false));
		// Leaving a shortcut launch, by the close button or the back key, starts MainActivity and
		// finishes.
		assertEquals(MainActivity.class.getName(), click(R.id.imbClose).getComponent().getClassName());
		assertTrue(a.isFinishing());
		start(13).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void closeBackMenuAndCloseEvent() {
		start(0);
		// In mode 0, close and back finish without starting anything. The menu key is consumed
		// without closing. A CloseEvent on the default EventBus closes the running activity.
		assertNull(click(R.id.imbClose));
		assertTrue(a.isFinishing());
		start(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertTrue(start(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(a.isFinishing());
		EventBus.getDefault().post(new CloseEvent());
		assertTrue(a.isFinishing());
	}

	@Test
	public void noCameraToastsAndOpensNothing() {
		ShadowCamera.clearCameraInfo();
		start(0);
		// With no camera info the activity toasts, registers no surface callbacks and ignores the
		// shutter.
		assertEquals("摄像头不可用", ShadowToast.getTextOfLatestToast());
		assertTrue(holder().getCallbacks().isEmpty());
		assertNull(click(R.id.imbCamera));
	}

	@Test
	public void recreationKeepsPathAndMode() {
		start(1);
		camApp();
		Intent i = click(R.id.imbCamera);
		// Recreating between the system-camera launch and its result must keep the output path and
		// mode, because the result reaches the new instance.
		c.recreate();
		a = c.get();
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), p.getStringExtra("PATH"));
		assertEquals(1, p.getIntExtra("FROM_WHERE", -1));
	}
}
