package com.normelor.netease.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.normelor.netease.domain.NewsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** DBTest run with the app's context, and DBOpenHelper's table numbers: 1 gz, 2 zx, 3 yx, else mb. */
@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SQLiteDatabase file() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath("news_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Test
	public void testcreateDBCreatesTheFourTables() {
		DBTest test = new DBTest();
		test.setContext(context);
		test.testcreateDB();
		SQLiteDatabase db = file();
		Cursor c = db.rawQuery("select group_concat(name) from (select name from sqlite_master where type = 'table' and name like 'news%' order by name)", null);
		c.moveToFirst();
		assertEquals("news_gz,news_mb,news_yx,news_zx", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void eachTableNumberReadsAndDeletesItsOwnRows() {
		DBOpenHelper db = new DBOpenHelper(context);
		for (int id = 1; id <= 4; id++) {
			db.insertnews("名" + id, "p" + id, "i" + id, "d" + id, "t" + id, id);
		}
		db.insertnews("名9", "p9", "i9", "d9", "t9", 9);
		for (int id = 1; id <= 3; id++) {
			List<NewsType> rows = db.getnews_gz(id);
			assertEquals(1, rows.size());
			NewsType type = rows.get(0);
			assertEquals("t" + id + "|名" + id + "|p" + id + "|i" + id + "|d" + id, type.getTypeID() + "|" + type.getTypeName()
					+ "|" + type.getParentId() + "|" + type.getIcon() + "|" + type.getDescription());
		}
		List<NewsType> mb = db.getnews_gz(0);
		assertEquals("t4 t9", mb.get(0).getTypeID() + " " + mb.get(1).getTypeID());

		db.delAll(2);
		db.delAll(7);
		assertEquals("1 0 1 0", db.getnews_gz(1).size() + " " + db.getnews_gz(2).size() + " " + db.getnews_gz(3).size() + " " + db.getnews_gz(4).size());
	}

	@Test
	public void createTableRebuildsTheTableOfItsNumber() {
		new DBOpenHelper(context).openwrite().close();
		SQLiteDatabase file = file();
		file.execSQL("drop table news_yx");
		file.execSQL("drop table news_mb");
		file.close();

		DBOpenHelper db = new DBOpenHelper(context);
		db.createTable(3);
		db.createTable(5);
		db.insertnews("n", "p", "i", "d", "t", 3);
		assertEquals(1, db.getnews_gz(3).size());
		assertEquals(0, db.getnews_gz(6).size());
	}
}
