/*
 * Tests the row checks of the enterprise fill query import against a fixed scenario. Each test
 * loads DATA, then runs the organisation check, the period-and-item check and the field check in
 * that order on a single row. It reads the outcome from the returned boolean and from the import
 * logger's entries. A rejected row must leave exactly one failed entry for row index 3, so tests
 * that try several rows reload before each one.
 */
package kd.taxc.tctsa.business.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.host.Host;
import kd.bos.servicehelper.QueryServiceHelper;

class EnterpriseFillQueryImportHelperTest {
    /**
     * One taxpayer-view org T100 and four items I1 to I4 with period codes 1 to 4 and filling
     * types 1, 2, 3, 1. I1 is assigned to T100 twice, with plan status 0 and 1; the other items
     * are assigned once, with status 1.
     */
    private static final String DATA = "{data:{bos_org_structure:[{id:1,view:{number:'taxpayer'},org:{id:100,number:'T100'},enable:'1'}],"
        + "tctsa_report_items:[{id:11,number:'I1',name:'M',enable:'1',period:'1',fillingtype:'1',taxtype:{id:1,number:'VAT',name:'V'},description:'d'},"
        + "{id:12,number:'I2',enable:'1',period:'2',fillingtype:'2'},{id:13,number:'I3',enable:'1',period:'3',fillingtype:'3'},"
        + "{id:14,number:'I4',enable:'1',period:'4',fillingtype:'1'}],tctsa_fixed_assign:["
        + "{number:'I1',org:{number:'T100'},planentity:{status:'0'}},{number:'I1',org:{number:'T100'},planentity:{status:'1'}},"
        + "{number:'I2',org:{number:'T100'},planentity:{status:'1'}},{number:'I3',org:{number:'T100'},planentity:{status:'1'}},"
        + "{number:'I4',org:{number:'T100'},planentity:{status:'1'}}]}}";
    /**
     * Replaced on every load, which keeps assertFailed's count of exactly one entry valid when a
     * loop checks several rows.
     */
    private ImportLogger logger;

    @BeforeEach
    void load() {
        Host.loadScenario(JSON.parseObject(DATA));
        logger = new ImportLogger();
    }

    /** The checks on one row as an import plug-in runs them, with the maps keyed as it keys them. */
    private boolean check(JSONObject row) {
        ImportBillData data = new ImportBillData(3);
        // Items are keyed by number. Assignments are keyed by number, "_" and org number, so
        // "I1_T100" holds both I1 rows.
        Map<String, List<DynamicObject>> items = QueryServiceHelper.query("tctsa_report_items",
            "number, name, enable, period, fillingtype, taxtype.number, taxtype.name, description", null)
            .stream().collect(Collectors.groupingBy(r -> r.getString("number")));
        Map<String, List<DynamicObject>> assigns = QueryServiceHelper.query("tctsa_fixed_assign",
            "number, org.number, planentity.status", null)
            .stream().collect(Collectors.groupingBy(r -> r.getString("number") + "_" + r.getString("org.number")));
        String fieldError = null;
        // The && chain runs each check only if the ones before it passed. So fieldError is set
        // only after the org and period checks succeed. checkField returns its message instead of
        // logging it, which is why the test logs it as a failure at the row's start index.
        boolean passed = EnterpriseFillQueryImportHelper.checkOrgAndExist(row, data, logger, assigns)
            && EnterpriseFillQueryImportHelper.checkPeriodAndItem(row, data, logger, items)
            && (fieldError = EnterpriseFillQueryImportHelper.checkField(row)) == null;
        if (fieldError != null) {
            logger.log(data.getStartIndex(), fieldError).fail();
        }
        return passed;
    }

    /**
     * Every row is for org T100; values is spliced in as raw JSON members, such as "amount:'1'".
     */
    private static JSONObject row(String item, String period, String from, String to, String values) {
        return JSON.parseObject("{number:'" + item + "',org:{number:'T100'},fillperiod:'" + period + "',skssqq:'" + from
            + "',skssqz:'" + to + "'," + values + "}");
    }

    /** The one failure logged against the row, which must contain the given text. */
    private void assertFailed(boolean passed, String text) {
        assertFalse(passed);
        assertEquals(1, logger.getEntries().size());
        Map<String, Object> entry = logger.getEntries().get(0);
        assertEquals(3, entry.get("row"));
        assertEquals(true, entry.get("failed"));
        assertTrue(entry.get("message").toString().contains(text), entry.get("message").toString());
    }

    @Test
    void goodRowOfEachPeriodPassesAndTakesTheItemsValues() {
        JSONObject month = row("I1", "1", "2026-02-01", "2026-02-28", "amount:'1234567890123.45',name:'x'");
        assertTrue(check(month));
        assertTrue(check(row("I2", "2", "2026-04-01", "2026-06-30", "decimal:'3.5'")));
        assertTrue(check(row("I3", "3", "2026-07-01", "2026-12-31", "sxcontent:'t'")));
        assertTrue(check(row("I4", "4", "2026-01-01", "2026-12-31", "amount:'1'")));
        assertTrue(logger.getEntries().isEmpty());
        // A passing row gets the item's name, overwriting the row's "x", along with its
        // description, its tax type, billstatus "B" and datasource "0".
        assertEquals("M", month.get("name"));
        assertEquals("d", month.get("description"));
        assertEquals("VAT", ((Map<?, ?>) month.get("taxtype")).get("number"));
        assertEquals("B", month.get("billstatus"));
        assertEquals("0", month.get("datasource"));
    }

    @Test
    void datesMustBeWholeMonthsSpanningThePeriodFromItsStartMonth() {
        // Each case breaks the dates: I1 starts on the 2nd or spans two months, I2 ends on the
        // 29th or starts in February, I3 starts in April and I4 starts in February.
        String[][] bad = {{"I1", "1", "2026-01-02", "2026-01-31"}, {"I1", "1", "2026-01-01", "2026-02-28"},
            {"I2", "2", "2026-04-01", "2026-06-29"}, {"I2", "2", "2026-02-01", "2026-04-30"},
            {"I3", "3", "2026-04-01", "2026-09-30"}, {"I4", "4", "2026-02-01", "2027-01-31"}};
        for (String[] b : bad) {
            load();
            assertFailed(check(row(b[0], b[1], b[2], b[3], "amount:'1',decimal:'1',sxcontent:'1'")), "与填报周期不符");
        }
        load();
        // Period code 1 differs from I2's configured code 2, so the item check rejects the row and
        // its message names I2.
        assertFailed(check(row("I2", "1", "2026-04-01", "2026-04-30", "decimal:'1'")), "I2录入的填报周期与设置不符");
        load();
        // A row without skssqq and skssqz fails with the same period-mismatch message as wrong
        // dates.
        assertFailed(check(JSON.parseObject("{number:'I1',org:{number:'T100'},fillperiod:'1',amount:'1'}")), "与填报周期不符");
    }

    @Test
    void exactlyOneValueOfTheItemsFillingType() {
        // I2 has filling type 2, which asks for decimal, so an empty amount and no decimal leave
        // the required value missing.
        assertFailed(check(row("I2", "2", "2026-04-01", "2026-06-30", "amount:''")), "必须维护");
        load();
        // A filled amount on a decimal item is rejected as a wrong filling type.
        assertFailed(check(row("I2", "2", "2026-04-01", "2026-06-30", "amount:'1'")), "I2，填报类型维护错误");
        load();
        // Filling both decimal and sxcontent is rejected, so the item's own field being filled is
        // not enough.
        assertFailed(check(row("I3", "3", "2026-01-01", "2026-06-30", "decimal:'1',sxcontent:'t'")), "I3，填报类型维护错误");
        load();
        // Fourteen integer digits exceed the thirteen allowed.
        assertFailed(check(row("I1", "1", "2026-01-01", "2026-01-31", "amount:'12345678901234'")), "整数部分不能大于13位");
        load();
        // Three decimal places are rejected, and the message quotes the value as given.
        assertFailed(check(row("I1", "1", "2026-01-01", "2026-01-31", "amount:'1.234'")), "1.234格式不正确");
    }
}
