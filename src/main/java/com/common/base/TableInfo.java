package com.common.base;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one table: its name, content uri and columns. The columns keep the order they are put
 * in, after the "_id" primary key, so column index 0 is always _id.
 */
public abstract class TableInfo {

    public abstract String onTableName();

    public abstract Uri onContentUri();

    /**
     * Puts column name to column type, in table order.
     */
    public abstract void onInitColumnsMap(Map<String, String> columnsMap);

    public String getCreateTableSql() {
        Map<String, String> columnsMap = new LinkedHashMap<>();
        onInitColumnsMap(columnsMap);
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(onTableName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> entry : columnsMap.entrySet()) {
            sql.append(", ").append(entry.getKey()).append(" ").append(entry.getValue());
        }
        sql.append(")");
        return sql.toString();
    }
}
