/*
 * Builds one delimited status string for the elevators of a region by running five queries through
 * DB in a fixed order and appending their results. The first query lists up to showElevNum live
 * elevators ordered by their fault columns, the next two list open fault records split into two
 * groups by their anqq/guanr conditions, and the last two count the elevators in each group.
 * Sections are separated by "$" and fields inside a section by "@", with the text "null" standing
 * for a section that returned no rows; isFault supplies the per-elevator fault level of the first
 * section.
 */
package com.landetia.showelev;

import com.landetia.common.DB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
*根据用户选择的地区，查询数据库返回地区内电梯状态的简要信息
*/


public class ShowElevDao {

    /**
     * Upper bound on the rows of the first query; it is set only through the constructor, and main
     * uses 30.
     */
    private int showElevNum = 0;

    ShowElevDao(int showElevNum){
        this.showElevNum = showElevNum;
    }

    /**
     * With "%" the region filter becomes like '%%', so rows of any region match.
     */
    public static void main(String[] args) throws SQLException {
        String area_flag = "%";
        ShowElevDao dao = new ShowElevDao(30);
        String elevInfo = dao.getElevStatus(area_flag);
        System.out.println(elevInfo);
    }

    //根据用户选择的地区，查询数据库返回地区内电梯状态的简要信息
    public String getElevStatus(String area_flag) throws SQLException{
        //转义单引号，防止SQL注入
        if(area_flag != null){
            // Doubling single quotes keeps a quote inside the SQL string literal, e.g. O'K becomes
            // O''K; a null area is not touched and is concatenated as the text null.
            area_flag = area_flag.replace("'", "''");
        }
        int showElevNum = this.showElevNum;
        Connection conn = null;
        StringBuffer elevStatus = new StringBuffer();
        String door = null;                              //门的工作状态
        String direction = null;                         //电梯运行方向
        String floor = null;                             //电梯楼层
        String elevname = null;                          //电梯名称
        StringBuffer sbElevname = new StringBuffer();    //保存电梯名称
        StringBuffer sbHaveVideo = new StringBuffer();   //电梯是否有视频监控
        StringBuffer sbHaveFault = new StringBuffer();   //电梯是否有故障信息
        StringBuffer sbGsmno = new StringBuffer();       //电梯的唯一标识
        StringBuffer sql1 = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        StringBuffer sql3 = new StringBuffer();
        String gr_sum = "",                               //关人故障电梯的总数量
                fgr_sum = "";                             //非关人故障电梯的总数量
        ResultSet rs1 = null,    //所有电梯ResultSet
                rs2 = null,      //关人故障电梯ResultSet
                rs3 = null;      //非关人故障电梯ResultSet
		ResultSet rs2_sum = null,     //关人故障电梯总数ResultSet
				rs3_sum = null;       //非关人故障电梯总数ResultSet
        //每部地区显示电梯的数量
        String faultElevNum="31";
        // The area is matched as a prefix, so "A1" selects every region starting with "A1"; this
        // fragment is shared by the three list queries.
        String region = " and e.region like '"+ area_flag +"%' ";
        // The WHERE clause is left open so each fault query can append its own condition before
        // strSql2 closes it with GROUP BY; MAX(To_number(z.id)) keeps the highest numeric id per
        // grouped elevator.
        String strSql1 = "SELECT * FROM ( SELECT MAX(To_number(z.id)) as id, z.gsmno, z.isjy, e.isvideo, e.elevname  FROM op_zjerrorinfo z, op_elevinfo e  " +
						"WHERE z.gsmno = e.gsmno AND z.edate IS NULL "+ region;
        // With faultElevNum "31" and rownum < 31, each fault list holds at most 30 rows; rownum
        // sits outside the grouped subquery, so the cap applies after grouping.
        String strSql2 = " GROUP BY z.gsmno,z.isjy, e.isvideo, e.elevname  ) where rownum < " + faultElevNum;
        //查询上传监控信息的电梯的状态 按故障排序后 取前showElevNum条数据
        sql1.append("select * from (" +
                        "select z.id,z.anqq,z.guanr,z.chongd,z.dund,z.chaosu,z.nowfloor,z.direction,z.by6,z.TOTFLOOR, e.isvideo, e.gsmno, e.elevname " +
                        " FROM op_realtimedata z , op_elevinfo e where z.gsmno = e.gsmno " + region + " " +
                        " ORDER BY anqq desc,guanr desc,chongd desc,dund desc,chaosu desc,dbms_random.random )" +
                        " where rownum < "+Integer.toString(showElevNum+1)
        );
		//关人故障电梯
        sql2.append(strSql1
                        + " and (z.anqq = '2' or z.guanr = '1')" + strSql2
        );
        //非关人故障电梯
        sql3.append(strSql1+ " and (anqq = '1' or guanr = '2' or guanr = '3' " +
                        "or chongd = '1' or dund = '1' or chaosu = '1' or tingd = '1')" + strSql2
        );
        //关人统计总数
        String sql2_sum = "SELECT COUNT(gsmno) AS elevnum FROM ( SELECT MAX( To_number(z.id) ) AS id , z.gsmno " +
			  "FROM op_zjerrorinfo z , op_elevinfo e WHERE z.gsmno = e.gsmno AND z.edate IS NULL " + 
              "AND e.region LIKE '" + area_flag + "%' " + 
			  " AND( z.anqq = '2' OR z.guanr = '1' )" + 
			  " GROUP BY z.gsmno)";
		//非关人统计总数
        String sql3_sum = "SELECT COUNT(gsmno) AS elevnum FROM ( SELECT MAX( To_number(z.id) ) AS id , z.gsmno " + 
					"FROM op_zjerrorinfo z , op_elevinfo e WHERE z.gsmno = e.gsmno AND z.edate IS NULL " +   
                    "AND e.region LIKE '" + area_flag + "%' " + 
					" AND( anqq = '1' OR guanr = '2' OR guanr = '3' OR chongd = '1' " + 
                    " OR dund = '1' OR chaosu = '1' OR tingd = '1' )" +
					" GROUP BY z.gsmno)";
        // All five SQL texts are printed to standard output on every call.
        System.out.println("30部任意电梯状态:  " + sql1.toString());
        System.out.println("30部关人故障电梯:  " + sql2.toString());
        System.out.println("30部非关人故障电梯:  " + sql3.toString());
        System.out.println("关人电梯总数： " + sql2_sum);
        System.out.println("非关人电梯总数： " + sql3_sum);
        
        // i counts the rows of the current section and notValues stays true until a row is read;
        // both are reset before each section.
        int i = 0;
        String nullValues = "null";
        boolean notValues = true;
        DB db = new DB();
        try {
            rs1 = db.executeQuery(sql1.toString());
            // Each row adds a floor,direction,door triple ended by ";" to elevStatus and one entry
            // to each parallel comma list.
            while (rs1.next()){
                door = rs1.getString("by6");
                direction = rs1.getString("direction");
                floor = rs1.getString("nowfloor");
                elevname = rs1.getString("elevname");
                // The name is cut to 18 characters and then loses any @ and $, since those
                // characters separate the result's sections and fields; elevname must not be null
                // here.
                if(elevname.length() > 18){
                	elevname = elevname.substring(0, 18);
                }
                if(elevname.indexOf("@") >= 0){
                	elevname = elevname.replace("@", "");
                }
                if(elevname.indexOf("$") >= 0){
                	elevname = elevname.replace("$", "");
                }
                if(null == door){
                    door = "0";
                }
                if(null == direction){
                    direction = "0";
                }
                //电梯位置为空时，默认为1
                if(floor == null || floor.trim().equals("") || floor.trim().equals("null")){
                    floor = "1";
                }
                sbElevname.append(elevname.trim()+",");
                elevStatus.append(floor.trim() + "," + direction.trim() + "," +door.trim() + ";");
                //电梯是否有视频监控
                sbHaveVideo.append(rs1.getString("isvideo") + ",");
                sbHaveFault.append(isFault(rs1) + ",");
                sbGsmno.append(rs1.getString("gsmno") + ",");
                i++;
                notValues = false;
            }
            // Trailing separators are removed only when a row was appended, because delete(-1, 0)
            // on an empty buffer throws StringIndexOutOfBoundsException.
            if(!notValues){
                sbElevname.delete(sbElevname.length() - 1, sbElevname.length());
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length());
                sbHaveVideo.delete(sbHaveVideo.length() - 1, sbHaveVideo.length());
                sbHaveFault.delete(sbHaveFault.length() - 1, sbHaveFault.length());
                sbGsmno.delete(sbGsmno.length() - 1, sbGsmno.length());
                // Two rows give e.g. "5,1,0;1,0,0@A,B@1,0@2,0@g1,g2@2": triples, names, video
                // flags, fault levels, gsmno values and the row count.
                elevStatus.append("@" + sbElevname + "@" + sbHaveVideo + "@" + sbHaveFault + "@" + sbGsmno + "@" + i);
            }else{
                elevStatus.append(nullValues);
            }
            elevStatus.append("$");
            // These buffers are reused by the next section, so they are cleared here or section
            // one's values would be repeated there.
            sbHaveVideo.delete(0,sbHaveVideo.length());
            sbHaveFault.delete(0,sbHaveFault.length());
            sbGsmno.delete(0,sbGsmno.length());

            rs2 = db.executeQuery(sql2.toString());
            i = 0;
            notValues = true;
            String gzid = "";
            String isjy = "";
            StringBuffer sbIsjy = new StringBuffer();
            StringBuffer sbGzid = new StringBuffer();
            // Section two reads as names joined by ",", then ";", the isjy list, ";", the id list,
            // then @video@gsmno@count, e.g. "A,B;0,1;17,20@1,0@g1,g2@2".
            while (rs2.next()){
                elevStatus.append(rs2.getString("elevname").replace("@", "").replace("$", "").trim() + ",");
				isjy = rs2.getString("isjy").trim();
				sbIsjy.append(isjy + ",");
                gzid = rs2.getString("id").trim();
				sbGzid.append(gzid + ",");
				sbHaveVideo.append(rs2.getString("isvideo").trim() + ",");
                sbGsmno.append(rs2.getString("gsmno").trim() + ",");
                i++;
                notValues = false;
            }
            if(!notValues){
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length()).append(";");
                sbIsjy.delete(sbIsjy.length() - 1, sbIsjy.length()).append(";");
                sbGzid.delete(sbGzid.length() - 1, sbGzid.length());
                sbHaveVideo.delete(sbHaveVideo.length() - 1, sbHaveVideo.length());
                sbGsmno.delete(sbGsmno.length() - 1, sbGsmno.length());
                elevStatus.append(sbIsjy + sbGzid.toString() + "@" + sbHaveVideo + "@" + sbGsmno + "@" +i);
            }else{
                elevStatus.append(nullValues);
            }
            elevStatus.append("$");
            sbHaveVideo.delete(0,sbHaveVideo.length());
            sbHaveFault.delete(0,sbHaveFault.length());
            sbGsmno.delete(0,sbGsmno.length());

            rs3 = db.executeQuery(sql3.toString());
            i = 0;
            notValues = true;
            // Section three joins names with ";" instead of ",", e.g. "A;B@1,0@g1,g2@2".
            while (rs3.next()){
                elevStatus.append(rs3.getString("elevname").replace("@", "").replace("$", "").trim() + ";");
                sbHaveVideo.append(rs3.getString("isvideo").trim() + ",");
                sbGsmno.append(rs3.getString("gsmno").trim() + ",");
                i++;
                notValues = false;
            }
            if(!notValues){
                elevStatus.delete(elevStatus.length() - 1, elevStatus.length());
                sbHaveVideo.delete(sbHaveVideo.length() - 1, sbHaveVideo.length());
                sbGsmno.delete(sbGsmno.length() - 1, sbGsmno.length());
                elevStatus.append("@" + sbHaveVideo + "@" + sbGsmno + "@" + i);
            }else{
                elevStatus.append(nullValues);

            }
            elevStatus.append("$");

            // The COUNT query yields one row; the loop keeps the last value read, and the two
            // counts close the string as "count2@count3" with no trailing "$".
            rs2_sum = db.executeQuery(sql2_sum);
            notValues = true;
            while(rs2_sum.next()){
                gr_sum = rs2_sum.getString("elevnum");
                notValues = false;
            }
            if(!notValues){
                elevStatus.append(gr_sum);
            }else{
                elevStatus.append(nullValues);
            }
            elevStatus.append("@");

            rs3_sum = db.executeQuery(sql3_sum);
            notValues = true;
            while(rs3_sum.next()){
                fgr_sum = rs3_sum.getString("elevnum");
                notValues = false;
            }
            if(!notValues){
                elevStatus.append(fgr_sum);
            }else{
                elevStatus.append(nullValues);
            }
        } catch (SQLException e){
            e.printStackTrace();
            throw e;
        }finally {
            if(rs1 != null){
                rs1.close();
            }
            if(rs2 != null){
                rs2.close();
            }
            if(rs3 != null){
                rs3.close();
            }
			if(rs2_sum != null){
                rs2_sum.close();
            }
			if(rs3_sum != null){
                rs3_sum.close();
            }
            if(db != null) {
                db.cleanUp();
            }
            if(conn != null){
                conn.close();
            }
        }
        return elevStatus.toString();
    }

    /**
     * Returns "2" when guanr is "1" or anqq is "2", checked first so it outranks the other tests;
     * e.g. anqq "1" with guanr "1" gives "2". Other listed values give "1", everything else "0",
     * and a SQLException gives null, which the caller appends as "null".
     */
    private String isFault(ResultSet rs) {
        try {
            String anqq = rs.getString("anqq").trim();
            String guanR = rs.getString("guanr").trim();
            String chongd = rs.getString("chongd").trim();
            String dund = rs.getString("dund").trim();
            String chaosu = rs.getString("chaosu").trim();
            if (guanR.equals("1") || anqq.equals("2")) {
                return "2";
            } else if (anqq.equals("1") ||
                    guanR.equals("2") || guanR.equals("3") ||
                    chongd.equals("1") || dund.equals("1") || chaosu.equals("1")) {
                return "1";
            } else {
                return "0";
            }
        } catch (SQLException e){
            e.printStackTrace();
            return null;
        }

    }

}
