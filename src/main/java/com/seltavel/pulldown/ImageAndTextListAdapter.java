/*
 * Renders each NewsM as a row showing a picture, a title and a description. Rows are recycled,
 * with a ViewCache stored as each row's tag. Pictures come from AsyncImageLoader, and its callback
 * finds the target ImageView by URL tag within the pull view.
 */
package com.seltavel.pulldown;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.netease.domain.NewsM;
import com.seltavel.pulldown.AsyncImageLoader.ImageCallback;
import com.misara.android.sjb.R;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<NewsM> {
	private PullDownView mPullDownView;
	private AsyncImageLoader asyncImageLoader;

	public ImageAndTextListAdapter(Activity activity, List<NewsM> listViewInfos, PullDownView pullDownView) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(activity, 0, listViewInfos);
		this.mPullDownView = pullDownView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public View getView(int position, View view, ViewGroup parent) {
		// The constructor only accepts an Activity, so this cast holds.
		Activity activity = (Activity)getContext();
		
		// Inflate the views from XML
		View rowView = view;
		ViewCache viewCache;
		// New rows are inflated and given a ViewCache tag; recycled rows reuse the existing tag.
		if (rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.layoutnews_list_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else
		{
			viewCache = (ViewCache)rowView.getTag();
		}
		
		NewsM listViewInfo = getItem(position);
		
		// Load the image and set it on the ImageView
		String imageUrl = listViewInfo.getTitlePic();
		ImageView imageView = viewCache.getImageView();
		// Tagging the view with its URL lets the callback find only a view still showing that URL;
		// if the row was recycled for another URL, the lookup returns null and the drawable is
		// dropped.
		imageView.setTag(imageUrl);
		if (imageUrl.equals("")) 
		{
			imageView.setImageResource(R.drawable.list_image_default);
		} 
		else 
		{
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) mPullDownView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) 
					{
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null result shows the default image, which the callback may replace later.
			if (cachedImage == null) 
			{
				imageView.setImageResource(R.drawable.list_image_default);
			} 
			else 
			{
				imageView.setImageDrawable(cachedImage);
			}
		}
		
		// Set the title text on the TextView
		TextView titleTextView = viewCache.getTitleView();
		titleTextView.setText(listViewInfo.getTitle());

		// Set the content text on the TextView
		TextView contentTextView = viewCache.getContentView();
		contentTextView.setText(listViewInfo.getDescription());

		return rowView;
	}
}
