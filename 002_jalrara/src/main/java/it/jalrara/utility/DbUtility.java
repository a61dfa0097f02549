/*
 * Manages MySQL access through an Apache Commons DBCP pool registered under a name, plus helpers
 * that run queries on a given connection. getConnection() asks DriverManager for the pool named
 * ConnDB. The first time it fails, it builds that pool by calling registraPool with the settings
 * getCredenziali reads from the XML configuration, or from the key lookup fallback, and then tries
 * again. The multilingua helpers and the max-column helper pass table names through
 * StringUtility.getNomeTable. Every query helper closes its statement and result set in finally
 * blocks and leaves the connection open for the caller.
 */
package it.jalrara.utility;

import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.Lingua;
import it.jalrara.logica.GestioneConfigurazione;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DbUtility
{

    public DbUtility()
    {
    }

    /**
     * Builds a pool of MySQL connections and publishes it to DriverManager under the URL
     * jdbc:apache:commons:dbcp:<nomePool>. Any failure is silently ignored, so callers only learn
     * of it when a later getConnection fails.
     */
    public static void registraPool(String nomePool, ConfigDB configDB)
    {
        try
        {
            Class.forName("org.gjt.mm.mysql.Driver");
            org.apache.commons.pool.impl.GenericObjectPool.Config config = new org.apache.commons.pool.impl.GenericObjectPool.Config();;
            // Up to 8 active connections and 8 idle ones, with at least 1 idle; testOnBorrow
            // checks each connection as it is handed out.
            config.maxActive = 8;
            config.minIdle = 1;
            config.maxIdle = 8;
            config.maxWait = -1L;
            config.testOnBorrow = true;
            config.testOnReturn = false;
            // grow the pool when it is exhausted
            config.whenExhaustedAction = 2;
            String optionDB = "useUnicode=true&characterEncoding=UTF-8&autoReconnect=true";
            String url = (new StringBuilder()).append("jdbc:mysql://").append(configDB.getHost()).append(":").append(configDB.getPort()).append("/").append(configDB.getNomeDB()).append("?").append(optionDB).toString();
            ObjectPool connPool = new GenericObjectPool(null, config);
            DriverManagerConnectionFactory connFactory = new DriverManagerConnectionFactory(url, configDB.getUser(), configDB.getPassword());
            // the factory registers itself on the pool
            PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connFactory, connPool, null, null, false, true);
            // PoolingDriver keeps its registered pools in a shared map, so this new instance
            // publishes the pool to every user of the dbcp URL.
            PoolingDriver driver = new PoolingDriver();
            driver.registerPool(nomePool, connPool);
        }
        catch(ClassNotFoundException cnfE) { }
        catch(Exception e) { }
    }

    /**
     * Closes the named pool's connections and then maps the name to null; any error is ignored.
     */
    public static void deRegistraPool(String nomePool)
    {
        try
        {
            PoolingDriver driver = new PoolingDriver();
            driver.closePool(nomePool);
            driver.registerPool(nomePool, null);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Returns a pooled connection and registers the ConnDB pool on demand. If registration or the
     * second attempt fails, the stack trace is printed and null is returned instead of an
     * exception.
     */
    public static Connection getConnection()
    throws SQLException
    {
        Connection conn = null;
        try
        {
            conn = DriverManager.getConnection("jdbc:apache:commons:dbcp:ConnDB");
        }
        catch(SQLException sqlE)
        {
            try
            {
                registraPool("ConnDB", getCredenziali());
                conn = DriverManager.getConnection("jdbc:apache:commons:dbcp:ConnDB");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return conn;
    }

    /**
     * Opens a direct, unpooled connection with the given settings and returns null when the driver
     * or the connection fails.
     */
    public static Connection getConnection(ConfigDB configDB)
    {
        String optionDB = "useUnicode=true&characterEncoding=UTF-8&autoReconnect=true";
        String url = (new StringBuilder()).append("jdbc:mysql://").append(configDB.getHost()).append(":").append(configDB.getPort()).append("/").append(configDB.getNomeDB()).append("?").append(optionDB).toString();
        Connection conn = null;
        try
        {
            Class.forName("org.gjt.mm.mysql.Driver");
            conn = DriverManager.getConnection(url, configDB.getUser(), configDB.getPassword());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            conn = null;
        }
        return conn;
    }

    /**
     * Closing a pooled connection hands it back to its pool. A null argument or a close failure is
     * swallowed.
     */
    public static void closeConnection(Connection c)
    {
        try
        {
            c.close();
        }
        catch(Exception e) { }
    }

    /**
     * Maps each chiave of the multilingua rows for the given table to its text in the locale's
     * language. The map is empty when locale is null or no row matches.
     */
    public static HashMap getMappaStrLocaleFromDB(Connection conn, String nomeTabella, Locale locale)
            throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap retVal = new HashMap();
        LinkedHashMap mappaLocale = Utility.getLocaleSupportati();
        try
        {
            if(locale != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT chiave ");
                // Adds one column per supported language, in the LinkedHashMap's order, after
                // chiave.
                for(Iterator iter = mappaLocale.keySet().iterator(); iter.hasNext();)
                {
                    Lingua linguaSup = (Lingua)mappaLocale.get((String)iter.next());
                    sb.append(" , ").append(linguaSup.getNomeColonna()).append(" ");
                }

                sb.append("FROM ").append(StringUtility.getNomeTable("multilingua")).append(" ");
                sb.append("WHERE nometabella = ? ");
                sth = conn.prepareStatement(sb.toString());
                sth.setString(1, StringUtility.getNomeTable(nomeTabella));
                for(rs = sth.executeQuery(); rs.next();)
                {
                    for(Iterator iMap = mappaLocale.keySet().iterator(); iMap.hasNext();)
                    {
                        Lingua linguaSup = (Lingua)mappaLocale.get((String)iMap.next());
                        // Only the language part of the locale is compared, so it_IT and it_CH
                        // both pick the Italian column. A key that appears on several rows keeps
                        // the value of the last row.
                        if(locale.getLanguage().equals(linguaSup.getLocale().getLanguage()))
                            retVal.put(rs.getString("chiave"), rs.getString(linguaSup.getNomeColonna()));
                    }

                }

            }
        }
        finally
        {
            // Each close sits in its own try, so a null statement or result set, for example after
            // an early exception, is skipped without hiding the first error.
            try
            {
				try
                { sth.close(); sth = null; } catch(Exception e){ sth = null; }
            }
            finally
            {
				try
                { rs.close(); rs = null; } catch(Exception e){ rs = null; }
            }
        }

        return retVal;
    }

    /**
     * Returns true only when at least one row was deleted. It returns false both when the table
     * had no entries and when the SQL failed, after printing the trace.
     */
    public static boolean deleteFromMultilingua(Connection conn, String nomeTabella)
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(StringUtility.getNomeTable("multilingua")).append(" ");
            sb.append("WHERE nometabella = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, StringUtility.getNomeTable(nomeTabella));
            int rows = sth.executeUpdate();
            if(rows > 0)
                retVal = true;
        }
        catch(SQLException sqE) {
            sqE.printStackTrace();
        }
        finally
        {
			try
            { sth.close(); sth = null; } catch(Exception e){ sth = null; }
        }
        return retVal;
    }

    /**
     * Uses the XML file's dbName, dbUser, dbPassword, dbHost and dbPort when the file can be read
     * into a map, and otherwise looks up the same keys through GestioneConfigurazione. Port is
     * kept as a String.
     */
    public static ConfigDB getCredenziali()
    {
        ConfigDB retVal = new ConfigDB();
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        HashMap mappaAttributi = Utility.getMappaFromFileXml(gestConf.getRealPathXmlConfigDB(), true);
        if(mappaAttributi != null)
        {
            retVal.setNomeDB((String)mappaAttributi.get("dbName"));
            retVal.setUser((String)mappaAttributi.get("dbUser"));
            retVal.setPassword((String)mappaAttributi.get("dbPassword"));
            retVal.setHost((String)mappaAttributi.get("dbHost"));
            retVal.setPort((String)mappaAttributi.get("dbPort"));
        } else
        {
            retVal.setNomeDB(gestConf.getValoreFromKey("dbName"));
            retVal.setUser(gestConf.getValoreFromKey("dbUser"));
            retVal.setPassword(gestConf.getValoreFromKey("dbPassword"));
            retVal.setHost(gestConf.getValoreFromKey("dbHost"));
            retVal.setPort(gestConf.getValoreFromKey("dbPort"));
        }
        return retVal;
    }

    /**
     * Returns the largest value of nomeColonna in the table. An empty table makes MAX return NULL,
     * which getInt reads as 0, so 0 is returned.
     */
    public static int getMaxColonnaFromTable(Connection conn, String nomeTabella, String nomeColonna)
            throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        int retVal = 0;
        try
        {
            StringBuilder sb = new StringBuilder();
            // nomeColonna goes straight into the SQL text, so it must be a plain column name.
            sb.append("SELECT MAX(").append(nomeColonna).append(") as retVal ");
            sb.append("FROM ").append(StringUtility.getNomeTable(nomeTabella)).append(" ");
            sth = conn.prepareStatement(sb.toString());
            for(rs = sth.executeQuery(); rs.next();)
                retVal = rs.getInt("retVal");

        }
        finally
        {
			try
             { sth.close(); sth = null; } catch(Exception e){ sth = null; }
            try
             { rs.close(); rs = null; } catch(Exception e){ rs = null; }
        }
        return retVal;
    }

    /**
     * Returns the total bytes of data plus indexes of every table in the schema named in the
     * configuration, which can differ from the connection's current schema.
     */
    public static long getDimensioneDB(Connection conn)
            throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        long retVal = 0L;
        try
        {
            ConfigDB configDB = getCredenziali();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(table_name) AS NumeroTabelle, ");
            sb.append("SUM(data_length + index_length) AS Dimensione ");
            sb.append("FROM information_schema.TABLES WHERE table_schema = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, configDB.getNomeDB());
            // The aggregate always yields one row. With no tables SUM is NULL and getLong gives 0.
            for(rs = sth.executeQuery(); rs.next();)
                retVal = rs.getLong("Dimensione");

        }
        finally
        {
			try
             { sth.close(); sth = null; } catch(Exception e){ sth = null; }
            try
             { rs.close(); rs = null; } catch(Exception e){ rs = null; }
        }
        return retVal;
    }
}
