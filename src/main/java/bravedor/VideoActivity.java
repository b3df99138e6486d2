/*
 * Plays a bundled video inside a Cardboard view. onCreate picks one of three raw resources from
 * the "url" extra, wraps the MediaPlayer in a StreamingTexture for AllRenderer and wires an
 * overlay menu. The play box starts or pauses playback together with a Handler runnable that
 * copies the position into the seek bar every 200 ms. Dragging the seek bar seeks the player, and
 * the progress callback refreshes the time label. The trigger toggles the menu, onPause stores the
 * position, onResume seeks back to it, and onDestroy releases the player.
 */
package bravedor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.d5.utl.TimeUtil;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.way.util.T;

import net.ixritec.crowdfunding.R;

import org.rajawali3d.materials.textures.StreamingTexture;

import bravedor.render.AllRenderer;

/**
 * video test
 */
public class VideoActivity extends CardboardActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Created while the activity is constructed on the main thread, so the progress runnable
	 * posted to it runs on the main looper.
	 */
	private Handler handler = new Handler();
    /**
     * Delay in milliseconds between progress updates; onCreate sets it to 200.
     */
    int amoungToupdate;
    private Runnable runnable;
	private MediaPlayer mMediaPlayer;
	private CardboardView mSurfaceView;
	private StreamingTexture mVideoTexture;

	RelativeLayout mRlMenu;
	Button btnBack;
	CheckBox btnVrMode;
	CheckBox btnTMode;

	CheckBox cbPlay;
	TextView mTvDurTime;
	SeekBar mSeekBar;

	/**
	 * Player position in milliseconds, stored by onPause and restored by onResume.
	 */
	private int mPausedPosition = 0;
	/**
	 * onCreate only compares the "url" extra against fixed keys to choose a resource, so this
	 * value decides which video plays.
	 */
	public static void actionStart(Context context, String url) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private String mUrl = "";

	private SurfaceHolder surfaceHolder = null;
	AllRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_video2);

		mUrl = getIntent().getStringExtra("url");

		mSurfaceView = (CardboardView) findViewById(R.id.av_cbv);
		// Turns off the Cardboard overlays and starts outside VR mode; the VR checkbox toggles the
		// mode later.
		mSurfaceView.setAlignmentMarkerEnabled(false);
		mSurfaceView.setDistortionCorrectionEnabled(false);
		mSurfaceView.setSettingsButtonEnabled(false);
		mSurfaceView.setVignetteEnabled(false);
		mSurfaceView.setVRModeEnabled(false);
		surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setCardboardView(mSurfaceView);
		
		try {
			// A missing extra gives null, which matches neither key and selects c_1, as does any
			// other value.
			if("190".equals(mUrl)){
				mMediaPlayer = MediaPlayer.create(this, R.raw.a_1);
			}else if("191".equals(mUrl)){
				mMediaPlayer = MediaPlayer.create(this, R.raw.b_1);
			}else{
				mMediaPlayer = MediaPlayer.create(this, R.raw.c_1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 弹出提醒.
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		// The texture takes its frames from this player, so the player must exist before the
		// renderer is built.
		mVideoTexture = new StreamingTexture("video", mMediaPlayer);
		renderer = new AllRenderer(this, mVideoTexture,mSurfaceView);
		mSurfaceView.setRenderer(renderer);
		mSurfaceView.setKeepScreenOn(true);
		mSurfaceView.setOnClickListener(this);



		//Menu
		mRlMenu = (RelativeLayout) findViewById(R.id.av_rl_menu);
		btnBack = (Button) findViewById(R.id.av_btn_back);
		btnBack.setOnClickListener(this);

		btnTMode = (CheckBox) findViewById(R.id.av_btn_tmode);
		btnTMode.setOnClickListener(this);
		btnVrMode = (CheckBox) findViewById(R.id.av_btn_vrmode);
		btnVrMode.setOnClickListener(this);

		cbPlay = (CheckBox) findViewById(R.id.av_btn_play);
		cbPlay.setOnClickListener(this);
		mTvDurTime = (TextView) findViewById(R.id.av_tv_du_time);
		mSeekBar = (SeekBar) findViewById(R.id.av_sb_seek);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. Progress is a percentage, so a 200000 ms video at progress
				// 25 seeks to 200000 * 25 / 100 = 50000 ms, and playback resumes if it was paused.
				// The label update below also runs when the runnable calls setProgress.
				if(fromUser){
					mMediaPlayer.seekTo(mMediaPlayer.getDuration()*progress/100);
					if(!mMediaPlayer.isPlaying()){
						mMediaPlayer.start();
					}
				}
				mTvDurTime.setText(TimeUtil.getTimeLong(mMediaPlayer.getCurrentPosition())+"/"+TimeUtil.getTimeLong(mMediaPlayer.getDuration()));
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Leaves the player paused at position 0 once it is prepared.
				mMediaPlayer.start();
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
			}
		});
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), "\u51fa\u9519\u55bd,\u8bf7\u70b9\u8fd4\u56de\u952e...", Toast.LENGTH_SHORT).show();
				// reset returns the player to its idle state; returning false makes the player
				// also call the completion listener.
				mMediaPlayer.reset();
				return false;
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds and unchecks the play box, so the next tap plays from the start.
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
				cbPlay.setChecked(false);
			}
		});
		
		btnBack.setVisibility(View.VISIBLE);
		btnTMode.setVisibility(View.VISIBLE);
		btnVrMode.setVisibility(View.VISIBLE);
		mRlMenu.setVisibility(View.VISIBLE);
		int duration = mMediaPlayer.getDuration();
		// A zero duration shows a message and leaves runnable null, because its progress
		// calculation divides by the duration.
		if(duration==0){
			T.showShort(this, "视频文件损坏");
		}else{
			amoungToupdate = duration / 100;
			amoungToupdate = 200;
			runnable = new Runnable() {
				@Override
				public void run() {
					// Position as a percentage: 30000 ms of 120000 ms gives 25. The runnable posts
					// itself again until removeCallbacks stops it.
					mSeekBar.setProgress(mMediaPlayer.getCurrentPosition()*100/mMediaPlayer.getDuration());
					handler.postDelayed(this, amoungToupdate);
				}
			};
		}
	}
	
	@Override
	public void onCardboardTrigger() {
		Log.d("DD", "onCardboardTrigger");
		// isShown is also false when an ancestor is hidden, and in that case the trigger shows the
		// menu.
		if(mRlMenu.isShown()){
			mRlMenu.setVisibility(View.GONE);
			btnBack.setVisibility(View.GONE);
			btnVrMode.setVisibility(View.GONE);
			btnTMode.setVisibility(View.GONE);
		}else{
			mRlMenu.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			btnVrMode.setVisibility(View.VISIBLE);
			btnTMode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.av_btn_back:
				finish();
				break;
			case R.id.av_btn_vrmode:
				if(mSurfaceView.getVRMode()){
					mSurfaceView.setVRModeEnabled(false);
				}else{
					mSurfaceView.setVRModeEnabled(true);
				}
				break;
			case R.id.av_btn_tmode:
				// Any renderer mode other than touch mode switches into it.
				if(renderer.getMode()!=AllRenderer.TOUCH_MODE){
					renderer.toTouchMode();
				}else{
					renderer.toNormalMode();
				}
				break;

			case R.id.av_btn_play:
				// Pausing also removes the progress runnable. Starting posts it at once, so the
				// seek bar catches up before the 200 ms cycle begins.
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
					handler.removeCallbacks(runnable);
				}else{
					mMediaPlayer.start();
					handler.post(runnable);
				}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("DD", "onPause");
		// Progress polling stops together with the renderer and the player.
		handler.removeCallbacks(runnable);
		renderer.onPause();
		
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			// The position is saved on every pause, also when the play box had paused it.
			mPausedPosition = mMediaPlayer.getCurrentPosition();
		}
	}

	@Override
	public void onResume() {
		Log.e("onResume", "onResume");
		super.onResume();
		renderer.onResume();
		
		if (mMediaPlayer != null) {
			// Only seeks back; playback does not start again until the play box is tapped.
			mMediaPlayer.seekTo(mPausedPosition);
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		super.onDestroy();
		// The player is released and the field cleared after super.onDestroy.
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	
}
