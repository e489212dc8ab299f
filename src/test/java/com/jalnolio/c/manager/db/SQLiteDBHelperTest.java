package com.jalnolio.c.manager.db;

import com.jalnolio.c.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The complaint and consulting logs: tables built from their columns, and both emptied at logout.
 */
public class SQLiteDBHelperTest extends AppTest {

    @Test
    public void clearDatabaseEmptiesBothLogs() {
        SQLiteDBHelper db = SQLiteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertComplain("漏水", 0, 1L);
        db.insertConsulting("报价", 0, 2L);
        assertEquals("报价", db.getLastConsulting().content);
        assertEquals(1, db.getComplains().size());

        db.clearDatabase();
        assertEquals(0, db.getComplains().size());
        assertEquals(0, db.getConsulting().size());
    }
}
