/*
 * Follows the path from MainActivity to the camera, given one camera at index 0. Clicking the view
 * whose text is "拍照提问" must start CameraActivity. Built with that intent, CameraActivity shows its
 * preview, shutter, album and close views, registers itself as a surface holder callback and
 * raises no toast.
 */
package com.lorvifen.homework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.*;
import com.baidu.homework.vv.R;
import com.lorvifen.homework.activity.*;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class LauncherTest extends AppTestBase {
	@Test
	public void cameraButtonOpensCamera() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> v = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(v, "拍照提问", View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, i).setup().get();
		for (int id : new int[] {R.id.surfaceViewCamera, R.id.imbCamera, R.id.imbPhotoPick, R.id.imbClose})
			assertTrue(cam.findViewById(id).isShown());
		SurfaceView s = cam.findViewById(R.id.surfaceViewCamera);
		assertTrue(((ShadowSurfaceView.FakeSurfaceHolder) s.getHolder()).getCallbacks().contains(cam));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
