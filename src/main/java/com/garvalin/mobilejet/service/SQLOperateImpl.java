/*
 * Stores and reads Search records in the "search" table, whose columns are _id and name. Each
 * method asks the same helper for a writable or readable database, runs one insert, delete, update
 * or query on it, and maps cursor rows back into Search objects by column name. No database handle
 * is kept between calls.
 */
package com.garvalin.mobilejet.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvalin.mobilejet.bean.SQLOperate;
import com.garvalin.mobilejet.bean.Search;
import com.garvalin.mobilejet.utils.DBOpneHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLOperateImpl implements SQLOperate{
	private DBOpneHelper dbOpenHelper;
	
	public SQLOperateImpl(Context context){
		this.dbOpenHelper = new DBOpneHelper(context);
	}

	/**
	 * Only the name column is written, so the id held by who is never stored by this insert.
	 */
	public void add(Search who){

		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();  
		cv.put("name", who.getName());
		database.insert("search", null, cv);

	}

	public void delete(int id){
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// delete from search where _id=? 
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		// Removes only rows whose _id equals id; if no row matches, nothing is deleted and no
		// error is raised.
		database.delete("search", whereClause, whereArgs);
	}
	/**
	 * 删除所有
	 */
	public void deleteAll(){
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		// A null where clause makes delete remove every row of the table.
		database.delete("search", null, null);
		
	}

	public void updata(Search family){
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();  
		// _id is set to the same value the where clause matches on, so in effect only the name of
		// that row changes; with no matching row, nothing is updated.
		cv.put("_id", family.getId());
		cv.put("name", family.getName());
		// update search set name=? where _id=?
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(family.getId()) };
		database.update("search", cv, whereClause , whereArgs);
	}

	public  List<Search> find(){
		// Stays null only when the query gives no cursor; an empty table gives an empty list
		// instead.
		List<Search> families = null;
		//database目的是为了获取SQLiteDatabase 对象
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Cursor cursor = database.query("search",null,null,null,null,null,null);

		if (cursor != null) {
			families =  new ArrayList<Search>();
			// 返回值boolean 表示是否移动成功
			while (cursor.moveToNext()) {
				Search p = new Search();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String items = cursor.getString(cursor.getColumnIndex("name"));
				p.setId(_id);
				p.setName(items);
				families.add(p);
			}
			cursor.close();
			return families;
		} 

		return families;
	}

	public Search findById(int id){
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		
		String selection = "_id=?";
		String selectionArgs = String.valueOf(id);
		
		Cursor cursor = database.query("search", null, selection, 
				new String[]{selectionArgs}, null, null, null);
		Search family = null;
		// If moveToFirst fails because no row has this id, the method returns null; if several
		// rows match, only the first is used.
		if(cursor!=null&&cursor.moveToFirst())
		{
			family = new Search();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			family.setId(_id);
			family.setName(name);
		}
		if (cursor != null) cursor.close();
		return family;
	}

	/**
	 * Returns true when the first row found by name has a name equal to the argument; the id read
	 * below is never used.
	 */
	public boolean findByName(String name){
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		
		String selection = "name=?";
		
		Cursor cursor = database.query("search", null, selection, 
				new String[]{name}, null, null, null);
		Search family = null ;
		boolean isHave = false;
		if(cursor!=null&&cursor.moveToFirst())
		{
			family = new Search();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String sname = cursor.getString(cursor.getColumnIndex("name"));
			if(name.equals(sname)){
				isHave = true;
			}
		}
		if (cursor != null) cursor.close();
		return isHave;
	}

}
