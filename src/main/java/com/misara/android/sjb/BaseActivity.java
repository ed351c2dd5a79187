/*
 * Base for the app's screens, holding the state of a paged category menu. Subclasses fill
 * menuViews, viewPager and the two arrow images, then plug in the adapter and listeners defined
 * here. pageMenus splits category names into groups of five, one group per menu page. newData is
 * the hook a subclass overrides to reload content for a picked category.
 */
package com.misara.android.sjb;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.normelor.netease.domain.NewsType;

import java.util.List;

/**
 * 
 * 功能：所有界面的基类，带左右滑动的分类菜单
 * 类名：BaseActivity.java
 */
public class BaseActivity extends Activity {
	protected List<View> menuViews;// 菜单的每一页
	protected ViewGroup main;
	protected ImageView imagePrevious;
	protected ImageView imageNext;
	protected ViewPager viewPager;

	/**
	 * 分类名按每页5个分成菜单页，最后一页不足5个的用空串补齐
	 */
	protected static String[][] pageMenus(List<NewsType> list) {
		// (size + 4) / 5 rounds up: 12 names give 3 pages, the last holding two names and three
		// empty strings; an empty list gives no pages.
		String[][] menus = new String[(list.size() + 4) / 5][5];
		for (int j = 0; j < menus.length; j++) {
			for (int i = 0; i < 5; i++) {
				menus[j][i] = j * 5 + i < list.size() ? list.get(j * 5 + i).getTypeName() : "";
			}
		}
		return menus;
	}

	/**
	 * 点击菜单分类后重新加载数据，由各标签页实现
	 */
	public void newData(String url, String typeId) {
	}

	/**
	 * 菜单页的适配器
	 */
	public class SlideMenuAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// notifyDataSetChanged 之后重新生成每一页
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views themselves, which is why isViewFromObject compares by
			// identity.
			View view = menuViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 翻页后显示或隐藏左右箭头
	 */
	public class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			imagePrevious.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			// With a single page both arrows are hidden.
			imageNext.setVisibility(position < menuViews.size() - 1 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 左箭头：翻到上一页
	 */
	public class ImagePreviousOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}
}
