package com.seltavel.pulldown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misara.android.sjb.R;

/**
 * 列表行 layoutnews_list_item 的控件缓存，控件在第一次使用时查找
 */
public class ViewCache {
	private View baseView;
	private ImageView imageView;
	private TextView titleView;
	private TextView contentView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null)
			imageView = (ImageView) baseView.findViewById(R.id.imageViewNewsimg);
		return imageView;
	}

	public TextView getTitleView() {
		if (titleView == null)
			titleView = (TextView) baseView.findViewById(R.id.title);
		return titleView;
	}

	public TextView getContentView() {
		if (contentView == null)
			contentView = (TextView) baseView.findViewById(R.id.text_miaosu);
		return contentView;
	}
}
