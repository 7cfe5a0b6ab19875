/*
 * Opens one JDBC connection and one Statement from the url, user and password in the db resource
 * bundle; callers run queries through executeQuery and must call cleanUp when done.
 */
package com.landetia.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

/**
*按 db.properties 中的 url、user、password 打开数据库连接，执行查询
*/
public class DB {

    private Connection conn = null;
    private Statement stmt = null;

    public DB() throws SQLException {
        ResourceBundle props = ResourceBundle.getBundle("db");
        conn = DriverManager.getConnection(props.getString("url"),
                props.getString("user"), props.getString("password"));
        stmt = conn.createStatement();
    }

    //执行查询，返回的ResultSet由调用者读完并关闭
    public ResultSet executeQuery(String sql) throws SQLException {
        // Each call reuses the one Statement, and JDBC closes that Statement's previous ResultSet
        // when it runs again.
        return stmt.executeQuery(sql);
    }

    //关闭DB打开的Statement和连接
    public void cleanUp() throws SQLException {
        // The finally closes the connection even when closing the Statement throws.
        try {
            if(stmt != null){
                stmt.close();
            }
        } finally {
            if(conn != null){
                conn.close();
            }
        }
    }
}
