/*
 * Exports database content as an XML document and also provides per-table row counts and maximum
 * id values. exportTo writes the header and the root element, then the optional application,
 * license and database sections, and then writeTables. writeTables opens its own JDBC connection
 * and collects the tables of every inspected schema. It keeps the tables that isExportedTable
 * accepts, counts their rows, and orders all collected tables through a dependency graph. It then
 * writes each exported table's columns and rows. tableRowCounts and sequenceMaxima repeat the same
 * table collection and filtering without writing XML, and progress text goes to the optional
 * TaskMonitor.
 */
package com.lf.commons.db.export;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.graph.Graph;
import com.lf.commons.graph.GraphFactory;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.license.LicenseInfo;
import com.lf.commons.net.NetUtils;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.UnresolvedEntry;
import com.lf.commons.xml.AbstractXmlExport;

import java.beans.Beans;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jdom.Element;

/**
 * SQL templates are looked up by name through Localizer.getStatement and filled in by regex
 * replacement of the %table%, %where%, %order% and %field% placeholders. FETCH_MAX_VALUE coalesces
 * to -1, so a table with no matching rows reports -1 rather than null.
 */
@SqlStatements(statements = {@QueryConfig(name = "FETCH_ALL_COUNT", sql = "select count(*) as COUNT from %table% %where%"),
        @QueryConfig(name = "FETCH_ALL", sql = "select %table%.* from %table% %where% %order%"),
        @QueryConfig(name = "FETCH_MAX_VALUE", sql = "select coalesce(max(%field%),-1) as MAXVAL from %table% %where%")})
public class DatabaseExporter extends AbstractXmlExport {

    /** Default name of exported dtd */
    public static final String DTD_NAME = "database_data.dtd";
    /** Default name of xml root */
    public static final String ROOT_NAME = "database_data";

    /** Default name of xml encoding */
    public static final String ENCODING = "UTF-8";

    // Must already be connected when the constructor runs. It supplies metadata, schema resolution
    // and sequence lookups, and the connection info from which writeTables, tableRowCounts and
    // sequenceMaxima each open and close a separate JDBC connection.
    protected AbstractDatabase connection = null;

    // Each element is a String[] of schema name, include pattern and exclude pattern; either
    // pattern may be null. isExportedTable resolves the name through connection.resolveSchema and
    // matches the patterns against the upper-cased table name. The constructor requires at least
    // one entry.
    protected Vector exportSchemas = null;
    // Maps a table name, looked up exactly as the table list reports it, to a condition without
    // the leading "where". It may be null, and then no table is filtered.
    protected Map whereClauses = null;
    // Every table of these schemas enters the dependency graph, including tables not selected by
    // exportSchemas, so references between them can be resolved. Entries that resolve to the same
    // schema name are read once.
    protected String[] inspectedSchemas = null;

    // A null value skips the application section. licenseInfo is written only when it and its key
    // are non-null, and the three flags each control one part of the database section.
    protected DeployConfig applicationInfo = null;
    protected LicenseInfo licenseInfo = null;
    protected boolean exportServer = true;
    protected boolean exportProduct = true;
    protected boolean exportDriver = true;
    protected TaskMonitor progressListener = null;

    // Default texts for the status messages. The %table% and %count% placeholders in STATUS_TABLE
    // are replaced in writeTables with the qualified table name and its row count.
    @I18nBundle(entries = {@I18nEntry(key = "COMMENT_BACKUP", text = "Content ist strictly confidential. Do not alter data contained herein!"),
            @I18nEntry(key = "STATUS_APPLICATION", text = "Writing application data"), @I18nEntry(key = "STATUS_LICENSE", text = "Writing license info"),
            @I18nEntry(key = "STATUS_SERVER", text = "Writing server info"), @I18nEntry(key = "STATUS_PRODUCT", text = "Writing product info"),
            @I18nEntry(key = "STATUS_DRIVER", text = "Writing driver info"), @I18nEntry(key = "STATUS_GRAPH", text = "Analyzing schema tables"),
            @I18nEntry(key = "STATUS_TABLE", text = "Writing contents of table %table% (%count% datasets)")

    })
    public DatabaseExporter() throws InstantiationException {
        // Only bean tools at design time may create an instance this way. Such an instance has no
        // connection or schemas, so it cannot export.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    // The connection, exportSchemas and inspectedSchemas are dereferenced by the checks below, so
    // none of them may be null. whereClauses, applicationInfo, licenseInfo and progressListener
    // are tested for null before each use.
    public DatabaseExporter(AbstractDatabase connection, Vector exportSchemas, Map whereClauses, String[] inspectedSchemas, DeployConfig applicationInfo, LicenseInfo licenseInfo,
                            boolean exportServer, boolean exportProduct, boolean exportDriver, TaskMonitor progressListener) {
        // The DTD is resolved as a resource relative to ResourceLocator, and ROOT_NAME becomes the
        // root element name.
        super(ResourceLocator.class.getResource(DTD_NAME), ROOT_NAME);
        if (!connection.isConnected()) {
            throw new IllegalArgumentException("Database connection must be up and running");
        }
        if (exportSchemas.isEmpty()) {
            throw new IllegalArgumentException("At least one export schema needs to be specified");
        }
        if (inspectedSchemas.length == 0) {
            throw new IllegalArgumentException("At least one inspected schema needs to be specified");
        }
        this.connection = connection;
        this.exportSchemas = exportSchemas;
        this.whereClauses = whereClauses;
        this.inspectedSchemas = inspectedSchemas;
        this.applicationInfo = applicationInfo;
        this.licenseInfo = licenseInfo;
        this.exportServer = exportServer;
        this.exportProduct = exportProduct;
        this.exportDriver = exportDriver;
        this.progressListener = progressListener;
    }

    // These accessors look up element declarations in the inherited definition. tabledata and
    // table use the nested lookup, while the others use findElement.
    public Element applicationElement() {
        return super.findElement(definition, "application");
    }

    public Element licenseElement() {
        return super.findElement(definition, "license");
    }

    public Element databaseElement() {
        return super.findElement(definition, "database");
    }

    public Element tabledataElement() {
        return super.findNestedElement(definition, "tabledata");
    }

    public Element tableElement() {
        return super.findNestedElement(definition, "table");
    }

    public Element columnsElement() {
        return super.findElement(definition, "columns");
    }

    public Element rowElement() {
        return super.findElement(definition, "row");
    }

    @Override
    public void exportTo(OutputStream stream, Properties properties) throws XMLStreamException {
        // The pattern and locale are fixed to English so the date attribute does not depend on the
        // platform's default locale. Both are written as root attributes so a reader can parse the
        // date back.
        String pattern = "EEE MMM dd HH:mm:ss zzz yyyy"; //$NON-NLS-1$
        String localeName = "en"; //$NON-NLS-1$
        SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(localeName));
        // This must run before encoding, comment and lineSeparator are read below, so any values
        // it sets for them apply to this document.
        super.applyProperties(properties);
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, encoding);
        writer.writeStartDocument(encoding, "1.0"); //$NON-NLS-1$
        writer.writeCharacters(lineSeparator + lineSeparator);
        // The comment is optional; defaultProperties supplies a confidentiality notice for it.
        if (comment != null) {
            writer.writeComment(lineSeparator + comment + lineSeparator);
            writer.writeCharacters(lineSeparator + lineSeparator);
        }
        // Depth 0 places the root element at the outermost indentation. Sections use depth 1 and
        // their children depth 2 or more.
        super.writeStartElement(writer, rootName, 0, null, new String[][]{{"version", "1.0"}, {"date", format.format(new Date())}, {"locale", localeName}, {"pattern", pattern}});
        if (applicationInfo != null) {
            writeApplication(writer);
        }
        if (licenseInfo != null && licenseInfo.getKey() != null) {
            writeLicense(writer);
        }
        // With all three flags false, no database element is written at all.
        if (exportServer || exportProduct || exportDriver) {
            writeDatabase(writer);
        }
        // Tables are always written. If writeTables throws, the closing steps below do not run.
        writeTables(writer);
        // writeEndDocument closes every element still open. Closing an XMLStreamWriter leaves the
        // underlying stream open, so the caller still owns the stream.
        writer.writeEndDocument();
        writer.writeCharacters(lineSeparator);
        writer.flush();
        writer.close();
    }

    // requireNonNull makes a homepage mandatory; a null homepage throws NullPointerException,
    // which this method does not catch and which leaves exportTo. The build element carries the
    // build date, locale and pattern as attributes.
    private void writeApplication(XMLStreamWriter writer) throws XMLStreamException {
        reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_APPLICATION"));
        super.writeStartElement(writer, "application", 1, null, null);
        super.writeStartElement(writer, "name", 2, applicationInfo.getName(), null);
        super.writeStartElement(writer, "id", 2, applicationInfo.getId(), null);
        super.writeStartElement(writer, "version", 2, applicationInfo.getVersion(), null);
        super.writeStartElement(writer, "build", 2, applicationInfo.getBuild(), new String[][]{{"date", String.valueOf(applicationInfo.getBuildDate())}, {"locale", applicationInfo.getBuildLocale()}, {"pattern", applicationInfo.getBuildPattern()}});
        super.writeStartElement(writer, "copyright", 2, applicationInfo.getCopyright(), null);
        super.writeStartElement(writer, "homepage", 2, Objects.requireNonNull(applicationInfo.getHomepage()).toString(), null);
        super.writeStartElement(writer, "schema_version", 2, applicationInfo.getSchemaVersion(), null);
        super.writeEndElement(writer, 1);
    }

    // Missing values become empty elements rather than absent ones, and a user count of -1 is
    // written as empty text. The date uses the yyyy-MM-dd form, unlike the root date.
    private void writeLicense(XMLStreamWriter writer) throws XMLStreamException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_LICENSE"));

        super.writeStartElement(writer, "license", 1, null, null);

        String productType = licenseInfo.getProductType();
        super.writeStartElement(writer, "product_type", 2, productType != null ? productType : "", null);
        String type = licenseInfo.getType();
        super.writeStartElement(writer, "type", 2, type != null ? type : "", null);
        int users = licenseInfo.getUserCount();
        super.writeStartElement(writer, "users", 2, users != -1 ? String.valueOf(users) : "", null);
        String id = licenseInfo.getId();
        super.writeStartElement(writer, "id", 2, id != null ? id : "", null);
        Date date = licenseInfo.getDate();
        super.writeStartElement(writer, "date", 2, date != null ? format.format(date) : "", null);
        super.writeEndElement(writer, 1);
    }

    // Any exception here is printed and not rethrown, so exportTo continues with writeTables.
    private void writeDatabase(XMLStreamWriter writer) {
        try {

            DatabaseMetaData metaData = connection.getConnection().getMetaData();
            // The name attribute is written only when the connection's registry knows a descriptor
            // for this connection.
            ConnectionDescriptor descriptor = connection.getRegistry().findDescriptor(connection);

            super.writeStartElement(writer, "database", 1, null, descriptor != null ? new String[][]{{"name", descriptor.getName("")}} : null);
            if (exportServer) {
                reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_SERVER"));

                String hostname = connection.getHostname();
                // The IP address is resolved from the hostname. The server element appears only
                // when at least one of hostname, IP or port is known, and each child only when its
                // own value is non-null.
                String ip = NetUtils.resolveAddress(hostname);
                String port = connection.getPort();
                if ((ip != null) || (hostname != null) || (port != null)) {

                    super.writeStartElement(writer, "server", 2, null, null);
                    if (hostname != null) {
                        super.writeStartElement(writer, "hostname", 3, hostname, null);
                    }
                    if (ip != null) {
                        super.writeStartElement(writer, "ip", 3, ip, null);
                    }
                    if (port != null) {
                        super.writeStartElement(writer, "port", 3, port, null);
                    }
                    super.writeEndElement(writer, 2);
                }
            }

            if (exportProduct) {
                reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_PRODUCT"));

                String name = metaData.getDatabaseProductName();
                String version = metaData.getDatabaseProductVersion();
                // The minor and major versions are ints and therefore always present, so their
                // elements are written unconditionally, unlike name and version.
                String minor = String.valueOf(metaData.getDatabaseMinorVersion());
                String major = String.valueOf(metaData.getDatabaseMajorVersion());

                super.writeStartElement(writer, "product", 2, null, null);
                if (name != null) {
                    super.writeStartElement(writer, "name", 3, name, null);
                }
                if (version != null) {
                    super.writeStartElement(writer, "version", 3, version, null);
                }
                super.writeStartElement(writer, "minor_version", 3, minor, null);
                super.writeStartElement(writer, "major_version", 3, major, null);
                super.writeEndElement(writer, 2);
            }

            if (exportDriver) {
                reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_DRIVER"));

                String name = metaData.getDriverName();
                // The driver class name comes from the connection, while the other driver fields
                // come from the JDBC metadata.
                String classname = connection.getDriverClassName();
                String version = metaData.getDriverVersion();
                String minor = String.valueOf(metaData.getDriverMinorVersion());
                String major = String.valueOf(metaData.getDriverMajorVersion());

                super.writeStartElement(writer, "driver", 2, null, null);
                if (name != null) {
                    super.writeStartElement(writer, "name", 3, name, null);
                }
                if (classname != null) {
                    super.writeStartElement(writer, "class", 3, classname, null);
                }
                if (version != null) {
                    super.writeStartElement(writer, "version", 3, version, null);
                }
                super.writeStartElement(writer, "minor_version", 3, minor, null);
                super.writeStartElement(writer, "major_version", 3, major, null);
                super.writeEndElement(writer, 2);
            }
            super.writeEndElement(writer, 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // The first pass collects the tables from the inspected schemas and counts the rows of the
    // exported ones. The next step builds and checks the dependency graph. The last pass writes
    // the exported tables in sorted order. Any failure is printed, cleanup runs in finally, and
    // then an XMLStreamException without a message or cause is thrown.
    private void writeTables(XMLStreamWriter writer) throws XMLStreamException {

        // For each table this holds the inspected schema name the table was found under, which is
        // passed to DBUtils.getColumns.
        String xview_baseoid = null;

        long recordCount = 0;
        long totalCount = 0;
        int tindex, tcount, cindex, ccount;

        // This holds SequenceInfo entries from all inspected schemas, including tables that are
        // not exported.
        Vector tables = new Vector(0);

        Vector columnMetaData = null;
        Vector processedSchemas = new Vector(0);

        String sql;
        String[] values;
        int count;

        boolean disableSequence;
        int sequenceValue, rowIndex, type, size;

        String name = null;
        String defaultSchema = null;
        String columnName = null;
        SequenceInfo sequenceInfo = null;
        String tableName = null;
        String typeName = null;
        String fieldname = null;
        Class classType = null;
        String whereClause = null;
        Configuration columnConfig = null;

        boolean error = false;
        ResultSet resultSet = null;
        Connection jdbcConnection = null;
        Hashtable tableCounts = null;

        Graph tableGraph = null;
        Vector cycles = null;
        Vector orderedTables = null;

        try {
            // A dedicated connection is opened for the whole export and closed in finally.
            jdbcConnection = connection.openConnection(connection.getConnectionInfo());

            // Duplicates are detected by the resolved schema name, but each table records the
            // inspected name as written. For example, if two inspected entries resolve to the same
            // schema, only the first is read, and its tables carry that first entry's text.
            for (String inspectedSchema : inspectedSchemas) {
                name = connection.resolveSchema(inspectedSchema);
                if (!processedSchemas.contains(name)) {
                    Vector schemaTables = DBUtils.getTables(connection, jdbcConnection, name, null, null);
                    if (schemaTables != null) {
                        for (Object table : schemaTables) {
                            ((SequenceInfo) table).setSourceSchema(inspectedSchema);
                            tables.addElement(table);
                        }
                        schemaTables.removeAllElements();
                    }
                    processedSchemas.addElement(name);
                }
            }

            // Row counts are stored under the key schema + separator + table, which is the same
            // key used when each table is written.
            tableCounts = new Hashtable(0);
            tcount = tables.size();
            for (tindex = 0; tindex < tcount; tindex++) {
                sequenceInfo = (SequenceInfo) tables.elementAt(tindex);
                defaultSchema = sequenceInfo.getSchema();
                tableName = sequenceInfo.getTableName();
                if (isExportedTable(defaultSchema, tableName)) {

                    whereClause = whereClause(defaultSchema, tableName);
                    // quoteReplacement keeps characters such as $ or \ in the qualified name from
                    // being read as group references. %where% becomes "where <condition>" or
                    // empty.
                    sql = Localizer.getStatement(DatabaseExporter.class, "FETCH_ALL_COUNT", connection).replaceAll("(%table%)", Matcher.quoteReplacement(defaultSchema + connection.getSchemaSeparator() + tableName))
                            .replaceAll("(%where%)", whereClause != null ? whereClause : "");
                    resultSet = DBUtils.executeQuery(jdbcConnection, sql);
                    // When the count query returns no row, the count is 0. The type variable is
                    // reused here to hold the count.
                    if (resultSet.next()) {
                        type = resultSet.getInt("COUNT");
                    } else {
                        type = 0;
                    }
                    DBUtils.closeResultSet(resultSet);
                    // This total becomes the rows attribute of tabledata and the upper bound
                    // passed to the progress listener.
                    totalCount += type;
                    tableCounts.put(defaultSchema + connection.getSchemaSeparator() + tableName, type);
                }
            }

            // The tables attribute counts only exported tables, while the table list still
            // contains every inspected table.
            super.writeStartElement(writer, "tabledata", 1, null, new String[][]{{"tables", String.valueOf(countExportedTables(tables))}, {"rows", String.valueOf(totalCount)}});

            reportStatus(Localizer.getString(DatabaseExporter.class, "STATUS_GRAPH"));

            // The graph is built from all collected tables. After resolve, an UnresolvedEntry node
            // marks a reference to a table that was not collected, and it aborts the export.
            tableGraph = GraphFactory.create(tables);
            tableGraph.resolve();

            for (Object node : tableGraph.getNodes()) {
                if (node instanceof UnresolvedEntry) {
                    throw new IllegalArgumentException("Table definition for " + ((UnresolvedEntry) node).getKey().toString());
                }
            }

            // cyclic dependencies cannot be ordered, abort
            cycles = tableGraph.findCycles();
            // Only the first cycle found is named in the message. The exception is caught below
            // and becomes an XMLStreamException.
            if (!cycles.isEmpty()) {
                Object cycle = cycles.elementAt(0);
                throw new IllegalArgumentException("Graph is not acyclic: " + cycle);
            }

            // The same argument is passed as in tableRowCounts, so both produce the same table
            // order.
            orderedTables = tableGraph.sortTopologically(true);

            tcount = orderedTables.size();
            for (tindex = 0; tindex < tcount; tindex++) {

                sequenceInfo = (SequenceInfo) orderedTables.elementAt(tindex);
                xview_baseoid = sequenceInfo.getSourceSchema();
                defaultSchema = sequenceInfo.getSchema();
                tableName = sequenceInfo.getTableName();
                whereClause = whereClause(defaultSchema, tableName);

                // Tables that are not exported keep their place in the order but produce no
                // output.
                if (isExportedTable(defaultSchema, tableName)) {

                    // Sequence values of -1 or an absent sequence become 0. nextval is always the
                    // value plus one; for example, a sequence value of 41 writes nextval="42".
                    // Without a sequence, the sequence and nextval pairs get a null attribute
                    // name.
                    disableSequence = connection.hasSequence(defaultSchema, tableName);
                    sequenceValue = disableSequence ? connection.getSequenceValue(defaultSchema, tableName) : -1;
                    if (sequenceValue == -1) {
                        sequenceValue = 0;
                    }

                    // The entry exists because the first pass applied the same isExportedTable
                    // test and built the same key.
                    count = ((Integer) tableCounts.get(defaultSchema + connection.getSchemaSeparator() + tableName)).intValue();

                    if (progressListener != null) {
                        reportStatus(StringUtils.replacePatterns(Localizer.getString(DatabaseExporter.class, "STATUS_TABLE"), new String[]{"(%table%)", "(%count%)"},
                                new String[]{defaultSchema + connection.getSchemaSeparator() + tableName, String.valueOf(count)}));
                    }
                    // The table name and schema are upper-cased in the output. defaultschema is
                    // whatever connection.getDefaultSchema returns for the upper-cased schema.
                    super.writeStartElement(writer, "table", 2, null,
                            new String[][]{{"name", tableName.toUpperCase()}, {"defaultschema", connection.getDefaultSchema(defaultSchema.toUpperCase())},
                                    {"dbschema", defaultSchema.toUpperCase()}, {disableSequence ? "sequence" : null, "true"},
                                    {disableSequence ? "nextval" : null, String.valueOf(sequenceValue + 1)}, {"count", String.valueOf(count)}});

                    // This metadata is kept for the row loop, so each row writes its fields in the
                    // same column order as the columns element.
                    columnMetaData = DBUtils.getColumns(jdbcConnection, xview_baseoid, defaultSchema, tableName, connection);
                    super.writeStartElement(writer, "columns", 3, null, new String[][]{{"count", String.valueOf(columnMetaData.size())}});
                    ccount = columnMetaData.size();
                    for (cindex = 0; cindex < ccount; cindex++) {
                        columnConfig = (Configuration) columnMetaData.elementAt(cindex);
                        // The keys are the standard JDBC column-metadata labels. DECIMAL_DIGITS is
                        // read as a string, and the scale pair gets a null name when it is absent.
                        columnName = (String) columnConfig.getObject("COLUMN_NAME", String.class);
                        typeName = (String) columnConfig.getObject("TYPE_NAME", String.class);
                        size = columnConfig.getInt("COLUMN_SIZE");
                        type = columnConfig.getInt("DATA_TYPE");
                        // When the connection maps the JDBC type to no Java class, the class
                        // attribute is empty.
                        classType = connection.getJavaClass(type);
                        fieldname = (String) columnConfig.getObject("DECIMAL_DIGITS", String.class);

                        super.writeEmptyElement(writer, "column", 4,
                                new String[][]{{"name", columnName.toUpperCase()}, {"class", classType != null ? classType.getName() : ""},
                                        {"jdbctype", DBUtils.getJdbcTypeName(type)}, {"dbtype", typeName}, {"length", String.valueOf(size)},
                                        {fieldname != null ? "scale" : null, fieldname}});
                    }
                    super.writeEndElement(writer, 3);

                    sql = Localizer.getStatement(DatabaseExporter.class, "FETCH_ALL", connection).replaceAll("(%table%)", Matcher.quoteReplacement(defaultSchema + connection.getSchemaSeparator() + tableName))
                            .replaceAll("(%where%)", whereClause != null ? whereClause : "");

                    // rowIndex restarts at 1 for every table, while recordCount keeps running
                    // across all tables for progress.
                    rowIndex = 1;

                    // order by the single key column if it looks like an id field
                    name = "";
                    columnName = null;
                    ItemMap columns = sequenceInfo.getKeyColumns();
                    Enumeration keyEnumeration = columns.keys();
                    if (columns.size() == 1) {
                        while (keyEnumeration.hasMoreElements()) {
                            String key = (String) keyEnumeration.nextElement();
                            // A name qualifies only when it is exactly two letters followed by
                            // "id" in any case. For example, ABID or abId qualifies and gives
                            // "order by ABID asc", while CUSTOMERID does not. Otherwise %order%
                            // becomes empty and the database decides the row order.
                            if (StringUtils.matches(key, "(^[a-zA-Z]{2}[iI][dD]$)")) {
                                columnName = key;
                                break;
                            }

                        }
                    }
                    if (columnName != null) {
                        name = "order by " + columnName + " asc";
                    }
                    sql = sql.replaceAll("(%order%)", name);

                    resultSet = DBUtils.executeQuery(jdbcConnection, sql);
                    while (resultSet.next()) {
                        super.writeStartElement(writer, "row", 3, null, new String[][]{{"index", String.valueOf(rowIndex)}});
                        ccount = columnMetaData.size();
                        for (cindex = 0; cindex < ccount; cindex++) {
                            columnConfig = (Configuration) columnMetaData.elementAt(cindex);
                            columnName = ((String) columnConfig.getObject("COLUMN_NAME", String.class)).toUpperCase();
                            // Index 0 of the returned array holds the text and index 2 a boolean
                            // string marking SQL NULL. Non-empty text becomes element content.
                            // Otherwise an empty field is written, with the null pair named only
                            // when the flag parses as true. A null array yields an empty field
                            // without that pair.
                            values = connection.getFieldValue(resultSet, columnName);
                            if (values != null && !values[0].isEmpty()) {
                                super.writeStartElement(writer, "field", 4, values[0],
                                        new String[][]{{Boolean.parseBoolean(values[2]) ? "null" : null, "true"}});
                            } else {
                                super.writeEmptyElement(writer, "field", 4, new String[][]{{values != null && Boolean.parseBoolean(values[2]) ? "null" : null, "true"}});
                            }
                        }
                        super.writeEndElement(writer, 3);
                        rowIndex++;
                        recordCount++;
                        if (progressListener != null) {
                            // The first argument is always 0, the total is the sum of all counts,
                            // and the current value is the number of rows written so far across
                            // all tables.
                            progressListener.setProgress(0L, totalCount, recordCount);
                        }
                    }
                    DBUtils.closeResultSet(resultSet);
                    super.writeEndElement(writer, 2);
                }
            }

            super.writeEndElement(writer, 1);

        } catch (Exception e1) {
            e1.printStackTrace();
            error = true;
        } finally {
            tables.removeAllElements();
            processedSchemas.removeAllElements();
            // Only the column metadata of the last table processed is still referenced here, so
            // only its Configuration entries are cleared.
            if (columnMetaData != null) {
                count = columnMetaData.size();
                for (cindex = 0; cindex < count; cindex++) {
                    ((Configuration) columnMetaData.elementAt(cindex)).clear();
                }
                columnMetaData.removeAllElements();
            }
            if (tableCounts != null) {
                tableCounts.clear();
            }
            if (progressListener != null) {
                // Progress is set to 100 percent whether or not the export succeeded.
                progressListener.setPercent(100.0F);
            }
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeConnection(jdbcConnection);
        }
        // The thrown exception carries no cause; the original was only printed above.
        if (error) {
            throw new XMLStreamException();
        }
    }

    // Both names are upper-cased, and an entry's schema must resolve to exactly the upper-cased
    // schema. The first matching entry whose include pattern matches, or is null, and whose
    // exclude pattern does not match, or is null, accepts the table. For example, with {"APP",
    // "T_.*", "T_TMP.*"}, APP.T_ORDER is exported, while APP.T_TMP1 and APP.X are not.
    private boolean isExportedTable(String defaultSchema, String tableName) {
        boolean isExportedTable = false;

        defaultSchema = defaultSchema.toUpperCase();
        tableName = tableName.toUpperCase();

        int size = exportSchemas.size();
        String string;
        String include, exclude;
        for (int i = 0; i < size; i++) {
            string = ((String[]) exportSchemas.elementAt(i))[0];
            if (connection.resolveSchema(string).equals(defaultSchema)) {
                include = ((String[]) exportSchemas.elementAt(i))[1];
                exclude = ((String[]) exportSchemas.elementAt(i))[2];

                if (((include == null) || StringUtils.matches(tableName, include)) && (exclude == null || !StringUtils.matches(tableName, exclude))) {
                    isExportedTable = true;
                    break;
                }
            }
        }
        return isExportedTable;
    }

    // The schema only has to match one export entry. The condition comes from the table name
    // alone, so tables with the same name in different exported schemas get the same clause. For
    // example, {"ORDERS" -> "STATUS = 1"} yields "where STATUS = 1", and an absent key yields
    // null.
    private String whereClause(String defaultSchema, String tableName) {
        String whereClause = null;
        String schema = defaultSchema.toUpperCase();
        whereClause = (String) exportSchemas.stream().filter(ss -> schema.equals(connection.resolveSchema(((String[]) ss)[0])) && whereClauses != null && whereClauses.containsKey(tableName))
                .map(ss -> "where " + (String) whereClauses.get(tableName)).findFirst().orElse(null);
        return whereClause;
    }

    // This counts with the same test the export uses, so the count matches the number of table
    // elements written.
    private int countExportedTables(Vector tables) {
        int count = 0;
        int tcount = tables.size();
        for (int tableIndex = 0; tableIndex < tcount; tableIndex++) {
            SequenceInfo currentTable = (SequenceInfo) tables.elementAt(tableIndex);
            if (isExportedTable(currentTable.getSchema(), currentTable.getTableName())) {
                count++;
            }
        }
        return count;
    }

    // If the caller passes a vector, it is filled with the exported tables in foreign-key order and
    // left filled. With null, a temporary vector is used and emptied. Failures are printed, and
    // whatever counts were gathered so far are returned.
    public Hashtable tableRowCounts(Vector tables) {
        String defaultSchema;
        String tableName;

        Vector processedSchemas = new Vector(0);

        String sql;

        int type;

        String name = null;

        SequenceInfo sequenceInfo = null;

        String whereClause = null;

        ResultSet resultSet = null;
        Connection jdbcConnection = null;
        Hashtable tableCounts = new Hashtable(0);

        // A caller-supplied vector is remembered here so that finally leaves it filled rather than
        // emptying it.
        boolean clear = tables != null;
        if (tables == null) {
            tables = new Vector(0);
        }
        try {
            jdbcConnection = connection.openConnection(connection.getConnectionInfo());

            for (String inspectedSchema : inspectedSchemas) {
                name = connection.resolveSchema(inspectedSchema);
                if (!processedSchemas.contains(name)) {
                    Vector values = DBUtils.getTables(connection, jdbcConnection, name, null, null);
                    if (values != null) {
                        for (Object table : values) {
                            ((SequenceInfo) table).setSourceSchema(inspectedSchema);
                            tables.addElement(table);
                        }
                        values.removeAllElements();
                    }
                    processedSchemas.addElement(name);
                }
            }
            int tindex;
            // After a removal, the index steps back so the element shifted into the freed slot is
            // not skipped.
            for (tindex = 0; tindex < tables.size(); tindex++) {
                sequenceInfo = (SequenceInfo) tables.elementAt(tindex);
                defaultSchema = sequenceInfo.getSchema();
                tableName = sequenceInfo.getTableName();
                whereClause = whereClause(defaultSchema, tableName);
                if (!isExportedTable(defaultSchema, tableName)) {
                    tables.remove(tindex);
                    tindex--;
                    continue;
                } else {
                    sql = Localizer.getStatement(DatabaseExporter.class, "FETCH_ALL_COUNT", connection).replaceAll("(%table%)", Matcher.quoteReplacement(defaultSchema + connection.getSchemaSeparator() + tableName))
                            .replaceAll("(%where%)", whereClause != null ? whereClause : "");
                }
                // The type variable holds the row count; a query without a result row counts as 0.
                resultSet = DBUtils.executeQuery(jdbcConnection, sql);
                if (resultSet.next()) {
                    type = resultSet.getInt("COUNT");
                } else {
                    type = 0;
                }
                DBUtils.closeResultSet(resultSet);
                tableCounts.put(defaultSchema + connection.getSchemaSeparator() + tableName, type);
            }
            // the tables in foreign-key order (referenced tables first), as exportTo writes them
            Graph graph = GraphFactory.create(tables);
            graph.resolve();
            // When the graph has cycles, the tables stay in collection order and nothing is
            // thrown. Unlike in writeTables, unresolved references are not checked here.
            if (graph.findCycles().isEmpty()) {
                Vector ordered = graph.sortTopologically(true);
                // retainAll drops anything in the sorted result that is not one of the filtered
                // tables before the caller's vector is refilled.
                ordered.retainAll(tables);
                tables.clear();
                tables.addAll(ordered);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // If an exception stops the loop early, a caller-supplied vector can still hold
            // unfiltered and unsorted tables.
            if (!clear) {
                tables.removeAllElements();
            }
            processedSchemas.removeAllElements();
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeConnection(jdbcConnection);
        }

        return tableCounts;
    }

    /**
     * get the max value of all primary key id fields
     */
    public Hashtable sequenceMaxima(Vector nextSequenceValues) {

        String defaultSchema = null;

        Vector processedSchemas = new Vector(0);
        String sql;
        Vector values;
        int type;

        String name = null;

        SequenceInfo sequenceInfo = null;
        String idfield = null;
        String tableName = null;

        String whereClause = null;

        ResultSet resultSet = null;
        Connection jdbcConnection = null;
        Hashtable sequenceStarts = new Hashtable(0);
        int tindex;

        // As in tableRowCounts, a caller-supplied vector is left holding the tables that were
        // kept, and an internal one is emptied.
        boolean clear = nextSequenceValues != null;

        if (nextSequenceValues == null) {
            nextSequenceValues = new Vector(0);
        }
        try {
            jdbcConnection = connection.openConnection(connection.getConnectionInfo());

            for (String inspectedSchema : inspectedSchemas) {
                name = connection.resolveSchema(inspectedSchema);
                if (!processedSchemas.contains(name)) {
                    values = DBUtils.getTables(connection, jdbcConnection, name, null, null);
                    if (values != null) {
                        for (Object table : values) {
                            ((SequenceInfo) table).setSourceSchema(inspectedSchema);
                            nextSequenceValues.addElement(table);
                        }
                        values.removeAllElements();
                    }
                    processedSchemas.addElement(name);
                }
            }
            for (tindex = 0; tindex < nextSequenceValues.size(); tindex++) {
                sequenceInfo = (SequenceInfo) nextSequenceValues.elementAt(tindex);
                defaultSchema = sequenceInfo.getSchema();
                tableName = sequenceInfo.getTableName();
                whereClause = whereClause(defaultSchema, tableName);
                // A table is kept only when it is exported and has a sequence; all other tables
                // are removed from the vector.
                if (isExportedTable(defaultSchema, tableName) && connection.hasSequence(defaultSchema, tableName)) {

                    idfield = null;
                    for (String fieldname : sequenceInfo.getFieldNames()) {
                        // Unlike the ordering rule in writeTables, this match is case-sensitive
                        // and uses the first matching field. For example, ABID qualifies but abId
                        // does not.
                        if (StringUtils.matches(fieldname, "^[A-Z]{2}ID$")) {
                            idfield = fieldname;
                            break;
                        }
                    }
                    if (idfield == null) {
                        Localizer.log(Level.WARNING, "Expected idfield unknown for table " + tableName + ", ignored for sequence list");
                        // A table with a sequence but no matching id field is dropped from the
                        // vector with a warning and gets no entry in the map.
                        nextSequenceValues.remove(tindex);
                        tindex--;
                        continue;
                    } else {
                        // %field% needs no quoting because a matching name contains only letters.
                        sql = Localizer.getStatement(DatabaseExporter.class, "FETCH_MAX_VALUE", connection).replaceAll("(%field%)", idfield)
                                .replaceAll("(%table%)", Matcher.quoteReplacement(defaultSchema + connection.getSchemaSeparator() + tableName))
                                .replaceAll("(%where%)", whereClause != null ? whereClause : "");
                    }
                } else {
                    nextSequenceValues.remove(tindex);
                    tindex--;
                    continue;
                }
                // The map key is the qualified name. For example, ids 1 to 41 give 41, and an
                // empty or fully filtered table gives -1. After a failure, the entries gathered so
                // far are returned.
                resultSet = DBUtils.executeQuery(jdbcConnection, sql);
                if (resultSet.next()) {
                    type = resultSet.getInt("MAXVAL");
                } else {
                    type = -1;
                }
                DBUtils.closeResultSet(resultSet);
                sequenceStarts.put(defaultSchema + connection.getSchemaSeparator() + tableName, type);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (!clear) {
                nextSequenceValues.removeAllElements();
            }
            processedSchemas.removeAllElements();
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeConnection(jdbcConnection);
        }

        return sequenceStarts;
    }

    public static Properties defaultProperties() {
        // These keys are meant for exportTo. The comment text comes from COMMENT_BACKUP, lines end
        // with CRLF, and indentation is two spaces.
        String comment = Localizer.getString(DatabaseExporter.class, "COMMENT_BACKUP");
        Properties properties = new Properties();
        properties.setProperty("PARAM_ENCODING", "UTF-8");
        properties.setProperty("PARAM_WRITE_COMMENT", comment);
        properties.setProperty("PARAM_WRITE_LINE_SEPARATOR", "\r\n");
        properties.setProperty("PARAM_WRITE_INDENTATION", "  ");
        return properties;
    }

    /**
     * Implementation specific notification method.
     */
    private void reportProgress(int index, String string) {
        // Without a listener nothing happens. Otherwise the index and the text, with ELLIPSIS
        // appended, go to setStepStatus.
        if (progressListener != null) {
            progressListener.setStepStatus(index, string + ArrayUtil.ELLIPSIS);
        }
    }

    /**
     * Implementation specific notification method.
     */
    private void reportStatus(String string) {
        // ELLIPSIS is appended to mark an ongoing step. Without a listener nothing happens.
        if (progressListener != null) {
            progressListener.setStatus(string + ArrayUtil.ELLIPSIS);
        }
    }

    /**
     * Implementation specific notification method.
     */
    private void reportMessage(String string) {
        // Unlike reportStatus, the text is passed on without an ellipsis.
        if (progressListener != null) {
            progressListener.setStatus(string);
        }
    }

    public Hashtable readTableRowCounts(Vector tables) {
        // This returns the same result and has the same effect on the given vector as
        // tableRowCounts.
        return tableRowCounts(tables);
    }
}
