package com.normelor.netease.pinglunlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.normelor.netease.domain.NewsComment;
import com.misara.android.sjb.R;

import java.util.List;

/**
 * 评论列表的适配器：每行显示用户名、时间和评论内容
 */
public class PinglunAdapter extends ArrayAdapter<NewsComment> {

	public PinglunAdapter(Activity activity, List<NewsComment> list) {
		super(activity, R.layout.pinglun_list_item, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.pinglun_list_item, parent, false);
		}
		NewsComment comment = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(comment.getUserName());
		((TextView) row.findViewById(R.id.textView)).setText(comment.getStrCreateDate());
		((TextView) row.findViewById(R.id.content_name)).setText(comment.getContent());
		return row;
	}
}
