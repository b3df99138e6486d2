package bravedor.render;

import android.content.Context;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.CardboardView;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.renderer.RajawaliRenderer;

import bravedor.AllCamara;

/**
 * Renderer of the 360 video: the video texture is mapped on the inside of a large sphere, seen
 * from its centre through an AllCamara. The camera follows drags in touch mode (0) and starts in
 * normal mode (1).
 */
public class AllRenderer extends RajawaliRenderer {

	/**
	 * Only toTouchMode and toNormalMode change the mode after this, and each passes the new mode
	 * on to mCamera.
	 */
	public static final int TOUCH_MODE = 0;
	private static final int NORMAL_MODE = 1;

	private final StreamingTexture mVideoTexture;
	private final AllCamara mCamera;
	private int mode = NORMAL_MODE;

	public AllRenderer(Context context, StreamingTexture videoTexture, CardboardView view) {
		super(context);
		mVideoTexture = videoTexture;
		mCamera = new AllCamara(context, view, null);
	}

	@Override
	protected void initScene() {
		// Radius 50 with 64 by 32 segments, so the camera at z = 1 stays well inside the sphere.
		Sphere sphere = new Sphere(50, 64, 32);
		// Mirrored in x so the texture reads the right way round from inside.
		sphere.setScaleX(-1);
		Material material = new Material();
		// With no colour influence, only the video texture decides each pixel's colour.
		material.setColorInfluence(0);
		// If the texture cannot be added, the error is only logged and the sphere is drawn without
		// video.
		try {
			material.addTexture(mVideoTexture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		sphere.setMaterial(material);
		getCurrentScene().addChild(sphere);
		mCamera.setPosition(0, 0, 1);
		// Swaps AllCamara in at index 0, the scene's default camera.
		getCurrentScene().replaceAndSwitchCamera(mCamera, 0);
	}

	@Override
	protected void onRender(long elapsedRealtime, double deltaTime) {
		// Takes the newest video frame before super draws the scene, so each frame shows current
		// video.
		mVideoTexture.update();
		super.onRender(elapsedRealtime, deltaTime);
	}

	public int getMode() {
		return mode;
	}

	public void toTouchMode() {
		mode = TOUCH_MODE;
		mCamera.switchMode(mode);
	}

	public void toNormalMode() {
		mode = NORMAL_MODE;
		mCamera.switchMode(mode);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	}
}
