/*
 * Checks, against fixtures that the ElevTables rule loads into fresh tables, the shorter status
 * string from ShowElevDao.getElevStatus: the positions, names and count of the listed elevators,
 * then two fault sections that read null when empty.
 */
package com.landetia.showelev;

import static org.junit.Assert.assertEquals;

import java.sql.SQLException;

import com.landetia.common.ElevTables;
import org.junit.Rule;
import org.junit.Test;

/**
*通过com.landetia.common.DB，在H2(MODE=Oracle)上检查getElevStatus返回的状态字符串
*/
public class ShowElevDaoTest {

    @Rule
    public ElevTables tables = new ElevTables();

    @Test
    public void statusOfTheRegion() throws SQLException {
        tables.threeElevators();
        // Only E3, whose sole fault has tingd=1, is missing from both fault sections; E1 appears
        // with 12, the larger of its open fault ids.
        assertEquals("4,1,0;7,2,1;1,0,0@Lift 1,Lift 2,Lift 3@3$Lift 1;1;12@1$Lift 2@1",
                new ShowElevDao(30).getElevStatus("01"));
    }

    //按anqq、guanr降序排列；只取前showElevNum部
    @Test
    public void faultiestFirstUpToShowElevNum() throws SQLException {
        tables.fourFaultLevels();
        assertEquals("1,0,0;1,0,0;1,0,0@E4,E3,E2@3$null$null",
                new ShowElevDao(3).getElevStatus("01"));
    }

    //其他地区的电梯和已结束(有edate)的故障不计入；故障号按数值取最大
    @Test
    public void leavesOutOtherRegionsAndClosedFaults() throws SQLException {
        tables.otherRegionsAndClosedFaults();
        assertEquals("3,0,0@Lift 1@1$Lift 1;1;10@1$null",
                new ShowElevDao(30).getElevStatus("01"));
    }

    //楼层为空时为1，方向和门为空时为0；名称去掉@和$
    @Test
    public void fillsMissingPositionAndCleansNames() throws SQLException {
        tables.blankPositionAndOddName();
        // No 18-character cut is expected here: the whole name is kept, with only @ and $ dropped.
        assertEquals("1,0,0@LiftNorthTower-East-Wing@1$null$null",
                new ShowElevDao(30).getElevStatus("01"));
    }

    //没有电梯的地区、含单引号的地区都查不到电梯
    @Test
    public void findsNothingForEmptyOrQuotedArea() throws SQLException {
        tables.threeElevators();
        assertEquals("null$null$null", new ShowElevDao(30).getElevStatus("09"));
        // A quoted area must give the same empty result as an area with no elevators, not an SQL
        // error.
        assertEquals("null$null$null", new ShowElevDao(30).getElevStatus("0'1"));
    }

    //查询出错时抛出SQLException，不返回半截的状态字符串
    @Test(expected = SQLException.class)
    public void queryErrorIsThrown() throws SQLException {
        tables.faultIdNotANumber();
        new ShowElevDao(30).getElevStatus("01");
    }
}
