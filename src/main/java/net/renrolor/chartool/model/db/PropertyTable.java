package net.renrolor.chartool.model.db;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrolor.chartool.model.property.AbstractScript;
import net.renrolor.chartool.model.property.PropertyDescriptor;
import net.renrolor.chartool.model.property.PropertyDescriptorMap;
import net.renrolor.chartool.model.property.PropertyDescriptorSet;
import net.renrolor.chartool.model.property.PropertyDescriptorType;
import net.renrolor.chartool.model.property.PropertyMap;
import net.renrolor.chartool.model.property.PropertySettings;
import net.renrolor.chartool.model.property.PropertyVisibility;
import net.renrolor.chartool.model.property.Script;
import net.renrolor.chartool.model.property.SlotPropertyValue;
import net.renrolor.lib.AppUtil;
import net.renrolor.lib.GUID;

import org.h2.tools.Server;

/**
 * The PropertyDescriptorSet keeps the information about registered tables. This class keeps track of a
 * table in the database. When creating a table one object is passed and a table is created to represent
 * the object. There has to be information to identify the table, descriptions about the object, and
 * metadata about the values in the table. Each table is kept in a database. In addition a keyset needs
 * to be stored.
 * 
 * <p>This class keeps this table as 3 parts: the table name, the keyset name (that is just the table name
 * followed by _SEQUENCE), and a preset list of prepared statments.
 */
@XStreamAlias("property-set")
@XStreamConverter(PropertyDescriptorSet.PropertyDescriptorSetConverter.class)
public class PropertyTable extends PropertyDescriptorSet {

    // This holds the database that this table is stored in.
    private transient String database;

    // This holds the name of the table.
    private transient String table;

    // This keeps the TRANSIENT data for this class.
    private transient String columnSelect;
    private transient String readSelect;
    private transient String update;
    private transient String insert;
    private transient String delete;
    private transient PreparedStatement keyReadStatement;

    /** Used to store the scripts associated with columns. */
    private transient Map<String, Script> cachedScripts = null;

    /** This holds default drivers class name, in this case h2. */
    public static final String DRIVER_CLASS_NAME = "org.h2.Driver";

    /** This defines the location of the database files. */
    public static final File DATABASE_PATH = AppUtil.getAppHome("database");

    /**
     * This defines the connection URL to the database. It takes one argument {0}, path, which is the path to
     * the database (before adding .h2.db). Everything else is a constant.
     */
    public static final MessageFormat DATABASE_CONNECTION_URL =
        new MessageFormat("jdbc:h2:" + DATABASE_PATH.getAbsolutePath() + "\\{0}");

    /**
     * This defines the connection URL to the remote database. It takes three arguments: the path to the
     * database (before adding .h2.db), the host name, and the port the server is running on. Everything else
     * is a constant.
     */
    public static final MessageFormat REMOTE_DATABASE_CONNECTION_URL =
        new MessageFormat("jdbc:h2:tcp://{1}:{2}/{0}");

    /**
     * This defines the SQL to get the column names and their remarks. It takes one argument, the table name.
     */
    public static final MessageFormat COLUMN_NAME_SQL =
        new MessageFormat("SELECT column_name, remarks FROM information_schema.columns WHERE table_name=''{0}'' AND table_schema=SCHEMA()");

    /**
     * This defines the SQL that is used to get the sequence name for a specific table name. It takes one
     * argument the table name. This is used to validate a sequence name exists.
     */
    public static final MessageFormat SEQUENCE_NAME_SQL =
        new MessageFormat("SELECT sequence_name FROM information_schema.sequences WHERE sequence_name = ''{0}_SEQUENCE''");

    /**
     * This defines the SQL that is used to create a table. It takes 2 arguments. The first is the table name,
     * the second is a comma delimitted list of columns with their types.
     */
    public static final MessageFormat CREATE_TABLE_SQL =
        new MessageFormat("CREATE TABLE \"{0}\" ({1})");

    /**
     * This SQL is used to set a remark (comment) for a specific column. It takes 3 arguments: the name of the
     * table, the name of the column, and the value for the comment.
     */
    public static final MessageFormat SET_COLUMN_COMMENT_SQL =
        new MessageFormat("COMMENT ON COLUMN \"{0}\".\"{1}\" IS ''{2}''");

    /**
     * Defines the column create for a string column type. The argument is the column name.
     */
    public static final MessageFormat CREATE_STRING_COLUMN_SQL =
        new MessageFormat(", \"{0}\" VARCHAR");

    /**
     * Defines the column create for a number column type. The argument is the column name.
     */
    public static final MessageFormat CREATE_NUMBER_COLUMN_SQL =
        new MessageFormat(", \"{0}\" DECIMAL(32, 2)");

    /**
     * Defines the column create for a boolean column type. The argument is the column name.
     */
    public static final MessageFormat CREATE_BOOLEAN_COLUMN_SQL =
        new MessageFormat(", \"{0}\" BOOLEAN");

    /**
     * Defines the primary key column creation: it takes one argument, the table name.
     */
    public static final MessageFormat CREATE_TABLE_PRIMARY_KEY_SQL =
        new MessageFormat("\"{0}_ID\" BIGINT PRIMARY KEY");

    /**
     * Defines the user extension column creation: it takes one argument, the table name.
     */
    public static final MessageFormat CREATE_TABLE_USER_EXTENSION_SQL =
        new MessageFormat(", \"{0}_USER_EXTENSION\" BOOLEAN");

    /**
     * This defines the SQL to create a sequence. It takes one argument, the table name.
     */
    public static final MessageFormat CREATE_SEQUENCE_SQL =
        new MessageFormat("CREATE SEQUENCE \"{0}_SEQUENCE\"");

    /**
     * This defines the SQL select a row based on the primary key. It takes 2 arguments: the table name and
     * the comma separated list of columns.
     */
    public static final MessageFormat SELECT_BY_PRIMARY_KEY_SQL =
        new MessageFormat("SELECT {1}, \"{0}_ID\", \"{0}_USER_EXTENSION\" FROM \"{0}\" WHERE \"{0}_ID\" = ?");

    /**
     * This defines the SQL update a single row. It takes 2 arguments: the table name and comma separated
     * column = ? list with the last value being the primary key.
     */
    public static final MessageFormat UPDATE_BY_PRIMARY_KEY_SQL =
        new MessageFormat("UPDATE \"{0}\" SET {1}, \"{0}_USER_EXTENSION\" = ? WHERE \"{0}_ID\" = ?");

    /**
     * This defines the SQL to insert a new row. It takes 3 arguments: the table name, the comma delimitted
     * set of columns to insert, and a comma delimitted list of ? for the inserted values. The parital ID is
     * the last value for the set.
     */
    public static final MessageFormat INSERT_SQL =
        new MessageFormat("INSERT INTO \"{0}\" ({1}, \"{0}_ID\", \"{0}_USER_EXTENSION\") VALUES ({2}, ?, ?)");

    /**
     * This defines the SQL to delete a single row. It takes one argument, the table name.
     */
    public static final MessageFormat DELETE_BY_PRIMARY_KEY_SQL =
        new MessageFormat("DELETE FROM \"{0}\" WHERE \"{0}_ID\" = ?");

    /**
     * Defines the SQL for selecting an ordered list of keyed values. This uses 3 arguments; the table name,
     * the ORDER BY command, and the WHERE CLAUSE.
     */
    public static final MessageFormat SELECT_ORDERED_KEYSET_SQL =
        new MessageFormat("SELECT \"{0}_ID\" FROM \"{0}\" {2} {1}");

    /**
     * Defines the SQL for getting the next key value. It uses the table name as an argument.
     */
    public static final MessageFormat NEXT_KEY_VALUE_SQL =
        new MessageFormat("SELECT NEXT VALUE FOR \"{0}_SEQUENCE\" FROM DUAL");

    /**
     * Defines the SQL for getting an ordered list of rows. This uses 4 arguments: the table name, the ORDER
     * BY command, the WHERE CLAUSE, and the columns to select.
     */
    public static final MessageFormat SELECT_ORDERED_ROWS_SQL =
        new MessageFormat("SELECT {3}, \"{0}_ID\", \"{0}_USER_EXTENSION\" FROM \"{0}\" {2} {1}");

    /**
     * Defines the SQL for getting an ordered list of rows starting at a specific row number. This uses 6
     * arguments: the table name, the ORDER BY command, the WHERE CLAUSE, the columns to select, the maximum
     * number of rows to return (LIMIT), and the number of rows to skip (OFFSET).
     */
    public static final MessageFormat SELECT_ORDERED_ROWS_BY_ROWNUMBER_SQL =
        new MessageFormat("SELECT {3}, \"{0}_ID\", \"{0}_USER_EXTENSION\" FROM \"{0}\" {2} {1} LIMIT {4} OFFSET {5}");

    /**
     * Defines the SQL for dropping a table.
     */
    public static final MessageFormat DROP_TABLE_SQL =
        new MessageFormat("DROP TABLE \"{0}\"");

    /**
     * Defines the SQL for dropping a sequence. The only argument is the table name.
     */
    public static final MessageFormat DROP_SEQUENCE_SQL =
        new MessageFormat("DROP SEQUENCE \"{0}_SEQUENCE\"");

    /**
     * This defines the SQL to get the list of tables in the database. It takes no arguments.
     */
    public static final String TABLE_LIST_SQL =
        "SELECT t.TABLE_NAME FROM INFORMATION_SCHEMA.TABLES t WHERE TABLE_TYPE='TABLE'";

    /**
     * This matches the "remarks" strings. The values in the remarks are:
     * 1 - property name
     * 2 - display name
     * 3 - data type (Enum of PropertyDescriptorType)
     * 4 - source
     * 5 - slot modifiable
     * 6 - visibility
     * 7 - default value (according to data type)
     * 8 - description for user
     * 9 - cache script value flag
     * 10 - script
     */
    public static final Pattern SPLIT_REMARKS = Pattern.compile("^(.*?) : (.*?) : (.*?) : (.*?) : (.*?) : (.*?) : (.*?) : (.*?) : (.*?) : (.*)$", Pattern.DOTALL);

    // This is the logger.
    private static final Logger LOGGER = Logger.getLogger(PropertyTable.class.getName());

    // This keeps a map of all the requested connections, with the database name as the key. This is used to
    // keep references to save the connection and make sure that connections are not created unnecessaraly.
    private static final Map<String, Connection> CONNECTIONS = Collections.synchronizedMap(new HashMap<String, Connection>());

    // This keeps a map of lock objects for each connection. This map is populated from the connections object.
    private static final Map<Connection, Lock> CONNECTION_LOCKS = Collections.synchronizedMap(new IdentityHashMap<Connection, Lock>());

    // This creates the driver used to access the tables.
    static {

        // Loads the jdbc driver class.
        try {
            // A failure is only logged; connections to the database will fail later.
            Class.forName(DRIVER_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            LOGGER.log(Level.WARNING, "Could not load the database driver!", e);
        }
    }
    
    // The name of the temporary variable used to pass the value to script expressions.
    public static final String VALUE_ARG = "rpValue";
    
    // The name of the temporary variable used to pass the table property set to script expressions.
    public static final String TABLE_ARG = "rpTable";

    /** This cache of property tables, maps the combination of the database name and table to a table. */
    public static final Map<String, SoftReference<PropertyTable>> TABLE_CACHE = new HashMap<String, SoftReference<PropertyTable>>();

    /** The password for the server database. If this set, then server mode has been started. */
    public static String serverPassword;
    
    /** The host name to use when connection to the server database. This is only set if the password is set. */
    public static String serverHostName;
    
    /** The port to use when connecting to the server database. This is only set if the password is set. */
    public static int serverPort;
    
    /** The format for converting a database name to a remote connection name. This is only set if the password is set. */
    public static MessageFormat serverDatabaseName;

    /**
     * This reads an existing property table from the database. The property descriptors are rebuilt from the
     * remarks stored on the table columns.
     * 
     * @param dbName The name of the database the table is within.
     * @param tableName The name of the table.
     */
    private PropertyTable(String dbName, String tableName) {

        // Assigns the database name and table. These must be saved in upper case to be consistent with the
        // way the database saves the parts.
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            // The catalog query compares table_name exactly, so the names must be in the upper
            // case the catalog uses.
            database = dbName.trim().toUpperCase();
            table = tableName.trim().toUpperCase();

            // Gets the connection to the database.
            connection = getConnection(database);
            statement = connection.createStatement();

            // This reads the column names and remarks of the table.
            String[] tableArg = new String[] { escapeLiteral(table) };
            // In MessageFormat two single quotes produce one literal quote, so this yields
            // table_name='<TABLE>'. The table name has its own quotes doubled so it cannot end the
            // literal early.
            rs = statement.executeQuery(COLUMN_NAME_SQL.format(tableArg));

            // Splits the name decriptions.
            PropertyDescriptorMap properties = new PropertyDescriptorMap();
            setProperties(properties);

            // There has to be an ID and USER_EXTENSION column.
            while (rs.next()) {

                // This gets the values from the catalog.
                String columnName = rs.getString(1);
                String remarks = rs.getString(2);

                // This checks for the user extension which is automatically removed.
                if (columnName.equals(table + "_USER_EXTENSION")) {
                    // The user extension column has no remark in the ten field format, so it is
                    // skipped before the match, which would otherwise reject it.
                    continue;
                }

                // This splits the remarks into their parts.
                Matcher matcher = SPLIT_REMARKS.matcher(remarks);

                // The remarks must split into exactly ten fields on " : ". A colon inside a value
                // was doubled by escapeComment when it was written, so a value never contains " :
                // " and cannot be taken for a separator. For example "a : b" is stored as "a ::
                // b".
                if (!matcher.matches()) {
                    throw new IllegalStateException("The remarks for column '" + columnName + "' are not formatted properly");
                }

                // For now this just defaults to a string. This is for backwards compatibility.
                String typeName = (matcher.group(3).length() == 0) ? "STRING" : matcher.group(3);
                // Field mapping: 1 property name, 3 type, 2 display name, this column's name, 8
                // description. The remaining fields are set below.
                PropertyDescriptor pd = new PropertyDescriptor(matcher.group(1),
                        PropertyDescriptorType.valueOf(typeName),
                        unescapeComment(matcher.group(2)),
                        columnName,
                        unescapeComment(matcher.group(8)));
                pd.setCacheableScriptValue(Boolean.parseBoolean(matcher.group(9)));
                pd.setScript(unescapeComment(matcher.group(10)));
                pd.setVisibility(PropertyVisibility.parseVisibility(matcher.group(6)));
                pd.setSlotModifiable(Boolean.parseBoolean(matcher.group(5)));
                pd.setGamePropertyName(unescapeComment(matcher.group(4)));
                String defaultValue = unescapeComment(matcher.group(7));
                if (defaultValue != null) {
                    defaultValue = defaultValue.trim();
                    if (defaultValue.length() == 0) {
                        defaultValue = null;
                    }
                }
                // The default value is stored as text and converted through the descriptor's type.
                // An empty or blank field means no default, which matches the writer storing a
                // null default as "".
                pd.setDefaultValue(defaultValue == null ? null : pd.getType().propertyFromString(defaultValue, null));
                
                properties.add(pd);
            }

            // This checks to ensure there were columns.
            if (properties.isEmpty()) {
                // No catalog rows means the table does not exist, since every property table has
                // at least its ID and user extension columns, and the user extension column is
                // skipped above.
                throw new IllegalArgumentException("There is no table named '" + table + "'");
            }

            // This gets the ID property and trims it out.
            PropertyDescriptor pd = properties.findColumnName(table + "_ID");
            // The ID column's remark carries table-level data rather than a column value: property
            // name becomes the type, display name the game, description the description, game
            // property name the source and script the name. It is removed from the properties
            // after being read so it is never selected as a data column.
            if (pd == null) {
                throw new IllegalArgumentException("The key column required for the table named '" +
                        tableName + "' does not exist");
            }

            // Removes the ID property from the list.
            properties.remove(pd);

            // This gets the table type, display name, and value script from the ID properties.
            setType(pd.getPropertyName());
            setGame(pd.getDisplayName());
            setDescription(pd.getDescription());
            setSource(pd.getGamePropertyName());
            setName(pd.getScript());

            // This checks to ensure that the sequence exists.
            rs = statement.executeQuery(SEQUENCE_NAME_SQL.format(tableArg));
            // A table without its "<TABLE>_SEQUENCE" is refused because createKey reads keys from
            // that sequence.
            if (!rs.next()) {
                throw new IllegalArgumentException("There is no sequence named '" + table + "_SEQUENCE");
            }
            
            // Constructs the various statements.
            construct();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Problem loading info from the catalogs", e);
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * This creates a new table and its sequence in the database for the passed properties.
     * @param dbName
     * @param type
     * @param theProperties
     * @param game
     * @param description
     * @param source
     * @param tableName
     */
    public PropertyTable(String dbName, String type, PropertyDescriptorMap theProperties, String game, String description, String source, String tableName) {

        // Assigns the database name and table. These must be saved in upper case to be consistent with the
        // way the database saves the parts.
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        
        try {
            database = dbName.trim().toUpperCase();
            // The database table is named after the type argument, not tableName. tableName is
            // stored only as the name field of the ID column's remark.
            table = type.trim().toUpperCase();

            // This only works on brand new tables.
            setProperties(new PropertyDescriptorMap());
            // "<TABLE>_ID" is reserved for the primary key, so a property with that column name is
            // refused before anything is created.
            if (theProperties.findColumnName(table + "_ID") != null) {
                throw new IllegalArgumentException("The passed properties contains a reserved property name: " +
                        theProperties.findColumnName(table + "_ID").getPropertyName());
            }

            // Builds the column list. Remarks are added after they are created.
            String[] args = new String[3];
            // The key column comes first and is written without a leading comma; every later
            // column fragment starts with ", ", so the list joins without a trailing separator.
            args[0] = escapeIdentifier(table);
            StringBuilder sb = new StringBuilder(CREATE_TABLE_PRIMARY_KEY_SQL.format(args));
            sb.append(CREATE_TABLE_USER_EXTENSION_SQL.format(args));
            
            // This goes through all the values and checks for stored data elements.
            for (PropertyDescriptor pd : theProperties) {
                // Only stored types get a column and become properties of this table; other
                // descriptors in the passed map are dropped. Types other than NUMBER and BOOLEAN
                // become VARCHAR.
                if (pd.getType().isStored()) {
                    MessageFormat columnCreation = CREATE_STRING_COLUMN_SQL;
                    if (pd.getType() == PropertyDescriptorType.NUMBER) {
                        columnCreation = CREATE_NUMBER_COLUMN_SQL;
                    } else if (pd.getType() == PropertyDescriptorType.BOOLEAN) {
                        columnCreation = CREATE_BOOLEAN_COLUMN_SQL;
                    }
                    args[0] = escapeIdentifier(pd.getColumnName());
                    sb.append(columnCreation.format(args));
                    properties.add(pd);
                }
            }

            // Gets the connection to the database.
            connection = getConnection(database);
            // Auto commit is turned off so the commit below covers the table, the sequence and all
            // column comments, and turned back on afterwards, or after a failure, for the shared
            // connection.
            connection.setAutoCommit(false);
            statement = connection.createStatement();
            
            // This creates the table.
            args[0] = escapeIdentifier(table);
            args[1] = sb.toString();
            statement.execute(CREATE_TABLE_SQL.format(args));
            
            // Creates the sequence.
            statement.execute(CREATE_SEQUENCE_SQL.format(args));

            // This adds in the property descriptors.
            for (PropertyDescriptor pd : properties) {
                // A null default, or a default the type turns into null, is written as an empty
                // field, which the reader turns back into null.
                Object defaultValue = pd.getDefaultValue();
                defaultValue = (defaultValue == null ? "" : pd.getType().propertyToString(defaultValue, null));
                defaultValue = (defaultValue == null ? "" : defaultValue);
                args[1] = escapeIdentifier(pd.getColumnName());
                // The field order here has to match SPLIT_REMARKS and the reader: name, display
                // name, type, game property name, slot modifiable, visibility, default,
                // description, cache flag, script. Colons and quotes are escaped so a value cannot
                // add separators or end the SQL literal.
                args[2] = escapeLiteral(pd.getPropertyName()) + " : " +
                             escapeComment(pd.getDisplayName()) + " : " +
                             pd.getType().name() + " : " +
                             escapeComment(pd.getGamePropertyName()) + " : " +
                             (pd.isSlotModifiable() ? "true" : "false") + " : " + 
                             PropertyVisibility.toString(pd.getVisibility()) + " : " +
                             escapeComment((String) defaultValue) + " : " +
                             escapeComment(pd.getDescription()) + " : " +
                             (pd.isCacheableScriptValue() ? "true" : "false") + " : " +
                             escapeComment(pd.getScript());

                // SET_COLUMN_COMMENT_SQL wraps the remark in '...' through MessageFormat's doubled
                // quotes, which is why the remark text has its own single quotes doubled.
                statement.execute(SET_COLUMN_COMMENT_SQL.format(args));
            }
            
            // This adds in the key based on the passed value.
            args[1] = escapeIdentifier(table) + "_ID";
                   // The ID column's remark puts the table-level values into the field positions
                   // the reader maps back: type as property name, game as display name, SCRIPT as
                   // type, source as game property name, then empty slot modifiable, visibility
                   // and default fields.
                   args[2] = escapeLiteral(type.trim()) + " : " +                    // type
                             (game == null ? "" : escapeComment(game)) + " : " + // game
                             PropertyDescriptorType.SCRIPT + " : " +                // Type
                             escapeComment(source) + " :  :  :  : ";         // source, slot modifiable, visibility, default
                    
            // Fields 8 to 10 are appended: description, an empty cache flag and tableName as the
            // script field, which the reader uses as the name.
            args[2] = args[2] + escapeComment(description) + " :  : " + escapeComment(tableName);
            statement.execute(SET_COLUMN_COMMENT_SQL.format(args));
            // The SQL strings are built only after the commit succeeds; on an SQLException
            // construct is never reached.
            connection.commit();
            connection.setAutoCommit(true);
            construct();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Problem loading info from the catalogs", e);
            // The shared connection gets auto commit back, without the failed table's changes.
            try {
                if (connection != null && !connection.getAutoCommit()) {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e2) {
                e.addSuppressed(e2);
            }
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }
    
    /**
     * This is a convenience constructor to make creating a table a little easier and cleaner.
     * @param dbName
     * @param tableName
     * @param ptd
     */
    public PropertyTable(String dbName, String tableName, PropertyDescriptorSet ptd) {
        // When tableName is null the set's type names the table; the set's name is passed in the
        // position that ends up in the ID column's remark.
        this(dbName, tableName == null ? ptd.getType() : tableName, ptd.getProperties(), ptd.getGame(),
                ptd.getDescription(), ptd.getSource(), ptd.getName());
    }

    /**
     * This creates the various database based SQL statements.
     */
    private void construct() {

        // This creates the Select, Update, and Insert statements.
        StringBuilder select = new StringBuilder("\"");
        // Each builder opens with a quote, and every separator closes the previous identifier and
        // opens the next one. For columns NAME and HP the select list becomes "NAME", "HP".
        StringBuilder updateColumns = new StringBuilder("\"");
        StringBuilder insertColumns = new StringBuilder("\"");
        StringBuilder insertArgs = new StringBuilder();

        // This goes through and builds the basic statements.
        String[] args = new String[3];
        args[0] = escapeIdentifier(table);
        // Column order in these strings fixes the parameter and result positions used by readRow
        // and setStatementValues: property i is position i + 1, followed by the two fixed columns.
        for (int i = 0; i < getProperties().size(); i++) {
            PropertyDescriptor pd = getProperties().get(i);

            // This writes the separating commas, but not before the first item.
            if (i > 0) {
                select.append("\", \"");
                updateColumns.append(", \"");
                insertColumns.append("\", \"");
                insertArgs.append(", ");
            }

            // This appends the name to all of the SQL statements.
            select.append(escapeIdentifier(pd.getColumnName()));
            updateColumns.append(escapeIdentifier(pd.getColumnName()));
            updateColumns.append("\" = ?");
            insertColumns.append(escapeIdentifier(pd.getColumnName()));
            insertArgs.append("?");
        }

        // This closes off the statements.
        select.append("\"");
        insertColumns.append("\"");

        // This defines the delete statement.
        delete = DELETE_BY_PRIMARY_KEY_SQL.format(args);

        // This defines the select by primary key statement.
        args[1] = columnSelect = select.toString();
        // The select list is kept in columnSelect as well because both selectRows methods reuse it
        // in their own statements.
        readSelect = SELECT_BY_PRIMARY_KEY_SQL.format(args);

        // This defines the update statement, which is slightly different than select.
        args[1] = updateColumns.toString();
        // In the update the user extension flag comes before the key, because the key is the WHERE
        // parameter.
        update = UPDATE_BY_PRIMARY_KEY_SQL.format(args);

        // This defines the insert statement.
        args[1] = insertColumns.toString();
        args[2] = insertArgs.toString();
        // In the insert the key comes before the user extension flag, following the column order
        // in INSERT_SQL.
        insert = INSERT_SQL.format(args);        
    }

    /**
     * Escapes the colons and quotes in the comments entered by the user.
     * 
     * @param escapee The string over to escape.
     * @return escaped string, or the empty string if escapee is null.
     */
    private String escapeComment(String escapee) {
        if (escapee == null) {
            return "";
        }
        // Colons are doubled so a value can never contain the " : " separator, and single quotes
        // are doubled for the SQL literal. For example "a:b's" becomes "a::b''s". Null is written
        // as an empty field.
        return escapee.replace(":", "::").replace("'", "''");
    }

    /**
     * Doubles the double quotes in a name that is placed inside a quoted SQL identifier.
     * 
     * @param name The table or column name.
     * @return The name with double quotes doubled, or null if name is null.
     */
    private static String escapeIdentifier(String name) {
        // For example a"b becomes a""b, which stays one identifier inside the surrounding double
        // quotes.
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Doubles the single quotes in a value that is placed inside an SQL string literal.
     * 
     * @param value The value.
     * @return The value with single quotes doubled, or null if value is null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * unEscapes a previously escaped character.
     * 
     * @param unescapee String to unescape.
     * @return unescaped string.
     */
    private String unescapeComment(String unescapee) {
        // This reverses escapeComment's doubled colons; the SQL literal already turned its doubled
        // quotes back into single ones. unescapee must not be null, or replace throws.
        return unescapee.replace("::", ":");
    }

    /**
     * This selects a value from the property table, by primary key.
     * 
     * @param id The primary key. Can not be null.
     * @return The properties for this table, or null if id is not in the table.
     */
    public PropertyMap select(Long id) {

        Connection connection = null;
        ResultSet rs = null;

        try {
            connection = getConnection(database);

            // Gets the prepared statement.
            if (keyReadStatement == null || keyReadStatement.getConnection() != connection) {
                // The prepared statement is kept while its connection is the one in use and reused
                // for every key lookup; it is not passed to closeSql below, so only the result set
                // is closed.
                keyReadStatement = connection.prepareStatement(readSelect);
            }

            // This executes the table lookup.
            keyReadStatement.setLong(1, id);
            rs = keyReadStatement.executeQuery();

            // This checks if there is a match.
            if (!rs.next()) {
                return null;
            }
            return readRow(rs);
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, null, connection);
        }
    }

    /**
     * Reads the current row of the result set into a property map.
     * 
     * @param rs The returned row set.
     * @return The property map for the current row.
     * @throws SQLException
     */
    private PropertyMap readRow(ResultSet rs) throws SQLException {
        int size = getProperties().size();
        PropertyMap row = new PropertyMap();
        
        // If we need to preform field mapping.
        if (PropertySettings.getInstance() != null
                && PropertySettings.getInstance().getDatabaseDataMapping().get(getType()) != null) {
            // When the settings have a data mapping for this table's type, its descriptors replace
            // the table's own on the returned row. The loop still reads values using the table's
            // own descriptors and column order.
            row.setPropertyDescriptors(PropertySettings.getInstance().getDatabaseDataMapping().get(getType()).getProperties());
            
        } else {                
            row.setPropertyDescriptors(properties);
        }

        // Sets the key and user extension record value.
        row.setKey(rs.getLong(size + 1));
        // Results list the data columns first, then the key at size + 1 and the user extension
        // flag at size + 2, as built by construct.
        row.setUserExtensionRecord(rs.getBoolean(size + 2));

        for (int i = 0; i < size; i++) {
            String value = rs.getString(i + 1);
            PropertyDescriptor pd = getProperties().get(i);
            PropertyMap current = row;
            String prop = pd.getPropertyName();

            // Checks the source of the property.
            if (pd.getGamePropertyName() != null) {
                // Uses the game property name.
                prop = pd.getGamePropertyName();

                // Checks for parent maps. This requires a bit of special code to handle the subtable names
                // that might be in the string, or the definition of the same property twice.
                createParentMaps(prop, current, this);
                // This strips any zeros off the end.
                if (pd.getType() == PropertyDescriptorType.NUMBER) {
                    // DECIMAL(32, 2) columns always come back with two decimals, so the text is
                    // shortened before use.
                    value = stripTrailingZeros(value);
                }
                // A null column value is stored as "" under a game property name.
                current.put(prop, (value == null ? "" : value));
            } else if (pd.getType() != PropertyDescriptorType.SCRIPT && pd.getScript() != null) {

                // This runs the column through the script system.
                if (cachedScripts == null) {
                    // Scripts are compiled once per table object and cached by property name for
                    // later rows.
                    cachedScripts = new HashMap<String, Script>();
                }
                Script script = cachedScripts.get(prop);
                if (script == null) {
                    script = AbstractScript.createScript(pd.getScript());
                    cachedScripts.put(prop, script);
                }
                
                if (pd.getType() == PropertyDescriptorType.NUMBER) {
                    value = stripTrailingZeros(value);
                }
                value = (value == null ? "" : value);
                // The value and the table are put on the row only while the script runs and
                // removed right after, so they are not left on the returned row.
                current.nodePut(VALUE_ARG, value, false);
                current.nodePut(TABLE_ARG, this, false);
                script.execute(current);
                current.nodeRemove(VALUE_ARG, false);
                current.nodeRemove(TABLE_ARG, false);
            } else if (pd.getType() == PropertyDescriptorType.SCRIPT) {

                // Makes a script value.
                current.put(prop, pd.createScriptValue(value));
            } else if(pd.getType() == PropertyDescriptorType.IMAGE){
                // Images are stored through nodePut with the flag set to true; the temporary
                // script arguments above use false.
                current.nodePut(prop, value, true);
            } else if(pd.getType() == PropertyDescriptorType.NUMBER){
            	
            	// This strips any zeros off the end.
            	value = stripTrailingZeros(value);
                // A null NUMBER column reads as zero rather than null.
                BigDecimal bdValue = (value == null) ? BigDecimal.ZERO : new BigDecimal(value);
                current.put(prop, bdValue);
            } else if (pd.getType() == PropertyDescriptorType.SLOT) {
                
                // This gets the appropriate PropertyDescriptor with any PropertyMapper already applied.
                pd = row.getPropertyDescriptors().get(prop);
                // The descriptor is looked up again on the row so that any mapped slot data type
                // is the one used.
                SlotPropertyValue spv = null;

                // With no slot data type an empty slot value is made; a null column gives a slot
                // of the right type with no value.
                if (pd.getSlotDataType() == null) {
                    spv = new SlotPropertyValue();
                } else {
                    if (value == null) {
                        spv = new SlotPropertyValue(pd.getSlotDataType());
                    } else {
                        spv = new SlotPropertyValue(pd.getSlotDataType(), value);
                    }
                }
                current.put(prop, spv);
            } else {
                // Generic property.
                current.put(prop, pd.getType().propertyFromString(value, pd.getDefaultValue()));
            }
        }

        return row;
    }

    /**
     * Trims a string value for a number of values trailing zeros.
     * @param number - the unformatted decimal value.
     * @return - unformatted decimal value with trailing zeros removed.
     */
    private String stripTrailingZeros(String number) {
        
        // DECIMAL formatted values always have a decimal point.
        assert (number == null || number.indexOf('.') > 0) : "string value for number doesn't have decimal places.";
        
        // Null passes through unchanged, and each caller maps it to its own empty value.
        if (number == null) {
            return number;
        }
        // Scale 2 means only ".00" or one trailing zero can be dropped. "3.00" becomes "3",
        // "12.50" becomes "12.5" and "12.05" is left unchanged.
        if (number.endsWith(".00")) {
            return number.substring(0, number.length() - 3);
        } else if (number.endsWith("0")) {
            // only need one character (one trailing zero), but for something like 10.010,
            // would need to keep the 0 in the original hundredths digit.
            number = number.substring(0, number.length() -1);
        }
        return number;
    }

    /**
     * Updates a row in the database .
     * 
     * @param props The properties to update.
     */
    public void update(PropertyMap props) {

        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = getConnection(database);
            statement = connection.prepareStatement(update);

            // Sets the ID and all the data values.
            setStatementValues(props, statement, true);

            // This executes the update.
            int updateCount = statement.executeUpdate();
            // A zero count means no row has the key in props, which is reported instead of being
            // ignored.
            if (updateCount == 0) {
                throw new IllegalArgumentException("No records were updated for id '" + props.getKey() + "'");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(null, statement, connection);
        }
    }

    /**
     * Sets the values for a statement. The statement parameters are set in order that they appear, followed
     * by the key and the user extension flag.
     * 
     * @param props Data values for the table.
     * @param statement Statment that was prepared for this table.
     * @param update If the statement is an update, which puts the user extension flag before the key.
     * 
     * @throws SQLException
     */
    private void setStatementValues(PropertyMap props, PreparedStatement statement, boolean update) throws SQLException {
        int size = getProperties().size();

        // This loops through all the properties and adds them in, making sure they match the defined property
        // type.
        for (int i = 0; i < size; i++) {
            PropertyDescriptor pd = getProperties().get(i);
            // Values are read under the name readRow puts them: the game property name if any.
            String prop = (pd.getGamePropertyName() != null ? pd.getGamePropertyName() : pd.getPropertyName());
            String text;
            if(props.getPropertyDescriptors() == null){
                // Without descriptors on the map the raw value is passed through as a String; with
                // descriptors it is read by node path and converted by the column's type.
                text = (String) props.get(prop);
            } else {
                text = pd.getType().propertyToString(props.nodeGet(prop), pd.getDefaultValue());
            }
            // readRow gives an empty game-prop column as "", which a number or boolean column stores as NULL.
            if ("".equals(text) && (pd.getType() == PropertyDescriptorType.NUMBER || pd.getType() == PropertyDescriptorType.BOOLEAN)) {
                text = null;
            }
            statement.setString(i + 1, text);
        }

        // Sets the key and user extension record value.
        int keyIndex = size + (update ? 2 : 1);
        // Positions follow the two statement shapes. For 3 properties an update sets the flag at 4
        // and the key at 5; an insert sets the key at 4 and the flag at 5.
        int extensionIndex = size + (update ? 1 : 2);
        statement.setLong(keyIndex, props.getKey());
        statement.setBoolean(extensionIndex, props.isUserExtensionRecord());
    }

    /**
     * Creates a new key.
     * 
     * @return The next value of the table's sequence.
     */
    public Long createKey() {
        
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            connection = getConnection(database);

            // This creates the statement.
            statement = connection.prepareStatement(NEXT_KEY_VALUE_SQL.format(new String[] { escapeIdentifier(table) }));

            // This checks the statement.
            rs = statement.executeQuery();
            if (!rs.next()) {
                throw new IllegalStateException("Unable to read the sequence for the next key");
            }
            Long key = rs.getLong(1);

            // This cleans up the statement/result set.
            rs.close();
            // Closing here and again in closeSql is harmless, because closing an already closed
            // JDBC statement or result set has no effect.
            statement.close();

            return key;
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * Inserts a new row in the database. The values in the passed properties are saved and the key used is
     * set on the passed properties.
     * 
     * @param props The values for this item.
     * @param newKey The key to use. If this is null, then a new key is created and used.
     */
    public void insert(PropertyMap props, Long newKey) {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            // This creates the statement
            connection = getConnection(database);

            // This gets the next key.
            if (newKey == null) {
                newKey = createKey();
            }

            // The key is set on props before the insert runs, so props keeps the key even when the
            // insert fails.
            props.setKey(newKey);

            // This executes the statement.
            statement = connection.prepareStatement(insert);

            // This adds in all of the values.
            setStatementValues(props, statement, false); // false - insert order, key before user extension flag

            // The insert parameters are filled in insert order, key before the user extension
            // flag.
            int updateCount = statement.executeUpdate();
            if (updateCount == 0) {
                throw new IllegalArgumentException("No records were inserted");
            }

        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * Deletes an item based on the passed primary key.
     * 
     * @param id The item primary key.
     */
    public void delete(Long id) {

        Connection connection = null;
        PreparedStatement statement = null;

        try {
            connection = getConnection(database);

            // This creates the delete statement.
            statement = connection.prepareStatement(delete);
            // The delete is by primary key only; a missing key throws rather than returning
            // quietly.
            statement.setLong(1, id);

            // This executes the statement.
            int updateCount = statement.executeUpdate();
            if (updateCount == 0) {
                throw new IllegalArgumentException("No records were deleted");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(null, statement, connection);
        }
    }

    /**
     * This generates a list of keys for the passed ordering and selection criteria.
     * 
     * @param order The Order By to use in the statement. Can be null for no order by.
     * @param criteria The Condition to use in the statement. Can be null for no criteria.
     * 
     * @return A list is keys that are valid for the passed statement.
     */
    public List<Long> keyset(OrderBy[] order, Condition criteria) {

        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            // This creates the statement
            String[] args = new String[3];
            args[0] = escapeIdentifier(table);
            // An empty ORDER BY and WHERE format to nothing, giving a plain SELECT of all keys.
            args[1] = orderBy(order);
            args[2] = where(criteria);

            connection = getConnection(database);

            // This executes the statement.
            statement = connection.createStatement();

            // The WHERE text from the Condition is inserted into the SQL as it is.
            rs = statement.executeQuery(SELECT_ORDERED_KEYSET_SQL.format(args));

            List<Long> keys = new ArrayList<Long>();
            while (rs.next()) {
                keys.add(rs.getLong(1));
            }

            return keys;
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * This converts a condition into the where clause.
     * 
     * @param criteria The criteria to use.
     * 
     * @return The WHERE criteria to use for the statement. Returns the empty string if criteria is null.
     */
    private String where(Condition criteria) {

        if (criteria == null) {
            return "";
        }

        return "WHERE " + criteria.generateWhere();
    }

    /**
     * This converts the order by array into the a string.
     * 
     * @param order The order by to use.
     * 
     * @return The Order By string. This can be the empty string to indicate no ordering if the input is null.
     */
    private String orderBy(OrderBy[] order) {

        if (order == null || order.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder("ORDER BY ");

        for (int i = 0; i < order.length; i++) {

            if (i > 0) {
                sb.append(", ");
            }

            // OrderBy names are property names, turned into column names through the property map
            // and quoted as identifiers.
            sb.append('"').append(escapeIdentifier(properties.getColumnName(order[i].getColumnName()))).append('"');
            if (order[i].isAscending()) {
                sb.append(" ASC");
            } else {
                sb.append(" DESC");
            }
        }

        return sb.toString();
    }

    /**
     * This selects the property values for a specific set of rows based on the ordering.
     * 
     * @param order The ordering to use.
     * @param criteria The Where clause to use.
     * 
     * @return A list of property maps with the ID and USER_EXTENSION colum.
     */
    public List<PropertyMap> selectRows(OrderBy[] order, Condition criteria) {

        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {

            // This creates the statement
            Object[] args = new Object[4];
            args[0] = escapeIdentifier(table);
            args[1] = orderBy(order);
            args[2] = where(criteria);
            args[3] = columnSelect;

            connection = getConnection(database);

            // This executes the statement.
            statement = connection.createStatement();

            // Rows are read with readRow, so each has the same shape as a single select by key.
            rs = statement.executeQuery(SELECT_ORDERED_ROWS_SQL.format(args));

            List<PropertyMap> rows = new ArrayList<PropertyMap>();
            while (rs.next()) {
                rows.add(readRow(rs));
            }

            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * This selects the property values for a specific set of rows based on the ordering.
     * 
     * @param rowNumber The row number to return. This is not the key, but the number of the row based on the
     *            selected ordering and criteria.
     * @param count The number of rows to return, including the row that was specified by the rowNumber.
     * @param order The ordering to use.
     * @param criteria The Where clause to use.
     * 
     * @return A list of property maps with the ID and USER_EXTENSION colum.
     */
    public List<PropertyMap> selectRows(long rowNumber, int count, OrderBy[] order, Condition criteria) {

        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            // This creates the statement
            Object[] args = new Object[6];
            args[0] = escapeIdentifier(table);
            args[1] = orderBy(order);
            args[2] = where(criteria);
            args[3] = columnSelect;
            // The LIMIT and OFFSET arguments are passed as plain digit strings, so no number format
            // adds grouping separators.
            args[4] = Integer.toString(count);
            // rowNumber is the OFFSET, so with 0 the first matching row is returned first. count
            // only sets the LIMIT; fewer rows come back near the end.
            args[5] = Long.toString(rowNumber);

            connection = getConnection(database);

            // This executes the statement.
            statement = connection.createStatement();

            rs = statement.executeQuery(SELECT_ORDERED_ROWS_BY_ROWNUMBER_SQL.format(args));

            // count is used only as the initial list capacity.
            List<PropertyMap> rows = new ArrayList<PropertyMap>(count);
            while (rs.next()) {
                rows.add(readRow(rs));
            }

            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * @return the database
     */
    public String getDatabase() {
        return database;
    }

    /**
     * @return the table
     */
    public String getTable() {
        return table;
    }

    /**
     * Returns the connection to a database. This method ensures that there is only one connection per
     * database that is open at a time. The connection is locked until it is released by closeSql.
     * 
     * @param database The database to get a connection to.
     * 
     * @return The database connection.
     * 
     * @throws SQLException
     */
    static private Connection getConnection(String database) throws SQLException {

        // Gets the connection to the database.
        Connection c;
        Lock lock;
        // One thread at a time looks a connection up or opens it, so no database gets two.
        synchronized (CONNECTIONS) {
            c = CONNECTIONS.get(database);
            // Only one Connection is kept per database name, and it is shared by every PropertyTable
            // on that database. Each new connection gets its own lock, registered at the same time.
            if (c == null) {
            
                // If this is not server based, then connect to the local database file.
                if (serverPassword == null) {
                    // Without server mode the local H2 file URL is built from DATABASE_PATH, a
                    // backslash and the database name.
                    c = DriverManager.getConnection(DATABASE_CONNECTION_URL.format(new String[] { database }));
                } else {
                
                    // This is server based, so use the hostname and port to connect.
                    String remoteDatabase = serverDatabaseName.format(new String[] { database });
                    c = DriverManager.getConnection(REMOTE_DATABASE_CONNECTION_URL.format(
                            new String[] { remoteDatabase, serverHostName, Integer.toString(serverPort) }));
                }
                // The map key is the name passed in, in server mode too, so the connection is reused.
                CONNECTIONS.put(database, c);
                CONNECTION_LOCKS.put(c, new ReentrantLock());
            }
            lock = CONNECTION_LOCKS.get(c);
        }
        
        // This locks the connection.
        lock.lock();
        
        // Every successful call returns with the connection's lock held, so each caller must pass
        // the same connection to closeSql in a finally block or other threads will block forever.
        // The lock is a ReentrantLock so that nested use on one thread works: insert holds the
        // lock when it calls createKey, which locks again (hold count 2) and unlocks once in its
        // own closeSql.
        return c;
    }

    /**
     * This closes the result set and statement and releases the lock on the connection.
     * 
     * @param rs
     * @param statement
     * @param connection
     */
    private static void closeSql(ResultSet rs, Statement statement, Connection connection) {

        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            ;
        }

        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            ;
        }
        
        // The null check covers a connection that was never registered, or lock maps already
        // emptied by closeAllConnections; in those cases there is nothing to unlock. Close
        // failures on the result set and statement are ignored so the unlock above always runs.
        if (CONNECTION_LOCKS.get(connection) != null) {
            CONNECTION_LOCKS.get(connection).unlock();
        }
    }

    /**
     * This drops the table and its sequence. After this, the data is all lost and the table can not be used
     * for anything else.
     * 
     * @param dbName The name of the database to delete from.
     * @param tableName The name of the table.
     */
    public static void deletePropertyTable(String dbName, String tableName) {
        Connection connection = null;
        Statement statement = null;

        try {

            String database = dbName.trim().toUpperCase();
            String table = tableName.trim().toUpperCase();

            // Gets the connection to the database.
            connection = getConnection(database);
            statement = connection.createStatement();

            String[] tableArg = new String[] { escapeIdentifier(table) };

            // Drops the table.
            try {
                // Each drop has its own try, so a missing table does not stop the sequence from
                // being dropped. Both failures are ignored.
                statement.execute(DROP_TABLE_SQL.format(tableArg));
            } catch (SQLException e) {
                ;
            }

            // Drops the sequence.
            try {
                statement.execute(DROP_SEQUENCE_SQL.format(tableArg));
            } catch (SQLException e) {
                ;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(null, statement, connection);
        }
    }

    /**
     * This empties a database removing all the installed type data. Ignores errors.
     * 
     * @param database The database to remove all the types from.
     */
    public static void deleteAllPropertyTables(String database) {

        List<String> tables = getTableNames(database);

        for (String table : tables) {
            try {
                // A failure on one table is logged and the loop goes on with the rest.
                deletePropertyTable(database, table);
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Ignoring exeception trying to uninstall database table: " + table, e);
            }
        }
    }

    /**
     * Tests the parts of the table to determine if this table can be used as a property table.
     * 
     * @param dbName The name of the database the table is within.
     * @param tableName The name of the table.
     * 
     * @return If this table is usable as a property table.
     */
    public static boolean isPropertyTableValid(String dbName, String tableName) {

        try {
            // This runs the full catalog load; any runtime failure, including a malformed remark
            // or a missing sequence, counts as not valid. The result is not cached.
            new PropertyTable(dbName, tableName);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * This returns a full list of table names in the database.
     * 
     * @param dbName The name of the database.
     * 
     * @return List of table names in this database.
     */
    public static List<String> getTableNames(String dbName) {

        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;

        try {

            String database = dbName.trim().toUpperCase();

            // Gets the connection to the database.
            connection = getConnection(database);
            statement = connection.createStatement();

            // This queries for a list of all the table names.
            rs = statement.executeQuery(TABLE_LIST_SQL);
            List<String> tables = new ArrayList<String>();

            // Goes through the list of tables.
            while (rs.next()) {
                tables.add(rs.getString(1));
            }

            return tables;
        } catch (SQLException e) {
            throw new IllegalStateException("Problems accessing the database.", e);
        } finally {
            closeSql(rs, statement, connection);
        }
    }

    /**
     * This creates the parent sub maps for a Property Map.
     * 
     * @param propertyName The fully qualified property name.
     * @param map The root map the sub maps are created in.
     * @param table The table whose properties may not be used as the first element.
     * 
     * @return The leaf element. This is a String that can be used as a key for map.put calls.
     */
    public static String createParentMaps(String propertyName, PropertyMap map, PropertyTable table){


        // For example "a.b.c" ensures maps "a" and "a.b" exist below map and returns "c".
        String[] elements = propertyName.split("\\.");

        // This checks the table for matches.
        if (table.get(elements[0]) != null) {
            // The first segment may not match a name the table already knows, because that name
            // would hold a column value rather than a map.
            throw new IllegalStateException("The property '" + elements[0] +
                    "' exists in the table so it can not be the first element " +
                    "in the game property name '" + propertyName + "'.");
        }
        // This goes through all the elements up to, but not including the leaf element.
        for (int j = 0; j < elements.length - 1; j++) {

            Object o = map.get(elements[j]);

            // This checks to see if the property name contains properties whos values
            // are both value and map.
            if (o != null && !(o instanceof PropertyMap)) {
                // An existing non-map value cannot also be a parent of a deeper property.
                throw new IllegalArgumentException(
                        "The property name '" + propertyName + "' contains a reference to a " +
                                "property that already exists and is not a Property Map at element '" +
                                elements[j] + "'");
            }

            PropertyMap workingParent = (PropertyMap) o;
            if (workingParent == null) {
                workingParent = new PropertyMap();
                map.put(elements[j], workingParent);
            }

            map = workingParent;
        }

        return elements[elements.length - 1];
    }

    /**
     * This finds the cached property table. If it is in the cache, it is returned, otherwise it is created,
     * cached and then returned.
     * 
     * @param dbName The database name to access.
     * @param tableName The table name to access.
     * 
     * @return The property table representing the table passed.
     */
    synchronized public static PropertyTable getPropertyTable(String dbName, String tableName) {

        // The key uses the names as given, without upper casing, so differently cased names are
        // cached as separate entries.
        String key = dbName + "::" + tableName;
        SoftReference<PropertyTable> ref = TABLE_CACHE.get(key);
        PropertyTable table = (ref == null ? null : ref.get());

        // A soft reference that was cleared is reloaded from the catalog just like a miss.
        if (table == null) {
            table = new PropertyTable(dbName, tableName);
            ref = new SoftReference<PropertyTable>(table);
            TABLE_CACHE.put(key, ref);
        }

        return table;
    }

    /**
     * Clears all cached PropertyTable objects and free up any connections.
     */
    synchronized public static void clearPropertyTableCache() {
        TABLE_CACHE.clear();
        closeAllConnections();
    }
    
    /**
     * Sets up a TCP server so the databases can be accessed from other machines.
     */
    synchronized public static void startServerMode(int port) {
        if (serverPassword != null) {
            throw new IllegalStateException("Server mode has already been started.");
        }
        // A fresh random GUID is used as the TCP password each time server mode starts. Its being
        // non-null is what tells getConnection to use the remote URL.
        serverPassword = new GUID().toString();
        serverPort = port;
        serverHostName = "localhost";
        // Java turns "\\{0}" into a backslash followed by {0}, so the remote name is the database
        // path, a backslash, then the database name.
        serverDatabaseName = new MessageFormat(DATABASE_PATH + "\\{0}");
        try {
            for (String database : CONNECTIONS.keySet()) {
                // Open connections are closed before the TCP server starts; the same lock rule as
                // in closeAllConnections applies.
                Connection connection = getConnection(database);
                connection.close();
            }
            CONNECTIONS.clear();
            CONNECTION_LOCKS.clear();
            // H2's own flags: accept connections from other hosts on the given port, protected by
            // the password above.
            Server.createTcpServer(new String[] { "-tcpAllowOthers", "-tcpPort", Integer.toString(port), "-tcpPassword", serverPassword }).start();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Unable to start server mode.", e);
            throw new IllegalStateException("Unable to start server mode.", e);
        }
    }
   
    /**
     * Closes all connections to the database.
     */
    synchronized public static void closeAllConnections() {
       try {
           for (String dbName : CONNECTIONS.keySet()) {
               // getConnection takes the connection's lock, so each close waits until any thread
               // using that connection has released it through closeSql.
               Connection connection = getConnection(dbName);
               connection.close();
           }
           // Both maps are cleared only after every connection closed; a failure part way leaves
           // the maps as they were.
           CONNECTIONS.clear();
           CONNECTION_LOCKS.clear();
       } catch (SQLException e) {
           LOGGER.log(Level.WARNING, "Error trying to close a connection.");
           throw new IllegalStateException("Could not close a connection.");
       }
    }
}
