/*
 * Turns drags on a view into the orientation of an ArcballCamera subclass. A GestureDetector fed
 * by a touch listener calls onScroll. The first scroll of a drag sets the start point in
 * startRotation, and later scrolls go through updateRotation to applyRotation, which turns pixel
 * travel into accumulated angles about X and Y and sets the camera orientation from them. Lifting
 * the finger sets isEnded, so the next drag adds to the angles already reached. getViewMatrix
 * wraps the base view matrix in a rotation about the target's position, and switchMode flips
 * between touch and normal handling.
 */
package bravedor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.ArcballCamera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

public class AllCamara extends ArcballCamera implements SensorEventListener {

	private Context mContext;
	
	private GestureDetector mDetector;
	
	/**
	 * The object the camera orbits; getViewMatrix rotates about its position whenever it is
	 * non-null.
	 */
	private Object3D mTarget;
	/**
	 * Used only for its orientation, which is the middle rotation in getViewMatrix; switchMode
	 * resets it to identity.
	 */
	private Object3D mEmpty;
	private Matrix4 mScratchMatrix;
	private Vector3 mScratchVector;
	private Vector2 mPrevScreenCoord;
	private Vector2 mCurrScreenCoord;
	private Quaternion mStartOrientation;
	private Quaternion mCurrentOrientation;
	private boolean mIsRotating;
	private View mView;
	
	/**
	 * Angle spread over the full view width: with a width of 1200 pixels, gradosxpixelX becomes
	 * 120 / 1200 = 0.1 per pixel.
	 */
	private final double gbarridoX = 120;
	
	private final double gbarridoY = 90;
	
	/**
	 * Screen position where the current drag began, set by startRotation; applyRotation measures
	 * travel from here.
	 */
	private double xAnterior, yAnterior;
	
	private double gradosxpixelX;
	
	private double gradosxpixelY;
	
	//Valores de orientation
	private double yaw = 0, pitch = 0, roll = 0;
	
	private View.OnTouchListener mGestureListener;
	
	/**
	 * Values accepted by switchMode; the constructor starts the camera in normalMode.
	 */
	private final int touchMode = 0, normalMode = 1;
	
	//Modos
	private int mode;
	
	//Angulos acumulados
	private double gx = 0, gy = 0;
	
	//Offsets
	double offsetX = 0, offsetY = 0;
	
	//Activa si hay que actualizar los offsets de gx y gy
	private boolean isEnded = false;
	
	/**
	 * Used only by switchMode to unregister this object from the rotation vector sensor.
	 */
	private SensorManager sm;
	
	/**
	 * applyRotation recomputes the per-pixel factors on every drag step, so the values set here
	 * are replaced by the current view size once dragging starts.
	 */
	public AllCamara(Context context, View view, Object3D target) {
		super(context, view, target);
		mContext = context;
		mTarget = target;
		mView = view;
		initialize();
		addListeners();
		
		// Definition de gradoxpix en x
		gradosxpixelX = gbarridoX / mLastWidth;
		
		// Definicion de gradoxpix en y
		gradosxpixelY = gbarridoY / mLastHeight;
		
		mode = normalMode;
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	private void initialize() {
		// Look-at is turned on and aimed at the origin until setTarget moves it to a target's
		// position.
		mLookAtEnabled = true;
		setLookAt(0, 0, 0);
		mEmpty = new Object3D();
		mScratchMatrix = new Matrix4();
		mScratchVector = new Vector3();
		mPrevScreenCoord = new Vector2();
		mCurrScreenCoord = new Vector2();
		mStartOrientation = new Quaternion();
		mCurrentOrientation = new Quaternion();
	}

	@Override
	public void setProjectionMatrix(int width, int height)
	{
		super.setProjectionMatrix(width, height);
	}
	
	/**
	 * Maps a pixel position so that 0 goes to -1 and the full size to +1, with y flipped so up is
	 * positive: in a 1000x1000 view, (750, 250) becomes (0.5, 0.5).
	 */
	private void mapToScreen(float screenX, float screenY, Vector2 out) {
		out.setX((2.0f * screenX - mLastWidth) / mLastWidth);
		out.setY(-(2.0f * screenY - mLastHeight) / mLastHeight);
	}
	
	private void startRotation(float x, float y) {
	
		// Only touch mode sets a start point; in normal mode mIsRotating is left as it is.
		if (mode == touchMode) {
			mapToScreen(x, y, mPrevScreenCoord);
			mCurrScreenCoord.setAll(mPrevScreenCoord.getX(), mPrevScreenCoord.getY());
			mIsRotating = true;
			xAnterior = x;
			yAnterior = y; 
		}
	}
	
	private void updateRotation(float x, float y) {

		if (mode == touchMode) {
			mapToScreen(x, y, mCurrScreenCoord);
			applyRotation(x,y);
		}
		else {
			//APlicar rotacion en modo giroscopio
			applyRotationG();
		}
	}
	
	private void applyRotationG() {
		
	}
	
	private void applyRotation(float x, float y) {
		
		// Folds the angles reached by the previous drag into the offsets once, on the first move
		// after a release: ending a drag at gx = 30 and then moving 100 pixels at 0.1 per pixel
		// gives 100 * 0.1 + 30 = 40.
		if(isEnded){
			offsetX = gx;
			offsetY = gy;
			isEnded = false;
		}
		
		// Definition de gradoxpix en x
		gradosxpixelX = gbarridoX / mLastWidth;
		
		// Definicion de gradoxpix en y
		gradosxpixelY = gbarridoY / mLastHeight;
		
		// Calculo de los gradosx acumulados desde el pulsado
		// G grados totales, g grados provocados por el movimiento actual
		// @var offsetX -> grados acumulados hasta el anterior swipe completo
		// Gx = gradosxpixelX*(x-xAnterior)+offsetX
		double gradosX = gradosxpixelX*(x - xAnterior)+offsetX;
		
		// Calculo de los gradosY acumulados desde el pulsado
		// Gy = gradosxpixelY*(y-yAnterior)+offsetY  
		double gradosY = gradosxpixelY*(y - yAnterior)+offsetY;
		
		//Cambiamos los angulos en x e y para actualizar su posicion
		gx = gradosX;
		gy = gradosY;
		
		// The X-axis quaternion is multiplied on the left of the Y-axis one, so both accumulated
		// angles, in degrees, make up the orientation that replaces the camera's.
		if (mIsRotating && mode == touchMode) {
			Quaternion q1 = new Quaternion(Vector3.X, gradosY);
			Quaternion q2 = new Quaternion(Vector3.Y, gradosX);
			q2.multiplyLeft(q1);
			setOrientation(q2);
			
			Log.v("Gosh","Gx:"+gradosX+" Gy:"+gradosY);
		}
	}
	
	/**
	 * Only marks the drag as finished; the next applyRotation call moves the offsets, so gx and gy
	 * must keep their final values until then.
	 */
	private void endRotation() {
		isEnded = true;
	}
	
	@Override
	public Matrix4 getViewMatrix() {
		// Builds base × T(target) × R(mEmpty) × T(−target), so the extra rotation turns the scene
		// about the target's position and not about the origin. One scratch matrix is reused for
		// each factor, so the order of the identity and multiply calls matters.
		Matrix4 result = super.getViewMatrix();
		
		if (mTarget != null) {
			mScratchMatrix.identity();
			mScratchMatrix.translate(mTarget.getPosition());
			result.multiply(mScratchMatrix);
		}
		mScratchMatrix.identity();
		mScratchMatrix.rotate(mEmpty.getOrientation());
		result.multiply(mScratchMatrix);
		
		if (mTarget != null) {
			mScratchVector.setAll(mTarget.getPosition());
			mScratchVector.inverse();
			mScratchMatrix.identity();
			mScratchMatrix.translate(mScratchVector);
			result.multiply(mScratchMatrix);
		}
		return result;
	}
	
	@Override
	public void setFieldOfView(double fov) {
		// Holds mFrustumLock around the base call, so the change cannot interleave with other code
		// that is synchronised on that lock.
		synchronized (mFrustumLock) {
			super.setFieldOfView(fov);
		}
	}
	
	private void addListeners() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDetector = new GestureDetector(mContext, new GestureListener());
				mGestureListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						mDetector.onTouchEvent(event);
						
						// Lifting the finger ends the drag, so the next onScroll sets a new start
						// point through startRotation. Returning false lets the view's own touch
						// handling run as well.
						if ((event.getAction() == MotionEvent.ACTION_UP) && mIsRotating && mode == touchMode) {
							// La pantalla ha sido soltada en este momento
							
							endRotation();
							mIsRotating = false;
						}
						
						return false;
					}
				};
				mView.setOnTouchListener(mGestureListener);
			}
		});
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
			// Coordinates are negated before use, so each angle's sign is the reverse of the
			// finger's direction. In normal mode switchMode leaves mIsRotating true, so every
			// scroll takes the update branch.
			if (mIsRotating) {
				
				mIsRotating = true;
				updateRotation(-e2.getX(), -e2.getY());
			}
			else {
				
				startRotation(-e2.getX(), -e2.getY());
			}
			return false;
		}
	}
	
	@Override
	public void setTarget(Object3D object) {
		mTarget = object;
		// The object must be non-null, since its position is read at once for the look-at point.
		setLookAt(mTarget.getPosition());
	}
	
	@Override
	public Object3D getTarget() {
		return mTarget;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only logs; sensor readings do not change the orientation here.
		Log.v("Gosh","onSensorChanged");
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void switchMode (int m) {
		mode = m;
		// Normal mode sets mIsRotating, so scrolls go straight to updateRotation. Touch mode
		// unregisters the rotation vector sensor and clears the flag, so the next drag sets a new
		// start point. Every call resets mEmpty to identity, which makes its rotation in
		// getViewMatrix have no effect; gx, gy and the offsets are kept.
		if (mode == normalMode) {
			mIsRotating = true;
		}
		else if (mode == touchMode) {
			//Desactivar sensor de rotacion.
			sm.unregisterListener(this, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
			mIsRotating = false;
		}
		
		mEmpty.setOrientation(new Quaternion());
	}
}
