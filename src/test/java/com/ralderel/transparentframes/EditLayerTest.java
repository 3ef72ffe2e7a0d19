/*
 * Tests EditLayer on its own by seeding BlendActivity.bmap with a known 40x30 picture before the
 * activity is built. They cover the title font, rotations and flips, Done, and Back. Done is
 * expected to show a wait dialog, save the center view to DCIM/temp2.png, set the changed flag and
 * finish. The static helpers for the test picture, the saved file, the shown bitmap and waiting
 * for the save are also used by BlendActivityTest.
 */
package com.ralderel.transparentframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditLayerTest {
	EditLayer activity;

	/** A 40x30 blue picture whose top-left pixel is red. */
	static Bitmap picture() {
		// A single red pixel on blue makes each transform identifiable by where the red pixel ends
		// up.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		bitmap.setPixel(0, 0, Color.RED);
		return bitmap;
	}

	static File saved() {
		// This is the same path that BlendActivity.onResume reads back.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp2.png");
	}

	static Bitmap shown(Activity activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.image);
		// The cast assumes the ImageView holds a BitmapDrawable, which holds for both activities
		// after a picture is set.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Waits for the save task and runs its onPostExecute on the main looper. */
	static void waitUntilFinishing(Activity activity) throws InterruptedException {
		// The loop polls up to 500 times, 10 ms apart, so it waits about 5 s at most. Each pass
		// idles the main looper so that posted work, such as the task's onPostExecute, gets to
		// run.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	@Before
	public void setUp() {
		EditLayer.changed = false;
		saved().delete();
		BlendActivity.bmap = picture();
		activity = Robolectric.buildActivity(EditLayer.class).setup().get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	void assertRedAt(int width, int height, int x, int y) {
		Bitmap bitmap = shown(activity);
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(x, y));
		// The opposite corner must stay blue, so a transform that smears red or leaves the size
		// wrong fails. Example: for width 30, height 40, x 29 and y 0, it checks (0,39).
		assertEquals(Color.BLUE, bitmap.getPixel(width - 1 - x, height - 1 - y));
	}

	@Test
	public void opensOnThePictureWithTheNameInTheFont() {
		assertSame(BlendActivity.bmap, shown(activity));
		TextView name = (TextView) activity.findViewById(R.id.app_name);
		assertEquals(activity.getString(R.string.app_name), name.getText().toString());
		// The title's text width is compared with one paint using the asset font and one using the
		// default font. The check can only pass if the font was actually applied.
		Paint font = new Paint(name.getPaint());
		font.setTypeface(Typeface.createFromAsset(activity.getAssets(), "DistProTh.otf"));
		Paint plain = new Paint(name.getPaint());
		plain.setTypeface(Typeface.DEFAULT);
		assertEquals(font.measureText("Frames"), name.getPaint().measureText("Frames"), 0.01f);
		assertNotEquals(plain.measureText("Frames"), name.getPaint().measureText("Frames"), 0.01f);
	}

	@Test
	public void rotatesRightAndEditsAccumulate() {
		click(R.id.rightrotate);
		// Rotating 40x30 to the right gives 30x40 and moves red from (0,0) to (29,0). A second
		// rotation gives 40x30 with red at (39,29), which shows that edits build on the last
		// result.
		assertRedAt(30, 40, 29, 0);
		click(R.id.rightrotate);
		assertRedAt(40, 30, 39, 29);
	}

	@Test
	public void rotatesLeft() {
		click(R.id.leftrotate);
		assertRedAt(30, 40, 0, 39);
	}

	@Test
	public void flipsLeftRight() {
		click(R.id.fliplr);
		assertRedAt(40, 30, 39, 0);
	}

	@Test
	public void flipsUpDown() {
		click(R.id.flipud);
		assertRedAt(40, 30, 0, 29);
	}

	@Test
	public void doneSavesTheCenterAndCloses() throws Exception {
		final boolean[] drawnOffMain = new boolean[1];
		// This background records whether it was ever drawn off the main thread. The test requires
		// that it never was, so the center view must be captured on the main thread.
		activity.findViewById(R.id.center).setBackground(new ColorDrawable(Color.WHITE) {
			@Override
			public void draw(Canvas canvas) {
				drawnOffMain[0] |= Thread.currentThread() != Looper.getMainLooper().getThread();
				super.draw(canvas);
			}
		});
		click(R.id.done);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.plzwait), shadowOf(dialog).getMessage().toString());
		waitUntilFinishing(activity);
		assertFalse(dialog.isShowing());
		assertTrue(EditLayer.changed);
		assertFalse(drawnOffMain[0]);
		Bitmap png = BitmapFactory.decodeFile(saved().getPath());
		assertNotNull(png);
		// The PNG must match the center view's size, not the 40x30 picture.
		assertEquals(activity.findViewById(R.id.center).getWidth(), png.getWidth());
		assertEquals(activity.findViewById(R.id.center).getHeight(), png.getHeight());
	}

	@Test
	public void doneOverwritesAnEarlierFile() throws Exception {
		saved().getParentFile().mkdirs();
		// A 1000-byte file that is not a PNG. Decoding after Done succeeds only if the save
		// replaced it.
		FileOutputStream out = new FileOutputStream(saved());
		out.write(new byte[1000]);
		out.close();
		click(R.id.done);
		waitUntilFinishing(activity);
		assertNotNull(BitmapFactory.decodeFile(saved().getPath()));
	}

	@Test
	public void backClosesWithoutSaving() {
		// Back must finish at once, with no file written and the flag left false.
		click(R.id.back);
		assertTrue(activity.isFinishing());
		assertFalse(saved().exists());
		assertFalse(EditLayer.changed);
	}
}
