/*
 * Lets the user pick a picture with the system picker as soon as the screen opens, shows it, and
 * shares it with EditLayer through the static bmap field, which EditLayer reads when the edit
 * button starts it. When EditLayer reports a saved edit through its static changed flag, onResume
 * reloads the picture from a PNG in DCIM and clears the flag. A cancelled pick closes the screen.
 */
package com.ralderel.transparentframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

public class BlendActivity extends Activity {
	/**
	 * Static, so EditLayer shows the very same Bitmap instance; the tests check this with
	 * assertSame.
	 */
	static Bitmap bmap;
	ImageView image;
	Button edit;
	static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blend);
		image = (ImageView) findViewById(R.id.image);
		edit = (Button) findViewById(R.id.edit);

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BlendActivity.this, EditLayer.class));
			}
		});

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			// Nothing was picked, so there is nothing to edit.
			finish();
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// If opening or decoding throws, bmap keeps its earlier value, and that value is what
			// gets shown below.
			bmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {e.printStackTrace();
		}
		image.setImageBitmap(bmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (EditLayer.changed) {
			// EditLayer saved its result as DCIM/temp2.png
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp2.png");
			bmap = BitmapFactory.decodeFile(file.getPath());
			image.setImageBitmap(bmap);
			// Cleared after reading so a later resume, such as after Back, does not reload the
			// file.
			EditLayer.changed = false;
		}
	}
}
