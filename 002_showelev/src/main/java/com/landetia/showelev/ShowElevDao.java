/*
 * Builds one status string for an elevator display panel by running three Oracle queries through
 * the DB helper and joining their rows. The first query takes up to showElevNum elevators, ordered
 * so that rows with the highest fault flags come first. The second and third queries list open
 * fault records, up to 30 each, split by flag values into trapped-passenger faults and other
 * faults. Sections are separated by "$", and each one ends in "@" plus its row count, or is "null"
 * when it has no rows.
 */
package com.landetia.showelev;

import com.landetia.common.DB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ShowElevDao {
    public static void main(String[] args) throws SQLException {
        // "%" as the prefix turns the region filter into like '%%', which matches every non-null
        // region.
        String area_flag = "%";
        ShowElevDao sed = new ShowElevDao(30);
        System.out.println(sed.getElevStatus(area_flag));

    }

    // 面板显示的电梯数量
    private int showElevNum = 0;

    /**
     * 构造函数 showElevNum 面板显示电梯的数量
     */
    ShowElevDao(int showElevNum) {
        this.showElevNum = showElevNum;
    }

    /**
     * 取得所有电梯的状态
     *
     * @param area_flag 区域前缀
     * @return 以"$"分隔的任意电梯状态、关人故障电梯、非关人故障电梯
     * @throws SQLException
     */
    public String getElevStatus(String area_flag) throws SQLException {
        // 电梯数量的个数
        int showElevNum = this.showElevNum;
        Connection conn = null;
        StringBuffer elevStatus = new StringBuffer();
        String door;
        String direction;
        String floor;
        String elevname;
        StringBuffer sbElevname = new StringBuffer();
        StringBuffer sbIsjy = new StringBuffer();
        StringBuffer sbGzid = new StringBuffer();
        String isjy = "";
        StringBuffer sql1 = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        StringBuffer sql3 = new StringBuffer();
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        // rownum < showElevNum + 1 caps the first query at showElevNum rows; for example 30 gives
        // "31" and at most 30 rows, the same cap total_fault_elev sets for the fault queries.
        String total_elev = (Integer.toString(showElevNum + 1));
        // 故障电梯查询的行数上限
        String total_fault_elev = "31";

        // 转义单引号，避免拼接进SQL
        String escaped_area_flag = area_flag == null ? null : area_flag.replace("'", "''");

        // The trailing % makes this a prefix match on region; a null area_flag concatenates as the
        // text "null".
        String region = " and e.region like '" + escaped_area_flag + "%' ";
        // rownum is applied in the outer query, after the ordering, so the cap keeps the highest
        // flag values; dbms_random.random shuffles ties, so calls can show different elevators.
        sql1.append("select * from (select z.id,z.anqq,z.guanr,z.chongd,z.dund,z.chaosu," + "z.nowfloor,z.direction,z.by6,z.TOTFLOOR,e.elevname  FROM op_realtimedata z "
                + ", op_elevinfo e where z.gsmno = e.gsmno " + region + " " + " ORDER BY anqq desc,guanr desc,chongd desc,dund desc,chaosu desc,dbms_random.random )"
                + " where rownum < " + total_elev);

        // 关人故障电梯
        String strSql = "";
        String strSql0 = "";
        // Shared prefix of both fault queries: only records whose edate is null, with MAX(id)
        // giving the largest numeric id per gsmno, isjy and elevname group.
        String strSql1 = "SELECT * FROM ( SELECT MAX(To_number(z.id)) as id, z.gsmno, z.isjy, e.elevname  FROM "
                + "op_zjerrorinfo z, op_elevinfo e  WHERE z.gsmno = e.gsmno AND z.edate IS NULL " + region;
        strSql0 = " and (z.anqq = '2' or z.guanr = '1')";

        String strSql2 = " GROUP BY z.gsmno,z.isjy,e.elevname  ) where rownum < " + total_fault_elev;
        strSql = strSql1 + strSql0;
        sql2.append(strSql + strSql2);

        // 非关人故障电梯
        strSql0 = " and (anqq = '1' or guanr = '2' or guanr = '3' or chongd = '1' or dund = '1' or chaosu = '1')";
        // Reuses the same prefix, grouping and 30-row cap with the other set of flag conditions.
        strSql = strSql1 + strSql0;
        sql3.append(strSql + strSql2);

        System.out.println("30部任意电梯状态:  " + sql1.toString());
        System.out.println("30部关人故障电梯:  " + sql2.toString());
        System.out.println("30部非关人故障电梯:  " + sql3.toString());
        DB db = new DB();
        // tlNum and notValues are reset after each section, so they hold that section's row count
        // and emptiness.
        int tlNum = 0;
        String nullValues = "null";
        boolean notValues = true;
        try {
            rs1 = db.executeQuery(sql1.toString());
            while (rs1.next()) {
                door = rs1.getString("by6");
                direction = rs1.getString("direction");
                floor = rs1.getString("nowfloor");
                elevname = rs1.getString("elevname");
                // "@" and "$" are the output separators, so they are stripped from names to keep
                // the sections parseable.
                if (elevname.indexOf("@") >= 0) {
                    elevname = elevname.replace("@", "");
                }
                if (elevname.indexOf("$") >= 0) {
                    elevname = elevname.replace("$", "");
                }
                if (door == null) {
                    door = "0";
                }
                if (direction == null) {
                    direction = "0";
                }
                // A missing floor defaults to "1", while door and direction default to "0".
                if (floor == null || floor.trim().equals("") || floor.trim().equals("null")) {
                    floor = "1";
                }
                sbElevname.append(elevname.trim()).append(",");
                elevStatus.append(floor.trim()).append(",").append(direction.trim()).append(",").append(door.trim()).append(";");
                tlNum++;
                notValues = false;
            }
            // Drops the trailing separators; two elevators give e.g. "3,1,0;5,0,1@A,B@2".
            if (!notValues) {
                sbElevname.delete(sbElevname.length() - 1, sbElevname.length());
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length());
                elevStatus.append("@").append(sbElevname).append("@").append(tlNum);
            } else {
                elevStatus.append(nullValues);
            }
            elevStatus.append("$");
            tlNum = 0;
            notValues = true;

            rs2 = db.executeQuery(sql2.toString());
            while (rs2.next()) {
                // Names, isjy values and ids go into three comma lists; two rows give
                // "E1,E2;0,1;101,102@2".
                elevStatus.append(rs2.getString("elevname").replace("@", "").replace("$", "").trim()).append(",");
                isjy = rs2.getString("isjy").trim();
                sbIsjy.append(isjy).append(",");
                sbGzid.append(rs2.getString("id").trim()).append(",");
                tlNum++;
                notValues = false;
            }
            if (!notValues) {
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length());
                elevStatus.append(";");
                sbIsjy.delete(sbIsjy.length() - 1, sbIsjy.length());
                sbIsjy.append(";");
                sbGzid.delete(sbGzid.length() - 1, sbGzid.length());
                elevStatus.append(sbIsjy).append(sbGzid).append("@").append(tlNum);
            } else {
                elevStatus.append(nullValues);
            }
            elevStatus.append("$");
            tlNum = 0;
            notValues = true;

            rs3 = db.executeQuery(sql3.toString());
            while (rs3.next()) {
                // Names are joined by ";", e.g. "E3;E4@2"; no "$" follows this last section.
                elevStatus.append(rs3.getString("elevname").replace("@", "").replace("$", "").trim()).append(";");
                tlNum++;
                notValues = false;
            }
            if (!notValues) {
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length());
                elevStatus.append("@").append(tlNum);
            } else {
                elevStatus.append(nullValues);
            }
        } catch (SQLException e) {
            // The exception is printed and rethrown, so the caller never receives a partial
            // string.
            e.printStackTrace();
            throw e;
        } finally {
            // The result sets are closed before db.cleanUp, even when a query fails.
            if (rs1 != null)
                rs1.close();
            if (rs2 != null)
                rs2.close();
            if (rs3 != null)
                rs3.close();
            if (db != null)
                db.cleanUp();
            if (conn != null)
                conn.close();
        }
        // With no rows anywhere, the result is "null$null$null".
        return elevStatus.toString();
    }

}
