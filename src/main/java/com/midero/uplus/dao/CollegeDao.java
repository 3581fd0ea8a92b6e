/*
 * Reads and writes college rows, turning each row's id and name columns into School objects. Both
 * queries run through getListBySql, which calls rawQuery and hands the cursor to cursorToList. The
 * caller supplies the database handle and keeps it open.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.School;

import java.util.ArrayList;
import java.util.List;

public class CollegeDao implements ColumnName.College{

    private SQLiteDatabase db;
    
    public CollegeDao(SQLiteDatabase db){
        this.db = db;
    }
    
    /**
     * 获取所有大学信息
     * @return 所有的大学对象集合
     */
    public List<School> getColleges(){
        String sql = "select * from collages";
        return getListBySql(sql);
    }
    
    /**
     * 根据“大学名”模糊匹配关键字
     * @param keyword 关键字
     * @return 返回匹配关键字的大学对象集合
     */
    
    public List<School> getCollegesByName(String keyword){
        // The keyword is wrapped in % on both sides and bound as a parameter, so "大学" matches any
        // name containing it anywhere.
        String sql = "select * from collages where " + name +" like ?;";
        return getListBySql(sql, new String[]{"%" + keyword + "%"});
     }
    
    /**
     * 插入一所大学
     */
    public void insert(School college){
        ContentValues values = new ContentValues();
        values.put(id, college.id);
        values.put(name, college.name);
        db.insert(tabName, null, values);
    }
    
    private List<School> getListBySql(String sql){
        return getListBySql(sql, null);
    }
    
    private List<School> getListBySql(String sql,String[] selectionArgs){
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return cursorToList(cursor);
    }
    
    private List<School> cursorToList(Cursor cursor){
    	List<School> schools = new ArrayList<School>();
        if(cursor != null){
            // Only id and name are read. A null cursor or an empty result gives an empty list, and
            // the cursor is closed after every row is copied.
            while(cursor.moveToNext()){
                School college = new School();
                college.id = cursor.getInt(cursor.getColumnIndex(id));
                college.name = cursor.getString(cursor.getColumnIndex(name));
                
                schools.add(college);
            }
            cursor.close();
        }
        return schools;
    }
}
