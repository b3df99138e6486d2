/*
 * Robolectric tests of the 360° video screen. Before each test the shadow media player is given
 * the lengths of three bundled clips. Screens are built from intents carrying a video or project
 * id. The tests then drive the play checkbox, seek bar, mode buttons and touch events, and move
 * the main looper's clock by hand to stand in for playback time. Private fields are read by
 * reflection to reach the MediaPlayer and the renderer's camera.
 */
package bravedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.vrtoolkit.cardboard.CardboardView;

import java.lang.reflect.Field;
import java.time.Duration;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.Start;
import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import bravedor.render.AllRenderer;

/** Job 16: the 360° video screen, its player controls, renderer modes and Cardboard trigger. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** What the device's decoder would report for the bundled clips: 60 s, 30 s and 90 s. */
	@Before
	public void decoderKnowsTheClips() {
		clip(R.raw.a_1, 60000);
		clip(R.raw.b_1, 30000);
		// The tests depend on these lengths: id 190 plays the 60 s clip, project 191's picture
		// opens the 30 s clip and id 206 plays the 90 s clip.
		clip(R.raw.c_1, 90000);
	}

	private static void clip(int raw, int durationMs) {
		String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw;
		// The media info is keyed by this exact URI string. The second MediaInfo argument is a
		// preparation delay of 0 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	private static Object field(Object owner, Class<?> cls, String name) throws Exception {
		// getDeclaredField does not search superclasses, so cls must be the class that declares
		// the field.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static ActivityController<VideoActivity> video(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", id);
		// setup() runs the screen through create, start, resume and visible, so its player and
		// views exist when the test starts.
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	private static void touch(View view, int action, long down, float x, float y) {
		// A DOWN event is stamped at the gesture's start and every other action 50 ms later. The
		// event is recycled once it has been dispatched.
		long time = action == MotionEvent.ACTION_DOWN ? down : down + 50;
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void projectPictureOpensTheProjectsClip() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdfundingMainActivity.class);
		Activity page = Start.open(intent.putExtra("ProjectId", "191"));
		page.findViewById(R.id.acm_iv_video_wrap).performClick();
		VideoActivity video = (VideoActivity) Start.open(shadowOf(page).getNextStartedActivity());
		// 30000 is b_1's registered length, so project 191's picture leads to that clip. Opening
		// id 206 directly gives c_1's 90000.
		assertEquals(30000, ((MediaPlayer) field(video, VideoActivity.class, "mMediaPlayer")).getDuration());
		assertEquals(90000, ((MediaPlayer) field(video("206").get(), VideoActivity.class, "mMediaPlayer")).getDuration());
	}

	@Test
	public void playSeekPauseAndCompletion() throws Exception {
		VideoActivity video = video("190").get();
		MediaPlayer player = (MediaPlayer) field(video, VideoActivity.class, "mMediaPlayer");
		video.cbPlay.performClick();
		assertTrue(player.isPlaying());
		// 6.3 s into the 60 s clip, the bar is expected at 10 and the label at "00:06/01:00". The
		// seconds are truncated, so 6300 ms shows as 00:06.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
		assertEquals(10, video.mSeekBar.getProgress());
		assertEquals("00:06/01:00", video.mTvDurTime.getText().toString());
		video.cbPlay.performClick();
		assertFalse(player.isPlaying());
		// While paused, six more seconds of clock time must not move the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(10, video.mSeekBar.getProgress());
		long down = SystemClock.uptimeMillis();
		float middle = video.mSeekBar.getWidth() / 2f;
		// A tap at the bar's middle should seek near 30000 of 60000 and resume playback. The 6000
		// ms tolerance allows for the thumb and padding.
		touch(video.mSeekBar, MotionEvent.ACTION_DOWN, down, middle, 5);
		touch(video.mSeekBar, MotionEvent.ACTION_UP, down, middle, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertTrue(Math.abs(player.getCurrentPosition() - 30000) < 6000);
		// Forty seconds from about 30 s runs past the 60 s end. After completion the position is
		// expected back at 0, with playback stopped and the checkbox cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
		assertFalse(video.cbPlay.isChecked());
	}

	@Test
	public void modesTriggerAndBack() throws Exception {
		VideoActivity video = video("190").get();
		AllRenderer renderer = video.renderer;
		AllCamara camera = (AllCamara) field(renderer, AllRenderer.class, "mCamera");
		CardboardView view = video.findViewById(R.id.av_cbv);
		camera.setProjectionMatrix(800, 400);
		// 1 and 0 are AllRenderer's normal and touch mode values.
		assertEquals(1, renderer.getMode());
		video.btnTMode.performClick();
		assertEquals(0, renderer.getMode());
		// A copy, so later changes to the camera cannot alter this snapshot.
		Quaternion before = camera.getOrientation().clone();
		long down = SystemClock.uptimeMillis();
		// A drag of 120 px right and 40 px down in two steps is expected to turn the camera in
		// touch mode while the menu stays shown.
		touch(view, MotionEvent.ACTION_DOWN, down, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, down, 160, 120);
		touch(view, MotionEvent.ACTION_MOVE, down, 220, 140);
		touch(view, MotionEvent.ACTION_UP, down, 220, 140);
		assertNotEquals(before, camera.getOrientation());
		assertTrue(video.mRlMenu.isShown());
		video.btnTMode.performClick();
		assertEquals(1, renderer.getMode());

		assertFalse(view.getVRMode());
		video.btnVrMode.performClick();
		assertTrue(view.getVRMode());
		long tap = SystemClock.uptimeMillis();
		// In VR mode a single tap is expected to hide both the menu and the back button. The
		// trigger then brings back the button, which closes the screen.
		touch(view, MotionEvent.ACTION_DOWN, tap, 10, 10);
		touch(view, MotionEvent.ACTION_UP, tap, 10, 10);
		assertEquals(View.GONE, video.mRlMenu.getVisibility());
		assertEquals(View.GONE, video.btnBack.getVisibility());
		video.onCardboardTrigger();
		assertEquals(View.VISIBLE, video.btnBack.getVisibility());
		video.btnBack.performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void pauseAndResumeKeepThePosition() throws Exception {
		ActivityController<VideoActivity> controller = video("190");
		MediaPlayer player = (MediaPlayer) field(controller.get(), VideoActivity.class, "mMediaPlayer");
		controller.get().cbPlay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		controller.pause();
		assertFalse(player.isPlaying());
		// The position is zeroed while paused, so the check after resume shows the screen restores
		// the 5000 ms it kept.
		shadowOf(player).setCurrentPosition(0);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, player.getCurrentPosition());
		controller.get().cbPlay.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		// Eight more seconds give 5000 + 8000 = 13000. Pausing by checkbox first, then by
		// lifecycle, must still restore that value.
		controller.get().cbPlay.performClick();
		controller.pause();
		shadowOf(player).setCurrentPosition(0);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13000, player.getCurrentPosition());
		controller.pause().stop().destroy();
		// A full teardown is expected to leave the player in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void zeroLengthClipIsReportedBroken() {
		// A later addMediaInfo for the same source replaces the 90 s length with 0. Id 206 then
		// opens this clip and should show the damaged-file toast.
		clip(R.raw.c_1, 0);
		video("206");
		assertEquals("视频文件损坏", ShadowToast.getTextOfLatestToast());
	}
}
