/*
 * Robolectric tests that drive BlendActivity through a picker round trip and into EditLayer. setUp
 * clears the shared statics and the saved file, so no test starts with another test's picture or
 * flag. pickAndEdit answers the picker request that onCreate queued, presses edit, and builds the
 * started EditLayer. The tests then check that the shown picture is shared, that a saved edit is
 * reloaded on resume, that Back leaves the picture alone, and that a cancelled pick finishes the
 * activity.
 */
package com.ralderel.transparentframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendActivityTest {
	ActivityController<BlendActivity> controller;
	BlendActivity activity;

	@Before
	public void setUp() {
		EditLayer.changed = false;
		EditLayerTest.saved().delete();
		BlendActivity.bmap = null;
		// setup() runs onCreate, so the picker request that pickAndEdit reads is already queued.
		controller = Robolectric.buildActivity(BlendActivity.class).setup();
		activity = controller.get();
	}

	/** Answers the picker with a picture made here, then opens EditLayer with the edit button. */
	EditLayer pickAndEdit() throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		// The picture is written as a PNG and handed back as a file Uri, so openInputStream in the
		// activity can read it like a real pick.
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		EditLayerTest.picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		activity.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditLayer.class.getName(), edit.getComponent().getClassName());
		// Pausing and stopping BlendActivity here lets the later restart().resume() run its
		// onResume as if coming back from EditLayer.
		controller.pause().stop();
		return Robolectric.buildActivity(EditLayer.class, edit).setup().get();
	}

	@Test
	public void showsThePickedPictureAndEditsIt() throws Exception {
		EditLayer editLayer = pickAndEdit();
		Bitmap shown = EditLayerTest.shown(activity);
		// These values come from EditLayerTest.picture(): 40x30 with a red top-left pixel.
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(0, 0));
		assertSame(shown, BlendActivity.bmap);
		assertSame(shown, EditLayerTest.shown(editLayer));
	}

	@Test
	public void takesTheSavedPictureBackAfterDone() throws Exception {
		EditLayer editLayer = pickAndEdit();
		editLayer.findViewById(R.id.done).performClick();
		EditLayerTest.waitUntilFinishing(editLayer);
		controller.restart().resume();
		Bitmap shown = EditLayerTest.shown(activity);
		// The reloaded bitmap has the width of EditLayer's center view, which shows it came from
		// the saved file and not from the picked picture.
		assertEquals(editLayer.findViewById(R.id.center).getWidth(), shown.getWidth());
		assertSame(shown, BlendActivity.bmap);
		assertFalse(EditLayer.changed);
	}

	@Test
	public void keepsItsPictureAfterBack() throws Exception {
		EditLayer editLayer = pickAndEdit();
		Bitmap before = BlendActivity.bmap;
		// A rotation followed by Back saves nothing, so changed stays false and onResume keeps the
		// old Bitmap.
		editLayer.findViewById(R.id.rightrotate).performClick();
		editLayer.findViewById(R.id.back).performClick();
		controller.restart().resume();
		assertSame(before, EditLayerTest.shown(activity));
		assertSame(before, BlendActivity.bmap);
	}

	@Test
	public void finishesWhenThePickerIsCancelled() {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// RESULT_CANCELED with null data takes the branch that finishes the activity.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
