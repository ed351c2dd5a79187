/*
 * Runs the launcher against an in-process NewsService and prints the radio-group tab labels, the
 * first tab's category menu and the titles on its first news page, stopping the service in finally
 * even when a step fails.
 */
package com.misara.android.sjb;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.normelor.netease.domain.NewsM;
import com.seltavel.pulldown.PullDownView;

import newsservice.NewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): the launcher under Robolectric, with the news-service stand-in
 * running in-process, printing what the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsService service = NewsService.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			StringBuilder out = new StringBuilder("标签:");
			ViewGroup radios = (ViewGroup) main.findViewById(R.id.radiogroup);
			for (int i = 0; i < radios.getChildCount(); i++) {
				out.append(' ').append(((TextView) radios.getChildAt(i)).getText());
			}
			TabHost tabHost = main.getTabHost();
			final TabNewsActivity news = Robolectric.buildActivity(TabNewsActivity.class,
					shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent()).setup().get();
			out.append("\n分类:");
			for (Object page : news.menuViews) {
				for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
					out.append(' ').append(((TextView) ((ViewGroup) page).getChildAt(i)).getText());
				}
			}
			final PullDownView pullDownView = (PullDownView) news.findViewById(R.id.pull_down_view);
			// More than two adapter rows means at least one news row beyond the header and footer.
			TestSupport.waitFor(() -> pullDownView.getListView().getAdapter() != null
					&& pullDownView.getListView().getAdapter().getCount() > 2);
			out.append("\n第一页:");
			ListAdapter adapter = pullDownView.getListView().getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// The type check skips the header and footer rows, so only news titles are
				// printed.
				if (adapter.getItem(i) instanceof NewsM) {
					out.append("\n  ").append(((NewsM) adapter.getItem(i)).getTitle());
				}
			}
			System.out.println(out);
		} finally {
			service.stop();
		}
	}
}
