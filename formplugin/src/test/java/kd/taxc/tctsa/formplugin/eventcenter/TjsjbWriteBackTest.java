/*
 * Checks the statistics table written back by the thread-pool task from a JSON list of bill beans,
 * and rebuilt by the upgrade service for a given version string. The scenario has VAT, income tax,
 * property and other declarations of org 100 with status C or B, two filling queries, and two
 * existing statistics rows of amount 1. Those rows show which bills were rewritten and which were
 * left alone. Since the write-back runs on the pool, tests wait for it to go idle before reading
 * rows().
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.threadpools.ThreadPoolsService;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbDataMigrationUpgradeService;
import kd.taxc.tctsa.formplugin.eventcenter.threadPools.TjsjbWriteBackThreadTaskService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The statistics write-back handed to the thread pool and the data migration upgrade, with the rows they write. */
class TjsjbWriteBackTest {
    /**
     * One quarter of 2026, shared by every declaration, filling query and bean.
     */
    private static final String P = "'skssqq':'2026-01-01','skssqz':'2026-03-31'";

    @BeforeEach
    void setUp() {
        Host.loadScenario(JSON.parseObject("{'user':{'id':1,'org':100,'permOrgs':'all'},'data':{"
            + "'bos_org':[{'id':100,'masterid':100,'enable':'1'},{'id':101,'masterid':101,'enable':'1'}],"
            + "'tctb_tax_main':[{'id':1,'orgid':100,'registeraddress':0},{'id':2,'orgid':101,'registeraddress':0}],"
            + "'tcvat_nsrxx':[" + nsrxx(9001, "zzsybnsr", "C", 145600, "{'taxtypes':'1','taxtype':{'id':1},'bqybtse':130000},"
            + "{'taxtypes':'2','taxtype':{'id':2},'bqybtse':9100},{'taxtypes':'2','taxtype':{'id':4},'bqybtse':3900},"
            + "{'taxtypes':'2','taxtype':{'id':5},'bqybtse':2600}") + "," + nsrxx(9002, "qysds_jb", "C", 50000, "")
            + "," + nsrxx(9003, "fcs", "C", 9600, "") + "," + nsrxx(9004, "ccxws", "C", 700, "")
            + "," + nsrxx(9005, "zzsxgmnsr", "B", 9000, "{'taxtypes':'1','taxtype':{'id':1},'bqybtse':9000}") + "],"
            + "'tctsa_fixed_filling_query':[{'id':8001,'billno':'FQ1','taxtype':{'id':10},'billstatus':'C','org':{'id':101},"
            + P + ",'amount':35.5},{'id':8002,'taxtype':{'id':6},'billstatus':'A','org':{'id':100}," + P + ",'amount':99}],"
            + "'tctb_tjsjb':[" + tjsjb(7001, 9001, 100) + "," + tjsjb(7002, 9005, 101) + "]}}"));
    }

    /**
     * Builds a declaration record; an empty entry list leaves out entryentity entirely.
     */
    private static String nsrxx(long id, String type, String status, long amount, String entries) {
        return "{'id':" + id + ",'billno':'SB" + id + "','type':'" + type + "','org':{'id':100},'billstatus':'" + status
            + "'," + P + ",'bqybtse':" + amount + (entries.isEmpty() ? "}" : ",'entryentity':[" + entries + "]}");
    }

    /**
     * An existing statistics row with tax type 1 and amount 1, so any rewrite of its bill is
     * visible.
     */
    private static String tjsjb(long id, long bill, long org) {
        return "{'id':" + id + ",'sbbid':" + bill + ",'taxtype':{'id':1},'org':{'id':" + org + "},'bqybtse':1}";
    }

    /** The statistics rows as "bill:tax type:amount due", sorted. */
    private static List<String> rows() {
        // stripTrailingZeros with toPlainString prints 35.50 as 35.5 and 130000.00 as 130000, not
        // 1.3E+5.
        return QueryServiceHelper.query("tctb_tjsjb", "sbbid,taxtype,bqybtse", null).stream()
            .map(r -> r.getLong("sbbid") + ":" + r.getLong("taxtype") + ":" + r.getBigDecimal("bqybtse").stripTrailingZeros().toPlainString())
            .sorted().collect(Collectors.toList());
    }

    /**
     * One write-back item; the tax type is text, and the status decides whether the bill is kept.
     */
    private static String bean(long id, String type, String taxType, String status) {
        return "{'id':" + id + ",'type':'" + type + "','org':100,'taxType':'" + taxType + "','billstatus':'" + status + "'," + P + "}";
    }

    /**
     * Only the version string is given; it selects which migration runs.
     */
    private static UpgradeResult upgrade(String ver) {
        return new TjsjbDataMigrationUpgradeService().beforeExecuteSqlWithResult(ver, null, null, null);
    }

    @Test
    void writeBackReplacesTheRowsOfTheBillsAndDropsThoseOfBillsNotAudited() {
        // Bill 9001 is audited (C), so its old row is replaced by its type 1 and type 2 entries:
        // 130000 and 9100. Bill 9005 has status B, so its row is removed and none is written.
        TjsjbWriteBackThreadTaskService.executorTjsjbWriteBack("[" + bean(9001, "zzsybnsr", "1", "C") + ","
            + bean(9001, "zzsybnsr", "2", "C") + "," + bean(9005, "zzsxgmnsr", "1", "B") + "]");
        ThreadPoolsService.getInstance().awaitIdle();
        assertEquals(Arrays.asList("9001:1:130000", "9001:2:9100"), rows());
    }

    @Test
    void nullOrBadJsonWritesNothing() {
        TjsjbWriteBackThreadTaskService.executorTjsjbWriteBack(null);
        // Null is ignored without error, while broken JSON throws at the call. Either way both
        // original rows stay.
        assertThrows(RuntimeException.class, () -> TjsjbWriteBackThreadTaskService.executorTjsjbWriteBack("[{'id':"));
        ThreadPoolsService.getInstance().awaitIdle();
        assertEquals(Arrays.asList("9001:1:1", "9005:1:1"), rows());
    }

    @Test
    void upgradeOfVatGivesOneRowPerSurchargeAndTheReportReadsThem() {
        UpgradeResult result = upgrade("1");
        assertEquals("当前数据升级完毕！", result.getLog());
        assertTrue(result.isSuccess());
        // Version 1 writes one row per entry of the audited VAT bill, types 1, 2, 4 and 5. Bill
        // 9005, with status B, keeps its old row.
        assertEquals(Arrays.asList("9001:1:130000", "9001:2:9100", "9001:4:3900", "9001:5:2600", "9005:1:1"), rows());
        Map<String, Object> params = new HashMap<>();
        params.put("skssqq", "2026-01-01");
        params.put("skssqz", "2026-12-31");
        List<DynamicObject> report = Host.search(Host.open("tctsa_statistics_detail", params, null));
        // The 2026 report's sum line is 130000 + 9100 + 3900 + 2600 = 145600.00.
        assertEquals(Arrays.asList("145600.00"), report.stream().filter(r -> "1".equals(r.getString("issumline")))
            .map(r -> r.getString("currentpay")).collect(Collectors.toList()));
    }

    @Test
    void upgradeMapsDeclarationTypesToTaxTypesAndCountsTheDeclarationOnce() {
        upgrade("2");
        upgrade("3");
        upgrade("4");
        // Together these versions map income tax 9002 to type 6 and property 9003 to types 7 and
        // 9, and another declaration 9004 to type 3. Bill 9003's 9600 appears once, on type 7,
        // with 0 on type 9.
        assertEquals(Arrays.asList("9001:1:1", "9002:6:50000", "9003:7:9600", "9003:9:0", "9004:3:700", "9005:1:1"), rows());
    }

    @Test
    void upgradeOfFillingQueriesRewritesTheAuditedOnes() {
        upgrade("6");
        // Only the audited filling query 8001 is written, with its tax type 10 and 35.5; 8002 in
        // status A is skipped.
        assertEquals(Arrays.asList("8001:10:35.5", "9001:1:1", "9005:1:1"), rows());
    }

    @Test
    void failingWriteBackGivesTheFailureMessageAndWritesNothing() {
        // A tax type of "x" makes the write fail, so the result reports failure and the original
        // rows remain.
        DataStore.find("tctsa_fixed_filling_query", 8001L).set("taxtype", "x");
        UpgradeResult result = upgrade("6");
        assertEquals("当前升级失败，出现异常，数据回滚！", result.getLog());
        assertFalse(result.isSuccess());
        assertEquals(Arrays.asList("9001:1:1", "9005:1:1"), rows());
    }
}
