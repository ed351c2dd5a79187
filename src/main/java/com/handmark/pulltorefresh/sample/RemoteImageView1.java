/*
 * An ImageView that shows a default resource at once, then swaps in a drawable from a loader
 * shared by all instances, and drops results for a URL the view no longer shows.
 */
package com.handmark.pulltorefresh.sample;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltavel.pulldown.AsyncImageLoader;

/**
 * 网络图片：先显示默认图片，下载完成后显示网络图片
 */
public class RemoteImageView1 extends ImageView {
	private static final AsyncImageLoader imageLoader = new AsyncImageLoader();
	private int defaultImage;
	private String imageUrl;// 当前要显示的地址，复用的view只显示最后一次设置的图片

	public RemoteImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
		setImageResource(defaultImage);
		// When loadDrawable returns a drawable it is shown straight away; otherwise the callback
		// may set it later, but only if imageUrl still equals the loaded URL.
		Drawable cached = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String loadedUrl) {
				if (imageDrawable != null && loadedUrl.equals(imageUrl)) {
					setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			setImageDrawable(cached);
		}
	}
}
