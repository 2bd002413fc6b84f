/*
 * Pins down DBUtils rules that the database jobs depend on: how the where-clause builders turn
 * filter fields into SQL fragments, how JDBC type names and codes map, how a row is written as one
 * configuration line and read back with its table and connector, and which annotated statement is
 * picked for a connector. The where-clause test reuses one builder across several filters, so each
 * expected string includes the fragments appended before it.
 */
package com.lf.commons.db;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.codec.impl.TableConfigCodec;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.docking.filter.fields.ContainsFilter;
import com.lf.commons.docking.filter.fields.DateRangeFilter;
import com.lf.commons.docking.filter.fields.EqualsFilter;
import com.lf.commons.docking.filter.fields.NumberRangeFilter;
import com.lf.commons.ui.combo.ComboItem;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of DBUtils that the database jobs rest on. */
class DbRulesTest {

    @Test
    void whereFilterBuildersAddAClauseOnlyForASetFilter() {
        StringBuilder where = new StringBuilder();
        EqualsFilter state = new EqualsFilter(new ComboItem("A", "Active"));
        // Before a selection the filter is unset and nothing is appended; after selecting index 1,
        // the 'A' item, the true flag with two columns yields one or-group over both columns.
        DBUtils.appendEqualsFilters(state, where, "and", true, "STATE", "OLDSTATE");
        assertEquals("", where.toString());
        state.setSelectedIndex(1);
        DBUtils.appendEqualsFilters(state, where, "and", true, "STATE", "OLDSTATE");
        assertEquals("(STATE='A' or OLDSTATE='A')", where.toString());

        ContainsFilter words = new ContainsFilter();
        words.setText(" AA O'Neil ");
        DBUtils.appendContainsFilters(words, where, "and", "NAME");
        // The text is trimmed and split on whitespace, each word gets its own like-clause joined
        // by "and", and its quote is doubled: O'Neil becomes O''Neil.
        assertEquals("(STATE='A' or OLDSTATE='A') and (NAME like '%AA%') and (NAME like '%O''Neil%')", where.toString());

        where.setLength(0);
        DateRangeFilter dates = new DateRangeFilter();
        // Calendar months start at 0, so these dates are 2 January and later 3 February; a range
        // with only a start appends nothing.
        dates.setRange(new GregorianCalendar(2024, 0, 2).getTime(), null);
        DBUtils.appendDateRangeFilters(dates, where, "or", "CREATED");
        assertEquals("", where.toString());
        dates.setRange(new GregorianCalendar(2024, 0, 2).getTime(), new GregorianCalendar(2024, 1, 3).getTime());
        DBUtils.appendDateRangeFilters(dates, where, "or", "CREATED");
        // The range spans from 00:00:00 of the first day to 23:59:59 of the last, so the whole end
        // day is included.
        assertEquals("(CREATED between '2024-01-02 00:00:00' and '2024-02-03 23:59:59')", where.toString());

        NumberRangeFilter voltage = new NumberRangeFilter();
        // "1.2 - 3.7" becomes a >= and a <= bound, joined to the earlier date clause by "or".
        voltage.getModel().getField().setText("1.2 - 3.7");
        DBUtils.appendNumberRangeFilters(voltage, where, "or", "VOLTAGE");
        assertEquals("(CREATED between '2024-01-02 00:00:00' and '2024-02-03 23:59:59') or (VOLTAGE >= 1.2 and VOLTAGE <= 3.7)", where.toString());
    }

    @Test
    void jdbcTypeNamesAndCodesMatch() {
        assertEquals("VARCHAR", DBUtils.jdbcTypeName(Types.VARCHAR));
        assertEquals(Types.TIMESTAMP, DBUtils.jdbcTypeCode(DBUtils.jdbcTypeName(Types.TIMESTAMP)));
        // A name with no JDBC type throws rather than returning a code.
        assertThrows(IllegalArgumentException.class, () -> DBUtils.jdbcTypeCode("NO_TYPE"));
    }

    @Test
    void aRowWrittenAsALineIsReadBackWithItsTableAndConnector() throws Exception {
        DatabaseDialect dialect = new DefaultDialect();
        Properties settings = new Properties();
        settings.setProperty("PARAM_DB_NAME", "memory:rows");
        settings.setProperty("PARAM_DB_USER", "app");
        settings.setProperty("PARAM_DB_USER_PWD", "");
        ConnectionDescriptor descriptor = new ConnectionDescriptor("1", ConfigurationHelper.fromProperties(settings), dialect);
        descriptor.setName("Lab");
        descriptor.setType(SequenceSql.class.getName());
        // The descriptor is registered under id "1" in the same dialect that the TableConfigCodec
        // gets, which the read side relies on to return the very connector asserted at the end.
        dialect.addConnection("1", descriptor);
        AbstractDatabase db = dialect.createConnector(descriptor, false);

        ColumnAccessor row = new ColumnAccessor();
        row.setConnector(db);
        row.setCatalog("MEASUREMENT");
        row.setColumnValue("CELL", "A1");
        row.setColumnValue("CYCLES", 12);
        Configuration writer = new Configuration();
        writer.addHandler(new TableConfigCodec(dialect));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(DBUtils.writeRow(out, writer, row));

        // The row is written as ISO-8859-1 bytes; trim drops the trailing line break before the
        // line is parsed.
        ColumnAccessor read = DBUtils.readRowFromString(out.toString("ISO-8859-1").trim(), writer);
        assertEquals("MEASUREMENT", read.getCatalog());
        assertSame(db, read.getConnector());
        assertEquals("A1", read.getObject("CELL", String.class));
        assertEquals(12, read.getObject("CYCLES", Integer.class));
    }

    /**
     * COUNT is defined twice: once generically, and once for the DBMS named by SequenceSql.NAME.
     */
    @SqlStatements(queries = {
            @QueryConfig(key = "COUNT", sql = "select count(*) from T"),
            @QueryConfig(name = "COUNT", text = "select count(*) from APP.T", dbname = SequenceSql.NAME) })
    static class Queries {
    }

    @Test
    void theStatementWrittenForTheConnectorsDbmsWins() {
        Properties settings = new Properties();
        settings.setProperty("PARAM_DB_NAME", "memory:rules");
        settings.setProperty("PARAM_DB_USER", "app");
        settings.setProperty("PARAM_DB_USER_PWD", "");
        AbstractDatabase derby = new SequenceSql(settings, new DefaultDialect());
        // With a Derby connector the DBMS-specific statement wins; with a null connector only the
        // generic one applies.
        assertEquals("select count(*) from APP.T", DBUtils.getSqlStatement(Queries.class, "COUNT", derby));
        assertEquals("select count(*) from T", DBUtils.getSqlStatement(Queries.class, "COUNT", null));
    }
}
