/*
 * Checks the save of fixed filling rows against a scenario loaded fresh before each test. Rows
 * with datasource '0' are expected to take the label ids of the report item with the same number,
 * dropping the labels they came with, and to end in status C. Other rows are expected to keep
 * their labels and status. A failing row is expected to throw KDBizException and leave no row of
 * the batch stored.
 */
package kd.taxc.tctsa.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class EnterpriseFilSaveOpTest {
    private static final String FILLING = "tctsa_fixed_filling_query";

    @BeforeEach
    void load() {
        // Item I1 links labels 41 and 42, and item I2 links only label 42. Label 43 belongs to no
        // item, so finding it in a result shows that the given labels were kept.
        Host.loadScenario(JSON.parseObject("{data:{tctsa_label:[{id:41},{id:42},{id:43}],tctsa_report_items:["
            + "{id:11,number:'I1',labelentity:[{id:51,labelid:{id:41}},{id:52,labelid:{id:42}}]},"
            + "{id:12,number:'I2',labelentity:[{id:53,labelid:{id:42}}]}]}}"));
    }

    private static void save(String... rows) {
        // All rows go through one save call, so a failure in one row can affect the whole batch.
        Host.save(FILLING, Arrays.stream(rows).map(r -> Host.newObject(FILLING, JSON.parseObject(r)))
            .collect(Collectors.toList()));
    }

    /** The stored status and label ids of the bill with this item number, e.g. "C[41, 42]". */
    private static String stored(String number) {
        // The expected "C[41, 42]" implies one result row per label id of the bill. So the status
        // is read from the first row and the labels are collected across all rows; a number with
        // no match makes rows.get(0) throw.
        List<DynamicObject> rows = QueryServiceHelper.query(FILLING, "billstatus, labelid.fbasedataid as label",
            new QFilter[] {new QFilter("number", "=", number)});
        return rows.get(0).getString("billstatus")
            + rows.stream().map(r -> r.get("label")).collect(Collectors.toList());
    }

    @Test
    void importedRowsEachGetTheirItemsLabelsAndAreAudited() {
        // Both rows come with label 43 and status B, so each result shows a replacement by that
        // item's own labels.
        save("{number:'I1',billstatus:'B',datasource:'0',labelid:[43]}", "{number:'I2',billstatus:'B',datasource:'0',labelid:[43]}");
        assertEquals("C[41, 42]", stored("I1"));
        assertEquals("C[42]", stored("I2"));
    }

    @Test
    void rowNotFromImportIsSavedWithoutLabelsOrAudit() {
        save("{number:'I1',billstatus:'B',datasource:'1',labelid:[43]}");
        // The stored value is unchanged, so the given label 43 and status B are kept.
        assertEquals("B[43]", stored("I1"));
    }

    @Test
    void failedAuditStopsTheSaveWithItsMessage() {
        // Only the second row has status A, and the message must name it. The check after this one
        // shows that the valid first row was not kept either.
        KDBizException e = assertThrows(KDBizException.class,
            () -> save("{number:'I1',billstatus:'B',datasource:'0'}", "{number:'I2',billstatus:'A',datasource:'0'}"));
        assertTrue(e.getMessage().startsWith("审批失败，违反了某些约束条件！") && e.getMessage().contains("status A"), e.getMessage());
        assertTrue(QueryServiceHelper.query(FILLING, "id", null).isEmpty());
    }
}
