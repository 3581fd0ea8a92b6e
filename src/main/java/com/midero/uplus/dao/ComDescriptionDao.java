/*
 * Stores product description records, each an id, a text and a list of child node strings.
 * getContentValues flattens the child nodes to one comma-joined column on write, and
 * getComDescription splits them back into a list on read; each query method builds its results
 * with it. insert acts as an upsert: it looks the id up first, then updates or inserts, so callers
 * may pass records already stored.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.ComDescription;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class ComDescriptionDao implements ColumnName.CommidityDescriptionColumn{

    private SQLiteDatabase db;
    
    public ComDescriptionDao(SQLiteDatabase db){
        this.db = db;
    }
    
    /**
     * 添加商品描述信息
     * 
     * @param comDescription
     */
    
    public void insert(ComDescription comDescription) {
        ComDescription oldComDes = getComDescriptionById(comDescription.getDescriptionId());
        if (oldComDes != null) {
            ContentValues cv = getContentValues(comDescription);
            // The id goes in update's WHERE clause, so it is dropped from the values to set. Every
            // other column of the existing row is overwritten, except childrenNodes when the new
            // list is empty, which then stays as stored.
            cv.remove(descriptionId);
            update(comDescription.getDescriptionId(), cv);
        } else {
            db.insert(tabName, null, getContentValues(comDescription));
        }
    }
    
    private ContentValues getContentValues(ComDescription des) {
        ContentValues values = new ContentValues();
        values.put(descriptionId, des.getDescriptionId());
        values.put(description, des.getDescription());
        // An empty or null list adds no childrenNodes entry, so an insert leaves that column
        // unset. For example ["a", "b"] becomes "a,b"; a node must not contain a comma if it is to
        // read back as the same list.
        if(des.getChildrenNodes() != null && des.getChildrenNodes().size() > 0){
            List<String> list = des.getChildrenNodes();
            String[] chiderenNodes = new String[list.size()];
            for(int i= 0;i < list.size(); i++){
                chiderenNodes[i] = list.get(i);
            }
            values.put(childrenNodes, TextUtils.join(",", chiderenNodes));
        }
        return values;
    }
    
    
    
    /**
     * 批量插入商品描述信息
     * 
     * @param comDescriptions
     */
    
    public void insert(ComDescription[] comDescriptions) {
        // Each element takes the same lookup-then-write path, one query plus one write per record.
        // A null array throws NullPointerException.
        for (ComDescription comDescription : comDescriptions) {
            insert(comDescription);
        }
    }
    
    /**
     * 删除商品描述信息
     * 
     * @param paraComDesId
     */
    
    public void delete(String paraComDesId) {
        db.delete(tabName, descriptionId + " = ?", new String[] { paraComDesId });
    }

    /**
     * 更新商品描述信息
     * 
     * @param comDesId 
     * @param values 要更新的列和值
     */
    
    public void update(String comDesId, ContentValues values) {
        db.update(tabName, values, descriptionId + " = ?", new String[] { comDesId });
    }
    
    /**
     * 根据ID获取商品描述信息
     * 
     * @param comDescriptionId
     * @return ComDescription
     */
    
    public ComDescription getComDescriptionById(String comDescriptionId) {
        ComDescription comDescription = null;
        String querySql = "SELECT * FROM " + tabName + " WHERE " + descriptionId + " = ?";
        Cursor cursor = db.rawQuery(querySql, new String[] { comDescriptionId });
        if (cursor != null) {
            // Only the first matching row is read, and null is returned when no row has this id.
            if (cursor.moveToNext()) {
                comDescription = getComDescription(cursor);
            }
            cursor.close();
        }
        return comDescription;
    }
    
    /**
     * 根据条件查询所有的商品描述并返回
     * 
     * @param sql
     *            查询语句
     * @param selectArgs
     *            语句参数
     * @return List<ComDescription>
     */
    
    public List<ComDescription> getAllComDesBySelect(String sql, String[] selectArgs) {
        List<ComDescription> list = new ArrayList<ComDescription>();
        Cursor cursor = db.rawQuery(sql, selectArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(getComDescription(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 从cursor中获取ComDescription对象
     * 
     * @param cursor
     * 
     * @return ComDescription
     */
    
    public ComDescription getComDescription(Cursor cursor) {
        ComDescription comDescription = new ComDescription();
        comDescription.setDescriptionId(cursor.getString(cursor.getColumnIndex(descriptionId)));
        comDescription.setDescription(cursor.getString(cursor.getColumnIndex(description)));
        String childrenNodesStr = cursor.getString(cursor.getColumnIndex(childrenNodes));
        List<String> nodesList = new ArrayList<String>();
        // A null or empty column gives an empty list rather than null, so callers can iterate the
        // result directly.
        if(!TextUtils.isEmpty(childrenNodesStr)){
            String[] childrenNodesArr = TextUtils.split(childrenNodesStr, ",");
            for(int i = 0;i < childrenNodesArr.length;i ++){
                nodesList.add(childrenNodesArr[i]);
            }
        }
        comDescription.setChildrenNodes(nodesList);
        return comDescription;
    }

    /**
     * 根据商品描述ID集合批量查询
     * 
     * @param comDesIds
     *            商品描述id数组
     * @return 商品描述集合
     */
    
    public List<ComDescription> getAllComDescriptionsByIds(String[] comDesIds) {
        // The text returned by arrayToString is spliced into the IN clause, and the query runs
        // with no bound arguments.
        String sql = "SELECT * FROM " + tabName + " WHERE " + descriptionId
                + " IN (" + UplusUtils.arrayToString(comDesIds) + ")";
        return getAllComDesBySelect(sql, null);
    }
    
    
    /**
     * 获取所有商品描述
     * 
     * @return List<ComDescription>
     */
    
    public List<ComDescription> getAllComDescriptions() {
        List<ComDescription> allComDescription = new ArrayList<ComDescription>();
        String sql = "select * from " + ColumnName.CommidityDescriptionColumn.tabName;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allComDescription.add(getComDescription(cursor));
            }
            cursor.close();
        }
        return allComDescription;
    }
}
