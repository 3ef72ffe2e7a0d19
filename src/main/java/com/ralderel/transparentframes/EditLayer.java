/*
 * Shows the image left in BlendActivity.bmap and lets four buttons rotate it a quarter turn either
 * way or mirror it, each time replacing the bitmap field with a transformed copy and redisplaying
 * it. Done runs SaveTask, which snapshots the center layout on the UI thread, writes it as
 * DCIM/temp2.png in the background, then closes the dialog, sets the static changed flag and
 * finishes. Back finishes without saving or touching the flag.
 */
package com.ralderel.transparentframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;

public class EditLayer extends Activity {
	Bitmap bitmap;
	ImageView image;
	Button rightrotate, leftrotate, fliplr, flipud, done, back;
	RelativeLayout center;
	/**
	 * Static, so it outlives this activity; only a finished SaveTask sets it, and nothing here
	 * resets it to false.
	 */
	static boolean changed = false;
	ProgressDialog progressDialog;
	Typeface ttf;
	TextView appname;
	private StartAppAd startAppAd ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);     
		   setContentView(R.layout.activity_editlayer);
		   StartAppAd.showSlider(this);
		startAppAd = new StartAppAd(this);
		image = (ImageView) findViewById(R.id.image);

		rightrotate = (Button) findViewById(R.id.rightrotate);
		leftrotate = (Button) findViewById(R.id.leftrotate);
		fliplr = (Button) findViewById(R.id.fliplr);
		flipud = (Button) findViewById(R.id.flipud);
		done = (Button) findViewById(R.id.done);
		back = (Button) findViewById(R.id.back);
		center = (RelativeLayout) findViewById(R.id.center);
		appname = (TextView) findViewById(R.id.app_name);
		ttf =Typeface.createFromAsset(getAssets(), "DistProTh.otf");
		appname.setTypeface(ttf);

		// Edits start from whatever BlendActivity stored in its static bmap field when this screen
		// opened.
		bitmap = BlendActivity.bmap;
		image.setImageBitmap(bitmap);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveTask().execute();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightrotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// A quarter turn swaps the sides, so a 200x100 bitmap becomes a 100x200 copy; the
				// true flag turns on filtering for smoother edges.
				matrix.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmap);
			}
		});

		leftrotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// A 270 degree turn equals 90 degrees counterclockwise, and on a fresh identity
				// matrix preRotate gives the same result postRotate would.
				matrix.preRotate(270f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmap);
			}
		});

		fliplr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Scaling x by -1 mirrors left to right; createBitmap moves the result back into
				// positive coordinates, so the size stays the same.
				matrix.setScale(-1, 1);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmap);
			}
		});

		flipud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// Scaling y by -1 mirrors top to bottom, again keeping the same width and height.
				matrix.setScale(1, -1);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmap);
			}
		});
	}

    public class SaveTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog = ProgressDialog.show(EditLayer.this, "",
					getResources().getString(R.string.plzwait));
    		// Capture the edited layout here, on the UI thread, as views may not be drawn from the
    		// background.
    		center.setDrawingCacheEnabled(true);
			// The copy is needed because disabling the cache on the next line releases the cached
			// bitmap; what gets saved is the whole center layout as drawn.
			bitmap=Bitmap.createBitmap(center.getDrawingCache());
			center.setDrawingCacheEnabled(false);
    	}
    	@Override
    	protected Void doInBackground(Void... arg0) {
    		// Store the captured layout as DCIM/temp2.png
    		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp2");
			 // Appending to the full path string gives DCIM/temp2.png.
			 File file = new File(path + ".png");
			// Errors are only printed, so onPostExecute still runs and the activity closes even
			// when nothing was written.
			try {
				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream ostream = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality value of 10 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
					ostream.flush();
				} finally {
					ostream.close();
				}
			} catch (Exception e) {e.printStackTrace();
			}
			return null;
    	}
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		progressDialog.dismiss();
			// Set after every save attempt, whether or not the file was written.
			changed = true;
    		finish();
		}
    }
}
