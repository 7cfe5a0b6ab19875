/*
 * JUnit rule that, before each test, drops everything in the database named by the db bundle and
 * reruns the schema and stub scripts, keeping the connection open so the public fixture methods
 * can insert rows; after() closes it. Fixture methods build rows through elevator, realtime and
 * fault, each of which binds every value as a string through insert.
 */
package com.landetia.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.junit.rules.ExternalResource;

/**
*测试用：每个测试前在db.properties所指的H2(MODE=Oracle)中重建三张表；下面各方法插入两个版本共用的测试数据
*/
public class ElevTables extends ExternalResource {

    private Connection conn = null;

    @Override
    protected void before() throws SQLException {
        ResourceBundle props = ResourceBundle.getBundle("db");
        conn = DriverManager.getConnection(props.getString("url"),
                props.getString("user"), props.getString("password"));
        Statement stmt = conn.createStatement();
        // Dropping all objects first means no rows or tables survive from an earlier test.
        stmt.execute("DROP ALL OBJECTS");
        // Both script paths are relative, so they resolve from the directory the tests run in.
        stmt.execute("RUNSCRIPT FROM '../sql/schema.sql'");
        stmt.execute("RUNSCRIPT FROM '../stubs/oracle.sql'");
        stmt.close();
    }

    @Override
    protected void after() {
        // A failure to close is only printed, so after() never throws.
        try {
            if(conn != null){
                conn.close();
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Values bind to the placeholders in the order given, so the argument list must match the
     * question marks one for one.
     */
    private void insert(String sql, String... values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        ps.executeUpdate();
        ps.close();
    }

    private void elevator(String gsmno, String elevname, String region, String isvideo) throws SQLException {
        insert("INSERT INTO op_elevinfo (gsmno, elevname, region, isvideo) VALUES (?, ?, ?, ?)",
                gsmno, elevname, region, isvideo);
    }

    //电梯实时状态：chongd、dund、chaosu为0
    private void realtime(String gsmno, String anqq, String guanr, String floor, String direction, String door) throws SQLException {
        // The door value goes into column by6.
        insert("INSERT INTO op_realtimedata (gsmno, anqq, guanr, chongd, dund, chaosu, nowfloor, direction, by6)"
                + " VALUES (?, ?, ?, '0', '0', '0', ?, ?, ?)", gsmno, anqq, guanr, floor, direction, door);
    }

    //故障：edate为空即未结束
    private void fault(String id, String gsmno, String isjy, String anqq, String tingd, String edate) throws SQLException {
        insert("INSERT INTO op_zjerrorinfo (id, gsmno, isjy, anqq, tingd, edate) VALUES (?, ?, ?, ?, ?, ?)",
                id, gsmno, isjy, anqq, tingd, edate);
    }

    //01地区三部电梯：E1关人(故障号5和12)，E2非关人(anqq=1)，E3只有tingd=1的故障
    public void threeElevators() throws SQLException {
        elevator("E1", "Lift 1", "01", "1");
        elevator("E2", "Lift 2", "01", "0");
        elevator("E3", "Lift 3", "01", "1");
        // Realtime rows are inserted E3, E2, E1, the reverse of the elevator rows.
        realtime("E3", "0", "0", "1", "0", "0");
        realtime("E2", "1", "0", "7", "2", "1");
        realtime("E1", "2", "0", "4", "1", "0");
        // E1 has two open faults, so the fixture can show which id is picked: 12, not 5.
        fault("5", "E1", "1", "2", "0", null);
        fault("12", "E1", "1", "2", "0", null);
        fault("3", "E2", "0", "1", "0", null);
        fault("4", "E3", "0", "0", "1", null);
    }

    //01地区四部电梯，按插入顺序故障渐重：无故障、guanr=1、anqq=1、anqq=2
    public void fourFaultLevels() throws SQLException {
        for (String gsmno : new String[] {"E1", "E2", "E3", "E4"}) {
            // Each gsmno doubles as the elevator's name.
            elevator(gsmno, gsmno, "01", "1");
        }
        realtime("E1", "0", "0", "1", "0", "0");
        realtime("E2", "0", "1", "1", "0", "0");
        realtime("E3", "1", "0", "1", "0", "0");
        // No fault rows are added, so only the realtime anqq and guanr values differ.
        realtime("E4", "2", "0", "1", "0", "0");
    }

    //E1在0101地区：未结束故障9和10，已结束故障11和12；E2在1001地区，有故障13和14
    public void otherRegionsAndClosedFaults() throws SQLException {
        elevator("E1", "Lift 1", "0101", "1");
        elevator("E2", "Lift 2", "1001", "1");
        realtime("E1", "0", "0", "3", "0", "0");
        realtime("E2", "2", "0", "5", "0", "0");
        fault("9", "E1", "1", "2", "0", null);
        fault("10", "E1", "1", "2", "0", null);
        // Faults 11 and 12 carry an edate, which marks them closed.
        fault("11", "E1", "1", "2", "0", "2026-01-01");
        fault("12", "E1", "0", "1", "0", "2026-01-01");
        fault("13", "E2", "1", "2", "0", null);
        fault("14", "E2", "0", "1", "0", null);
    }

    //01地区一部电梯：楼层为空白，方向和门为空，名称含@和$且超过18个字符
    public void blankPositionAndOddName() throws SQLException {
        elevator("E1", "Lift@North$Tower-East-Wing", "01", "1");
        // Floor is a single space rather than empty; direction and door are null.
        realtime("E1", "0", "0", " ", null, null);
    }

    //01地区一部电梯，故障号不是数字，To_number出错
    public void faultIdNotANumber() throws SQLException {
        elevator("E1", "Lift 1", "01", "1");
        // The id X5 cannot convert to a number.
        fault("X5", "E1", "1", "2", "0", null);
    }
}
