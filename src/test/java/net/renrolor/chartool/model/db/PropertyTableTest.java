/*
 * Tests PropertyTable on a real H2 database. They cover creating a table and opening it again from
 * its catalog, row insert, select, update and delete, and key and row queries with conditions,
 * ordering and paging. They also cover listing, checking and dropping tables, and serving the
 * database over TCP. setUp drops every table in the test database and clears the shared table
 * cache. tearDown clears the cache again, which also drops the connection it keeps for the
 * database, as the server test shows.
 */
package net.renrolor.chartool.model.db;

import static net.renrolor.chartool.model.db.SimpleCondition.Operator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.ScriptPropertyValue;
import net.renrolor.chartool.model.property.SlotPropertyValue;
import net.renrolor.chartool.ui.component.RPIcon;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Property tables on a real H2 database in the test app home. */
public class PropertyTableTest {
    private static final String DB = "pttest";

    @Before
    public void setUp() {
        // Tables are dropped first and the cache is cleared after, so no cached instance outlives
        // its table.
        PropertyTable.deleteAllPropertyTables(DB);
        PropertyTable.clearPropertyTableCache();
    }

    @After
    public void tearDown() {
        PropertyTable.clearPropertyTableCache();
    }

    private static PropertyDescriptor pd(String aName, PropertyDescriptorType aType) {
        return new PropertyDescriptor(aName, aType);
    }

    /**
     * Turns each descriptor into one string that holds its default value, slot flag, visibility
     * and script-cache flag. Two maps can then be compared as lists, in iteration order.
     */
    private static List<String> describe(PropertyDescriptorMap aMap) {
        List<String> list = new ArrayList<String>();
        for (PropertyDescriptor pd : aMap)
            list.add(pd + " default=" + pd.getDefaultValue() + " slotMod=" + pd.isSlotModifiable()
                    + " vis=" + pd.getVisibility() + " cache=" + pd.isCacheableScriptValue());
        return list;
    }

    /**
     * The order here matches the constructor's arguments after the descriptors: type, then game,
     * description, source and name.
     */
    private static List<String> info(PropertyTable aTable) {
        return Arrays.asList(aTable.getType(), aTable.getGame(), aTable.getDescription(), aTable.getSource(), aTable.getName());
    }

    @Test
    public void createdTableOpensAgainFromTheCatalog() {
        // Several values below contain colons or apostrophes, and they must come back unchanged
        // when the table is opened again.
        PropertyDescriptor name = new PropertyDescriptor("name", PropertyDescriptorType.STRING, "Power name", null, "The power's name: short");
        name.setDefaultValue("none: yet");
        PropertyDescriptor cost = new PropertyDescriptor("cost", PropertyDescriptorType.NUMBER, null, "PRICE", null);
        cost.setDefaultValue(new BigDecimal("1.5"));
        PropertyDescriptor used = pd("used", PropertyDescriptorType.BOOLEAN);
        used.setDefaultValue(Boolean.FALSE);
        PropertyDescriptor attack = pd("attack", PropertyDescriptorType.SCRIPT);
        attack.setScript("name == '' ? 0 : cost + 1");
        attack.setCacheableScriptValue(false);
        PropertyDescriptor weapon = pd("weapon", PropertyDescriptorType.SLOT);
        weapon.setSlotModifiable(true);
        PropertyDescriptor level = pd("level", PropertyDescriptorType.STRING);
        level.setGamePropertyName("stats.level");
        PropertyDescriptorMap pds = new PropertyDescriptorMap(name, cost, used, pd("icon", PropertyDescriptorType.IMAGE),
                attack, weapon, level, pd("extra", PropertyDescriptorType.MAP));

        PropertyTable made = new PropertyTable(DB, "ptPower", pds, "Game: one", "It's a table", "core", "Powers");
        new PropertyTable(DB, "roles", pds, "Other", null, null, null);
        // The descriptor map holds eight properties, but MAP properties get no column, so seven
        // remain.
        assertEquals(7, made.getProperties().size()); // the MAP has no column
        // A table made twice is an error, and later writes are still committed.
        try {
            new PropertyTable(DB, "roles", pds, "Other", null, null, null);
            fail("made a table twice");
        } catch (IllegalStateException e) {
        }
        PropertyMap row = new PropertyMap();
        row.setPropertyDescriptors(made.getProperties());
        row.put("name", "Fire");
        made.insert(row, null);

        // With the cache cleared, both tables are rebuilt from what the database stored about
        // them.
        PropertyTable.clearPropertyTableCache();
        PropertyTable power = PropertyTable.getPropertyTable(DB, "ptPower");
        assertEquals(Arrays.asList("ptPower", "Game: one", "It's a table", "core", "Powers"), info(power));
        assertEquals(describe(made.getProperties()), describe(power.getProperties()));
        assertEquals("Fire", power.select(row.getKey()).get("name"));
        PropertyTable feat = PropertyTable.getPropertyTable(DB, "roles");
        // "roles" was made with a null description, source and name, and they come back as null.
        assertEquals(Arrays.asList("roles", "Other", null, null, null), info(feat));
        assertEquals(describe(made.getProperties()), describe(feat.getProperties()));
    }

    @Test
    public void rowsAreInsertedSelectedUpdatedAndDeleted() {
        PropertyDescriptor slot = pd("weapon", PropertyDescriptorType.SLOT);
        slot.setSlotDataType("weapons");
        PropertyDescriptor weight = pd("weight", PropertyDescriptorType.NUMBER);
        weight.setGamePropertyName("stats.weight");
        PropertyDescriptor power = pd("power", PropertyDescriptorType.SCRIPT);
        // The hyphen in the table name is accepted. The script property has no script set, and
        // each row gives its own script value.
        PropertyTable table = new PropertyTable(DB, "pt-Item", new PropertyDescriptorMap(pd("name", PropertyDescriptorType.STRING),
                pd("bonus", PropertyDescriptorType.NUMBER), pd("magic", PropertyDescriptorType.BOOLEAN),
                pd("icon", PropertyDescriptorType.IMAGE), power, slot, weight), null, null, null, null);

        PropertyMap row = new PropertyMap();
        row.setPropertyDescriptors(table.getProperties());
        row.put("name", "Sword");
        row.put("bonus", new BigDecimal("3"));
        row.put("magic", Boolean.TRUE);
        row.put("icon", new RPIcon("icons/sword.png"));
        row.put("power", power.createScriptValue("7"));
        row.put("weapon", new SlotPropertyValue("weapons", "Long sword"));
        // The value is stored under the game property name. The trailing zero is lost, so it reads
        // back as "2.5".
        row.put("stats.weight", new BigDecimal("2.50"));
        table.insert(row, null);
        Long key = row.getKey();
        assertNotNull(key);
        row.put("name", "Axe");
        row.put("power", power.createScriptValue("'sword'"));
        // The same row object is inserted again with the explicit key 100, and that key replaces
        // the one on the row.
        table.insert(row, 100L);
        assertEquals(Long.valueOf(100), row.getKey());

        table.select(key);
        // Select must still work after every connection is closed under it.
        PropertyTable.closeAllConnections(); // the kept key statement's connection is closed
        PropertyMap read = table.select(key);
        assertEquals(key, read.getKey());
        assertEquals("Sword", read.get("name"));
        assertEquals(new BigDecimal("3"), read.get("bonus"));
        assertEquals(Boolean.TRUE, read.get("magic"));
        assertEquals("icons/sword.png", ((RPIcon) read.get("icon")).getDescription());
        // Script values are stored and then run when they are read: "7" gives the number 7, and
        // "'sword'" gives the text "sword" even with a null context.
        assertEquals(new BigDecimal("7"), ((ScriptPropertyValue) read.get("power")).execute(read));
        SlotPropertyValue weapon = (SlotPropertyValue) read.get("weapon");
        assertEquals(Arrays.asList("weapons", "Long sword"), Arrays.asList(weapon.getType(), weapon.getName()));
        assertEquals("2.5", read.get("stats.weight"));
        // A dotted game property name also makes a nested map under its first part.
        assertTrue(read.get("stats") instanceof PropertyMap);
        assertEquals("Axe", table.select(100L).get("name"));
        assertEquals("sword", ((ScriptPropertyValue) table.select(100L).get("power")).execute(null));
        // A key with no row gives null rather than an exception.
        assertNull(table.select(999L));

        read.put("name", "Dagger");
        read.put("bonus", new BigDecimal("12.5"));
        table.update(read);
        assertEquals("Dagger", table.select(key).get("name"));
        // An update that doesn't change the game property keeps its stored value.
        assertEquals("2.5", table.select(key).get("stats.weight"));
        assertEquals(new BigDecimal("12.5"), table.select(key).get("bonus"));
        table.delete(key);
        assertNull(table.select(key));
        // Update and delete of a key that is no longer there both throw IllegalArgumentException.
        try {
            table.update(read);
            fail("updated a missing key");
        } catch (IllegalArgumentException e) {
        }
        try {
            table.delete(key);
            fail("deleted a missing key");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void keysAndRowsAreFilteredOrderedAndPaged() {
        PropertyTable table = new PropertyTable(DB, "ptGear", new PropertyDescriptorMap(pd("name", PropertyDescriptorType.STRING),
                pd("cost", PropertyDescriptorType.NUMBER)), null, null, null, null);
        List<Long> keys = new ArrayList<Long>();
        // Costs are 1 to 4 in this order, so Bow = 1, Axe = 2, Club = 3 and a row with a null name
        // = 4.
        for (String name : new String[] { "Bow", "Axe", "Club", null }) {
            PropertyMap row = new PropertyMap();
            row.setPropertyDescriptors(table.getProperties());
            row.put("name", name);
            row.put("cost", new BigDecimal(keys.size() + 1));
            table.insert(row, null);
            keys.add(row.getKey());
        }
        OrderBy[] byCost = { new OrderBy("cost", true) };
        assertEquals(Arrays.asList(keys.get(3), keys.get(2), keys.get(1), keys.get(0)),
                table.keyset(new OrderBy[] { new OrderBy("cost", false) }, null));
        // Conditions use upper-case column names, while OrderBy uses the property name. The null
        // name is filtered out, which leaves Axe, Bow, Club.
        assertEquals(Arrays.asList(keys.get(1), keys.get(0), keys.get(2)),
                table.keyset(new OrderBy[] { new OrderBy("name", true) }, new SimpleCondition("NAME", IS_NOT_NULL, null)));
        assertEquals(Arrays.asList(keys.get(1)), table.keyset(byCost, new SimpleCondition("NAME", EQUALS, "Axe")));
        // IN {1, 3} matches Bow and Club. The BETWEEN on the next line includes both ends, so
        // costs 2 and 3 give Axe and Club.
        assertEquals(Arrays.asList(keys.get(0), keys.get(2)), table.keyset(byCost, new SimpleCondition("COST", IN, new Object[] { 1, 3 })));
        assertEquals(Arrays.asList(keys.get(1), keys.get(2)), table.keyset(byCost, new SimpleCondition("COST", BETWEEN, new Object[] { 2, 3 })));
        assertEquals(Arrays.asList(keys.get(2)), table.keyset(byCost, new SimpleCondition("NAME", LIKE, "C%")));
        assertEquals(Arrays.asList(keys.get(3)), table.keyset(byCost, new SimpleCondition("NAME", IS_NULL, null)));

        // Costs below 3 are Axe (2) and Bow (1); in descending order Axe comes first.
        List<PropertyMap> rows = table.selectRows(new OrderBy[] { new OrderBy("cost", false) }, new SimpleCondition("COST", LESS_THAN, 3));
        assertEquals(2, rows.size());
        assertEquals("Axe", rows.get(0).get("name"));
        assertEquals(new BigDecimal("1"), rows.get(1).get("cost"));
        // By ascending cost this skips Bow and returns the next two rows, Axe then Club.
        rows = table.selectRows(1, 2, byCost, null);
        assertEquals(Arrays.asList(keys.get(1), keys.get(2)), Arrays.asList(rows.get(0).getKey(), rows.get(1).getKey()));
        assertEquals("Club", rows.get(1).get("name"));
        // A page past the end of the table is empty, not an error.
        assertEquals(0, table.selectRows(1000, 1000, byCost, null).size());
    }

    @Test
    public void tablesAreListedCheckedAndDropped() throws Exception {
        PropertyDescriptorMap pds = new PropertyDescriptorMap(pd("name", PropertyDescriptorType.STRING));
        new PropertyTable(DB, "ptOne", pds, "G", null, null, null);
        new PropertyTable(DB, "ptTwo", pds, "G", null, null, null);
        // The plain table is made over raw JDBC, and the URL is formatted with the upper-case
        // database name.
        try (Connection c = DriverManager.getConnection(PropertyTable.DATABASE_CONNECTION_URL.format(new Object[] { "PTTEST" }))) {
            c.createStatement().execute("CREATE TABLE PLAIN (ID INT)");
        }
        // Table names come back in upper case and include tables that aren't property tables. They
        // are sorted, since no order is set.
        assertEquals(Arrays.asList("PLAIN", "PTONE", "PTTWO"), sorted(PropertyTable.getTableNames(DB)));
        assertTrue(PropertyTable.isPropertyTableValid(DB, "ptOne"));
        assertFalse(PropertyTable.isPropertyTableValid(DB, "plain"));

        PropertyTable one = PropertyTable.getPropertyTable(DB, "ptOne");
        // The cache returns the same instance until it is cleared.
        assertSame(one, PropertyTable.getPropertyTable(DB, "ptOne"));
        PropertyTable.clearPropertyTableCache();
        assertNotSame(one, PropertyTable.getPropertyTable(DB, "ptOne"));

        PropertyTable.deletePropertyTable(DB, "ptOne");
        assertFalse(PropertyTable.isPropertyTableValid(DB, "ptOne"));
        // Connections are closed before the tables are listed again.
        PropertyTable.closeAllConnections();
        assertEquals(Arrays.asList("PLAIN", "PTTWO"), sorted(PropertyTable.getTableNames(DB)));
        PropertyTable.deleteAllPropertyTables(DB);
        // deleteAllPropertyTables also drops the plain table.
        assertEquals(0, PropertyTable.getTableNames(DB).size());
    }

    private static int sessions(Connection aConnection) throws Exception {
        // H2 lists one row per open session, so this counts the connections currently open to the
        // database.
        ResultSet rs = aConnection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sorted(List<String> aList) {
        java.util.Collections.sort(aList);
        return aList;
    }

    @Test
    public void serverModeServesOpenedDatabasesOverTcp() throws Exception {
        int port;
        // Binding port 0 gives a free port, and closing the socket frees it for the H2 server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PropertyTable table = new PropertyTable(DB, "ptServed", new PropertyDescriptorMap(pd("name", PropertyDescriptorType.STRING)),
                null, null, null, null);
        PropertyMap row = new PropertyMap();
        row.setPropertyDescriptors(table.getProperties());
        row.put("name", "before");
        table.insert(row, null);
        Long before = row.getKey();

        // The table and row were made before server mode starts, and the same table object must
        // keep working after it.
        PropertyTable.startServerMode(port);
        try {
            assertEquals("before", table.select(before).get("name"));
            row.put("name", "after");
            table.insert(row, null);
            // The server is reached through the database's absolute file path and its upper-case
            // name.
            String url = "jdbc:h2:tcp://localhost:" + port + "/" + new File(PropertyTable.DATABASE_PATH, "PTTEST").getAbsolutePath();
            try (Connection c = DriverManager.getConnection(url)) {
                // In descending name order, "before" sorts ahead of "after".
                ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM PTSERVED ORDER BY NAME DESC");
                assertTrue(rs.next() && "before".equals(rs.getString(1)) && rs.next() && "after".equals(rs.getString(1)));
                // One connection is kept for the database and the cache clears it.
                int sessions = sessions(c);
                table.select(before);
                table.keyset(null, null);
                // Select and keyset both reuse the one kept connection, so the session count
                // doesn't change.
                assertEquals(sessions, sessions(c));
                PropertyTable.clearPropertyTableCache();
                // After the cache is cleared, only this test's own session is left.
                assertEquals(1, sessions(c));
            }
            PropertyTable.closeAllConnections();
            // Once the server is shut down, the table layer can no longer reach the database, and
            // getTableNames throws.
            Server.shutdownTcpServer("tcp://localhost:" + port, PropertyTable.serverPassword, true, false);
            try {
                PropertyTable.getTableNames(DB);
                fail("not served over TCP");
            } catch (IllegalStateException e) {
            }
        } finally {
            // serverPassword is a static field, so it is reset here even if the test fails, so
            // that later tests don't see it.
            PropertyTable.serverPassword = null;
        }
    }
}
