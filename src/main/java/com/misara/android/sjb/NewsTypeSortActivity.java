/*
 * Lets the user reorder or remove the news categories under one parent type and saves the result
 * to the database on leaving. onCreate loads the categories for the "newstypeID" extra into array,
 * which IconicAdapter wraps; the drop and remove listeners change the adapter, and so array, in
 * place. The back text and the back key both delete all stored rows for that parent, reinsert the
 * list in its current order, and return result code 1.
 */
package com.misara.android.sjb;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.normelor.netease.domain.NewsType;
import com.normelor.netease.draglistview.DraggableListView;
import com.normelor.netease.service.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsTypeSortActivity extends ListActivity {
	private String newsTypeID;
	private TextView textView;
	private IconicAdapter adapter = null;
    private DBOpenHelper mDb;
    private List<NewsType> array = new ArrayList<NewsType>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_to_sort);
		newsTypeID = this.getIntent().getExtras().getString("newstypeID");
		mDb=new DBOpenHelper(this);
		// array must be loaded before the adapter is built, because the adapter constructor wraps
		// whichever list array holds at that moment. parseInt throws if the extra is not numeric.
		array = mDb.getnews_gz(Integer.parseInt(newsTypeID));
		adapter = new IconicAdapter();
		setListAdapter(adapter);
		// The layout's list view must be a DraggableListView, or this cast fails.
		DraggableListView tlv = (DraggableListView) getListView();
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
		tlv.getAdapter();
		textView = (TextView) findViewById(R.id.txtback);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting first and then inserting makes the stored rows match the list order
				// exactly and drops removed items.
				mDb.delAll(Integer.parseInt(newsTypeID));
				for(int i=0;i<adapter.getList().size();i++){
		    		mDb.insertnews(adapter.getList().get(i).getTypeName(), 
		    						adapter.getList().get(i).getParentId(), 
		    						adapter.getList().get(i).getIcon(),
		    						adapter.getList().get(i).getDescription(),
		    						adapter.getList().get(i).getTypeID(),
		    						Integer.parseInt(newsTypeID));
		    	}
				Intent intent=new Intent();
				setResult(1, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			mDb.delAll(Integer.parseInt(newsTypeID));
			for(int i=0;i<adapter.getList().size();i++){
	    		mDb.insertnews(adapter.getList().get(i).getTypeName(), 
	    						adapter.getList().get(i).getParentId(), 
	    						adapter.getList().get(i).getIcon(),
	    						adapter.getList().get(i).getDescription(),
	    						adapter.getList().get(i).getTypeID(),
	    						Integer.parseInt(newsTypeID));
	    	}
			Intent intent=new Intent();
			setResult(1, intent);
			finish();
		}
		return false;
	}
	private DraggableListView.DropListener onDrop=new DraggableListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves by remove then insert: for [A, B, C] and drop(0, 2), removing A gives [B, C],
			// and inserting at 2 gives [B, C, A].
			NewsType item=adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DraggableListView.RemoveListener onRemove=
        new DraggableListView.RemoveListener() {
		@Override
      	public void remove(int which) {
			adapter.remove(adapter.getItem(which));
		}
	};

	class IconicAdapter extends ArrayAdapter<NewsType> {
		IconicAdapter() {
			super(NewsTypeSortActivity.this, R.layout.draglistview_list_item, array);
		}

        /**
         * Returns the same list the adapter edits, so it reflects every drag and removal.
         */
        public List<NewsType> getList(){
            return array;
        }

		public View getView(int position, View convertView,ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.draglistview_list_item, parent, false);
			}

			TextView label = (TextView) row.findViewById(R.id.label);

			// Reads array by position, which stays in step with the adapter because both use the
			// same list.
			label.setText(array.get(position).getTypeName());

			return row;
		}
	}
}
