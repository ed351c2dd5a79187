/*
 * Builds a horizontal row of category tabs and, on a tap, highlights that tab and asks the host
 * activity to load that category's news list. The constructor copies each NewsType name into
 * menuUtil in list order, so an index found by name leads back to the NewsType and its type ID.
 * getSlideMenuLinerLayout creates the tabs and records them in menuList, whose contents the click
 * listener uses to reset the other tabs before calling slideMenuOnChange.
 */
package com.quarania.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.netease.domain.NewsType;
import com.misara.android.sjb.BaseActivity;
import com.misara.android.sjb.R;
import com.misara.android.sjb.TabPicActivity;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuLayout  {
	
	private static final String TAG = "SlideMenuLayout";
	private Activity activity = null;
	private Context context = null;
	private ArrayList<TextView> menuList = null;
	private TextView textView = null;
	private List<NewsType> list = null;
	private String[] menuUtil;

	public SlideMenuLayout(Activity a, Context c,List<NewsType> list) {
		this.activity = a;
		this.context = c;
		this.list = list;
		menuList = new ArrayList<TextView>();
		menuUtil = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			menuUtil[i] = list.get(i).getTypeName();
		}
	}
	
	/** 动态获得LinearLayout */
	public View getSlideMenuLinerLayout(String[] menuTextViews, int layoutWidth) {
		LinearLayout menuLinerLayout = new LinearLayout(this.activity);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;

		TextView tvMenu;
		for (int i = 0; i < menuTextViews.length; i++) {
			tvMenu = new TextView(this.activity);
			tvMenu.setTag(menuTextViews[i]);
			// Each tab is a fifth of layoutWidth; 1080 gives 216.
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth / 5,20));
			 tvMenu.setPadding(0, 10, 0, 10);
			tvMenu.setText(menuTextViews[i]);
			tvMenu.setTextColor(Color.BLACK);
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			// Blank names get no click listener, so those slots can never be selected.
			if (!"".equals(menuTextViews[i])) {
				tvMenu.setOnClickListener(SlideMenuOnClickListener);	
			}
			// The first tab starts highlighted.
			if (i == 0) {
				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setBackgroundResource(R.drawable.textview_style);
			}
			menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
			menuList.add(tvMenu);
		}
		return menuLinerLayout;
	}
	View.OnClickListener SlideMenuOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String menuTag = v.getTag().toString();
			if (v.isClickable()) {

				textView = (TextView) v;
				textView.setBackgroundResource(R.drawable.textview_style);
				textView.setTextColor(Color.WHITE);
				for (int i = 0; i < menuList.size(); i++) {
					// Tabs are matched by text, so any other tab with the same name as the tapped
					// one also stays highlighted.
					if (!menuTag.equals(menuList.get(i).getText())) {
						menuList.get(i).setBackgroundDrawable(null);
						menuList.get(i).setTextColor(Color.BLACK);
					}
				}
				slideMenuOnChange(menuTag);
			}
		}

	};	
	
	
	/**
	 * Only the first name match is used because of the break; two special names go to
	 * TabPicActivity with mode 0 or 1 and different page-size segments, all others to
	 * BaseActivity, so the host must be of the matching class or the cast throws.
	 */
	private void slideMenuOnChange(String menuTag) {
		for (int i = 0; i < menuUtil.length; i++) {
			if (menuTag.equals(menuUtil[i])) {
				if (menuTag.equals("投票")) {
					((TabPicActivity)activity).newData(0, "http://news-api.example/NewsData/NewsList/"+list.get(i).getTypeID()+"/6/", list.get(i).getTypeID());
				} else if(menuTag.equals("中奖")){
					((TabPicActivity)activity).newData(1, "http://news-api.example/NewsData/NewsList/"+list.get(i).getTypeID()+"/20/", list.get(i).getTypeID());
				}else {
					((BaseActivity) activity).newData(
									"http://news-api.example/NewsData/NewsList/"+list.get(i).getTypeID()+"/20/", list.get(i).getTypeID()+"");
				}
				break;
			}
		}

	}

}
