/*
 * Turns each video in the list into one pager page: a vertical layout with the thumbnail above the
 * title. Tapping a page opens the video's URL through an ACTION_VIEW intent. The thumbnail is
 * downloaded by ThumbnailTask off the main thread and set once decoding succeeds. The page view
 * itself is the key the pager keeps, so isViewFromObject and destroyItem work on that view.
 */
package com.lannozo.jaguar.ereader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The archive's video pager: each page shows a video's thumbnail and title. */
public class ViewPagerAdapeter extends PagerAdapter {

	/**
	 * Static so the static nested task can log with it.
	 */
	private static final String TAG = "ViewPagerAdapeter";

	Context context;
	/**
	 * The caller's list is kept, not copied, so getCount reads its current size each time.
	 */
	ArrayList<SetterGetter> videos;

	public ViewPagerAdapeter(Context context, ArrayList<SetterGetter> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final SetterGetter video = videos.get(position);

		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		ImageView thumbnail = new ImageView(context);
		// Height 0 with weight 1 gives the image all the height the title leaves over.
		page.addView(thumbnail, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		TextView title = new TextView(context);
		title.setText(video.getTitle());
		page.addView(title);

		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(video.getUrl())));
			}
		});
		// Each call starts a fresh download, so a page that is rebuilt fetches its thumbnail
		// again; nothing is cached.
		new ThumbnailTask(thumbnail).execute(video.getThumbnail());

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Static, so the task holds only the ImageView and no reference to the adapter.
	 */
	private static class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		ThumbnailTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... url) {
			try {
				// Any failure, including a malformed or null URL, falls through to the catch, and
				// the task yields null.
				InputStream is = new URL(url[0]).openStream();
				try {
					// decodeStream gives null for data it cannot decode, and the finally closes
					// the stream even if decoding throws.
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				Log.v(TAG, "thumbnail " + url[0] + " not loaded: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// On null the ImageView stays empty.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
