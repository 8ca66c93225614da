/*
 * Base class for ActiveAndroid models; insert and update both call save, so whether a row is added
 * or replaced depends on the model's id and table constraints, not on which method is used.
 */
package com.eldevik.library.data;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * ORM映射的基类：插入、更新和批量插入
 */
public class ORMModel extends Model {

    public ORMModel() {
        super();
    }

    /**
     * 数据库操作：插入记录
     */
    public void insert() {
        this.save();
    }

    /**
     * 数据库操作：更新记录（唯一列为REPLACE时，保存即覆盖同一主键的记录）
     */
    public void update() {
        this.save();
    }

    /**
     * 数据库操作：批量插入。All saves share one transaction: if one throws, none is kept. A null
     * list does nothing.
     */
    public static <T extends ORMModel> void insertList(List<T> list) {
        if (list != null) {
            ActiveAndroid.beginTransaction();
            try {
                for (T item : list) {
                    item.save();
                }
                // Without this mark, endTransaction in the finally block rolls every save back.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }
}
