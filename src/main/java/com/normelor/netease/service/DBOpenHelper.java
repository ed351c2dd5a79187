/*
 * Stores news category rows in four SQLite tables with the same five text columns, TypeID,
 * TypeName, ParentID, Icon and Description. An int id chooses the table: 1 is news_gz, 2 news_zx,
 * 3 news_yx, and any other value news_mb. Each public data method opens the database itself, works
 * through the shared db field and closes it before returning, so callers need no open or close
 * around them. The nested SQLiteOpenHelper creates the tables on first open and drops and
 * recreates them when DATABASE_VERSION rises.
 */
package com.normelor.netease.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.normelor.netease.domain.NewsType;

import java.util.ArrayList;
import java.util.List;

public class DBOpenHelper {
	private static final String TAG = "DBOpenHelper";
	private static final String DATABASE_NAME = "news_db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE_GZ="news_gz",DATABASE_TABLE_ZX="news_zx",DATABASE_TABLE_YX="news_yx",DATABASE_TABLE_MB="news_mb";
	private SQLiteDatabase db;
	private final Context context;

	private DatabaseHelper DBHelper;

	public DBOpenHelper(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);

	}

	/**
	 * onCreate runs the first time the database file is opened. onUpgrade runs when
	 * DATABASE_VERSION is raised; it drops all four tables, losing their rows, and then recreates
	 * them empty.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("create table "+DATABASE_TABLE_GZ+" (TypeID text,TypeName text, ParentID text,Icon text,Description  text)");
			db.execSQL("create table "+DATABASE_TABLE_ZX+" (TypeID text,TypeName text, ParentID text,Icon text,Description  text)");
			db.execSQL("create table "+DATABASE_TABLE_YX+" (TypeID text,TypeName text, ParentID text,Icon text,Description  text)");
			db.execSQL("create table "+DATABASE_TABLE_MB+" (TypeID text,TypeName text, ParentID text,Icon text,Description  text)");
		
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GZ);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_ZX);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_YX);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_MB);
			onCreate(db);

		}

	}

	// 打开数据库
	public DBOpenHelper openwrite() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// 打开数据库
	public DBOpenHelper openread() throws SQLException {
		db = DBHelper.getReadableDatabase();
		return this;
	}

	// 关闭数据库
	public void close() {
		DBHelper.close();
	}



	// 插入一条数据

	public long insertnews(String TypeName, String ParentID, String Icon,
			String Description, String TypeID,int id) {
		// The values are put by column name, so the order of the parameters does not have to match
		// the table's column order.
		this.openwrite();
		ContentValues initialValues = new ContentValues();
		initialValues.put("TypeID", TypeID);
		initialValues.put("TypeName", TypeName);
		initialValues.put("ParentID", ParentID);
		initialValues.put("Icon", Icon);
		initialValues.put("Description", Description);
		
		String tablename="";
		// Any id other than 1 to 3, including 0 or a negative value, writes to news_mb.
		if (id==1) {
			tablename=DATABASE_TABLE_GZ;
		}else if (id==2) {
			tablename=DATABASE_TABLE_ZX;
		}else if (id==3) {
			tablename=DATABASE_TABLE_YX;
		}else{
			tablename=DATABASE_TABLE_MB;
		}
		
		db.insert(tablename, null, initialValues);
		db.close();
		// Returns 1 whatever db.insert reported, so callers cannot tell a failed insert from a
		// good one.
		return 1;
		

	}

	//取出表中所有数据
		public List<NewsType> getnews_gz(int id) {
			
			List<NewsType> list = null;
			openwrite();
			String sql = "select * from ";
			if (id==1) {
				sql +=DATABASE_TABLE_GZ;
			}else if (id==2) {
				sql +=DATABASE_TABLE_ZX;
			}else if (id==3) {
				sql +=DATABASE_TABLE_YX;
			}else{
				sql +=DATABASE_TABLE_MB;
			}
			// select * yields the columns in create-table order, which matches the NewsType
			// constructor's argument order. On an empty table moveToFirst finds no row,
			// isAfterLast is true and an empty list is returned.
			Cursor cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null) {
				list = new ArrayList<NewsType>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					NewsType d = new NewsType(cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4));
					list.add(d);
					cursor.moveToNext();

				}
			}
			cursor.close();
			db.close();
			return list;
		}		
		
		//删除全表
		public  void delAll(int id){
			this.openwrite();
			String tablename="";
			if (id==1) {
				tablename=DATABASE_TABLE_GZ;
			}else if (id==2) {
				tablename=DATABASE_TABLE_ZX;
			}else if (id==3) {
				tablename=DATABASE_TABLE_YX;
			}else{
				tablename=DATABASE_TABLE_MB;
			}			
			// A null where clause deletes every row but keeps the table, so createTable for the
			// same id afterwards throws because the table still exists.
			db.delete(tablename, null, null);
			db.close();
		}

		//重建表结构
		
		public void createTable(int id){
			this.openwrite();
			String tablename="";
			if (id==1) {
				tablename=DATABASE_TABLE_GZ;
			}else if (id==2) {
				tablename=DATABASE_TABLE_ZX;
			}else if (id==3) {
				tablename=DATABASE_TABLE_YX;
			}else{
				tablename=DATABASE_TABLE_MB;
			}
			// Has no "if not exists", so it throws SQLException when the table is already there,
			// for example after onCreate has made all four.
			db.execSQL("create table "+tablename+" (TypeID text,TypeName text, ParentID text,Icon text,Description  text)");
			
			db.close();
		}
}
