/*
 * Reads, numbers, checks, stores and renders documents of types STANDARD, NOTACREDITO,
 * ACCOMPAGNATORIA, PREVENTIVO, ORDINE and CONSUNTIVO, kept in the table named by
 * StringUtility.getNomeTable("fatture") with their rows in "fattureArticoli". Numbering runs from
 * getUltimoIdFatturaInserito through getUltimoContatoreFatturaInserito to getNumeroFattura, and
 * the builders that start from a DDT, a session, an activity or another document use that chain to
 * give a new document its counter and number. getElencoIdFatture finds ids and
 * getElencoFattureFromListaID turns them into full beans from bulk lookup maps. Insert and update
 * write the header and then its dependents, and update only succeeds if the stored modification
 * timestamp is unchanged. Rendering fills placeholder maps in getMappaReplaceFattura and
 * aggiornaValoriCalcoli, which creaPDF and the mail builder then consume.
 */
package it.jalrara.logica;

import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Trasportatore;
import java.util.LinkedHashMap;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.UnitaMisura;
import java.util.Iterator;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Seduta;
import it.jalrara.utility.Utility;
import java.sql.Statement;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import java.io.File;
import it.jalrara.bean.CentroCosto;
import javax.servlet.http.HttpServletRequest;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;

/**
 * Holds no fields: each method creates the helper classes it needs, and methods that use the
 * database take the Connection from the caller. No method here calls commit or rollback, so
 * whether a multi-step insert or update is atomic depends on how the caller set up that
 * connection. Statements and result sets are closed in finally blocks, and a failure to close is
 * swallowed.
 */
public class GestioneFatture {

    /**
     *
     * @param type Tipo di documento
     * @param year Anno della fattura
     * @param conn Connessione al database
     * @return Id dell'ultima fattura inserita per il tipo e l'anno
     * @throws SQLException
     */
    public int getUltimoIdFatturaInserito(Connection conn, String type, String year) throws SQLException {
        // Both handles start as null so that the finally block can tell whether they were ever
        // opened. Closing a null handle throws, and the catch in the finally block absorbs that.
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Stays -1 when no row matches. getUltimoContatoreFatturaInserito reads -1 as "no document
        // in this group yet", and getElencoInfoDocumentoFATTNonValidi passes it to
        // getDataFatturaFromId, which then returns null.
        int retVal = -1;
        try {
            // Defaults to true, so counters restart with each two-digit year. Only the exact value
            // "false" (in any case) of BREAK_NUM_FATT turns the year filter off, and a failed
            // lookup keeps it on.
            boolean breakNumFATT = true;
            try {
                // The configuration read has its own try block, so a missing key or table cannot
                // stop the counter search.
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                breakNumFATT = !"false".equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "BREAK_NUM_FATT"));
            } catch (Exception e) {
            }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, contatore ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE 1=1 ");
            if (breakNumFATT) {
                if (!"".equals(year)) {
                    // The data column holds milliseconds, so it is divided by 1000 for
                    // FROM_UNIXTIME and reduced to a two-digit year with '%y'. This matches the
                    // two-digit year strings that StringUtility.getYearFromTimeStamp(..., 2)
                    // returns everywhere else in the class.
                    sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
                } else {
                    // With an empty year the filter falls back to the most recent two-digit year
                    // found in the whole table, whatever the type of the document that holds it.
                    sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
                    sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ").append(StringUtility.getNomeTable("fatture")).append(") ");
                }
            }
            // STANDARD and NOTACREDITO share one sequence with ACCOMPAGNATORIA, while PREVENTIVO,
            // ORDINE and CONSUNTIVO each have their own. Any other type, including ACCOMPAGNATORIA
            // itself and the empty string, leaves the list empty, so no type clause is added and
            // the search spans every type.
            LinkedList listaTipiFiltro = new LinkedList();
            if (("NOTACREDITO".equals(type)) || ("STANDARD".equals(type))) {
                listaTipiFiltro.add("STANDARD");
                listaTipiFiltro.add("NOTACREDITO");
                listaTipiFiltro.add("ACCOMPAGNATORIA");
            } else if ("PREVENTIVO".equals(type)) {
                listaTipiFiltro.add("PREVENTIVO");
            } else if ("ORDINE".equals(type)) {
                listaTipiFiltro.add("ORDINE");
            } else if ("CONSUNTIVO".equals(type)) {
                listaTipiFiltro.add("CONSUNTIVO");
            }
            if (!listaTipiFiltro.isEmpty()) {
                sb.append("and ").append(StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
            }
            // Only the year is a bound parameter; the table name and the type list are
            // concatenated into the SQL text. Parameter index 1 therefore exists only when the
            // year clause with '?' was appended, which is exactly the condition tested below.
            sth = conn.prepareStatement(sb.toString());
            if (breakNumFATT && !"".equals(year)) {
                sth.setString(1, year);
            }
            rs = sth.executeQuery();
            // Keeps the id of the row with the highest contatore. The running maximum starts at 0
            // and needs a strictly greater value, so rows with counter 0 or below are never chosen
            // and the first of two equal counters wins. Example: rows (id 7, 3), (id 9, 5), (id 4,
            // 5) return 9.
            int count = 0;
            while (rs.next()) {
                int idFatt = rs.getInt("id");
                int contatore = rs.getInt("contatore");
                if (contatore > count) {
                    retVal = idFatt;
                    count = contatore;
                }
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            // The statement is closed before its result set, each in its own try. A handle that
            // was never opened, or a close that fails, therefore cannot replace an exception
            // already thrown by the query.
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Metodo interno privato per ricavarsi l'id della fattura dal contatore.
     *
     * @param cont contatore della fattura
     * @param type tipo fattura
     * @param year anno della fattura
     * @return L'id della fattura corrispondente.
     */
    private int getIdFattFromContatore(Connection conn, int cont, String type, String year) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Returns -1 when no document has the requested counter. If several match, for instance
        // across years when year is empty, the last row read wins.
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            // Unlike getUltimoIdFatturaInserito, this query does not read BREAK_NUM_FATT: the year
            // clause is added whenever year is non-empty.
            sb.append("WHERE ");
            sb.append("contatore = ? ");
            if (!"".equals(year)) {
                sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
            }
            // Uses the same type grouping as the counter search, so the neighbour of a NOTACREDITO
            // can be a STANDARD document.
            LinkedList listaTipiFiltro = new LinkedList();
            if (("NOTACREDITO".equals(type)) || ("STANDARD".equals(type))) {
                listaTipiFiltro.add("STANDARD");
                listaTipiFiltro.add("NOTACREDITO");
                listaTipiFiltro.add("ACCOMPAGNATORIA");
            } else if ("PREVENTIVO".equals(type)) {
                listaTipiFiltro.add("PREVENTIVO");
            } else if ("ORDINE".equals(type)) {
                listaTipiFiltro.add("ORDINE");
            } else if ("CONSUNTIVO".equals(type)) {
                listaTipiFiltro.add("CONSUNTIVO");
            }
            if (!listaTipiFiltro.isEmpty()) {
                sb.append("and ").append(StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
            }

            sth = conn.prepareStatement(sb.toString());
            // The counter is always parameter 1 and the year, when present, parameter 2, in the
            // order the clauses were appended.
            sth.setInt(1, cont);
            if (!"".equals(year)) {
                sth.setString(2, year);
            }
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getInt("id");
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Metodo che dato un id di fattura mi restituisce l'id della fattura con
     * contatore precedente
     *
     */
    private int getIdFatturaPrecedente(Connection conn, int id, ResourceBundle rb) {
        // Loads the whole document only to read its counter, date and type. SQL errors are
        // swallowed and leave -1, and getDataFatturaFromId turns that into a null date, so the
        // caller skips the comparison.
        int retVal = -1;
        try {
            DocumentoFattura docFATT = this.getDocumentoFatturaFromId(conn, id, rb);
            if (docFATT != null) {
                // Looks for counter minus one, in the same numbering group and two-digit year as
                // the given document.
                int contatorePrecc = docFATT.getContatore() - 1;
                // The two-digit year of the document's own date is used, so the neighbour search
                // stays inside that year.
                String year = StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
                retVal = this.getIdFattFromContatore(conn, contatorePrecc, docFATT.getTipo(), year);
            }
        } catch (SQLException sqlE) {
        }
        return (retVal);
    }

    /**
     * Metodo che dato un id di fattura mi restituisce l'id della fattura con
     * contatore successivo
     */
    private int getIdFatturaSuccessivo(Connection conn, int id, ResourceBundle rb) {
        int retVal = -1;
        try {
            DocumentoFattura docFATT = this.getDocumentoFatturaFromId(conn, id, rb);
            if (docFATT != null) {
                // Mirrors getIdFatturaPrecedente with counter plus one. For the newest document of
                // its group nothing is found, so the result is -1 and there is no upper date
                // bound.
                int contatoreSucc = docFATT.getContatore() + 1;
                String year = StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
                retVal = this.getIdFattFromContatore(conn, contatoreSucc, docFATT.getTipo(), year);
            }
        } catch (SQLException sqlE) {
        }
        return (retVal);
    }

    /**
     * Ricava dal db il contatore maggiore per tipo e anno fornito
     *
     * @param type Tipo di documento
     * @param year Anno del documento
     * @param conn Connessione al database
     * @return Contatore dell'ultima fattura inserita per il tipo e l'anno
     * @throws SQLException
     */
    public int getUltimoContatoreFatturaInserito(Connection conn, String type, String year) throws SQLException {
        // Defaults to 0. When documents exist but none of them is in this group and year, callers
        // add 1 and start the sequence at counter 1.
        int retVal = 0;
        // An id of -1 means no document of this group exists, and no document of this year either
        // when numbering restarts yearly.
        int ultimoIdFattInserito = this.getUltimoIdFatturaInserito(conn, type, year);
        if (ultimoIdFattInserito != -1) {
            // A negative counter read back, or -1 because the id vanished between the two queries,
            // leaves the default of 0.
            int contatore = this.getContatoreFatturaFromId(conn, ultimoIdFattInserito);
            if (contatore >= 0) {
                retVal = contatore;
            }
        } else if (this.getElencoIdFatture(conn, null, null, "and", "").isEmpty()) {
            int numInitFATT = 0;
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            try {
                // The setting is decremented because callers add 1: a value of 100 returns 99, so
                // the first document gets counter 100. A missing or non-numeric setting throws
                // before the decrement and leaves 0, which gives counter 1.
                numInitFATT = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "NUMERO_INIT_FATTURE"));
                numInitFATT--;
            } catch (Exception e) {
            }
            retVal = numInitFATT;
        }
        return retVal;
    }

    /**
     * Metodo che dato un contatore mi ricavo il numero di fattura.
     */
    public String getNumeroFattura(Connection conn, int cont, String type, String year) throws SQLException {
        String retVal = "";
        try {
            // StringUtility.getStringFill fills the counter text to four characters with '0'. If
            // it fails, the number body stays empty and the method carries on.
            retVal = StringUtility.getStringFill(Integer.toString(cont), "0", 4);
        } catch (Exception e) {
        }
        //Aggiungiamo PREFISSO e SUFFISSO
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        // The FATT prefix and suffix keys apply to STANDARD, NOTACREDITO, ACCOMPAGNATORIA and any
        // type not matched below.
        String prefissoFATT = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_FATT");
        String suffissoFATT = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_FATT");
        if ("PREVENTIVO".equals(type)) {
            prefissoFATT = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_PREV");
            suffissoFATT = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_PREV");
        } else if ("ORDINE".equals(type)) {
            prefissoFATT = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_ORD");
            suffissoFATT = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_ORD");
        } else if ("CONSUNTIVO".equals(type)) {
            prefissoFATT = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_CONS");
            suffissoFATT = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_CONS");
        }
        // A null prefix or suffix (the setting is absent) is skipped, so the number may be just
        // the filled counter.
        if (prefissoFATT != null) {
            // $YYYY must be replaced before $YY because $YY is the start of $YYYY. In the other
            // order, $YYYY would become the two-digit year followed by a literal "YY". The
            // four-digit form is "20" followed by the two-digit year.
            prefissoFATT = prefissoFATT.replaceAll("\\$YYYY", "20" + year);
            prefissoFATT = prefissoFATT.replaceAll("\\$YY", year);
            retVal = prefissoFATT + retVal;
        }
        if (suffissoFATT != null) {
            suffissoFATT = suffissoFATT.replaceAll("\\$YYYY", "20" + year);
            suffissoFATT = suffissoFATT.replaceAll("\\$YY", year);
            retVal = retVal + suffissoFATT;
        }
        return (retVal);
    }

    /**
     * Metodo che restituisce il prossimo contatore libero e il relativo numero
     * per il tipo e l'anno forniti.<br> Se la fattura specificata ha lo stesso
     * tipo e anno, vengono restituiti il suo contatore e il suo numero.
     */
    public HashMap getNuovoContatoreAndNumeroFattura(Connection conn, int id, String type, String year, ResourceBundle rb) throws SQLException {
        // Both values are stored as strings, under the keys "contatore" and "numero"; callers
        // parse "contatore" back with Integer.parseInt.
        HashMap retVal = new HashMap();
        int nuovoContatore = this.getUltimoContatoreFatturaInserito(conn, type, year) + 1;
        String nuovoNumeroFatt = this.getNumeroFattura(conn, nuovoContatore, type, year);
        // An existing document (id other than -1) that keeps exactly its stored type and two-digit
        // year keeps its own counter and number, so saving it again does not renumber it. The
        // types are compared literally, so changing STANDARD to NOTACREDITO still takes the next
        // free counter even though both share one sequence.
        if (-1 != id) {
            DocumentoFattura docFATT = this.getDocumentoFatturaFromId(conn, id, rb);
            if (docFATT != null) {
                // annoORIG is the stored document's two-digit year, compared with the requested
                // year as text.
                String annoORIG = StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
                if ((type.equals(docFATT.getTipo())) && (year.equals(annoORIG))) {
                    nuovoContatore = docFATT.getContatore();
                    nuovoNumeroFatt = docFATT.getNumero();
                }
            }
        }
        retVal.put("contatore", Integer.toString(nuovoContatore));
        retVal.put("numero", nuovoNumeroFatt);
        return retVal;
    }

    /**
     *
     * @param docFatt Documento fattura da controllare
     * @return True se il numero documento della fattura è allineato con il nuovo
     * contatore del documento
     */
    public boolean isNumeroFatturaAllineato(Connection conn, DocumentoFattura docFatt, ResourceBundle rb) {
        // Any exception, for example from a null date or type, gives false.
        boolean retVal = false;
        try {
            String annoFATT = StringUtility.getYearFromTimeStamp(docFatt.getData(), 2);
            // The document's own id is passed in. For a saved document whose type and year are
            // unchanged, the expected values are therefore its stored counter and number; for a
            // new one they are the next free ones.
            HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn, docFatt.getId(), docFatt.getTipo(), annoFATT, rb);
            int nuovoContatore = Integer.parseInt((String) mappaNewCount.get("contatore"));
            String numeroFATT = (String) mappaNewCount.get("numero");
            // True only when both the counter and the number on the given bean equal what
            // getNuovoContatoreAndNumeroFattura returns for it right now.
            if ((nuovoContatore == docFatt.getContatore()) && (docFatt.getNumero().equals(numeroFATT))) {
                retVal = true;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     *
     * @param conn Connessione al database
     * @param id Id del documneto fattura
     * @return Data per l'id fornito
     * @throws SQLException
     */
    public String getDataFatturaFromId(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Returns null for an unknown id, including -1. The value is the stored millisecond
        // timestamp as text, which the date-order checks parse with Long.parseLong.
        String retVal = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT data ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getString("data");
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Ricava il contatore per l'id di un documento
     *
     * @param id Id del documento fornito
     * @param conn Connessione al database
     * @return Contatore del documento per l'id fornito
     * @throws SQLException
     */
    public int getContatoreFatturaFromId(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Returns -1 for an unknown id; getUltimoContatoreFatturaInserito ignores negative
        // results.
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT contatore ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getInt("contatore");
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Ricava il numero documento per l'id di un documento
     *
     *
     * @param id Id del documneto
     * @param conn Connessione al database
     * @return Numero del documento per l'id fornito
     * @throws SQLException
     */
    public String getNumeroFatturaFromId(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // An unknown id gives an empty string, not null; a stored null number is returned as null.
        String retVal = "";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT numero ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getString("numero");
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     *
     * @param listaID Id dei documenti di cui ottenere il numero
     * @param conn Connessione al database
     * @return Map contenente i numeri dei documenti per le lista di id fornita
     * @throws SQLException
     */
    public HashMap getNumeroFatturaFromListaId(Connection conn, LinkedList listaID) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Keys are Integer ids, and ids with no row are simply absent from the map. The id list is
        // inlined by StringUtility.getSQLString, so the statement has no bound parameters.
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, numero ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                Integer id = rs.getInt("id");
                retVal.put(id, rs.getString("numero"));
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     *
     * @param listaID Id dei documenti di riferimento di cui ottenere il numero
     * documento.
     * @param conn Connessione al database
     * @return Map contenente i numeri documento per l'id del documento di
     * riferimento corrispondente
     * @throws SQLException
     */
    public HashMap getNumeroFatturaFromListaIdRifDoc(Connection conn, LinkedList listaID) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Keyed by the referenced document id. When several documents reference the same one, the
        // last row read overwrites the number of the earlier ones.
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idRifDoc, numero ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idRifDoc", listaID, true, false)).append(" ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                Integer idRifDoc = rs.getInt("idRifDoc");
                retVal.put(idRifDoc, rs.getString("numero"));
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Metodo per ottenere Anno, Tipo e linkPDF della fattura dato il suo id.
     */
    public HashMap getAnnoLinkPDFFatturaFromId(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // The map stays empty for an unknown id. Otherwise it holds the stored "anno", "tipo" and
        // "linkPDF" strings, which getLinkFatturaPdfFromLinkPDF combines into a file path.
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT anno, tipo, linkPDF ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal.put("anno", rs.getString("anno"));
                retVal.put("tipo", rs.getString("tipo"));
                retVal.put("linkPDF", rs.getString("linkPDF"));
            }
        } catch (Throwable t) {
            throw t;
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }



    /**
     * Same lookup as getAnnoLinkPDFFatturaFromId, but for the linkXML column. The three values
     * match the arguments of getLinkFatturaXmlFromLinkXML, and an unknown id gives an empty map.
     */
    public HashMap getAnnoLinkXMLFatturaFromId(Connection conn, int id)throws SQLException{
        PreparedStatement sth=null;
        ResultSet rs=null;
        HashMap retVal=new HashMap();
        try{

            StringBuilder sb=new StringBuilder();
            sb.append("SELECT anno, tipo, linkXML ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ? ");

            sth=conn.prepareStatement(sb.toString());

            sth.setInt(1, id);

            rs=sth.executeQuery();
            while(rs.next()){
               
                retVal.put("anno", rs.getString("anno"));
                retVal.put("tipo", rs.getString("tipo"));
                retVal.put("linkXML", rs.getString("linkXML"));
            }
        }finally{
            try {
                sth.close();
                sth = null;
            } catch (Exception ex) {
                sth = null;
            } finally {
                // The result set is closed in the finally of the statement close, so it runs even
                // when the first close throws.
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ex) {
                    rs = null;
                }
            }
        }
        return retVal;
    }

    /**
     * Builds the file name TYPE_number_yy.pdf. STANDARD and unknown types use FATT, and every '/'
     * in the number becomes '_' so that it cannot act as a path separator. A null document gives
     * the generic FATT.pdf.
     */
    public String getNomePdfFattura(DocumentoFattura docFATT) {
        String retVal="FATT.pdf";   //Nome standard e generico
        if(docFATT!=null){
            String numeroFatt="";
            numeroFatt=docFATT.getNumero().replaceAll("/", "_");

            String anno="";
            // The two-digit year is taken from the document's date timestamp, not from its anno
            // field.
            anno=StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
            String strTipo="FATT";
            if("NOTACREDITO".equals(docFATT.getTipo())){
                strTipo="NOTACREDITO";
            }else if("ACCOMPAGNATORIA".equals(docFATT.getTipo())){
                strTipo="ACCOMPAGNATORIA";
            }else if("PREVENTIVO".equals(docFATT.getTipo())){
                strTipo="PREVENTIVO";
            }else if("ORDINE".equals(docFATT.getTipo())){
                strTipo="ORDINE";
            }else if("CONSUNTIVO".equals(docFATT.getTipo())){
                strTipo="CONSUNTIVO";
            }
            retVal=strTipo+"_"+numeroFatt+"_"+anno+".pdf";
        }
        
        return retVal;
    }


    /**
     * 
     * @param idUser se != null restituisce solo le fatture degli utenti visibili per idUser
     * @param operatore and/or
     */
    public LinkedList getElencoIdFatture(Connection conn,DocumentoFattura fattSearch,String idUser,String operatore,String orderBy)throws SQLException{

        PreparedStatement sth=null;
        ResultSet rs=null;
        // Returns ids only; getElencoFattureFromListaID turns them into beans. With a null search
        // object every row is returned, and getUltimoContatoreFatturaInserito relies on this to
        // test whether the table is empty.
        LinkedList retVal=new LinkedList();
        try{

            //recupero l'elenco degli utenti visibiliper l'id utente in input (idUser)
            LinkedList listaIdUtentiVisibili = null;
            // Visibility is applied after the query, row by row on the owner column, not in SQL; a
            // null idUser skips it.
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn,idUser);
            }

            // valori del filtro data passati come parametri della query
            LinkedList parametriData = new LinkedList();
            StringBuilder sb=new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            if (fattSearch != null) {
                // With "and" the clause starts from the true 1=1 and each filter narrows it. With
                // any other operator it starts from the false 1!=1 and each filter widens it, so
                // an "or" search with no filter set returns no rows at all.
                if ("and".equalsIgnoreCase(operatore)) {
                    sb.append("WHERE 1=1 ");
                } else {
                    sb.append("WHERE 1!=1 ");
                }

                // A null or empty number, notes or reference adds no clause.
                String filtroNumero = fattSearch.getNumero() != null ? fattSearch.getNumero() : "";
                if (!"".equals(filtroNumero)) {
                    sb.append(" ").append(operatore).append(" ");
                    // Number, notes and reference are matched as substrings by wrapping the value
                    // in '%'. These, like every filter except the date range, are inlined through
                    // StringUtility.getSQLString rather than bound.
                    sb.append(StringUtility.getSQLString("numero", "%"+filtroNumero+"%", false, false));
                }
                if (fattSearch.getTipo() != null && !"ALL".equals(fattSearch.getTipo())) {
                    // STDNCRE and PREORDCON are shorthand codes that expand to the three types of
                    // each group. Any value containing '-' is then split into a list of types;
                    // "ALL" or a null type adds no type filter.
                    String filtroTipo=fattSearch.getTipo();
                    //Controllo se il tipo è "STANDARD - NOTACREDITO - ACCOMPAGNATORIA"
                    if ("STDNCRE".equals(filtroTipo)) {
                        filtroTipo = "STANDARD-NOTACREDITO-ACCOMPAGNATORIA";
                    } else if ("PREORDCON".equals(filtroTipo)) {
                        filtroTipo = "PREVENTIVO-ORDINE-CONSUNTIVO";
                    }
                    if (filtroTipo.contains("-")) {
                        LinkedList listaTipiFiltro = StringUtility.getListaFromString(filtroTipo, "-");
                        if (!listaTipiFiltro.isEmpty()) {
                            // A multi-type filter is appended with a fixed "and", not with the
                            // chosen operator.
                            sb.append("and ").append(StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
                        }
                    } else {
                        // An empty type becomes "-" so the single-value clause is never built from
                        // an empty string.
                        if( "".equals(filtroTipo)){
                            filtroTipo="-";
                        }
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("tipo", filtroTipo, false, false));
                    }
                }
                // A nested warehouse reason, state or own bank with id -1 means "not filtered".
                if (fattSearch.getCausaleMagazzino() != null && fattSearch.getCausaleMagazzino().getId() != -1) {
                    String filtroCausaleMagazzino = Integer.toString(fattSearch.getCausaleMagazzino().getId());
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino, false, false));
                }
                String filtroData = fattSearch.getData() != null ? fattSearch.getData() : "";
                if (!"".equals(filtroData)) {
                    // A date containing '-' is a "from-to" range of millisecond timestamps, and
                    // either side may be empty, which becomes 1=1. For example "-T" keeps only the
                    // upper bound T. Both bounds are bound parameters, added to parametriData in
                    // the order their '?' appear.
                    if (filtroData.contains("-")) {
                        String[] strTmp = filtroData.split("-");
                        String fData1 = strTmp.length > 0 ? strTmp[0] : "";
                        String fData2 = strTmp.length > 1 ? strTmp[1] : "";
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(" ( ");
                        if ("".equals(fData1)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
                            parametriData.add(fData1);
                        }
                        sb.append(" and ");
                        if ("".equals(fData2)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametriData.add(fData2);
                        }
                        sb.append(" ) ");
                    }else{
                        // A date without '-' is compared for equality with the stored value.
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("data", filtroData, false, false));
                    }
                }
                if (fattSearch.getStato() != null && fattSearch.getStato().getId() != -1) {
                    String filtroStato = Integer.toString(fattSearch.getStato().getId());
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("statoFattura", filtroStato, false, false));
                }
                if (fattSearch.getMyBanca() != null && fattSearch.getMyBanca().getId() != -1) {
                    String filtroMyBanca = Integer.toString(fattSearch.getMyBanca().getId());
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idMyBanca", filtroMyBanca, false, false));
                }
                String filtroAnnotazioni = fattSearch.getAnnotazioni() != null ? fattSearch.getAnnotazioni() : "";
                if (!"".equals(filtroAnnotazioni)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("annotazioni", "%" + filtroAnnotazioni + "%", false, false));
                }
                String filtroVostroRiferimento = fattSearch.getVostroRiferimento() != null ? fattSearch.getVostroRiferimento() : "";
                if (!"".equals(filtroVostroRiferimento)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("vostroRiferimento", "%" + filtroVostroRiferimento + "%", false, false));
                }
                // Any non-null client or agent adds a clause, even one whose id is -1.
                String filtroIdCliente = fattSearch.getCliente() != null ? Integer.toString(fattSearch.getCliente().getId()) : "";
                if (!"".equals(filtroIdCliente)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idCliente", filtroIdCliente, false, false));
                }
                String filtroIdAgente = fattSearch.getAgente() != null ? Integer.toString(fattSearch.getAgente().getId()) : "";
                if (!"".equals(filtroIdAgente)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idAgente", filtroIdAgente, false, false));
                }
            }
            // orderBy is appended as given, so it must be a valid SQL ordering expression over
            // this table's columns.
            if(orderBy!=null && !"".equals(orderBy)){
                sb.append(" order by ").append(orderBy);
            }
            
            sth=conn.prepareStatement(sb.toString());
            // Only the date bounds are bound parameters, numbered from 1 in the order they were
            // collected.
            for (int i = 0; i < parametriData.size(); i++) {
                sth.setString(i + 1, (String) parametriData.get(i));
            }

            rs=sth.executeQuery();
            while(rs.next()){
                String owner=rs.getString("owner");
                int idFattura=rs.getInt("id");
                
                // With no user id every row counts; otherwise only rows whose owner is in the
                // visible-user list are kept.
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idFattura);
                    }
                }else{
                    retVal.add(idFattura);
                }
            }
        }finally{
            try {
                sth.close();
                sth = null;
            } catch (Exception ex) {
                sth = null;
            } finally {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ex) {
                    rs = null;
                }
            }
        }
        return retVal;
    }

    /**
     * Loads full beans for the given ids, in the order of the list. Lookup tables (VAT rates,
     * states, own banks, warehouse reasons, accounting data, packaging, ports, destination sites,
     * clients, agents, carriers) are fetched once for the whole list, so each row only reads maps.
     * Rows are still loaded with one extra query per document.
     */
    public LinkedList getElencoFattureFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb)throws SQLException{

        PreparedStatement sth=null;
        ResultSet rs=null;
        LinkedList retVal=new LinkedList();
        try{
            //recupero le mappe che mi servono
            GestioneSettaggi gestSet =  new GestioneSettaggi();
            GestioneMyBanca gestMyBanca = new GestioneMyBanca();
            LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn,rb,true);
            HashMap mappaStati = getElencoStatoFattura(rb);
            LinkedHashMap mappaBanche= gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb,true);
            LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, rb, true);
            GestioneContabile gestCont = new GestioneContabile();
            // Accounting data is stored per document through the object reference "Fattura", so
            // this map is keyed by document id, not by a column of this table.
            HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn,gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "Fattura"),rb);
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            GestioneSede gestSede= new GestioneSede();
            LinkedHashMap mappaImballo = gestSet.getElencoImballi(conn, rb, true);
            HashMap mappaPorto = gestConf.getElencoPorto(rb);
            // Destination sites are found by object reference "Fattura" and type
            // "SEDE_DESTINAZIONE", the same keys that insert and update write.
            HashMap mappaSediDestinazione = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Fattura", "SEDE_DESTINAZIONE"));
            // faccio la query per recuperare gli id e quindi poter recuperare i dati necessari da usare successivamente
            StringBuilder sb = new StringBuilder();
            // A first pass over the same ids collects agent, client and carrier ids, so that the
            // three entity maps can be built in bulk before the main query.
            sb.append("SELECT idAgente, idCliente, idVettore ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            LinkedList listaIdFornitori = new LinkedList();
            LinkedList listaIdClienti=new LinkedList();
            LinkedList listaIdTrasportatori = new LinkedList();
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                listaIdFornitori.add(rs.getInt("idAgente"));
                listaIdClienti.add(rs.getInt("idCliente"));
                listaIdTrasportatori.add(rs.getInt("idVettore"));
            }
            // The first result set and statement are closed here because both variables are reused
            // for the main query; the finally block closes only the second pair.
            rs.close();
            sth.close();
            //recupero le mappe dei clienti dei fornitori prima di chiudere il resultset
            GestioneClienti gestCli = new GestioneClienti();
            GestioneFornitori gestForn = new GestioneFornitori();
            GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
            LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaIdClienti, rb);
            LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, listaIdFornitori, rb);
            HashMap mappaTrasportatori = gestTrasp.getElencoTrasportatoriFromListaID(conn, listaIdTrasportatori, rb);

            sb = new StringBuilder();
            sb.append("SELECT id, numero, contatore, tipo, idRifDoc, data, statoFattura, idCausaleMagazzino, generaMovMag, ");
            sb.append("generaCostoPrezzo, annotazioni, vostroRiferimento, idAgente, idCliente, idMyBanca, ");
            sb.append("speseBolli, idAliquotaIvaSpeseBolli, speseBancarie, idAliquotaIvaSpeseBancarie, ");
            sb.append("speseTrasporto, idAliquotaIvaSpeseTrasporto, speseAccessorie, idAliquotaIvaSpeseAccessorie, ");
            sb.append("scontoSuFattura, scontoSuPagamento, acconto, omaggio, reso, ritenutaDiAcconto, ");
            sb.append("contributoIntegrativo, idAliquotaIvaContributoIntegrativo, dataInizioCalcoloPagamenti, linkPDF, linkXML, ");
            sb.append("idPorto, idVettore, dataPartenza, idImballo, numeroColli, pesoTotale, ");
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            // FIELD(id, ...) sorts the rows by their position in listaID, so the result keeps the
            // caller's order, for example the order chosen with orderBy in getElencoIdFatture.
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

            sth = conn.prepareStatement(sb.toString());

            rs=sth.executeQuery();
            while(rs.next()){
                DocumentoFattura docFATT =new DocumentoFattura();
                docFATT.setId(rs.getInt("id"));
                docFATT.setNumero(rs.getString("numero"));
                docFATT.setContatore(rs.getInt("contatore"));
                docFATT.setTipo(rs.getString("tipo"));
                docFATT.setIdRifDoc(rs.getInt("idRifDoc"));
                docFATT.setData(rs.getString("data"));
                // Non-positive foreign keys are turned into -1 so that every absent reference
                // looks up the same key. States come from getElencoStatoFattura, which holds only
                // 4 and 5, so any other stored state gives a null Stato.
                int idStatoFattura = rs.getInt("statoFattura")<=0?-1:rs.getInt("statoFattura");
                docFATT.setStato((Stato)mappaStati.get(idStatoFattura));
                int idCausaleMagazzino = rs.getInt("idCausaleMagazzino")<=0?-1:rs.getInt("idCausaleMagazzino");
                docFATT.setCausaleMagazzino((CausaleMagazzino)mappaCausale.get(idCausaleMagazzino));
                docFATT.setGeneraMovMag(rs.getString("generaMovMag"));
                docFATT.setGeneraCostoPrezzo(rs.getString("generaCostoPrezzo"));
                docFATT.setAnnotazioni(rs.getString("annotazioni"));
                docFATT.setVostroRiferimento(rs.getString("vostroRiferimento"));
                // Agents are looked up among suppliers (Fornitore) by the idAgente column.
                docFATT.setAgente((Fornitore)mappaFornitori.get(rs.getInt("idAgente")));
                docFATT.setCliente((Cliente)mappaClienti.get(rs.getInt("idCliente")));
                // Accounting data and destination site are attached by document id, because they
                // were stored against the document rather than referenced from a column.
                docFATT.setContabile((Contabile)mappaContabile.get(docFATT.getId()));
                docFATT.setMyBanca((Banca)mappaBanche.get(rs.getInt("idMyBanca")));
                docFATT.setSpeseBolli(rs.getDouble("speseBolli"));
                int idAliquotaIvaSpeseBolli = rs.getInt("idAliquotaIvaSpeseBolli")<=0 ?-1:rs.getInt("idAliquotaIvaSpeseBolli");
                docFATT.setAliquotaIvaSpeseBolli((AliquotaIva)mappaAliquoteIva.get(idAliquotaIvaSpeseBolli));
                docFATT.setSpeseBancarie(rs.getDouble("speseBancarie"));
                int idAliquotaIvaSpeseBancarie = rs.getInt("idAliquotaIvaSpeseBancarie")<=0?-1:rs.getInt("idAliquotaIvaSpeseBancarie");
                docFATT.setAliquotaIvaSpeseBancarie((AliquotaIva)mappaAliquoteIva.get(idAliquotaIvaSpeseBancarie));
                docFATT.setSpeseTrasporto(rs.getDouble("speseTrasporto"));
                int idAliquotaIvaSpeseTrasporto = rs.getInt("idAliquotaIvaSpeseTrasporto")<=0?-1:rs.getInt("idAliquotaIvaSpeseTrasporto");
                docFATT.setAliquotaIvaSpeseTrasporto((AliquotaIva)mappaAliquoteIva.get(idAliquotaIvaSpeseTrasporto));
                docFATT.setSpeseAccessorie(rs.getDouble("speseAccessorie"));
                int idAliquotaIvaSpeseAccessorie = rs.getInt("idAliquotaIvaSpeseAccessorie")<=0?-1:rs.getInt("idAliquotaIvaSpeseAccessorie");
                docFATT.setAliquotaIvaSpeseAccessorie((AliquotaIva)mappaAliquoteIva.get(idAliquotaIvaSpeseAccessorie));
                docFATT.setContributoIntegrativo(rs.getDouble("contributoIntegrativo"));
                int idAliquotaIvaContributoIntegrativo = rs.getInt("idAliquotaIvaContributoIntegrativo")<=0?-1:rs.getInt("idAliquotaIvaContributoIntegrativo");
                docFATT.setAliquotaIvaContributoIntegrativo((AliquotaIva)mappaAliquoteIva.get(idAliquotaIvaContributoIntegrativo));
                int idPorto = rs.getInt("idPorto")<= 0 ? -1 : rs.getInt("idPorto");
                docFATT.setPorto((Porto)mappaPorto.get(idPorto));
                int idVettore = rs.getInt("idVettore");
                // A non-positive carrier id still gets an empty Trasportatore carrying that id.
                // The special values -2 and -3 therefore survive, getMappaReplaceFattura can label
                // them, and -1 stays recognisable as "none".
                if(idVettore > 0){
                    docFATT.setVettore((Trasportatore)mappaTrasportatori.get(idVettore));
                }else{
                    //se il vettore non ha un id positivo creo un oggetto vuoto ma con id coerente
                    docFATT.setVettore(new Trasportatore());
                    docFATT.getVettore().setId(idVettore);
                }
                docFATT.setDataPartenza(rs.getString("dataPartenza"));
                int idImballo = rs.getInt("idImballo")<= 0 ? -1 : rs.getInt("idImballo");
                docFATT.setImballo((Imballo)mappaImballo.get(idImballo));
                docFATT.setNumeroColli(rs.getString("numeroColli"));
                docFATT.setPesoTotale(rs.getString("pesoTotale"));
                docFATT.setSedeDestinazione((Sede)mappaSediDestinazione.get(docFATT.getId()));
                docFATT.setScontoSuFattura(rs.getDouble("scontoSuFattura"));
                docFATT.setScontoSuPagamento(rs.getDouble("scontoSuPagamento"));
                docFATT.setAcconto(rs.getDouble("acconto"));
                docFATT.setOmaggio(rs.getDouble("omaggio"));
                docFATT.setReso(rs.getDouble("reso"));
                docFATT.setRitenutaDiAcconto(rs.getDouble("ritenutaDiAcconto"));
                docFATT.setDataInizioCalcoloPagamenti(rs.getString("dataInizioCalcoloPagamenti"));
                docFATT.setLinkPDF(rs.getString("linkPDF"));
                docFATT.setLinkXML(rs.getString("linkXML"));
                docFATT.setOwner(rs.getString("owner"));
                docFATT.setOwnerModifica(rs.getString("ownerModifica"));
                docFATT.setTimeStampModifica(rs.getString("timeStampModifica"));
                docFATT.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                // Rows are read with a separate query per document and keyed by warehouse and
                // article.
                docFATT.setMappaArticoli(getElencoArticoliFatturafromIdFattura(conn, docFATT.getId(), rb));

                retVal.add(docFATT);
            }
        }finally{
            try {
                sth.close();
                sth = null;
            } catch (Exception ex) {
                sth = null;
            } finally {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ex) {
                    rs = null;
                }
            }
        }

        return retVal;
    }


    /**
     * Wraps getElencoFattureFromListaID for one id and returns null when the id does not exist.
     */
    public DocumentoFattura getDocumentoFatturaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
	DocumentoFattura retVal = null;
	//cerco per Chiave primaria
	LinkedList listaID = new LinkedList();
	listaID.add(id);
	//leggo le Fatture della lista di ID
	LinkedList listaFATT = getElencoFattureFromListaID(conn, listaID, rb);
	if (listaFATT != null && !listaFATT.isEmpty())
	    retVal = (DocumentoFattura) listaFATT.getFirst();
	//ritorno il valore trovato
	return retVal;
    }

    /**
     * Builds an unsaved sample document with fixed placeholder data, for previewing templates
     * without a real client. Its counter is the next one of the unfiltered sequence, because an
     * empty type adds no type clause. Its number uses the prefix and suffix of the requested type.
     */
    public DocumentoFattura getDocumentoFatturaDemo(Connection conn, String tipo, ResourceBundle rb) throws SQLException {
	DocumentoFattura retVal = new DocumentoFattura();
	// The date is the current time in milliseconds as text, the same form in which stored dates
	// are kept.
	retVal.setData(Long.toString(System.currentTimeMillis()));
	String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);
	//recupero ultimo contatore Inserito
	int nuovoContatore = this.getUltimoContatoreFatturaInserito(conn, "", anno) + 1;
	retVal.setContatore(nuovoContatore);
	//recupero il numero del Documento
	retVal.setNumero(this.getNumeroFattura(conn, nuovoContatore, tipo, anno));
	retVal.setTipo(tipo);
	retVal.setIdRifDoc(-1);
	if ("ORDINE".equals(tipo) || "PREVENTIVO".equals(tipo) || "CONSUNTIVO".equals(tipo))
	    retVal.setIdRifDoc(1);
	// Only ACCOMPAGNATORIA samples get shipping data: packaging, departure, parcels, weight, port,
	// warehouse reason, destination site and carrier. getMappaReplaceFattura reads these only for
	// that type.
	if ("ACCOMPAGNATORIA".equals(tipo)) {
	    Imballo imballo = new Imballo();
	    imballo.setNome("Scatole");
	    retVal.setImballo(imballo);
	    retVal.setDataPartenza(Long.toString(System.currentTimeMillis()));
	    retVal.setSedeDestinazione(null);
	    retVal.setNumeroColli("12");
	    retVal.setPesoTotale("10 kg.");
	    Porto porto = new Porto();
	    porto.setNome(StringUtility.getStrLocale(rb, "portoPartenza.nome", ""));
	    retVal.setPorto(porto);
	    //impostare una causale Di Magazzino di Scarico
	    CausaleMagazzino causaleMagazzino = new CausaleMagazzino();
	    causaleMagazzino.setCodice("S-VEND");
	    causaleMagazzino.setNome("Scarico per vendita");
	    retVal.setCausaleMagazzino(causaleMagazzino);
	    //imposto una sede di destinazione
	    Sede sedeDestinazione = new Sede();
	    sedeDestinazione.setIndirizzo("via indirizzo");
	    sedeDestinazione.setCitta("nome Citta");
	    sedeDestinazione.setCap("12345");
	    sedeDestinazione.setProvincia("AB");
	    sedeDestinazione.setTelefono("012.345.678");
	    sedeDestinazione.setFax("012.345.678");
	    sedeDestinazione.setNazione("Italia");
	    sedeDestinazione.setMail("mailEsempio@telecom.com");
	    sedeDestinazione.setMobile("012.345.678");
	    sedeDestinazione.setRiferimento("riferimento");
	    retVal.setSedeDestinazione(sedeDestinazione);
	    //carico il primo Trasportatore disponibile
	    GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
	    HashMap mappaTrasportatori = gestTrasp.getElencoTrasportatoriFromListaID(conn, gestTrasp.getElencoIdTrasportatoriFromKey(conn, null, null, null, rb), rb);
	    retVal.setVettore(null);
	    // Takes the first carrier that the map's iterator yields. If none exists the carrier id
	    // becomes -2, which getMappaReplaceFattura prints with the sender label.
	    Iterator iter = mappaTrasportatori.keySet().iterator();
	    while (iter.hasNext()) {
		Trasportatore trasp = (Trasportatore) mappaTrasportatori.get(iter.next());
		if (retVal.getVettore() == null) {
		    retVal.setVettore(trasp);
		    break;
		}
	    }
	    if (retVal.getVettore() == null) {
		retVal.setVettore(new Trasportatore());
		retVal.getVettore().setId(-2);
	    }
	}
	retVal.setAnnotazioni("Annotazioni su Documento");
	retVal.setVostroRiferimento("Nome Cognome");
	retVal.setAgente(null);
	//preparo il Cliente ed i relativi Dati
	Cliente cliente = new Cliente();
	cliente.setCodice("00001");
	cliente.setPartitaIVA("12345678901");
	cliente.setCodiceFiscale("ABCDEF12G34H567I");
	cliente.setCognome("Cognome");
	cliente.setMail("mail@mail.it");
	cliente.setNome("nome");
	cliente.setNote("note cliente");
	// One Sede object serves as both legal and administrative site and is flagged invio documenti
	// "SI", so the "send to" placeholders and the mail recipient rule both resolve to it.
	Sede sedeLegaleCli = new Sede();
	sedeLegaleCli.setIndirizzo("via indirizzo");
	sedeLegaleCli.setCitta("nome Citta");
	sedeLegaleCli.setCap("12345");
	sedeLegaleCli.setProvincia("AB");
	sedeLegaleCli.setTelefono("012.345.678");
	sedeLegaleCli.setFax("012.345.678");
	sedeLegaleCli.setNazione("Italia");
	sedeLegaleCli.setMail("mailEsempio@telecom.com");
	sedeLegaleCli.setMobile("012.345.678");
	sedeLegaleCli.setRiferimento("riferimento");
	cliente.setSedeLegale(sedeLegaleCli);
	sedeLegaleCli.setInvioDocumenti("SI");
	cliente.setSedeAmministrativa(sedeLegaleCli);
	retVal.setCliente(cliente);
	Contabile contabile = new Contabile();
	contabile.setBanca("Nome Banca Cliente");
	contabile.setIban("IT12A3456789000000000987654");
	contabile.setAbi("00000");
	contabile.setCab("00000");
	// The same AliquotaIva instance is shared by the client's accounting data, every expense and
	// both sample rows.
	AliquotaIva aliquotaIva = new AliquotaIva();
	aliquotaIva.setNome("IVA al 22%");
	aliquotaIva.setCodice("22");
	contabile.setAliquotaIva(aliquotaIva);
	//preparo una condizione di Pagamento di esempio
	CondizionePagamento condPay = new CondizionePagamento();
	condPay.setCodice("RIBA 30 + 30 gg");
	contabile.setCondizioniPagamento(condPay);
	retVal.setContabile(contabile);
	//preparo la Nostra Banca
	Banca myBanca = new Banca();
	myBanca.setIban("IT12A3456789000000000987654");
	retVal.setMyBanca(myBanca);
	retVal.setSpeseBolli(10.00);
	retVal.setAliquotaIvaSpeseBolli(aliquotaIva);
	retVal.setSpeseBancarie(10.00);
	retVal.setAliquotaIvaSpeseBancarie(aliquotaIva);
	retVal.setSpeseTrasporto(10.00);
	retVal.setAliquotaIvaSpeseTrasporto(aliquotaIva);
	retVal.setSpeseAccessorie(10.00);
	retVal.setAliquotaIvaSpeseAccessorie(aliquotaIva);
	retVal.setContributoIntegrativo(4.00);
	retVal.setAliquotaIvaContributoIntegrativo(aliquotaIva);
	retVal.setScontoSuFattura(10.00);
	retVal.setScontoSuPagamento(10.00);
	retVal.setAcconto(10.00);
	retVal.setOmaggio(10.00);
	retVal.setReso(10.00);
	retVal.setRitenutaDiAcconto(2.00);
	retVal.setDataInizioCalcoloPagamenti(Long.toString(System.currentTimeMillis()));
	//preparo unita Di misura
	UnitaMisura um = new UnitaMisura();
	um.setCodice("pz.");
	//preparo articoli Da inserire
	ArticoloFattura artFATT = new ArticoloFattura();
	artFATT.setTipo("ARTICOLO");
	artFATT.setCodiceArticolo("316A612");
	artFATT.setDescrizione("Descrizione Primo Articolo");
	artFATT.setUnitaMisura(um);
	artFATT.setPrezzoBase(123.00d);
	artFATT.setImponibile(156.00d);
	artFATT.setSconto(10);
	artFATT.setQta(1.00d);
	artFATT.setAliquotaIva(aliquotaIva);
	ArticoloFattura artFATT2 = new ArticoloFattura();
	artFATT2.setTipo("ARTICOLO");
	artFATT2.setCodiceArticolo("43t34tw");
	artFATT2.setDescrizione("Descrizione Secondo Articolo");
	artFATT2.setUnitaMisura(um);
	artFATT2.setPrezzoBase(123.00d);
	artFATT2.setImponibile(156.00d);
	artFATT2.setSconto(10);
	artFATT2.setQta(1.00d);
	artFATT2.setAliquotaIva(aliquotaIva);
	// Row keys come from StringUtility.getKeyMappaArticolo with warehouse 1 and articles 1 and 2,
	// the same key scheme used for stored rows.
	LinkedHashMap listaArticoli = new LinkedHashMap();
	listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 1), artFATT);
	listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 2), artFATT2);
	retVal.setMappaArticoli(listaArticoli);
	return retVal;
    }

    /**
     * Copies a delivery-note row into an invoice row. id and idFattura are -1 so the row counts as
     * new, and insertDocumentoFatturaReturnID later sets the real invoice id and the position.
     * Price, taxable amount, discount, VAT and warehouse are carried over unchanged.
     */
    public ArticoloFattura getArticoloFatturaFromArticoloDDT(Connection conn, ArticoloDDT artDDT, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(artDDT.getIdArticolo());
	retVal.setCodiceArticolo(artDDT.getCodiceArticolo());
	retVal.setTipo(artDDT.getTipo());
	retVal.setDescrizione(artDDT.getDescrizione());
	retVal.setUnitaMisura(artDDT.getUnitaMisura());
	retVal.setPrezzoBase(artDDT.getPrezzoBase());
	retVal.setImponibile(artDDT.getImponibile());
	retVal.setSconto(artDDT.getSconto());
	retVal.setQta(artDDT.getQta());
	retVal.setAliquotaIva(artDDT.getAliquotaIva());
	retVal.setPosizione(artDDT.getPosizione());
	retVal.setIdMagazzino(artDDT.getIdMagazzino());
	retVal.setOwner(artDDT.getOwner());
	retVal.setOwnerModifica(artDDT.getOwnerModifica());
	retVal.setTimeStampModifica(artDDT.getTimeStampModifica());
	retVal.setTimeStampCreazione(artDDT.getTimeStampCreazione());
	return retVal;
    }

    /**
     * Same copy for a session row, except that the warehouse is always -1.
     * getDocumentoFatturaFromSeduta sets generaMovMag to "SI", so ARTICOLO rows built here fail
     * the warehouse check in getElencoInfoDocumentoFATTNonValidi until a warehouse is chosen.
     */
    public ArticoloFattura getArticoloFatturaFromArticoloSeduta(Connection conn, ArticoloSeduta artSed, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(artSed.getIdArticolo());
	retVal.setCodiceArticolo(artSed.getCodiceArticolo());
	retVal.setTipo(artSed.getTipo());
	retVal.setDescrizione(artSed.getDescrizione());
	retVal.setUnitaMisura(artSed.getUnitaMisura());
	retVal.setPrezzoBase(artSed.getPrezzoBase());
	retVal.setImponibile(artSed.getImponibile());
	retVal.setSconto(artSed.getSconto());
	retVal.setQta(artSed.getQta());
	retVal.setAliquotaIva(artSed.getAliquotaIva());
	retVal.setPosizione(artSed.getPosizione());
	retVal.setIdMagazzino(-1);
	retVal.setOwner(artSed.getOwner());
	retVal.setOwnerModifica(artSed.getOwnerModifica());
	retVal.setTimeStampModifica(artSed.getTimeStampModifica());
	retVal.setTimeStampCreazione(artSed.getTimeStampCreazione());
	return retVal;
    }

    /**
     * Builds a row from a catalogue article and a summed quantity. The discount is 0 and the
     * taxable amount is base price times quantity, for example 12.5 × 4 = 50.0. The warehouse is
     * -1 until the caller sets it, and the position comes from the caller.
     */
    public ArticoloFattura getArticoloFatturaFromArticoloAttivita(Connection conn, Articolo art, double qta, int posizione, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(art.getId());
	retVal.setCodiceArticolo(art.getCodice());
	retVal.setTipo(art.getTipo());
	retVal.setDescrizione(art.getDescrizione());
	retVal.setUnitaMisura(art.getUnitaMisura());
	retVal.setPrezzoBase(art.getPrezzoBase());
	retVal.setSconto(0);
	retVal.setQta(qta);
	retVal.setImponibile(art.getPrezzoBase() * qta);
	retVal.setAliquotaIva(art.getAliquotaIva());
	retVal.setPosizione(posizione);
	retVal.setIdMagazzino(-1);
	retVal.setOwner(art.getOwner());
	retVal.setOwnerModifica(art.getOwnerModifica());
	retVal.setTimeStampModifica(art.getTimeStampModifica());
	retVal.setTimeStampCreazione(art.getTimeStampCreazione());
	return retVal;
    }

    /**
     * Creates an unsaved STANDARD document from one delivery note. It takes the date from a
     * dd-MM-yyyy string, the open state 4, the next free counter and number for that year, and the
     * note's agent, reference, notes and rows. Stock movements and cost/price inputs are switched
     * off with "NO", and all expenses, discounts and deposits start at zero.
     */
    public DocumentoFattura getDocumentoFatturaFromDDT(Connection conn, String idUser, String dataFattura, DocumentoDDT docDDT, ResourceBundle rb) throws SQLException {
	DocumentoFattura docFATT = new DocumentoFattura();
	docFATT.setId(-1);
	docFATT.setTipo("STANDARD");
	// getTimeStampFromData turns the dd-MM-yyyy text into the stored timestamp string; the payment
	// terms start from the same date.
	docFATT.setData(StringUtility.getTimeStampFromData(dataFattura, "dd-MM-yyyy"));
	docFATT.setDataInizioCalcoloPagamenti(docFATT.getData());
	docFATT.setVostroRiferimento(docDDT.getVostroRiferimento());
	docFATT.setAnnotazioni(docDDT.getAnnotazioni());
	// State 4 is the open state listed by getElencoStatoFattura.
	docFATT.setStato(this.getStatoFatturaFromId(4, rb));
	docFATT.setAgente((Fornitore) docDDT.getAgente());
	// Client and accounting data are copied only when the recipient is a Cliente. Otherwise both
	// stay unset and validation later reports the missing client.
	if (docDDT.getDestinatario() != null && docDDT.getDestinatario() instanceof Cliente) {
	    docFATT.setCliente((Cliente) docDDT.getDestinatario());
	    docFATT.setContabile(docDDT.getContabile());
	}
	String annoFATT = StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
	// The id is -1 here, so getNuovoContatoreAndNumeroFattura always returns the next free counter
	// and its number.
	HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn, docFATT.getId(), docFATT.getTipo(), annoFATT, rb);
	docFATT.setNumero((String) mappaNewCount.get("numero"));
	docFATT.setContatore(Integer.parseInt((String) mappaNewCount.get("contatore")));
	// Only the creation timestamp is set here; insertDocumentoFatturaReturnID writes both
	// timestamps when the document is saved.
	docFATT.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
	docFATT.setOwner(idUser);
	docFATT.setGeneraMovMag("NO");
	docFATT.setGeneraCostoPrezzo("NO");
	docFATT.setCausaleMagazzino(null);
	// The delivery note's warehouse reason is kept only if it is flagged for invoices; otherwise
	// no reason is set.
	if (docDDT.getCausaleMagazzino() != null && docDDT.getCausaleMagazzino().isForFattura()) {
	    docFATT.setCausaleMagazzino(docDDT.getCausaleMagazzino());
	}
	docFATT.setMyBanca(null);
	docFATT.setSpeseBolli(0.00);
	docFATT.setSpeseBancarie(0.00);
	docFATT.setSpeseTrasporto(0.00);
	docFATT.setSpeseAccessorie(0.00);
	docFATT.setAliquotaIvaSpeseBolli(null);
	docFATT.setAliquotaIvaSpeseBancarie(null);
	docFATT.setAliquotaIvaSpeseTrasporto(null);
	docFATT.setAliquotaIvaSpeseAccessorie(null);
	docFATT.setScontoSuFattura(0.00);
	docFATT.setScontoSuPagamento(0.00);
	docFATT.setAcconto(0.00);
	docFATT.setOmaggio(0.00);
	docFATT.setReso(0.00);
	docFATT.setRitenutaDiAcconto(0.00);
	//controllare se il clinete va applicato il contribito integrativo
	GestioneConfigurazione gestConf = new GestioneConfigurazione();
	GestioneSettaggi gestSet = new GestioneSettaggi();
	LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);
	docFATT.setContributoIntegrativo(0.00);
	// The contribution VAT defaults to the entry stored under -1 in the VAT map. For a client with
	// contributo integrativo "SI", the percentage comes from CONTRIBUTO_INTEGRATIVO and the rate
	// from ID_IVA_CONTRIB_INTEGR. A missing or non-numeric setting abandons the rest of the block
	// and leaves whatever was already set.
	docFATT.setAliquotaIvaContributoIntegrativo(mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(-1) : null);
	if (docDDT.getDestinatario() != null && docDDT.getDestinatario() instanceof Cliente) {
	    if ("SI".equals(docFATT.getCliente().getContributoIntegrativo())) {
		try {
		    docFATT.setContributoIntegrativo(Double.parseDouble(gestConf.getConfigFromChiave(conn, "*", "CONTRIBUTO_INTEGRATIVO")));
		    //recupero l'aliquota Iva
		    int idIvaContributo = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "ID_IVA_CONTRIB_INTEGR"));
		    docFATT.setAliquotaIvaContributoIntegrativo(mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(idIvaContributo) : null);
		} catch (Exception errore) {
		}
	    }
	}
	LinkedHashMap mappaArticoliFattura = new LinkedHashMap();
	if (docDDT.getMappaArticoli() != null && !docDDT.getMappaArticoli().isEmpty()) {
	    Iterator iArtDDT = docDDT.getMappaArticoli().keySet().iterator();
	    while (iArtDDT.hasNext()) {
		ArticoloDDT artDDT = (ArticoloDDT) docDDT.getMappaArticoli().get(iArtDDT.next());
		ArticoloFattura artFATT = this.getArticoloFatturaFromArticoloDDT(conn, artDDT, rb);
		// Rows are keyed by warehouse and article, so two note rows for the same article in the
		// same warehouse collapse into one entry holding the later row.
		String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
		mappaArticoliFattura.put(keyMappa, artFATT);
	    }
	}
	docFATT.setMappaArticoli(mappaArticoliFattura);
	return docFATT;
    }

    
    /**
     * Builds a document from a session in the same way as getDocumentoFatturaFromDDT, with these
     * differences: empty reference and notes, no agent, stock movements switched on with "SI", the
     * preferred warehouse reason if it is flagged for invoices, and the preferred own bank.
     */
    public DocumentoFattura getDocumentoFatturaFromSeduta(Connection conn, String idUser, String dataFattura, Seduta seduta, ResourceBundle rb) throws SQLException
    {
        DocumentoFattura docFATT = new DocumentoFattura();
        docFATT.setId(-1);
        docFATT.setTipo("STANDARD");
        docFATT.setData(StringUtility.getTimeStampFromData(dataFattura,"dd-MM-yyyy"));
        docFATT.setDataInizioCalcoloPagamenti(docFATT.getData());
        docFATT.setVostroRiferimento("");
        docFATT.setAnnotazioni("");
        docFATT.setStato(this.getStatoFatturaFromId(4,rb));
        docFATT.setAgente(null);
        // A session without a client leaves client and accounting data unset, and validation
        // reports the missing client.
        if(seduta.getCliente() != null)
        {
            docFATT.setCliente(seduta.getCliente());
            docFATT.setContabile(seduta.getCliente().getContabile());
        }
        String annoFATT = StringUtility.getYearFromTimeStamp(docFATT.getData(),2);
        HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn, docFATT.getId(), docFATT.getTipo(), annoFATT, rb);
        docFATT.setNumero((String)mappaNewCount.get("numero"));
        docFATT.setContatore(Integer.parseInt((String)mappaNewCount.get("contatore")));
        docFATT.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
        docFATT.setOwner(idUser);
        docFATT.setGeneraMovMag("SI");
        docFATT.setGeneraCostoPrezzo("NO");
        // Recupero la causale di magazzino passando l'id di default
        GestioneSettaggi gestSet = new GestioneSettaggi();
        // getIdCausaleMagazzinoPreferita supplies the id. A null reason, or one not flagged for
        // invoices, leaves the field null.
        CausaleMagazzino causalePreferita = gestSet.getCausaleMagazzinoFromId(conn, gestSet.getIdCausaleMagazzinoPreferita(conn), rb);
        docFATT.setCausaleMagazzino(null);
        if(causalePreferita != null)
        {
            if(causalePreferita.isForFattura())
                docFATT.setCausaleMagazzino(causalePreferita);
        }
        // Recupero la banca del sistema cercando di recuperare il valore preferito
        Banca myBanca = null;
        // A bank already on the document with an id other than -1 is kept; otherwise
        // getIdBancaPreferita supplies the id of the bank to load.
        if(docFATT.getMyBanca() != null && -1 != docFATT.getMyBanca().getId())
            myBanca = docFATT.getMyBanca();
        else
        {
            GestioneMyBanca gestMyBanca = new GestioneMyBanca();
            myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb);
        }
        docFATT.setMyBanca(myBanca);
        docFATT.setSpeseBolli(0);
        docFATT.setSpeseBancarie(0);
        docFATT.setSpeseTrasporto(0);
        docFATT.setSpeseAccessorie(0);
        docFATT.setAliquotaIvaSpeseBolli(null);
        docFATT.setAliquotaIvaSpeseBancarie(null);
        docFATT.setAliquotaIvaSpeseTrasporto(null);
        docFATT.setAliquotaIvaSpeseAccessorie(null);
        docFATT.setScontoSuFattura(0);
        docFATT.setScontoSuPagamento(0);
        docFATT.setAcconto(0);
        docFATT.setOmaggio(0);
        docFATT.setReso(0);
        docFATT.setRitenutaDiAcconto(0);
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb,true);
        docFATT.setContributoIntegrativo(0);
        // Recupero aliquota IVA di default
        docFATT.setAliquotaIvaContributoIntegrativo((mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(-1) : null));
        if(docFATT.getCliente() != null && "SI".equals(docFATT.getCliente().getContributoIntegrativo()))
        {
            try
            {
                docFATT.setContributoIntegrativo(Double.parseDouble(gestConf.getConfigFromChiave(conn,"*","CONTRIBUTO_INTEGRATIVO")));
                int idIvaContributo = Integer.parseInt(gestConf.getConfigFromChiave(conn,"*","ID_IVA_CONTRIB_INTEGR"));
                docFATT.setAliquotaIvaContributoIntegrativo(mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(idIvaContributo) : null);
            }
            catch(Exception e) {};
        }
        // Recupero gli articoli delle sedute per inserirli in fattura
        LinkedHashMap mappaArticoliFattura = new LinkedHashMap();
        if(seduta.getMappaArticoli() != null && !seduta.getMappaArticoli().isEmpty())
        {
            for (Iterator iArtSed = seduta.getMappaArticoli().keySet().iterator(); iArtSed.hasNext(); ) 
            {
                ArticoloSeduta artSed = (ArticoloSeduta) seduta.getMappaArticoli().get(iArtSed.next());
                ArticoloFattura artFATT = this.getArticoloFatturaFromArticoloSeduta(conn, artSed, rb);
                // Session rows all have warehouse -1, so their keys differ only by article, and
                // rows for the same article collapse into the last one.
                String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
                mappaArticoliFattura.put(keyMappa, artFATT);
            }
        }
        docFATT.setMappaArticoli(mappaArticoliFattura);
        return docFATT;
    }
    
    /**
     * Returns the warehouse-movement rows that were generated by delivery notes linked to this
     * invoice. updateDocumentoFattura uses them to avoid moving the same goods twice. An id of -1
     * returns an empty list without querying.
     */
    public LinkedList getListaArticoliMovMagGeneratiDaDDTtoFatt(Connection conn, int idFatt, ResourceBundle rb) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        if(-1 != idFatt)
        {
            try
            {
                // Estraggo la lista degli id articoli dei movimenti magazzino generati dai DDT relativi a questa singola fattura
                StringBuilder sb = new StringBuilder();
                // The query nests three levels: DDTs with this idFattura, then their movements
                // with tipoIdDocumento "DDT", then the rows of those movements. Only row ids are
                // read here; the full beans come from GestioneMovimentiMagazzino.
                sb.append("SELECT id "); 
                sb.append("FROM ").append(StringUtility.getNomeTable("movimentimagazzinoarticoli")).append(" ");
                sb.append("WHERE idMovimentoMagazzino IN ( ");
                sb.append("     SELECT id "); 
                sb.append("     FROM ").append(StringUtility.getNomeTable("movimentimagazzino")).append(" ");
                sb.append("     WHERE tipoIdDocumento ='DDT' and idDocumento IN ( ");
                sb.append("         SELECT id ");
                sb.append("         FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
                sb.append("         WHERE idFattura=? ");
                sb.append("     ) ");
                sb.append(" ) ");
                sth = conn.prepareStatement(sb.toString());
                sth.setInt(1, idFatt);
                LinkedList listaIdArtMovMag = new LinkedList();
                rs = sth.executeQuery();
                while(rs.next())
                    listaIdArtMovMag.add(rs.getInt("id"));
                // The full lookup is skipped when no row id was found.
                if(!listaIdArtMovMag.isEmpty())
                {
                    GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
                    retVal = gestMovMag.getElencoArticoloMovimentoMagazzinoFromListaID(conn, listaIdArtMovMag, rb);
                }
            }
            finally
            {
                try {sth.close();sth=null;} catch(Exception e) { sth = null;}
                try {rs.close();rs=null;} catch(Exception e) { rs = null;}
            }
        }
        return retVal;
    }
    
    /**
     * Turns an existing document into a new STANDARD copy with id -1, the given date as document
     * date and payment start, the caller as owner, stock movements "SI", and idRifDoc pointing
     * back at the source. A null source returns null.
     */
    public DocumentoFattura getDocumentoFatturaFromGruppoPRE(Connection conn, String idUser, String dataFattura, DocumentoFattura doc, ResourceBundle rb) throws SQLException
    {
        DocumentoFattura retVal = null;
        if(doc != null)
        {
            retVal = (DocumentoFattura)Utility.clone(doc);
            retVal.setId(-1);
            // dataFattura is stored as given, without conversion, unlike the builders that parse a
            // dd-MM-yyyy string.
            retVal.setData(dataFattura);
            retVal.setDataInizioCalcoloPagamenti(dataFattura);
            retVal.setTipo("STANDARD");
            retVal.setGeneraMovMag("SI");
            retVal.setGeneraCostoPrezzo("NO");
            // idRifDoc keeps the source id, which getNumeroFatturaFromListaIdRifDoc can later map
            // back to this document's number.
            retVal.setIdRifDoc(doc.getId());
            retVal.setOwner(idUser);
            // Lo preparo all'inserimento in fattura..
            String strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoFattura","");
            // The label for the source type comes from the resource bundle. Only a CONSUNTIVO
            // source also carries over its cost/price flag; for the others the flag stays "NO".
            if("NOTACREDITO".equals(doc.getTipo()))
                strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoNotaCredito","");
            else if("PREVENTIVO".equals(doc.getTipo()))
                strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoPreventivo","");
            else if("ORDINE".equals(doc.getTipo()))
                strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoOrdine","");
            else if("CONSUNTIVO".equals(doc.getTipo()))
            {
                strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoConsuntivo","");
                retVal.setGeneraCostoPrezzo(doc.getGeneraCostoPrezzo());
            }
            // Inserisco come primo articolo della lista un articolo speciale NOTA che avviserà l'utente sull'origine del dato 
            ArticoloFattura notaRif = new ArticoloFattura();
            notaRif.setIdFattura(-1);
            // The temporary article id comes from the clock plus the current row count, so notes
            // created in the same millisecond still differ. The same value, as text, is the note's
            // map key.
            notaRif.setIdArticolo(this.getIdArticoloTempForArticoloFattura() + retVal.getMappaArticoli().size());
            notaRif.setTipo("NOTA");
            notaRif.setCodiceArticolo(StringUtility.getStrLocale(rb, "gestFattura.articoloNota",""));
            // The note reads "<type label> : <source number> - <source date as dd-MM-yyyy>".
            notaRif.setDescrizione(strTipo + " : " + doc.getNumero() + " - " + StringUtility.getDataFromTimeStamp(doc.getData(), "dd-MM-yyyy"));
            notaRif.setQta(1);
            notaRif.setPosizione(retVal.getMappaArticoli().size());
            notaRif.setOwner(idUser);
            // A new map is built with the note first, so the note comes before the copied rows. It
            // replaces the copy's rows only when the source had rows, so a source without rows
            // gives a copy without the note.
            LinkedHashMap mappaArticoli = new LinkedHashMap();
            mappaArticoli.put(Integer.toString(notaRif.getIdArticolo()),notaRif);
            if(retVal.getMappaArticoli() != null && !retVal.getMappaArticoli().isEmpty())
            {
                mappaArticoli.putAll(retVal.getMappaArticoli());
                // Rinizializzo l'id dell'attuale fattura degli articoli della fattura
                retVal.setMappaArticoli(mappaArticoli);
                // Every copied row gets idFattura -1, so the later insert assigns the new
                // document's id.
                for(Iterator iArt = retVal.getMappaArticoli().keySet().iterator(); iArt.hasNext(); ) 
                   ((ArticoloFattura)retVal.getMappaArticoli().get(iArt.next())).setIdFattura(-1);
            }
        }
        return retVal;
    }
    
    /**
     * Inserts a document header and then its dependents. Returns the generated id, -1 when the
     * header insert produced no key, or -2 when the header was written but inserting the
     * destination site or the accounting data failed. The bean's id is set in place, and its rows
     * receive the new invoice id and fresh positions.
     */
    public int insertDocumentoFatturaReturnID(Connection conn, DocumentoFattura documentoFATT) throws SQLException
    {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("(numero, contatore, tipo, idRifDoc, data, anno, statoFattura, idCausaleMagazzino, generaMovMag, "); // 9 param
            sb.append("generaCostoPrezzo, annotazioni, vostroRiferimento, idAgente, idCliente, idMyBanca, "); // 6 param
            sb.append("speseBolli, idAliquotaIvaSpeseBolli, speseBancarie, idAliquotaIvaSpeseBancarie, "); // 4 param
            sb.append("speseTrasporto, idAliquotaIvaSpeseTrasporto, speseAccessorie, idAliquotaIvaSpeseAccessorie, "); // 4 param
            sb.append("scontoSuFattura, scontoSuPagamento, acconto, omaggio, reso, ritenutaDiAcconto, "); // 6 param
            sb.append("contributoIntegrativo, idAliquotaIvaContributoIntegrativo, dataInizioCalcoloPagamenti, linkPDF, linkXML, "); // 5 param
            sb.append("idPorto, idVettore, dataPartenza, idImballo, numeroColli, pesoTotale, "); // 6 param
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione ) ");
            // 44 placeholders: the comments on the column lines count 9+6+4+4+6+5+6 = 40 columns,
            // plus the four owner and timestamp columns.
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "); // 44 param
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, documentoFATT.getNumero());
            sthInsert.setInt(2, documentoFATT.getContatore());
            sthInsert.setString(3, documentoFATT.getTipo());
            sthInsert.setInt(4, documentoFATT.getIdRifDoc());
            sthInsert.setString(5, documentoFATT.getData());
            // anno is written from the bean's own getAnno, separately from the date timestamp. The
            // duplicate-number check in getElencoInfoDocumentoFATTGiaPresenti filters on this
            // column.
            sthInsert.setString(6, documentoFATT.getAnno());
            // Every missing reference (state, reason, agent, client, bank, VAT rates, port,
            // carrier, packaging) is stored as -1, the same key that getElencoFattureFromListaID
            // turns non-positive keys into.
            sthInsert.setInt(7, (documentoFATT.getStato() != null ? documentoFATT.getStato().getId() : -1));
            sthInsert.setInt(8, (documentoFATT.getCausaleMagazzino() != null ? documentoFATT.getCausaleMagazzino().getId() : -1));
            sthInsert.setString(9, documentoFATT.getGeneraMovMag());
            sthInsert.setString(10, documentoFATT.getGeneraCostoPrezzo());
            sthInsert.setString(11, documentoFATT.getAnnotazioni());
            sthInsert.setString(12, documentoFATT.getVostroRiferimento());
            sthInsert.setInt(13, (documentoFATT.getAgente() != null ? documentoFATT.getAgente().getId() : -1));
            sthInsert.setInt(14, (documentoFATT.getCliente() != null ? documentoFATT.getCliente().getId() : -1));
            sthInsert.setInt(15, (documentoFATT.getMyBanca() != null ? documentoFATT.getMyBanca().getId() : -1));
            sthInsert.setDouble(16, documentoFATT.getSpeseBolli());
            sthInsert.setInt(17, (documentoFATT.getAliquotaIvaSpeseBolli() != null ? documentoFATT.getAliquotaIvaSpeseBolli().getId() : -1));
            sthInsert.setDouble(18, documentoFATT.getSpeseBancarie());
            sthInsert.setInt(19, (documentoFATT.getAliquotaIvaSpeseBancarie() != null ? documentoFATT.getAliquotaIvaSpeseBancarie().getId() : -1));
            sthInsert.setDouble(20, documentoFATT.getSpeseTrasporto());
            sthInsert.setInt(21, (documentoFATT.getAliquotaIvaSpeseTrasporto() != null ? documentoFATT.getAliquotaIvaSpeseTrasporto().getId() : -1));
            sthInsert.setDouble(22, documentoFATT.getSpeseAccessorie());
            sthInsert.setInt(23, (documentoFATT.getAliquotaIvaSpeseAccessorie() != null ? documentoFATT.getAliquotaIvaSpeseAccessorie().getId() : -1));
            sthInsert.setDouble(24, documentoFATT.getScontoSuFattura());
            sthInsert.setDouble(25, documentoFATT.getScontoSuPagamento());
            sthInsert.setDouble(26, documentoFATT.getAcconto());
            sthInsert.setDouble(27, documentoFATT.getOmaggio());
            sthInsert.setDouble(28, documentoFATT.getReso());
            sthInsert.setDouble(29, documentoFATT.getRitenutaDiAcconto());
            sthInsert.setDouble(30, documentoFATT.getContributoIntegrativo());
            sthInsert.setInt(31, (documentoFATT.getAliquotaIvaContributoIntegrativo() != null ? documentoFATT.getAliquotaIvaContributoIntegrativo().getId() : -1));
            sthInsert.setString(32, documentoFATT.getDataInizioCalcoloPagamenti());
            sthInsert.setString(33, documentoFATT.getLinkPDF());
            sthInsert.setString(34, documentoFATT.getLinkXML());
            sthInsert.setInt(35, (documentoFATT.getPorto() != null ? documentoFATT.getPorto().getId() : -1));
            sthInsert.setInt(36, (documentoFATT.getVettore() != null ? documentoFATT.getVettore().getId() : -1));
            sthInsert.setString(37, documentoFATT.getDataPartenza());
            sthInsert.setInt(38, (documentoFATT.getImballo() != null ? documentoFATT.getImballo().getId() : -1));
            sthInsert.setString(39, documentoFATT.getNumeroColli());
            sthInsert.setString(40, documentoFATT.getPesoTotale());
            sthInsert.setString(41, documentoFATT.getOwner());
            sthInsert.setString(42, documentoFATT.getOwnerModifica());
            // Creation and modification timestamps are both set to now. The modification value is
            // the version token that updateDocumentoFattura must later receive back on the bean.
            sthInsert.setString(43, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(44, Long.toString(System.currentTimeMillis()));
            int rowsInsert = sthInsert.executeUpdate();
            if(rowsInsert>0)
            {
                // The generated id is read from the first column of the generated-keys result.
                ResultSet rs = sthInsert.getGeneratedKeys();
                while(rs.next())
                {
                    retVal = rs.getInt(1);
                }
            }
            if(retVal >= 0)
            {
                boolean result = true;
                // Imposto l'id del documento fattura appena inserito per poter gestire anche sede destinazione e contabile
                documentoFATT.setId(retVal);
                // Se come tipologia di documento è selezionato ACCOMPAGNATORIA, inserisco la sede di destinazione
                if("ACCOMPAGNATORIA".equals(documentoFATT.getTipo()))
                {
                    // Destination sites are replaced, delete then insert, under object reference
                    // "Fattura" and type "SEDE_DESTINAZIONE", and only for ACCOMPAGNATORIA
                    // documents.
                    GestioneSede gestSede = new GestioneSede();
                    gestSede.deleteSedeFromObj(conn,documentoFATT.getId(),"Fattura","SEDE_DESTINAZIONE");
                    if(documentoFATT.getSedeDestinazione() != null)
                    {
                        // The site is pointed at the new id before the insert, because the bean
                        // arrived with id -1.
                        documentoFATT.getSedeDestinazione().setIdObjectRif(documentoFATT.getId());
                        documentoFATT.getSedeDestinazione().setNomeObjectRif("Fattura");
                        documentoFATT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
                        if(!gestSede.insertSede(conn, documentoFATT.getSedeDestinazione()))
                            result = false;
                    }
                }
                // Inserisco i dati contabili del cliente legati alla fattura
                GestioneContabile gestCont = new GestioneContabile();
                // Accounting data is always replaced: removed for this document id, then inserted
                // again if present.
                gestCont.deleteContabileFromObj(conn, documentoFATT.getId(), "Fattura");
                if(documentoFATT.getContabile() != null)
                {
                    documentoFATT.getContabile().setIdObjectRif(documentoFATT.getId());
                    documentoFATT.getContabile().setNomeObjectRif("Fattura");
                    if(!gestCont.insertContabile(conn, documentoFATT.getContabile()))
                        result = false;
                }
                // Inserisco gli articoli associati al documento
                if(documentoFATT.getMappaArticoli() != null && !documentoFATT.getMappaArticoli().isEmpty())
                {   
                    // Positions restart at 0 and advance only after a successful insert, so stored
                    // positions stay contiguous even if a row fails.
                    // getElencoArticoliFatturafromIdFattura later orders rows by them.
                    int posizione = 0;
                    for(Iterator iCar = documentoFATT.getMappaArticoli().keySet().iterator(); iCar.hasNext(); )
                    {
                        ArticoloFattura artFATT = (ArticoloFattura)documentoFATT.getMappaArticoli().get(iCar.next());
                        artFATT.setIdFattura(retVal);
                        artFATT.setPosizione(posizione);
                        if(this.insertArticoloFattura(conn, artFATT))
                            posizione++;
                    }
                    // Inserisco i movimenti di magazzino che sono collegati al documento fattura
                    if("SI".equals(documentoFATT.getGeneraMovMag()) && documentoFATT.getStato().getId() != 6 && !"CONSUNTIVO".equals(documentoFATT.getTipo())) // nessun movimento magazzino per stato 6 o tipo CONSUNTIVO
                    {
                        // Reached only when stock movements are requested, the state is not 6 and
                        // the type is not CONSUNTIVO. The movement is built from the whole
                        // document and inserted only if it has rows.
                        GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        if(movMag != null && !movMag.getMappaArticoli().isEmpty())
                        {
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                        }
                    }
                    // Genero il costo/prezzo input (nulla viene comunque fatto se la mappa articoli è vuota)
                    if("SI".equals(documentoFATT.getGeneraCostoPrezzo()) && (documentoFATT.getStato() == null || documentoFATT.getStato().getId() != 6)) // nessun costo prezzo input per stato 6
                    {
                        // Reached only when cost/price input is requested and the state is null or
                        // not 6. The object is inserted only if it has rows. This block and the
                        // movement block run only when the document has rows.
                        GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                        CostoPrezzoInput cPI = gestCPI.getCPinputFromFattura(conn, documentoFATT, null);
                        if(cPI != null && !cPI.getMappaArticoli().isEmpty())
                        {
                            gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
                        }
                    }
                }
                // A failed site or accounting insert does not undo the header or the rows; it is
                // only reported as -2.
                if(!result)
                    retVal = -2;
            }
        }
        finally
        {
            try {sthInsert.close();sthInsert=null;} catch(Exception e) { sthInsert = null;}
        }
        return retVal;
    }
    
    /**
     * Sets the state back to 4, the open state in getElencoStatoFattura, and records who did it.
     * timeStampModifica is left unchanged, so an edit form that is already open can still save.
     */
    public boolean sbloccaDocumentoFattura(Connection conn, int idFattura, String idOwner) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("statoFattura=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, 4);
            sth.setString(2, idOwner);
            sth.setInt(3, idFattura);
            int rowsUpdate = sth.executeUpdate();
            if(rowsUpdate != 0)
                retVal = true;
        }
        finally
        {
            try {sth.close();sth=null;} catch(Exception e) { sth = null;}
        }
        return retVal;
    }

    
    /**
     * Stores the PDF file name and the user who changed it. timeStampModifica is not touched, so
     * an open edit form keeps a valid version token.
     */
    public boolean setLinkPDFDocumentoFattura(Connection conn, int idFATT, String linkPdfFATT, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("linkPDF=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, linkPdfFATT);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFATT);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    /**
     * Stores the XML file name in the same way as setLinkPDFDocumentoFattura, again without
     * changing timeStampModifica.
     */
    public boolean setLinkXMLDocumentoFattura(Connection conn, int idFATT, String linkXmlFATT, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("linkXML=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, linkXmlFATT);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFATT);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    /**
     * Writes any state id without checking it against getElencoStatoFattura; like the link
     * setters, it leaves timeStampModifica unchanged.
     */
    public boolean setIDStatoDocumentoFattura(Connection conn, int idFattura, int idStato, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("statoFattura=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setInt(1, idStato);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFattura);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    /**
     * Rewrites the whole header and then replaces every dependent: destination site
     * (ACCOMPAGNATORIA only), accounting data, rows, stock movement and cost/price input. When no
     * row matched, it returns false and touches nothing else.
     */
    public boolean updateDocumentoFattura(Connection conn, DocumentoFattura documentoFATT) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("numero=?, contatore=?, tipo=?, idRifDoc=?, data=?, anno=?, statoFattura=?, idCausaleMagazzino=?, ");
            sb.append("generaMovMag=?, generaCostoPrezzo=?, annotazioni=?, vostroRiferimento=?, idAgente=?, idCliente=?, idMyBanca=?, ");
            sb.append("speseBolli=?, idAliquotaIvaSpeseBolli=?, speseBancarie=?, idAliquotaIvaSpeseBancarie=?, ");
            sb.append("speseTrasporto=?, idAliquotaIvaSpeseTrasporto=?, speseAccessorie=?, idAliquotaIvaSpeseAccessorie=?, ");
            sb.append("scontoSuFattura=?, scontoSuPagamento=?, acconto=?, omaggio=?, reso=?, ritenutaDiAcconto=?, ");
            sb.append("contributoIntegrativo=?, idAliquotaIvaContributoIntegrativo=?, dataInizioCalcoloPagamenti=?, linkPDF=?, linkXML=?, ");
            sb.append("idPorto=?, idVettore=?, dataPartenza=?, idImballo=?, numeroColli=?, pesoTotale=?, ");
            sb.append("ownerModifica=?, timeStampModifica=? ");
            // Optimistic locking: the row is updated only if its timeStampModifica still equals
            // the value the bean was loaded with. If someone saved in between, zero rows match and
            // the method returns false. The timestamp written in parameter 42 becomes the next
            // version.
            sb.append("WHERE id = ? and timeStampModifica=? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, documentoFATT.getNumero());
            stmt.setInt(2, documentoFATT.getContatore());
            stmt.setString(3, documentoFATT.getTipo());
            stmt.setInt(4, documentoFATT.getIdRifDoc());
            stmt.setString(5, documentoFATT.getData());
            stmt.setString(6, documentoFATT.getAnno());
            stmt.setInt(7, (documentoFATT.getStato() != null) ? documentoFATT.getStato().getId() : -1);
            stmt.setInt(8, (documentoFATT.getCausaleMagazzino() != null) ? documentoFATT.getCausaleMagazzino().getId() : -1);
            stmt.setString(9, documentoFATT.getGeneraMovMag());
            stmt.setString(10, documentoFATT.getGeneraCostoPrezzo());
            stmt.setString(11, documentoFATT.getAnnotazioni());
            stmt.setString(12, documentoFATT.getVostroRiferimento());
            stmt.setInt(13, (documentoFATT.getAgente() != null) ? documentoFATT.getAgente().getId() : -1);
            stmt.setInt(14, (documentoFATT.getCliente() != null) ? documentoFATT.getCliente().getId() : -1);
            stmt.setInt(15, (documentoFATT.getMyBanca() != null) ? documentoFATT.getMyBanca().getId() : -1);
            stmt.setDouble(16, documentoFATT.getSpeseBolli());
            stmt.setInt(17, (documentoFATT.getAliquotaIvaSpeseBolli() != null) ? documentoFATT.getAliquotaIvaSpeseBolli().getId() : -1);
            stmt.setDouble(18, documentoFATT.getSpeseBancarie());
            stmt.setInt(19, (documentoFATT.getAliquotaIvaSpeseBancarie() != null) ? documentoFATT.getAliquotaIvaSpeseBancarie().getId() : -1);
            stmt.setDouble(20, documentoFATT.getSpeseTrasporto());
            stmt.setInt(21, (documentoFATT.getAliquotaIvaSpeseTrasporto() != null) ? documentoFATT.getAliquotaIvaSpeseTrasporto().getId() : -1);
            stmt.setDouble(22, documentoFATT.getSpeseAccessorie());
            stmt.setInt(23, (documentoFATT.getAliquotaIvaSpeseAccessorie() != null) ? documentoFATT.getAliquotaIvaSpeseAccessorie().getId() : -1);
            stmt.setDouble(24, documentoFATT.getScontoSuFattura());
            stmt.setDouble(25, documentoFATT.getScontoSuPagamento());
            stmt.setDouble(26, documentoFATT.getAcconto());
            stmt.setDouble(27, documentoFATT.getOmaggio());
            stmt.setDouble(28, documentoFATT.getReso());
            stmt.setDouble(29, documentoFATT.getRitenutaDiAcconto());
            stmt.setDouble(30, documentoFATT.getContributoIntegrativo());
            stmt.setInt(31, (documentoFATT.getAliquotaIvaContributoIntegrativo() != null) ? documentoFATT.getAliquotaIvaContributoIntegrativo().getId() : -1);
            stmt.setString(32, documentoFATT.getDataInizioCalcoloPagamenti());
            stmt.setString(33, documentoFATT.getLinkPDF());
            stmt.setString(34, documentoFATT.getLinkXML());
            stmt.setInt(35, (documentoFATT.getPorto() != null) ? documentoFATT.getPorto().getId() : -1);
            stmt.setInt(36, (documentoFATT.getVettore() != null) ? documentoFATT.getVettore().getId() : -1);
            stmt.setString(37, documentoFATT.getDataPartenza());
            stmt.setInt(38, (documentoFATT.getImballo() != null) ? documentoFATT.getImballo().getId() : -1);
            stmt.setString(39, documentoFATT.getNumeroColli());
            stmt.setString(40, documentoFATT.getPesoTotale());
            
            stmt.setString(41, documentoFATT.getOwnerModifica());
            stmt.setString(42, Long.toString(System.currentTimeMillis()));
            
            stmt.setInt(43, documentoFATT.getId());
            // The bean's old timestamp is bound last, after the id, to match the WHERE clause.
            stmt.setString(44, documentoFATT.getTimeStampModifica());
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
            if (retVal) {
                if ("ACCOMPAGNATORIA".equals(documentoFATT.getTipo())) {
                    GestioneSede gestSede = new GestioneSede();
                    gestSede.deleteSedeFromObj(conn, documentoFATT.getId(), "Fattura", "SEDE_DESTINAZIONE");
                    if (documentoFATT.getSedeDestinazione() != null) {
                        documentoFATT.getSedeDestinazione().setIdObjectRif(documentoFATT.getId());
                        documentoFATT.getSedeDestinazione().setNomeObjectRif("Fattura");
                        documentoFATT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
                        // Unlike the insert, a failed site or accounting insert is not reflected
                        // in the return value.
                        gestSede.insertSede(conn, documentoFATT.getSedeDestinazione());
                    }
                }
                
                GestioneContabile gestCont = new GestioneContabile();
                // Accounting data is deleted and written again on every successful save, even when
                // it has not changed.
                gestCont.deleteContabileFromObj(conn, documentoFATT.getId(), "Fattura");
                if (documentoFATT.getContabile() != null) {
                    documentoFATT.getContabile().setIdObjectRif(documentoFATT.getId());
                    documentoFATT.getContabile().setNomeObjectRif("Fattura");
                    gestCont.insertContabile(conn, documentoFATT.getContabile());
                }
                
                // Rows are deleted and inserted again rather than compared, so row ids change on
                // every save and positions are renumbered from 0 in map order.
                deleteArticoliFatturaFromIdFattura(conn, documentoFATT.getId());
                if ((documentoFATT.getMappaArticoli() != null) && !(documentoFATT.getMappaArticoli().isEmpty())) {
                    int posizione = 0;
                    for (Iterator iCar = documentoFATT.getMappaArticoli().keySet().iterator(); iCar.hasNext();) {
                        ArticoloFattura artFATT = (ArticoloFattura)(documentoFATT.getMappaArticoli().get(iCar.next()));
                        artFATT.setIdFattura(documentoFATT.getId());
                        artFATT.setPosizione(posizione);
                        if (insertArticoloFattura(conn, artFATT)) {
                            posizione++;
                        }
                    }
                }
                
                GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                // The movement this document generated under "FATTURA" is always deleted first. It
                // is rebuilt only under the same conditions as in the insert.
                gestMov.deleteMovimentoMagazzino(conn, documentoFATT.getId(), "FATTURA");
                if (
                    ("SI".equals(documentoFATT.getGeneraMovMag()) && (documentoFATT.getStato().getId() != 6))
                    &&
                    !("CONSUNTIVO".equals(documentoFATT.getTipo()))
                ) {
                    // rinserisco il movimento magazzino
                    // inserisco in modo condizionato se agganciato a DDT
                    // ASSERT: se ha dei DDT allora ci sono dei movimenti magazzino che non vanno considerati
                    GestioneDDT gestDDT = new GestioneDDT();
                    // With no linked delivery notes, the whole movement is regenerated from the
                    // rows.
                    LinkedList listaId = gestDDT.getElencoIdDDTFromIdFattura(conn, documentoFATT.getId(), documentoFATT.getOwnerModifica());
                    if (listaId.isEmpty() && !"CONSUNTIVO".equals(documentoFATT.getTipo())) {
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        if ((movMag != null) && !(movMag.getMappaArticoli().isEmpty())) {
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                        }
                    } else {
                        // costruisco la lista degli articoli del movimento di magazzino a cui aggiornare il prezzo;
                        // gli articoli gia registrati dai DDT non vengono reinseriti
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        // With linked delivery notes, goods those notes already moved must not
                        // move again. Each invoice movement row matching a DDT row with the same
                        // article, warehouse and exactly equal quantity is removed, and the DDT
                        // row is repriced if its price differs. Example: invoice rows A (warehouse
                        // 1, qty 5, price 10) and B (qty 2), DDT row A (warehouse 1, qty 5, price
                        // 9): A is repriced to 10 and only B is inserted.
                        if ((movMag != null) && !(movMag.getMappaArticoli().isEmpty())) {
                            LinkedList listaArtMovMagAggiornarePrezzo = new LinkedList();
                            LinkedList listaArtMovMagGiaRegistrati = getListaArticoliMovMagGeneratiDaDDTtoFatt(conn, documentoFATT.getId(), null);
                            // scorro la lista degli articoli del movimento appena costruito
                            // per vedere quelli da registrare e quindi si vedono gli aggiornamenti di prezzo
                            for (Iterator iAMov = movMag.getMappaArticoli().keySet().iterator(); iAMov.hasNext();) {
                                ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino)(movMag.getMappaArticoli().get(iAMov.next()));
                                // se è gia presente come articolo di DDT non va registrato e, se necessario, aggiornato il prezzo
                                for (Iterator iGiaReg = listaArtMovMagGiaRegistrati.iterator(); iGiaReg.hasNext();) {
                                    // Each matched DDT row is removed from the candidate list, so
                                    // it absorbs at most one invoice row. Quantities are compared
                                    // with ==, so 5.0 does not match 4.999.
                                    ArticoloMovimentoMagazzino artMovGiaReg = (ArticoloMovimentoMagazzino)(iGiaReg.next());
                                    if (
                                        (artMovGiaReg != null) && 
                                        (artMovGiaReg.getIdArticolo() == artMov.getIdArticolo()) && 
                                        (artMovGiaReg.getIdMagazzino() == artMov.getIdMagazzino()) && 
                                        (artMovGiaReg.getQta() == artMov.getQta())
                                    ) {
                                        // se è lo stesso articolo, messo nello stesso magazzino con eguale qta
                                        // si verifica il prezzo
                                        if (artMovGiaReg.getPrezzo() != artMov.getPrezzo()) {
                                            // AGGIORNAMENTO PREZZO SOLO SE SONO DIVERSI!!!!
                                            artMovGiaReg.setPrezzo(artMov.getPrezzo());
                                            // The price change is recorded under the document
                                            // owner, not under ownerModifica.
                                            artMovGiaReg.setOwnerModifica(documentoFATT.getOwner());
                                            listaArtMovMagAggiornarePrezzo.add(artMovGiaReg);
                                        }
                                        // Removing through the keySet iterator deletes the entry
                                        // from the movement's own map, so the insert below leaves
                                        // out that row.
                                        iAMov.remove();
                                        iGiaReg.remove(); // tolgo dalla sottolista
                                        break;
                                    }
                                } 
                            }
                            
                            // The reduced movement is inserted first, and then the collected price
                            // updates are applied one DDT row at a time.
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                            for (Iterator iAgg = (listaArtMovMagAggiornarePrezzo).iterator(); iAgg.hasNext();) {
                                ArticoloMovimentoMagazzino artMovAgg = (ArticoloMovimentoMagazzino)(iAgg.next());
                                gestMov.aggiornaPrezzoArticoloMovimentoMagazzino(conn, artMovAgg);
                            }
                        }
                    }
                }
                
                GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                // Cost/price input is deleted and rebuilt on every save, under the object name
                // "Fattura" in mixed case, while the movement uses "FATTURA".
                gestCPI.deleteCostoPrezzoInput(conn, documentoFATT.getId(), "Fattura");
                if (
                    "SI".equals(documentoFATT.getGeneraCostoPrezzo()) && 
                    (documentoFATT.getStato() == null || documentoFATT.getStato().getId() != 6)
                ) {
                    // rinserisco il costo prezzo input
                    CostoPrezzoInput cPI = gestCPI.getCPinputFromFattura(conn, documentoFATT, null);
                    if ((cPI != null) && !(cPI.getMappaArticoli().isEmpty())) {
                        gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
                    }
                }
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    /**
     * Deletes a document and its dependents and returns true once the header row is gone. Session
     * references to the invoice are cleared first, and failures there are ignored. SQL errors are
     * printed and give false rather than being thrown, so a missing id and a failure look the same
     * to callers.
     */
    public boolean deleteDocumentoFattura(Connection conn, int id) {
        String sql;
        PreparedStatement stmt = null;
        boolean retVal = false;
        
        try {
            try {
                GestioneSedute gestSedute = new GestioneSedute();
                // Clearing session references happens before the header delete and stays in place
                // even if that delete later fails.
                gestSedute.deleteRifIdFatturaFromIdFattura(conn, id);
            } catch (Exception e) {
                SQLException sqlE = new SQLException(e.getMessage());
            }
            
            sql = "delete from " + StringUtility.getNomeTable("fatture") + " where id=? ";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, id);
            int rows = stmt.executeUpdate();
            
            if (rows > 0) {
                retVal = true;
                GestioneSede gestSede = new GestioneSede();
                // The destination site is removed with the same object reference that insert and
                // update use.
                gestSede.deleteSedeFromObj(conn, id, "Fattura", "SEDE_DESTINAZIONE");
                boolean result = deleteArticoliFatturaFromIdFattura(conn, id);
                // Movement and cost/price input are removed only when at least one row was
                // deleted, because deleteArticoliFatturaFromIdFattura returns false for a document
                // without rows.
                if (result) {
                    GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                    gestMov.deleteMovimentoMagazzino(conn, id, "FATTURA");
                    GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                    gestCPI.deleteCostoPrezzoInput(conn, id, "Fattura");
                }
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    /**
     * Returns true only when at least one row was deleted; an invoice with no rows and an SQL
     * error both give false.
     */
    public boolean deleteArticoliFatturaFromIdFattura(Connection conn, int idFattura) {
        String sql;
        PreparedStatement stmt = null;
        boolean retVal = false;
        
        try {
            sql = "delete from " + StringUtility.getNomeTable("fattureArticoli") + " where idFattura=? ";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, idFattura);
            int rows = stmt.executeUpdate();
            if (rows > 0) {
                retVal = true;
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }


    /**
     * Flattens a document into string values keyed by edit-form field names ending in "Fattura".
     * Null nested objects leave their keys out, and a null document gives an empty map.
     */
    public HashMap getMappaDatiFatturaPerForm(DocumentoFattura documentoFATT) {
        HashMap retVal = new HashMap();
        if(documentoFATT !=null){
            retVal.put("idFattura", Integer.toString(documentoFATT.getId()));
            retVal.put("numeroFattura", documentoFATT.getNumero());
            retVal.put("contatoreFattura", Integer.toString(documentoFATT.getContatore()));
            retVal.put("tipoFattura", documentoFATT.getTipo());
            retVal.put("idRifDocFattura", Integer.toString(documentoFATT.getIdRifDoc()));
            // anno comes from the bean's own field, not from the date timestamp.
            retVal.put("annoFattura", documentoFATT.getAnno());
            retVal.put("dataFattura", documentoFATT.getData());
            retVal.put("annotazioniFattura", documentoFATT.getAnnotazioni());
            retVal.put("vostroRiferimentoFattura", documentoFATT.getVostroRiferimento());
            if(documentoFATT.getStato()!=null){
                retVal.put("statoFattura", Integer.toString(documentoFATT.getStato().getId()));
            }
            if(documentoFATT.getCausaleMagazzino()!=null){
                retVal.put("idCausaleMagazzinoFattura", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
            }
            retVal.put("generaMovMagFattura", documentoFATT.getGeneraMovMag());
            retVal.put("generaCostoPrezzoFattura", documentoFATT.getGeneraCostoPrezzo());
            if(documentoFATT.getAgente()!=null){
                retVal.put("idAgenteFattura", Integer.toString(documentoFATT.getAgente().getId()));
                retVal.put("codiceAgenteFattura", documentoFATT.getAgente().getCodice());
                retVal.put("nomeAgenteFattura", documentoFATT.getAgente().getNome());
                retVal.put("cognomeAgenteFattura", documentoFATT.getAgente().getCognome());
            }
            if(documentoFATT.getCliente()!=null){
                retVal.put("idCliFattura", Integer.toString(documentoFATT.getCliente().getId()));
                retVal.put("codiceCliFattura", documentoFATT.getCliente().getCodice());
                retVal.put("nomeCliFattura", documentoFATT.getCliente().getNome());
                retVal.put("cognomeCliFattura", documentoFATT.getCliente().getCognome());
                retVal.put("mailCliFattura", documentoFATT.getCliente().getMail());
                retVal.put("pIVA_CFCliFattura", documentoFATT.getCliente().getPartitaIVA());
            }
            if(documentoFATT.getContabile()!=null){
                retVal.put("bancaCliFattura", documentoFATT.getContabile().getBanca());
                retVal.put("ibanCliFattura", documentoFATT.getContabile().getIban());
                retVal.put("abiCliFattura", documentoFATT.getContabile().getAbi());
                retVal.put("cabCliFattura", documentoFATT.getContabile().getCab());
                if(documentoFATT.getContabile().getCondizioniPagamento()!=null){
                    retVal.put("idCondizioniPagamentoCliContFattura", Integer.toString(documentoFATT.getContabile().getCondizioniPagamento().getId()));
                }
                if(documentoFATT.getContabile().getAliquotaIva()!=null){
                    retVal.put("codAliquotaIvaCliContFattura", documentoFATT.getContabile().getAliquotaIva().getCodice());
                }
                retVal.put("rifAliquotaIvaCliContFattura", documentoFATT.getContabile().getRifAliquotaIva());
                retVal.put("timeStampInizioAliquotaIvaCliContFattura", documentoFATT.getContabile().getTimeStampInizioAliquotaIva());
                retVal.put("timeStampFineAliquotaIvaCliContFattura", documentoFATT.getContabile().getTimeStampFineAliquotaIva());
            }
            if(documentoFATT.getMyBanca()!=null){
                retVal.put("idMyBancaFattura", Integer.toString(documentoFATT.getMyBanca().getId()));
            }
            // Negative amounts become an empty field instead of a number; zero is formatted
            // normally.
            retVal.put("speseBolliFattura", documentoFATT.getSpeseBolli()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBolli()));
            if(documentoFATT.getAliquotaIvaSpeseBolli()!=null){
                retVal.put("codAliquotaIvaSpeseBolliFattura", documentoFATT.getAliquotaIvaSpeseBolli().getCodice());
            }
            retVal.put("speseBancarieFattura", documentoFATT.getSpeseBancarie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBancarie()));
            if(documentoFATT.getAliquotaIvaSpeseBancarie()!=null){
                retVal.put("codAliquotaIvaSpeseBancarieFattura", documentoFATT.getAliquotaIvaSpeseBancarie().getCodice());
            }
            retVal.put("speseTrasportoFattura", documentoFATT.getSpeseTrasporto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseTrasporto()));
            if(documentoFATT.getAliquotaIvaSpeseTrasporto()!=null){
                retVal.put("codAliquotaIvaSpeseTrasportoFattura", documentoFATT.getAliquotaIvaSpeseTrasporto().getCodice());
            }
            retVal.put("speseAccessorieFattura", documentoFATT.getSpeseAccessorie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseAccessorie()));
            if(documentoFATT.getAliquotaIvaSpeseAccessorie()!=null){
                retVal.put("codAliquotaIvaSpeseAccessorieFattura", documentoFATT.getAliquotaIvaSpeseAccessorie().getCodice());
            }
            retVal.put("contributoIntegrativoFattura", documentoFATT.getContributoIntegrativo()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getContributoIntegrativo()));
            if(documentoFATT.getAliquotaIvaContributoIntegrativo()!=null){
                retVal.put("codAliquotaIvaContributoIntegrativoFattura", documentoFATT.getAliquotaIvaContributoIntegrativo().getCodice());
            }
            retVal.put("scontoSuFatturaFattura",documentoFATT.getScontoSuFattura()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuFattura()));
            retVal.put("scontoSuPagamentoFattura",documentoFATT.getScontoSuPagamento()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuPagamento()));
            retVal.put("accontoFattura", documentoFATT.getAcconto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getAcconto()));
            retVal.put("omaggioFattura", documentoFATT.getOmaggio()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getOmaggio()));
            retVal.put("resoFattura", documentoFATT.getReso()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getReso()));
            retVal.put("ritenutaDiAccontoFattura", documentoFATT.getRitenutaDiAcconto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getRitenutaDiAcconto()));
            retVal.put("dataInizioCalcoloPagamentiFattura", documentoFATT.getDataInizioCalcoloPagamenti());

            // Shipping fields are added only for ACCOMPAGNATORIA. The warehouse reason is written
            // again here with the same value as above.
            if("ACCOMPAGNATORIA".equals(documentoFATT.getTipo())){
                if(documentoFATT.getPorto()!=null){
                    retVal.put("idPortoFattura", Integer.toString(documentoFATT.getPorto().getId()));
                }
                if(documentoFATT.getCausaleMagazzino()!=null){
                    retVal.put("idCausaleMagazzinoFattura", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
                }
                if(documentoFATT.getVettore()!=null){
                    retVal.put("idVettoreFattura", Integer.toString(documentoFATT.getVettore().getId()));
                }
                retVal.put("dataPartenzaFattura", documentoFATT.getDataPartenza());
                if(documentoFATT.getImballo()!=null){
                    retVal.put("idImballoFattura", Integer.toString(documentoFATT.getImballo().getId()));
                }
                retVal.put("numeroColliFattura", documentoFATT.getNumeroColli());
                retVal.put("pesoTotaleFattura", documentoFATT.getPesoTotale());
                if(documentoFATT.getSedeDestinazione()!=null){
                    retVal.put("indirizzoDestinazioneFattura", documentoFATT.getSedeDestinazione().getIndirizzo());
                    retVal.put("cittaDestinazioneFattura", documentoFATT.getSedeDestinazione().getCitta());
                    retVal.put("capDestinazioneFattura", documentoFATT.getSedeDestinazione().getCap());
                    retVal.put("provinciaDestinazioneFattura", documentoFATT.getSedeDestinazione().getProvincia());
                    retVal.put("telefonoDestinazioneFattura", documentoFATT.getSedeDestinazione().getTelefono());
                    retVal.put("faxDestinazioneFattura", documentoFATT.getSedeDestinazione().getFax());
                    retVal.put("nazioneDestinazioneFattura", documentoFATT.getSedeDestinazione().getNazione());
                    retVal.put("mailDestinazioneFattura", documentoFATT.getSedeDestinazione().getMail());
                    retVal.put("mobileDestinazioneFattura", documentoFATT.getSedeDestinazione().getMobile());
                    retVal.put("riferimentoDestinazioneFattura", documentoFATT.getSedeDestinazione().getRiferimento());
                }
            }

            //SICUREZZA
            retVal.put("owner", documentoFATT.getOwner());
            // The owner and both timestamps travel with the form. "timeModifica" is the value that
            // must come back as timeStampModifica for the check in updateDocumentoFattura to pass.
            retVal.put("timeStampCreazione", documentoFATT.getTimeStampCreazione());
            retVal.put("timeModifica", documentoFATT.getTimeStampModifica());
        }
        return retVal;
    }

    /**
     * Flattens a search document for the search form, with keys ending in "FattSearch" or
     * "Search".
     */
    public HashMap getMappaDatiFatturaSearchPerForm(DocumentoFattura documentoFATT) throws SQLException {
        HashMap retVal = new HashMap();
        if(documentoFATT != null){
            retVal.put("idFattSearch", Integer.toString(documentoFATT.getId()));
            retVal.put("numeroFattSearch", documentoFATT.getNumero());

            // Crea la data composta come stringa
            String data = (documentoFATT.getData()!=null)?documentoFATT.getData():"";
            String data2 = data;

            // Controlla se la data è composta (tramite range) e la divide in due parti per data e data2
            if (data.contains("-")) {
                // A "from-to" date is split at '-' into two date fields, and a single date is
                // copied into both. Examples: "A-B" gives A and B, "-B" gives an empty first field
                // and B, and "A-" gives A and an empty second field, because split drops the
                // trailing empty part.
                String[] strTmp = data.split("-");
                data = strTmp.length>0?strTmp[0]:"";
                data2 = strTmp.length>1?strTmp[1]:"";
            }

            // Inserisce le date nella struttura dati
            retVal.put("dataFattSearch", data);
            retVal.put("dataFattSearch2", data2);

            retVal.put("annotazioniFattSearch", documentoFATT.getAnnotazioni());
            retVal.put("vostroRiferimentoFattSearch", documentoFATT.getVostroRiferimento());
            if(documentoFATT.getStato()!=null){
                retVal.put("statoFattSearch", Integer.toString(documentoFATT.getStato().getId()));
            }
            if(documentoFATT.getCausaleMagazzino()!=null){
                retVal.put("idCausaleMagazzinoFattSearch", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
            }
            retVal.put("generaMovMagSearch", documentoFATT.getGeneraMovMag());
            retVal.put("generaCostoPrezzoSearch", documentoFATT.getGeneraCostoPrezzo());
            // tipoFattSearch defaults to "ALL", which getElencoIdFatture treats as no type filter.
            retVal.put("tipoFattSearch", "ALL");
            if(documentoFATT.getTipo()!=null){
                retVal.put("tipoFattSearch", documentoFATT.getTipo());
            }
            retVal.put("idRifDocFattSearch", Integer.toString(documentoFATT.getIdRifDoc()));
            if(documentoFATT.getAgente()!=null){
                retVal.put("idAgenteFattSearch", Integer.toString(documentoFATT.getAgente().getId()));
                retVal.put("codiceAgenteFattSearch", documentoFATT.getAgente().getCodice());
            }
            if(documentoFATT.getCliente()!=null){
                retVal.put("idCliFattSearch", Integer.toString(documentoFATT.getCliente().getId()));
                retVal.put("codiceCliFattSearch", documentoFATT.getCliente().getCodice());
            }
            if(documentoFATT.getContabile()!=null){
                retVal.put("bancaCliFattSearch", documentoFATT.getContabile().getBanca());
                retVal.put("ibanCliFattSearch", documentoFATT.getContabile().getIban());
                retVal.put("abiCliFattSearch", documentoFATT.getContabile().getAbi());
                retVal.put("cabCliFattSearch", documentoFATT.getContabile().getCab());
                if(documentoFATT.getContabile().getCondizioniPagamento()!=null){
                    retVal.put("idCondizioniPagamnetoCliContFattSearch", Integer.toString(documentoFATT.getContabile().getCondizioniPagamento().getId()));
                }
                if(documentoFATT.getContabile().getAliquotaIva()!=null){
                    retVal.put("codAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getAliquotaIva().getCodice());
                }
                retVal.put("rifAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getRifAliquotaIva());
                retVal.put("timeStampInizioAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getTimeStampInizioAliquotaIva());
                retVal.put("timeStampFineAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getTimeStampFineAliquotaIva());
            }
            if(documentoFATT.getMyBanca()!=null){
                retVal.put("idMyBancaFattSearch", Integer.toString(documentoFATT.getMyBanca().getId()));
            }
            retVal.put("speseBolliFattSearch", documentoFATT.getSpeseBolli()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBolli()));
            if(documentoFATT.getAliquotaIvaSpeseBolli()!=null){
                retVal.put("codAliquotaIvaSpeseBolliFattSearch", documentoFATT.getAliquotaIvaSpeseBolli().getCodice());
            }
            retVal.put("speseBancarieFattSearch", documentoFATT.getSpeseBancarie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBancarie()));
            if(documentoFATT.getAliquotaIvaSpeseBancarie()!=null){
                retVal.put("codAliquotaIvaSpeseBancarieFattSearch", documentoFATT.getAliquotaIvaSpeseBancarie().getCodice());
            }
            retVal.put("speseTrasportoFattSearch", documentoFATT.getSpeseTrasporto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseTrasporto()));
            if(documentoFATT.getAliquotaIvaSpeseTrasporto()!=null){
                retVal.put("codAliquotaIvaSpeseTrasportoFattSearch", documentoFATT.getAliquotaIvaSpeseTrasporto().getCodice());
            }
            retVal.put("speseAccessorieFattSearch", documentoFATT.getSpeseAccessorie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseAccessorie()));
            if(documentoFATT.getAliquotaIvaSpeseAccessorie()!=null){
                retVal.put("codAliquotaIvaSpeseAccessorieFattSearch", documentoFATT.getAliquotaIvaSpeseAccessorie().getCodice());
            }
            retVal.put("contributoIntegrativoFattSearch", documentoFATT.getContributoIntegrativo()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getContributoIntegrativo()));
            if(documentoFATT.getAliquotaIvaContributoIntegrativo()!=null){
                retVal.put("codAliquotaIvaContributoIntegrativoFattSearch", documentoFATT.getAliquotaIvaContributoIntegrativo().getCodice());
            }
            retVal.put("scontoSuFatturaFattSearch",documentoFATT.getScontoSuFattura()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuFattura()));
            retVal.put("scontoSuPagamentoFattSearch",documentoFATT.getScontoSuPagamento()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuPagamento()));
            retVal.put("dataInizioCalcoloPagamentiFattSearch", documentoFATT.getDataInizioCalcoloPagamenti());
            //SICUREZZA
            retVal.put("owner", documentoFATT.getOwner());
            retVal.put("timeStampCreazione", documentoFATT.getTimeStampCreazione());
            retVal.put("timeModifica", documentoFATT.getTimeStampModifica());
        }
        return retVal;
    }


	 
	/**
	 * Builds the placeholder map for document templates; each key is a "{#name}" token. Missing
	 * data becomes "&nbsp;" so table cells keep their shape, except for partita IVA, codice
	 * fiscale, PEC, SDI code and port, which become empty strings. A null document gives an empty
	 * map.
	 */
	public  HashMap getMappaReplaceFattura(DocumentoFattura docFATT, ResourceBundle rb){
		 
		HashMap retVal = new HashMap();
		
		if(docFATT!=null){
			// Page number and page count are emitted as empty span elements with fixed ids instead
			// of numbers.
			retVal.put("{#pagenumber}","<span id='pagenumber'/>");
			retVal.put("{#pagecount}","<span id='pagecount'/>");
			
			retVal.put("{#numeroDoc}",docFATT.getNumero());
			retVal.put("{#annoDoc}",docFATT.getAnno());
					
			// Stored timestamps are formatted as dd-MM-yyyy for print.
			retVal.put("{#dataDoc}",StringUtility.getDataFromTimeStamp(docFATT.getData(),"dd-MM-yyyy"));
			
			retVal.put("{#vostroRif}", docFATT.getVostroRiferimento());
			
			retVal.put("{#annotazioni}",docFATT.getAnnotazioni());
			
			//indirizzi
			Sede sedeLegale = (docFATT.getCliente()!=null ? docFATT.getCliente().getSedeLegale() : null);
			// Address text fields go through sistemaCaratteriSpecialiHTML, while CAP, phone, fax,
			// mail and country are inserted as they are.
			retVal.put("{#indirizzoLeg}",(sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getIndirizzo()) : "&nbsp;"));
			retVal.put("{#cittaLeg}",(sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getCitta()) : "&nbsp;"));
			retVal.put("{#capLeg}",(sedeLegale != null ? sedeLegale.getCap() : "&nbsp;"));
			retVal.put("{#telefonoLeg}",(sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;"));
			retVal.put("{#provLeg}",(sedeLegale != null ? sedeLegale.getProvincia() : "&nbsp;"));
			retVal.put("{#faxLeg}",(sedeLegale != null ? sedeLegale.getFax() : "&nbsp;"));
			retVal.put("{#mailLeg}",(sedeLegale != null ? sedeLegale.getMail() : "&nbsp;"));
			retVal.put("{#mobileLeg}",(sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;"));
			retVal.put("{#nazioneLeg}",(sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;"));
			retVal.put("{#rifLeg}",(sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getRiferimento()) : "&nbsp;"));

			// The "send to" site is the legal site, unless the administrative site is flagged
			// invio documenti "SI"; getMailInvioFromFattura uses the same flag for the recipient
			// address.
			Sede sedeInvio = (docFATT.getCliente()!=null ? docFATT.getCliente().getSedeLegale() : null);
			if(docFATT.getCliente()!=null && docFATT.getCliente().getSedeAmministrativa()!=null
					&& "SI".equals(docFATT.getCliente().getSedeAmministrativa().getInvioDocumenti()))
				sedeInvio = docFATT.getCliente().getSedeAmministrativa();
			
			retVal.put("{#indirizzoInvio}",(sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getIndirizzo()) : "&nbsp;"));
			retVal.put("{#cittaInvio}",(sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getCitta()) : "&nbsp;"));
			retVal.put("{#capInvio}",(sedeInvio != null ? sedeInvio.getCap() : "&nbsp;"));
			retVal.put("{#telefonoInvio}",(sedeInvio != null ? sedeInvio.getTelefono() : "&nbsp;"));
			retVal.put("{#provInvio}",(sedeInvio != null ? sedeInvio.getProvincia() : "&nbsp;"));
			retVal.put("{#faxInvio}",(sedeInvio != null ? sedeInvio.getFax() : "&nbsp;"));
			retVal.put("{#mailInvio}",(sedeInvio != null ? sedeInvio.getMail() : "&nbsp;"));
			retVal.put("{#mobileInvio}",(sedeInvio != null ? sedeInvio.getMobile() : "&nbsp;"));
			retVal.put("{#nazioneInvio}",(sedeInvio != null ? sedeInvio.getNazione() : "&nbsp;"));
			retVal.put("{#rifInvio}",(sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getRiferimento()) : "&nbsp;"));			
			
			//agente
			Fornitore agente = docFATT.getAgente();
			retVal.put("{#codiceAgente}",(agente != null ? agente.getCodice() : "&nbsp;"));
			retVal.put("{#nomeAgente}",(agente != null ? agente.getNome() : "&nbsp;"));
			
			//cliente
			Cliente cliente = docFATT.getCliente();
			retVal.put("{#codiceCli}",(cliente != null ? cliente.getCodice() : "&nbsp;"));
			retVal.put("{#nomeCli}",(cliente != null ? cliente.getNome() : "&nbsp;"));
			retVal.put("{#cognomeCli}",(cliente != null ? cliente.getCognome() : "&nbsp;"));
			retVal.put("{#mailCli}",(cliente != null ? cliente.getMail() : "&nbsp;"));
			
			String strPiva = "";
		    // A value of "x" (in any case) counts as absent, just like an empty one.
		    if(cliente != null && !"".equals(cliente.getPartitaIVA()) && !"x".equalsIgnoreCase(cliente.getPartitaIVA()))
		    	strPiva = cliente.getPartitaIVA();
			retVal.put("{#pIVACli}",strPiva);
			
			String strCF = "";
		    if(cliente != null && !"".equals(cliente.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale()))
		    	strCF = cliente.getCodiceFiscale();
			retVal.put("{#CFCli}",strCF);
			
			// The combined field prefers the partita IVA, then the codice fiscale, then "&nbsp;".
			String strPivaOCF = (!"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;"));
			
			retVal.put("{#pIVA_CFCli}",strPivaOCF);
			
			String strPec = "";
		    if(cliente != null && !"".equals(cliente.getPec()) && !"x".equalsIgnoreCase(cliente.getPec()))
		    	strPec = cliente.getPec();
			retVal.put("{#pecCli}",strPec);
			
			// The SDI code is printed as stored, or as an empty string when there is no client.
			retVal.put("{#codiceSDICli}",(cliente != null ? cliente.getCodiceSDI() : ""));
			
			
			//contabile
			Contabile contabileCliente = docFATT.getContabile();
			retVal.put("{#bancaCli}",(contabileCliente != null ? contabileCliente.getBanca() : "&nbsp;"));
			retVal.put("{#IBANCli}",(contabileCliente != null ? contabileCliente.getIban() : "&nbsp;"));
			retVal.put("{#abiCli}",(contabileCliente != null ? contabileCliente.getAbi() : "&nbsp;"));
			retVal.put("{#cabcli}",(contabileCliente != null ? contabileCliente.getCab() : "&nbsp;"));			
			
			
			// For the client's accounting data, the payment condition prints its code and the VAT
			// rate prints its name.
			retVal.put("{#condPay}","&nbsp;");			
			if(contabileCliente != null && contabileCliente.getCondizioniPagamento()!=null)
				retVal.put("{#condPay}",contabileCliente.getCondizioniPagamento().getCodice());
			
			
			retVal.put("{#aliquotaCli}","&nbsp;");
			if(contabileCliente != null && contabileCliente.getAliquotaIva()!=null)
				retVal.put("{#aliquotaCli}",contabileCliente.getAliquotaIva().getNome());
			
			//mia contabile
			retVal.put("{#myIBAN}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getIban() : "&nbsp;"));
			// Own bank fields come from the selected MyBanca; without one, all four tokens are
			// "&nbsp;".
			retVal.put("{#myABI}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getAbi() : "&nbsp;"));
			retVal.put("{#myCAB}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getCab() : "&nbsp;"));
			retVal.put("{#mySwift}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getSwift() : "&nbsp;"));
			
			//pagamenti
			retVal.put("{#dataInizioCalcoloPagamenti}",StringUtility.getDataFromTimeStamp(docFATT.getDataInizioCalcoloPagamenti(),"dd-MM-yyyy HH:mm"));				
			// The payment start date is printed with hours and minutes. Negative expense and
			// discount values print as zero, while negative deposit, gift, return and withholding
			// values print as "&nbsp;".
			retVal.put("{#speseBolli}",(docFATT.getSpeseBolli() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseBolli())));
			retVal.put("{#aliquotaIvaSpeseBolli}",(docFATT.getAliquotaIvaSpeseBolli()!=null ? docFATT.getAliquotaIvaSpeseBolli().getNome() : "&nbsp;"));
			retVal.put("{#speseBancarie}",(docFATT.getSpeseBancarie() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseBancarie())));
		    retVal.put("{#aliquotaIvaSpeseBancarie}",(docFATT.getAliquotaIvaSpeseBancarie()!=null ? docFATT.getAliquotaIvaSpeseBancarie().getNome() : "&nbsp;"));
			retVal.put("{#speseTrasporto}",(docFATT.getSpeseTrasporto() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseTrasporto())));
			retVal.put("{#aliquotaIvaSpeseTrasporto}",(docFATT.getAliquotaIvaSpeseTrasporto()!=null ? docFATT.getAliquotaIvaSpeseTrasporto().getNome() : "&nbsp;"));
			retVal.put("{#speseAccessorie}",(docFATT.getSpeseAccessorie() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseAccessorie())));
			retVal.put("{#aliquotaIvaSpeseAccessorie}",(docFATT.getAliquotaIvaSpeseAccessorie()!=null ? docFATT.getAliquotaIvaSpeseAccessorie().getNome() : "&nbsp;"));
			retVal.put("{#scontoSuDoc}",(docFATT.getScontoSuFattura() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getScontoSuFattura())));
			// The "...Double" variants give a plain Double.toString value next to the formatted
			// one.
			retVal.put("{#scontoSuDocDouble}",(docFATT.getScontoSuFattura() < 0 ? Double.toString(0) : Double.toString(docFATT.getScontoSuFattura())));
			
			retVal.put("{#scontoSuPagamento}",(docFATT.getScontoSuPagamento() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getScontoSuPagamento())));
			retVal.put("{#scontoSuPagamentoDouble}",(docFATT.getScontoSuPagamento() < 0 ? Double.toString(0) : Double.toString(docFATT.getScontoSuPagamento())));
			
			retVal.put("{#acconto}",(docFATT.getAcconto() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getAcconto())));
			retVal.put("{#omaggio}",(docFATT.getOmaggio() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getOmaggio())));
			retVal.put("{#reso}",(docFATT.getReso() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getReso())));
			
			retVal.put("{#ritenutaDiAcconto}",(docFATT.getRitenutaDiAcconto() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getRitenutaDiAcconto())));
			
			retVal.put("{#contributoIntegrativoPerc}",(docFATT.getContributoIntegrativo() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getContributoIntegrativo())));
			retVal.put("{#aliquotaIvaContributoIntegrativo}",(docFATT.getAliquotaIvaContributoIntegrativo()!=null ? docFATT.getAliquotaIvaContributoIntegrativo().getNome() : "&nbsp;"));
			
			
			// Shipping placeholders exist only for ACCOMPAGNATORIA; for other types tokens such as
			// {#porto} are not put in the map at all.
			if( "ACCOMPAGNATORIA".equals(docFATT.getTipo()) ){
				retVal.put("{#porto}",(docFATT.getPorto() != null ? docFATT.getPorto().getNome() : ""));
				retVal.put("{#causaleMagazzino}",(docFATT.getCausaleMagazzino()!=null ? docFATT.getCausaleMagazzino().getNome() : "&nbsp;"));

				//indirizzo destinazione
				Sede sedeDest = docFATT.getSedeDestinazione();
				retVal.put("{#indirizzoDest}",(sedeDest != null ? sedeDest.getIndirizzo() : "&nbsp;"));
				retVal.put("{#cittaDest}",(sedeDest != null ? sedeDest.getCitta() : "&nbsp;"));
				retVal.put("{#capDest}",(sedeDest != null ? sedeDest.getCap() : "&nbsp;"));
				retVal.put("{#telefonoDest}",(sedeDest != null ? sedeDest.getTelefono() : "&nbsp;"));
				retVal.put("{#provDest}",(sedeDest != null ? sedeDest.getProvincia() : "&nbsp;"));
				retVal.put("{#faxDest}",(sedeDest != null ? sedeDest.getFax() : "&nbsp;"));
				retVal.put("{#mailDest}",(sedeDest != null ? sedeDest.getMail() : "&nbsp;"));
				retVal.put("{#mobileDest}",(sedeDest != null ? sedeDest.getMobile() : "&nbsp;"));
				retVal.put("{#nazioneDest}",(sedeDest != null ? sedeDest.getNazione() : "&nbsp;"));
				retVal.put("{#rifDest}",(sedeDest != null ? sedeDest.getRiferimento() : "&nbsp;"));
				
				
				retVal.put("{#numeroColli}",docFATT.getNumeroColli());
				retVal.put("{#PesoTotale}",docFATT.getPesoTotale());
				
				// All carrier tokens start as "&nbsp;" and are overwritten only for the recognised
				// carrier cases below.
				retVal.put("{#nomeTrasp}","&nbsp;");
				retVal.put("{#cognomeTrasp}","&nbsp;");
				retVal.put("{#numAlboTrasp}","&nbsp;");
				retVal.put("{#pivaTrasp}","&nbsp;");
				retVal.put("{#indirizzoTrasp}","&nbsp;");
				retVal.put("{#cittaTrasp}","&nbsp;");
				retVal.put("{#capTrasp}","&nbsp;");
				retVal.put("{#telefonoTrasp}","&nbsp;");
				retVal.put("{#provTrasp}","&nbsp;");
				retVal.put("{#faxTrasp}","&nbsp;");
				retVal.put("{#mailTrasp}","&nbsp;");
				retVal.put("{#mobileTrasp}","&nbsp;");
				retVal.put("{#nazioneTrasp}","&nbsp;");
				retVal.put("{#rifTrasp}","&nbsp;");
				retVal.put("{#tipoTrasp}","&nbsp;");
				
				// Without a carrier object the id is taken as -1, which selects none of the cases
				// below.
				int idVettore = (docFATT.getVettore() != null ? docFATT.getVettore().getId(): -1);
				try{					
					// Carrier id -2 prints the sender label and -3 the recipient label from the
					// bundle, and a positive id prints the carrier's own data. Any exception here
					// keeps the "&nbsp;" defaults.
					if(idVettore==-2){
						retVal.put("{#nomeTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.mittente", "&nbsp;"));
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.mittente", "&nbsp;"));
					}else if(idVettore==-3){
						retVal.put("{#nomeTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.destinatario", "&nbsp;"));						
					}else if( idVettore > 0 && docFATT.getVettore() != null){
						retVal.put("{#nomeTrasp}",docFATT.getVettore().getNome());
						retVal.put("{#cognomeTrasp}",docFATT.getVettore().getCognome());
						retVal.put("{#numAlboTrasp}",docFATT.getVettore().getNumIscrizioneAlbo());
						retVal.put("{#pivaTrasp}",docFATT.getVettore().getPartitaIVA());
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.vettore", "&nbsp;"));
						
						if(docFATT.getVettore().getSede()!=null){
							retVal.put("{#indirizzoTrasp}",docFATT.getVettore().getSede().getIndirizzo());
							retVal.put("{#cittaTrasp}",docFATT.getVettore().getSede().getCitta());
							retVal.put("{#capTrasp}",docFATT.getVettore().getSede().getCap());
							retVal.put("{#telefonoTrasp}",docFATT.getVettore().getSede().getTelefono());
							retVal.put("{#provTrasp}",docFATT.getVettore().getSede().getProvincia());
							retVal.put("{#faxTrasp}",docFATT.getVettore().getSede().getFax());
							retVal.put("{#mailTrasp}",docFATT.getVettore().getSede().getMail());
							retVal.put("{#mobileTrasp}",docFATT.getVettore().getSede().getMobile());
							retVal.put("{#nazioneTrasp}",docFATT.getVettore().getSede().getNazione());
							retVal.put("{#rifTrasp}",docFATT.getVettore().getSede().getRiferimento());
						}
					}
				}catch(Exception e){
					
				}
				
				
				// Registry number and VAT number are joined into one line only when they were
				// actually set, which is detected by comparing them with the "&nbsp;" default.
				String strPivaAlboTrasp = "&nbsp;";
				if(!"&nbsp;".equals(retVal.get("{#numAlboTrasp}"))){
					strPivaAlboTrasp = StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp}");
				}
				if(!"&nbsp;".equals(retVal.get("{#pivaTrasp}"))){
					strPivaAlboTrasp += " p.iva: "+ retVal.get("{#pivaTrasp}");
				}
				retVal.put("{#strPivaAlboTrasp}",strPivaAlboTrasp);
				
				
				
				
				
				retVal.put("{#dataPartenzaTr}","&nbsp;");				
				// The departure date is shown unless the carrier id is -1. A time of exactly 00:00
				// counts as "date only" and prints as dd-MM-yyyy; any other time adds hours and
				// minutes.
				if(idVettore!=-1){
					String dataCheck = StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(), "HH:mm");
					if( "00:00".equals(dataCheck) ){
						retVal.put("{#dataPartenzaTr}",StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(),"dd-MM-yyyy"));
					}else{
						retVal.put("{#dataPartenzaTr}",StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(),"dd-MM-yyyy HH:mm"));
					}	
				}
				
				
				retVal.put("{#imballo}",(docFATT.getImballo() != null ? docFATT.getImballo().getNome() : "&nbsp;"));
			}	
			
		}//fine if docFatt null		

		return retVal;
	}
	
	/**
	 * Checks whether another document of the same numbering group and year already uses this
	 * number. When one does, the map gets the key "numeroFattura" with a localized message;
	 * otherwise it stays empty.
	 */
	public  HashMap getElencoInfoDocumentoFATTGiaPresenti(Connection conn, DocumentoFattura documentoFATT, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE ( ");
			sb.append("numero = ? and anno = ?  ");
			// Uses the same grouping as the counter queries; a type outside them, ACCOMPAGNATORIA
			// among others, adds no type clause and is checked against every type.
			LinkedList listaTipiFiltro = new LinkedList();
			if( "NOTACREDITO".equals(documentoFATT.getTipo()) || "STANDARD".equals(documentoFATT.getTipo())){
				listaTipiFiltro.add("STANDARD");
				listaTipiFiltro.add("NOTACREDITO");
				listaTipiFiltro.add("ACCOMPAGNATORIA");
			}
			else if( "PREVENTIVO".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("PREVENTIVO");
			else if( "ORDINE".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("ORDINE");
			else if( "CONSUNTIVO".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("CONSUNTIVO");	
			if(!listaTipiFiltro.isEmpty())
				sb.append("and ").append( StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
			
			// Leaving out the document's own id lets an existing document be saved again with its
			// own number, and a new document has id -1, which matches no row.
			sb.append(" ) and id != ? ");

			// The parameters are number, anno column and own id, in that order.
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, documentoFATT.getNumero());
			sth.setString(2, documentoFATT.getAnno());
			sth.setInt(3, documentoFATT.getId());

			rs = sth.executeQuery();
			if(rs.next()){
				if(documentoFATT.getNumero().equalsIgnoreCase(rs.getString("numero"))){
					String msg = StringUtility.getStrLocale(rb, "gestFattura.numero", "");
					retVal.put("numeroFattura", msg);					
				}
			}
			
		}finally{
			try {
				sth.close();
	        } catch(Exception ec) {
	        	sth = null; 
	        }finally{
	        	sth = null;
	        }
			
			try {
				rs.close();
	        } catch(Exception ec) {
	        	rs = null; 
	        }finally{
	        	rs = null;
	        }
		}
		return retVal;
	}

	/**
	 * Validates a document before saving and returns a map from field key to localized message; an
	 * empty map means the document is valid. It checks date order within the sequence, the client
	 * and its tax data, accounting data, warehouse reason, ACCOMPAGNATORIA shipping data and every
	 * non-note row. A NullPointerException is reported under "nullo".
	 */
	public HashMap getElencoInfoDocumentoFATTNonValidi(Connection conn, DocumentoFattura documentoFATT, String permettiImponibileZero, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();

		String timeStampDataFatturaPrec = null;
		String timeStampDataFatturaSucc = null;
		long tStampReadDate;
		String strDataPrec, strDataRead, strDatSucc;
		long tStampPrec;
		long tStampSucc;
		try
		{
			String msg;
			String msgDettaglio = "";
			if ("".equals(documentoFATT.getData()))
			{
				// An empty date skips every date-order check.
				msg = StringUtility.getStrLocale(rb, "gestFattura.inserireDataFattura", msgDettaglio);
				retVal.put("dataFattura", msg);
			}
			else
			{
				// For a new document, the date must not come before that of the last document of
				// its group and year.
				if (documentoFATT.getId() == -1)
				{
					try
					{
						String anno = StringUtility.getYearFromTimeStamp(documentoFATT.getData(), 2);
						int idUltimaFatt = this.getUltimoIdFatturaInserito(conn, documentoFATT.getTipo(), anno);
						// When no earlier document exists, the id is -1 and getDataFatturaFromId
						// returns null, so the first document of a sequence has no lower bound.
						timeStampDataFatturaPrec = this.getDataFatturaFromId(conn, idUltimaFatt);
					}
					catch (SQLException sqlE)
					{
					}
				}
				else
				{
					try
					{
						DocumentoFattura docFATTOrig = getDocumentoFatturaFromId(conn, documentoFATT.getId(), rb);
						if (docFATTOrig != null)
						{
							String annoFATT = StringUtility.getYearFromTimeStamp(documentoFATT.getData(), 2);
							String annoORIG = StringUtility.getYearFromTimeStamp(docFATTOrig.getData(), 2);
							// An existing document that keeps its type and year must lie between
							// its neighbours by counter. One that changes type or year is accepted
							// only if it was the last of its old sequence, and is then checked
							// against the last document of the new sequence.
							if (documentoFATT.getTipo().equals(docFATTOrig.getTipo()) && annoFATT.equals(annoORIG))
							{
								int idFatturaPrec = getIdFatturaPrecedente(conn, documentoFATT.getId(), rb);
								int idFatturaSucc = getIdFatturaSuccessivo(conn, documentoFATT.getId(), rb);
								timeStampDataFatturaPrec = getDataFatturaFromId(conn, idFatturaPrec);
								timeStampDataFatturaSucc = getDataFatturaFromId(conn, idFatturaSucc);
							}
							else
							{
								int ultimoIdFattInserito = getUltimoIdFatturaInserito(conn, docFATTOrig.getTipo(), annoORIG);
								if (ultimoIdFattInserito != docFATTOrig.getId())
								{
									msg = StringUtility.getStrLocale(rb, "gestFattura.nonUltimaFattura", msgDettaglio);
									retVal.put("dataFattura", msg);
								}
								else
								{
									int idUltimaFatt = getUltimoIdFatturaInserito(conn, documentoFATT.getTipo(), annoFATT);
									timeStampDataFatturaPrec = getDataFatturaFromId(conn, idUltimaFatt);
								}
							}
						}
					}
					catch (SQLException sqlE)
					{
					}
				}

				// Dates are compared as timestamps, but a conflict is ignored when both fall on
				// the same dd-MM-yyyy day, so documents of one day pass in either order. Example:
				// an earlier hour on the previous document's day passes, while the day before
				// fails. An unparsable date gives the "non conforme" message.
				try
				{
					tStampReadDate = Long.parseLong(documentoFATT.getData());
					if (timeStampDataFatturaPrec != null)
					{
						tStampPrec = Long.parseLong(timeStampDataFatturaPrec);
						if (tStampReadDate < tStampPrec)
						{
							strDataPrec = StringUtility.getDataFromTimeStamp(timeStampDataFatturaPrec, "dd-MM-yyyy");
							strDataRead = StringUtility.getDataFromTimeStamp(documentoFATT.getData(), "dd-MM-yyyy");
							if (!strDataPrec.equals(strDataRead))
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturaAntecedente", msgDettaglio);
								retVal.put("dataFattura", msg);
							}
						}
					}

					if (timeStampDataFatturaSucc != null)
					{
						tStampSucc = Long.parseLong(timeStampDataFatturaSucc);
						if (tStampReadDate > tStampSucc)
						{
							strDatSucc = StringUtility.getDataFromTimeStamp(timeStampDataFatturaSucc, "dd-MM-yyyy");
							strDataRead = StringUtility.getDataFromTimeStamp(documentoFATT.getData(), "dd-MM-yyyy");
							if (!strDatSucc.equals(strDataRead))
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturasuccessiva", msgDettaglio);
								retVal.put("dataFattura", msg);
							}
						}
					}

				}
				catch (Exception e)
				{

					// Reached when a timestamp cannot be parsed as a long.
					msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturanonConforme", msgDettaglio);
					retVal.put("dataFattura", msg);
				}
			}

			// Without a client, only the missing-client message is set under idCliFattura.
			if (documentoFATT.getCliente() == null)
			{
				msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCliente", msgDettaglio);
				retVal.put("idCliFattura", msg);
			}
			else
			{
				// Only the empty string counts as missing here; a null partita IVA or codice
				// fiscale does not trigger this message.
				if ("".equals(documentoFATT.getCliente().getPartitaIVA()) && "".equals(documentoFATT.getCliente().getCodiceFiscale()))
				{
					msg = StringUtility.getStrLocale(rb, "gestFattura.inserirePartitaIVAoCF", msgDettaglio);
					retVal.put("idCliFattura", msg);
				}
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				boolean enableGeneraXML = false;
				try
				{
					// The electronic-invoice checks run only when ENABLE_GENERA_XML is "SI" (any
					// case); a failed lookup turns them off.
					enableGeneraXML = "SI".equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "ENABLE_GENERA_XML"));
				}
				catch (Exception e)
				{
				}

				if (enableGeneraXML == true)
				{
					boolean mancaCodiceSDI = false;
					boolean mancaPec = false;

					if (documentoFATT.getCliente().getCodiceSDI() == null || "".equals(documentoFATT.getCliente().getCodiceSDI()))
					{
						mancaCodiceSDI = true;
					}

					if ((documentoFATT.getCliente().getPec() == null || "".equals(documentoFATT.getCliente().getPec())) && !"x".equalsIgnoreCase(documentoFATT.getCliente().getPec()))
					{
						mancaPec = true;
					}

					// A missing SDI code and a missing PEC together give one message. An SDI code
					// of "0000000" with no PEC gives the PEC message instead. A PEC of "x" does
					// not count as missing here.
					if (mancaCodiceSDI == true && mancaPec == true)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCodiceSDIoPec", msgDettaglio);
						retVal.put("idCliFattura", msg);
					}
					else if (mancaCodiceSDI == true || "0000000".equals(documentoFATT.getCliente().getCodiceSDI()))
					{
						if (mancaPec == true)
						{
							msg = StringUtility.getStrLocale(rb, "gestCliente.inserirePec", msgDettaglio);
							retVal.put("idCliFattura", msg);
						}
					}
				}
			}

			if (documentoFATT.getContabile() != null)
			{
				GestioneContabile gestCont = new GestioneContabile();
				// Accounting checks are handed to GestioneContabile with the suffix "CliFattura",
				// so their keys match the form fields written by getMappaDatiFatturaPerForm.
				retVal.putAll(gestCont.getElencoInfoContabileNonValidi(documentoFATT.getContabile(), "CliFattura", rb));
			}

			// Warehouse and shipping checks apply to every type except PREVENTIVO and ORDINE.
			if ("STANDARD".equals(documentoFATT.getTipo()) || "NOTACREDITO".equals(documentoFATT.getTipo()) || "ACCOMPAGNATORIA".equals(documentoFATT.getTipo()) || "CONSUNTIVO".equals(documentoFATT.getTipo()))
			{
				if (documentoFATT.getGeneraMovMag() != null && "SI".equalsIgnoreCase(documentoFATT.getGeneraMovMag()))
				{
					if (documentoFATT.getCausaleMagazzino() == null || -1 == documentoFATT.getCausaleMagazzino().getId())
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCausaleMagazzino", msgDettaglio);
						retVal.put("idCausaleMagazzinoFattura", msg);
					}
				}

				if ("ACCOMPAGNATORIA".equals(documentoFATT.getTipo()))
				{
					// The departure may not come before the document date. The check runs only
					// when both values are non-empty, and a value that fails to parse gives the
					// "non conforme" message.
					if ("".equals(documentoFATT.getData()) == false && "".equals(documentoFATT.getDataPartenza()) == false)
					{
						try
						{
							long tSDataFATT = Long.parseLong(documentoFATT.getData());
							long tSPartenza = Long.parseLong(documentoFATT.getDataPartenza());
							if (tSPartenza < tSDataFATT)
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataPartenzaFATTantecedente", msgDettaglio);
								retVal.put("dataPartenzaFattura", msg);
							}
						}
						catch (Exception e)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.dataPartenzaFATTnonConforme", msgDettaglio);
							retVal.put("dataPartenzaFattura", msg);
						}
					}

					// A carrier id of -1 counts as missing, while -2 and -3, the sender and
					// recipient cases printed by getMappaReplaceFattura, are accepted.
					if (documentoFATT.getVettore() == null || documentoFATT.getVettore().getId() == -1)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireTrasportatore", msgDettaglio);
						retVal.put("idVettoreFattura", msg);
					}

					if ("".equals(documentoFATT.getNumeroColli()))
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireNumeroColli", msgDettaglio);
						retVal.put("numeroColliFattura", msg);
					}

					// A null reason is reported here even when no movement is requested, while an
					// id of -1 passes this particular check.
					if (documentoFATT.getCausaleMagazzino() == null)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCausaleMagazzino", msgDettaglio);
						retVal.put("idCausaleMagazzinoFattura", msg);
					}

					// A port and a destination site are required. A site that is present is
					// validated field by field with the suffix "DestinazioneFattura".
					if (documentoFATT.getPorto() == null)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserirePorto", msgDettaglio);
						retVal.put("idPortoFattura", msg);
					}

					if (documentoFATT.getSedeDestinazione() != null)
					{
						GestioneSede gestSede = new GestioneSede();
						retVal.putAll(gestSede.getElencoInfoSedeNonValidi(documentoFATT.getSedeDestinazione(), "DestinazioneFattura", rb));
					}
					else
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireDestinazione", msgDettaglio);
						retVal.put("destinazioneFattura", msg);
					}

				}
			}
			
			if(documentoFATT.getMappaArticoli() != null)
			{
				Iterator iMappArt = documentoFATT.getMappaArticoli().keySet().iterator();
				while(iMappArt.hasNext())
				{
					ArticoloFattura artFATT = (ArticoloFattura)documentoFATT.getMappaArticoli().get(iMappArt.next());
					// NOTA rows are skipped. Row messages are stored under the empty key, so
					// several invalid rows produce one entry holding the last message.
					if(artFATT != null && "NOTA".equalsIgnoreCase(artFATT.getTipo()) == false)
					{
						// Quantity times base price must be positive unless permettiImponibileZero
						// is "SI"; for example 0 × 10 or 2 × -5 fails.
						if((artFATT.getQta() * artFATT.getPrezzoBase()) <= 0 && "SI".equals(permettiImponibileZero) == false)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.qtaPrezzoArticoloNonValido", msgDettaglio);
							retVal.put("", msg);
						}
						
						// A document that generates movements needs a warehouse above 0 on every
						// ARTICOLO row.
						if("SI".equalsIgnoreCase(documentoFATT.getGeneraMovMag()) && "ARTICOLO".equalsIgnoreCase(artFATT.getTipo()) && artFATT.getIdMagazzino() <= 0)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.mancaMagazzinoPerMovMag", msgDettaglio);
							retVal.put("", msg);
						}						
					}
				}
			}
		}
		catch (NullPointerException npE)
		{
			// Prints the stack trace and adds the "nullo" message to whatever had been collected
			// before the exception.
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestFattura.nullo", "");
			retVal.put("nullo", msg);
		}

		return retVal;
	}

	/**
	 * Returns the ids of documents that have a row with any of the given articles. A document
	 * appears once per matching row, so the list can contain duplicates.
	 */
	public LinkedList getElencoIdFatturaContenentiListaIdArticoli(Connection conn, LinkedList listaIdArticoli) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try
		{
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT idFattura, idArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			// The article list is inlined into the SQL, so the statement has no parameters.
			sb.append("WHERE ").append(StringUtility.getSQLString("idArticolo", listaIdArticoli, true, false)).append(" ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal.add(rs.getInt("idFattura"));
			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}

	/**
	 * Loads one document's rows ordered by posizione, and the LinkedHashMap keeps that order. Keys
	 * come from warehouse and article, so a later row with the same pair replaces the earlier
	 * row's value but keeps the earlier place.
	 */
	public LinkedHashMap getElencoArticoliFatturafromIdFattura(Connection conn, int idFattura, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try
		{
			GestioneSettaggi gestSet = new GestioneSettaggi();

			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT id, idFattura, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idFattura = ? ");
			sb.append("order by posizione");

			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, idFattura);

			rs = sth.executeQuery();
			while (rs.next())
			{
				ArticoloFattura artFATT = new ArticoloFattura();

				artFATT.setId(rs.getInt("id"));
				artFATT.setIdFattura(rs.getInt("idFattura"));
				artFATT.setIdArticolo(rs.getInt("idArticolo"));
				artFATT.setCodiceArticolo(rs.getString("codiceArticolo"));
				artFATT.setTipo(rs.getString("tipo"));
				artFATT.setDescrizione(rs.getString("descrizione"));

				// Non-positive unit and VAT ids become -1 before the lookup, as in the header
				// loader.
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
				artFATT.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				artFATT.setPrezzoBase(rs.getDouble("prezzo"));
				artFATT.setImponibile(rs.getDouble("imponibile"));
				artFATT.setSconto(rs.getDouble("sconto"));
				artFATT.setQta(rs.getDouble("qta"));

				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
				artFATT.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				artFATT.setPosizione(rs.getInt("posizione"));

				artFATT.setIdMagazzino(rs.getInt("idMagazzino"));

				artFATT.setOwner(rs.getString("owner"));
				artFATT.setOwnerModifica(rs.getString("ownerModifica"));
				artFATT.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artFATT.setTimeStampModifica(rs.getString("timeStampModifica"));

				String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
				retVal.put(keyMappa, artFATT);
			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}

	/**
	 * Loads one row by its own id and returns null when it is absent. The unit and VAT lookup maps
	 * are loaded again on every call.
	 */
	public ArticoloFattura getArticoloFatturaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		ArticoloFattura retVal = null;
		try
		{
			GestioneSettaggi gestSet = new GestioneSettaggi();

			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT id, idFattura, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, id);

			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new ArticoloFattura();

				retVal.setId(rs.getInt("id"));
				retVal.setIdFattura(rs.getInt("idFattura"));
				retVal.setIdArticolo(rs.getInt("idArticolo"));
				retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));

				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
				retVal.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				retVal.setPrezzoBase(rs.getDouble("prezzo"));
				retVal.setImponibile(rs.getDouble("imponibile"));
				retVal.setSconto(rs.getDouble("sconto"));
				retVal.setQta(rs.getDouble("qta"));

				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
				retVal.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				retVal.setPosizione(rs.getInt("posizione"));

				retVal.setIdMagazzino(rs.getInt("idMagazzino"));

				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));

			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}

	
	/**
	 * For each document id, returns as text the latest creation or modification timestamp among
	 * the catalogue articles its ARTICOLO rows refer to. daAggiornare compares such a value with
	 * the document's own timestamps.
	 */
	public HashMap getMappaMaxDataArticoliFATTfromListaIdFATT(Connection conn, LinkedList listaIdFATT) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		LinkedList listaDate = new LinkedList();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT fattArt.idFattura as idFatt, art.timeStampCreazione as timeStampCreazione, ");
			sb.append("art.timeStampModifica as timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" as fattArt, ");
			sb.append("").append(StringUtility.getNomeTable("articoli")).append(" as art ");
			// Rows are joined with the catalogue table on idArticolo and limited to ARTICOLO rows,
			// so NOTA and other row types do not count.
			sb.append("WHERE ").append(StringUtility.getSQLString("fattArt.idFattura", listaIdFATT, true, false)).append(" ");
			sb.append("and fattArt.tipo = 'ARTICOLO' and fattArt.idArticolo=art.id ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				Integer idFatt = Integer.valueOf(rs.getInt("idFatt"));
				//Ultimo timestamp calcolato solo sulle date della fattura corrente
				listaDate.clear();
				// The list is cleared and refilled for each row: the row's two catalogue
				// timestamps plus the value already stored for the same document. The stored value
				// is therefore carried from row to row and folded into each new result.
				listaDate.add(rs.getString("timeStampCreazione"));
				listaDate.add(rs.getString("timeStampModifica"));
				listaDate.add(retVal.get(idFatt));
				retVal.put(idFatt, Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate)));
			}
			
			
		} finally {
			try {
				sth.close();
				sth=null;
			} catch(Exception ex) {
				sth=null;
			} finally {
				try {

					rs.close();
					rs=null;
				} catch(Exception ex) {
					rs=null;
				}
			}
		}

		
		return retVal;
	}
	
	
	
	/**
	 * Inserts one row using the bean's own owner and timestamps, not the current time as the
	 * header insert does. A null unit or VAT rate is stored as -1. Returns true when a row was
	 * written.
	 */
	public boolean insertArticoloFattura(Connection conn, ArticoloFattura articoloFattura) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("(idFattura, idArticolo, codiceArticolo, tipo, descrizione, ");
			sb.append("idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, ");
			sb.append("idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			
			// 17 placeholders for the 17 listed columns.
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, articoloFattura.getIdFattura());
			sthInsert.setInt(2, articoloFattura.getIdArticolo());
			sthInsert.setString(3, articoloFattura.getCodiceArticolo());
			sthInsert.setString(4, articoloFattura.getTipo());
			sthInsert.setString(5, articoloFattura.getDescrizione());
			
			int idUnitaMisura = -1;
			if (articoloFattura.getUnitaMisura()!=null) {
				idUnitaMisura = articoloFattura.getUnitaMisura().getId();
			}
			
			sthInsert.setInt(6, idUnitaMisura);
			
			sthInsert.setDouble(7, articoloFattura.getPrezzoBase());
			
			sthInsert.setDouble(8, articoloFattura.getImponibile());
			
			sthInsert.setDouble(9, articoloFattura.getSconto());
			sthInsert.setDouble(10, articoloFattura.getQta());
			
			int idAliquotaIva = -1;
			if (articoloFattura.getAliquotaIva()!=null) {
				idAliquotaIva = articoloFattura.getAliquotaIva().getId();
			}
			
			sthInsert.setInt(11, idAliquotaIva);
			sthInsert.setInt(12, articoloFattura.getPosizione());
			sthInsert.setInt(13, articoloFattura.getIdMagazzino());
			sthInsert.setString(14, articoloFattura.getOwner());
			sthInsert.setString(15, articoloFattura.getOwnerModifica());
			sthInsert.setString(16, articoloFattura.getTimeStampCreazione());
			sthInsert.setString(17, articoloFattura.getTimeStampModifica());
			
			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert>0) {
				retVal = true;
			}
			
		} finally {
			try {
				sthInsert.close();
				sthInsert=null;
			} catch(Exception ex) {
				sthInsert=null;
			}
		}
		
		return retVal;
	}



	/**
	 * Deletes a single row by its own id; SQL errors are printed and give false.
	 */
	public boolean deleteArticoloFatturaFromId(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("delete from ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("where id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
						
			if (rows>0) {
				retVal = true;				
			}
	    } catch (SQLException sqE) {
	    	sqE.printStackTrace();
	    } finally {
	    	try {
				sth.close();
				sth=null;
			} catch(Exception ex) {
				sth=null;
			}
	    }
		
		
		return retVal;
	}


	/**
	 * Spaces in the article code become "&nbsp;" so the form keeps them visible, and a negative
	 * discount becomes an empty field.
	 */
	public HashMap getMappaDatiArticoloFatturaPerForm(ArticoloFattura artFATT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if (artFATT!=null) {
			retVal.put("idARTFattura", 				Integer.toString(artFATT.getId()));
			retVal.put("codiceARTFattura",			(artFATT.getCodiceArticolo()!=null) 
													? artFATT.getCodiceArticolo().replaceAll(" ", "&nbsp;") 
													: "");
			retVal.put("tipoARTFattura", 			artFATT.getTipo());
			retVal.put("descrizioneARTFattura", 	artFATT.getDescrizione());
			
			if (artFATT.getUnitaMisura()!=null) {
				retVal.put("idUnitaMisuraARTFattura", Integer.toString(artFATT.getUnitaMisura().getId()));
			}
			
			//Substitute negative value with ""
			retVal.put("scontoARTFattura",			(artFATT.getSconto()<0d) 
													? "" 
													: StringUtility.getStrFromDouble(artFATT.getSconto()));
			
			retVal.put("prezzoARTFattura", 			StringUtility.getStrFromDouble(artFATT.getPrezzoBase()));
			
			retVal.put("imponibileARTFattura", 		StringUtility.getStrFromDouble(artFATT.getImponibile()));
			
			retVal.put("qtaARTFattura", 			StringUtility.getStrFromDouble(artFATT.getQta()));
			
			if (artFATT.getAliquotaIva()!=null) {
				retVal.put("idAliquotaIvaARTFattura", Integer.toString(artFATT.getAliquotaIva().getId()));
			}
			
			retVal.put("idMagazzinoARTFattura", 	Integer.toString(artFATT.getIdMagazzino()));
			retVal.put("owner", 					artFATT.getOwner());
			retVal.put("timeStampCreazione", 		artFATT.getTimeStampCreazione());
			retVal.put("timeModifica", 				artFATT.getTimeStampModifica());
		}
		
		return retVal;
	}



	/**
	 * Reports a row only when isBlank finds nothing filled in. A NullPointerException, for
	 * instance from a null row, is reported under the same "nullo" key.
	 */
	public HashMap getElencoInfoArticoloFatturaNonValidi(ArticoloFattura artFATT, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		
		try {
			if (isBlank(artFATT)) {
				String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloFattura.vuoto", "");
				retVal.put("nullo", msg);
			}			
		} catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloFattura.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}



	/**
	 * A row is blank when it has no positive article id, no non-empty code or description, zero
	 * price and taxable amount, no positive discount, and no unit or VAT rate other than -1. Empty
	 * strings add nothing to the builder, so they count as blank, and the quantity is not
	 * considered.
	 */
	public boolean isBlank(ArticoloFattura artFATT) {
		StringBuilder sb = new StringBuilder();
		if(artFATT.getIdArticolo() > 0)sb.append(artFATT.getIdArticolo());
		if(artFATT.getCodiceArticolo() != null)sb.append(artFATT.getCodiceArticolo());
		if(artFATT.getDescrizione() != null)sb.append(artFATT.getDescrizione());
		if(artFATT.getPrezzoBase() != 0)sb.append(artFATT.getPrezzoBase());
		
		if(artFATT.getImponibile() != 0)sb.append(artFATT.getImponibile());
		
		if(artFATT.getSconto() > 0)sb.append(artFATT.getSconto());
		
		if(artFATT.getUnitaMisura()!=null && artFATT.getUnitaMisura().getId()!=-1) {
			sb.append(artFATT.getUnitaMisura().getId());
		}
		
		if(artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()!=-1) {
			sb.append(artFATT.getAliquotaIva().getId());
		}
		
		return (sb.length()==0) ? true : false ;
	}


	/**
	 * Only states 4 and 5 are listed, keyed by Integer. State 6, tested in the insert and update
	 * paths, and 0 from getStatoFatturaFromId are not in this map, so loaded documents with those
	 * stored states get a null Stato.
	 */
	public HashMap getElencoStatoFattura(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoCli = new Stato();
		
		//4 = fattura aperta
		statoCli.setId(4);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoFatturaAperto.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaAperto.descrizione", ""));
		retVal.put(Integer.valueOf(statoCli.getId()), statoCli);
		
		//5 = fattura chiusa
		statoCli = new Stato();
		statoCli.setId(5);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoFatturaChiuso.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaChiuso.descrizione", ""));
		retVal.put(Integer.valueOf(statoCli.getId()), statoCli);		
		
		return retVal;
	}
	
	
	/**
	 * Builds a fresh Stato with bundle texts for 0 (the "all" search choice), 4 or 5; any other id
	 * returns null.
	 */
	public Stato getStatoFatturaFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		
		switch (id) {
			case 0: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
			}break;
			
			case 4: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoFatturaAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaAperto.descrizione", ""));
			}break;
			
			case 5: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoFatturaChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaChiuso.descrizione", ""));
			}break;
						
			default: {
				retVal = null;
			}
		}
		
		return retVal;
	}
	


	//Creo PDF da template testo
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, DocumentoFattura docFATT) {
		// Renders a document to PDF bytes. It picks the templates for the type, fills the
		// placeholders, lays out the XHTML, and for multi-page output combines pages from two
		// renderings. Errors are printed and leave an empty or partial stream, so callers never
		// receive an exception.
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		//Creo stringa da template base recuperato dal DB
		String template_xhtml = 		gestFileDB.getStringFromFileDB(c, "FATT.template", rb);
		// The FATT templates are the default and are loaded first even when a type below replaces
		// them.
		String template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "FATT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateFATTFromFileDB(c, dirTemp, rb);
		
		// Each other type replaces the body template, the row template and the template-file
		// directory; STANDARD keeps the FATT set.
		if ("NOTACREDITO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "NOTACREDITO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "NOTACREDITO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateNOTACREDITOFromFileDB(c, dirTemp, rb);	
		} else if ("ACCOMPAGNATORIA".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "ACCOMPAGNATORIA.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "ACCOMPAGNATORIA.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateACCOMPAGNATORIAFromFileDB(c, dirTemp, rb);	
		} else if ("ORDINE".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "ORD.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "ORD.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateOrdineFromFileDB(c, dirTemp, rb);	
		} else if ("PREVENTIVO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "PREVENTIVO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "PREVENTIVO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplatePreventivoFromFileDB(c, dirTemp, rb);	
		} else if ("CONSUNTIVO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "CONSUNTIVO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "CONSUNTIVO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateConsuntivoFromFileDB(c, dirTemp, rb);	
		}
		
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//Sistemo caratteri speciali e HTML
		docFATT = sistemaCaratteriSpecialiFATT(docFATT);
		
		//Object to store all the REPLACE to make
		HashMap mappaReplace = getMappaReplaceFattura(docFATT, rb);
		// Rendering uses the escaped object from sistemaCaratteriSpecialiFATT, assigned to the
		// local variable just above. The template directory reaches the HTML as
		// {#pathFileTemplate}, in the form returned by StringUtility.getPathPerHtml.
		mappaReplace.put("{#pathFileTemplate}",		StringUtility.getPathPerHtml(pathFileTemplate));
		
		// Rows are rendered before aggiornaValoriCalcoli runs. getMappaReplaceRigaFattura falls
		// back to the accounting VAT rate on its own, so the row output does not depend on that
		// later step.
		String htmlCorpo = getCorpoArticoliFattura(rb, docFATT, template_rigaCorpo);
		mappaReplace.put("{#divCorpo}",					htmlCorpo);
		
		
		//Setting up values for PDF Template
		aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);

		//Replace ALL placeholder into html Template
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		try {
			//This is a flag to obtain a FOOTER after the merge
			String htmlCompleto = 		StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			// The marker {#%#} yields two versions of the same document: the full one with "%" and
			// one with "&nbsp;". The "&nbsp;" version supplies the pages before the last one.
			String htmlSenzaFooter = 	StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = 
				DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = null;
			ITextRenderer renderer = null;
			ITextFontResolver resolver = null;
		 
			// The filled template must be well-formed XML because it is parsed with a DOM builder
			// before layout. Relative resources resolve against urlContext.
			doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
			renderer = new ITextRenderer();
			resolver = renderer.getFontResolver();
			// Fonts found in the template directory are registered with the renderer before
			// layout.
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();
			
			
			//Conto le pagine del PDF generato
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			// The size of the first page is reused when splitting and joining the pages.
			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);
			
			//Con più pagine: pagine iniziali senza footer, ultima pagina con footer, poi merge dei PDF
			if (totalePagine>1) {
				// For N pages, pages 1 to N-1 come from the rendering with "&nbsp;" and page N
				// from the full rendering, and the two parts are joined. Example: with 3 pages,
				// pages 1–2 come from the second rendering and page 3 from the first.
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			 
				//Senza footer
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();
								
				// realizzo due pdf distinti
				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				
				//Faccio Merge dei PDF. Listo da primo
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				Utility.concatPDFs(pageSize, pdfs, baosOut, false);
				
			} else {
				// A single page is copied to the output unchanged through PdfStamper.
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut );
				stamper.close(); 
			}
			
		}catch(Throwable t) {
			t.printStackTrace();
        }

		return baosOut;
	}

	
	
	/**
	 * Computes a document's totals and writes them into mappaReplace: goods before and after
	 * document discounts, per-rate taxable and tax amounts, contributo integrativo, document
	 * total, amount due, withholding, instalments and the VAT summary table. Rows of docFATT
	 * without a VAT rate may receive the client's default rate here.
	 */
	public void aggiornaValoriCalcoli(Connection c, ResourceBundle rb, DocumentoFattura docFATT, HashMap mappaReplace) {
		
		if(docFATT!=null) {
			
			// #################
			// prendiamo le aliquote iva
			// #################
			LinkedHashMap mappaAliquoteIva = new LinkedHashMap();
			// A failed VAT lookup leaves an empty map, and every rate then counts as 0 %.
			try {
				GestioneSettaggi gestSet = new GestioneSettaggi();
				mappaAliquoteIva = gestSet.getElencoAliquoteIva(c, rb, true);
			} catch(SQLException sqlE) {}
			
			double lordoMerce = 0;
			double nettoMerce = 0;
			// numeroArt counts every non-NOTA row and is exported as {#numeroArticoli}.
			int numeroArt = 0;
			
			// #################
			// calcoliamo l'importo articoli
			// 		e scorriamo gli articoli per costruire la lista delle aliquote iva
			// #################
			HashMap mappaIvaArt = new HashMap();
			
			if(docFATT.getMappaArticoli()!=null && docFATT.getMappaArticoli().size() > 0) {
				
				Iterator iMappaArt = docFATT.getMappaArticoli().keySet().iterator();
				while(iMappaArt.hasNext()) {
					
					ArticoloFattura artFATT = (ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());
					// NOTA rows add nothing to the totals.
					if(artFATT!=null && !"NOTA".equals(artFATT.getTipo())) {
						numeroArt++;
						
						// For each row, price × qty is rounded to 2 decimals, its percentage
						// discount is subtracted, and the result is rounded again and added to
						// lordoMerce. Example: 100 × 2 = 200, and a discount of 10 gives 180.
						double importoArt = Utility.arrotonda((artFATT.getPrezzoBase() * artFATT.getQta()), 2);
						if(artFATT.getSconto()!=0) importoArt -= (importoArt / 100 * artFATT.getSconto());
						lordoMerce+=Utility.arrotonda(importoArt, 2);
						
						// settiamo l'iva di default se non l'abbiamo già fatto
						if((artFATT.getAliquotaIva()==null || (artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()==-1)) &&
							docFATT.getContabile()!=null && docFATT.getContabile().getAliquotaIva()!=null) {
							// A row without a VAT rate (null or id -1) takes the client's
							// accounting rate, and that change stays on the row object.
							artFATT.setAliquotaIva( docFATT.getContabile().getAliquotaIva() );
						}
						
						// scontiamo l'importo in base agli sconti sulle intere fatture
						importoArt = getPrezzoScontato(importoArt, docFATT.getScontoSuFattura());
						// The document discount and then the payment discount are applied to the
						// row amount before it is grouped by rate. Example: 180 with a 5 %
						// document discount and no payment discount gives 171, and at 22 % the tax
						// is 37.62.
						importoArt = getPrezzoScontato(importoArt, docFATT.getScontoSuPagamento());
						
						// individuiamo l'aliquota iva
						aggiornaMappaValoriIva(mappaIvaArt, mappaAliquoteIva, artFATT.getAliquotaIva(), importoArt);
						
					}
				}
				
				// nettoMerce applies both discounts to the rounded gross sum, so it can differ by
				// a cent from the sum of the discounted row amounts.
				nettoMerce = getPrezzoScontato( getPrezzoScontato(lordoMerce, docFATT.getScontoSuFattura())
												, docFATT.getScontoSuPagamento());
				
			}
			
			// #################
			// scorriamo le altre tipologie di calcolo
			//		e scorriamo gli altri al fine di costruire la lista delle aliquote iva
			// #################
			HashMap mappaIvaSpese = new HashMap();
			// Only bank, transport and accessory expenses enter the VAT grouping; speseBolli is
			// not part of these totals.
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseBancarie(), docFATT.getSpeseBancarie());
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseTrasporto(), docFATT.getSpeseTrasporto());
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseAccessorie(), docFATT.getSpeseAccessorie());
			
			// Taxable and tax totals are summed over the groups, so tax is computed per rate on
			// grouped amounts and not per row.
			double lordoArt = 0;
			double ivaArt   = 0;
			Iterator iArt = mappaIvaArt.keySet().iterator();
			while(iArt.hasNext()) {
				Integer idAliquota = (Integer)iArt.next();
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);
				lordoArt+= arrayArt[0];
				ivaArt  += arrayArt[1];
			}
			
			double lordoSpese = 0;
			double ivaSpese   = 0;
			Iterator iSpese = mappaIvaSpese.keySet().iterator();
			while(iSpese.hasNext()) {
				Integer idAliquota = (Integer)iSpese.next();
				double[] arraySpese = (double[])mappaIvaSpese.get(idAliquota);
				lordoSpese+= arraySpese[0];
				ivaSpese  += arraySpese[1];
			}
			
			// The totals combine goods and expenses before the contribution is added.
			double imponibileTotale = lordoArt+lordoSpese;
			double ivaTotale        = ivaArt  +ivaSpese;
				
			// calcoliamo il contributo integrativo
			double contributoIntegrativo    = 0;
			double ivaContributoIntegrativo = 0;
			// The contribution is a percentage of the taxable total, with tax at its own rate.
			// Example: taxable 171 at 4 % gives 6.84, and at 22 % its tax is 1.50, so the totals
			// become 177.84 and 39.12 and the document total 216.96. Any exception, such as a rate
			// id missing from the map, leaves both at 0.
			if(docFATT.getContributoIntegrativo()!=0) {
				double valoreAliquotaContributo = 0;
				try {
					valoreAliquotaContributo    = ((AliquotaIva)mappaAliquoteIva.get( docFATT.getAliquotaIvaContributoIntegrativo().getId() )).getValore();
					contributoIntegrativo    = imponibileTotale / 100 * docFATT.getContributoIntegrativo();
					contributoIntegrativo    = Utility.arrotonda(contributoIntegrativo, 2);
					ivaContributoIntegrativo = contributoIntegrativo / 100 * valoreAliquotaContributo;
					ivaContributoIntegrativo = Utility.arrotonda(ivaContributoIntegrativo, 2);
				} catch(Exception ex) {}
			}
			
			// sommiamo il contributo integrativo ai totali
			imponibileTotale += Utility.arrotonda(contributoIntegrativo, 2);
			ivaTotale	     += Utility.arrotonda(ivaContributoIntegrativo, 2);
			
			// arrotondiamo per sicurezza (e mai male :-) ) e settiamo ...
			imponibileTotale = Utility.arrotonda(imponibileTotale,2);
			ivaTotale 		 = Utility.arrotonda(ivaTotale, 2);
			double totaleDoc = Utility.arrotonda(imponibileTotale+ivaTotale, 2);
			Utility.arrotonda(totaleDoc*1927.36, 0);
			
			// #################
			// calcolo per le ricevute fiscali
			// #################
			double totalePagare = totaleDoc;
			// Positive deposit, gift and return amounts are subtracted from the document total, so
			// the amount due can become negative. Example: 216.96 with a deposit of 50 gives
			// 166.96.
			if(docFATT!=null && docFATT.getAcconto()>0)  totalePagare = totalePagare - docFATT.getAcconto();
			if(docFATT!=null && docFATT.getOmaggio()>0)  totalePagare = totalePagare - docFATT.getOmaggio();
			if(docFATT!=null && docFATT.getReso()>0) 	 totalePagare = totalePagare - docFATT.getReso();
			
			// #################
			// settiamo gli input in mappa per la stampa
			// #################
			mappaReplace.put(  "{#nettoMerce}",  		 StringUtility.getStrFromDouble(nettoMerce) );
			mappaReplace.put(  "{#nettoMerceDouble}",	 Double.toString(nettoMerce) );		
			mappaReplace.put(  "{#lordoMerce}",  		 StringUtility.getStrFromDouble(lordoMerce) );
			mappaReplace.put(  "{#lordoMerceDouble}",	 Double.toString(lordoMerce) );
			mappaReplace.put(  "{#imponibileTot}",		 StringUtility.getStrFromDouble(imponibileTotale) );
			mappaReplace.put(  "{#ivaTot}",				 StringUtility.getStrFromDouble(ivaTotale) );
			mappaReplace.put(  "{#totaleDoc}",    		 StringUtility.getStrFromDouble(totaleDoc) );
			
			mappaReplace.put(  "{#imponibileTotDouble}", Double.toString(imponibileTotale) );
			mappaReplace.put(  "{#ivaTotDouble}",		 Double.toString(ivaTotale) );
			mappaReplace.put(  "{#totaleDocDouble}",	 Double.toString(totaleDoc) );
			
			mappaReplace.put(  "{#totaleDocLire}",		 "&nbsp;" );
					
			mappaReplace.put(  "{#totalePagare}",		 StringUtility.getStrFromDouble(totalePagare) );
			mappaReplace.put(  "{#totalePagareDouble}",  Double.toString(totalePagare) );
			
			mappaReplace.put(  "{#numeroArticoli}",		 Integer.toString(numeroArt) );
			
			mappaReplace.put(  "{#contributoIntegrativo}",    StringUtility.getStrFromDouble(contributoIntegrativo) );
			mappaReplace.put(  "{#ivaContributoIntegrativo}", StringUtility.getStrFromDouble(ivaContributoIntegrativo) );
			
			// #################
			// se abbiamo la ritenuta di acconto lo esponiamo a parte
			// #################
			double totPagareConRdA = totalePagare; // in questo caso la rda sarà sempre zero
			// Withholding is subtracted from the amount due as a fixed amount, not as a
			// percentage, and is printed only when positive. Example: 166.96 with 2 gives 164.96.
			double ritenutaDiAcconto = 0;
			if(docFATT!=null && docFATT.getRitenutaDiAcconto()>0) {
				
				ritenutaDiAcconto = docFATT.getRitenutaDiAcconto();
				
				// il totale da pagare viene settato ...
				totPagareConRdA = Utility.arrotonda(totalePagare - ritenutaDiAcconto, 2);
			}
			mappaReplace.put(  "{#ritenutaDiAcconto}", 	ritenutaDiAcconto>0 ? StringUtility.getStrFromDouble(ritenutaDiAcconto) : "" );
			mappaReplace.put(  "{#totPagareConRdA}",	StringUtility.getStrFromDouble(totPagareConRdA) );
						
			GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
			
			// #################
			// prendiamo la lista dei termini di pagamento
			// #################
			LinkedList listaDate = new LinkedList();
			// Due dates come from the client's payment condition, starting at
			// dataInizioCalcoloPagamenti. The instalments split totalePagare, the amount before
			// withholding.
			if(docFATT.getContabile()!=null && docFATT.getContabile().getCondizioniPagamento()!=null) {
				
				listaDate = gestCond.getTerminiPagamento(docFATT.getContabile().getCondizioniPagamento(), docFATT.getDataInizioCalcoloPagamenti() );
				
			}
			
			// #################
			// aggiorniamo e prendiamo il template html per i termini di pagamento
			// #################
			mappaReplace.put(  "{#terminiPagamento}", aggiornaAndGetHtmlTerminiPagamento(listaDate, totalePagare,  mappaReplace) );
					
			// #################
			// aggiorniamo e prendiamo il template per la tabella riepilogativa iva
			// #################
			mappaReplace.put(  "{#tabellaRiepilogoIva}", aggiornaAndGetHtmlRiepilogoIva(mappaAliquoteIva, mappaIvaArt, mappaIvaSpese, mappaReplace) );
						
		}
	}
	
	
	/**
	 * Builds the VAT summary HTML table and its indexed placeholders. Goods rates come first, then
	 * expenses, with one shared index so that _0, _1 and so on are contiguous. Rates missing from
	 * mappaAliquoteIva, including -1, are left out of both, and a rate used by goods and expenses
	 * appears twice.
	 */
	public String aggiornaAndGetHtmlRiepilogoIva(HashMap mappaAliquoteIva, HashMap mappaIvaArt, HashMap mappaIvaSpese, HashMap mappaReplace) {
		
		StringBuilder retVal = new StringBuilder();
		retVal.append( "<table width='100%'>" );
		retVal.append( "        <tr>" );
		retVal.append( "            <td width='15%' class='apice'>C.IVA</td>" );
		retVal.append( "            <td width='45%' class='apice'>Descrizione IVA</td>" );
		retVal.append( "            <td width='20%' class='apice'>Imponibile</td>" );
		retVal.append( "            <td width='20%' class='apice'>Imposta</td>" );
		retVal.append( "        </tr>" );
		
		int index = 0;
		Iterator iArt = mappaIvaArt.keySet().iterator();
		while(iArt.hasNext()) {
			
			Integer idAliquota = (Integer)iArt.next();
			AliquotaIva aliquota = (AliquotaIva)mappaAliquoteIva.get(idAliquota);
			if(aliquota!=null) {
			
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);	
				
				retVal.append( "        <tr>" );
				retVal.append( "            <td class='value' style='text-align:left;'>" ).append(aliquota.getCodice()).append("</td>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getDescrizione()).append("</td>" );
				// Amounts are rounded to two decimals only for display; the "_Double" placeholders
				// carry the unrounded values.
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arrayArt[0],2))).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arrayArt[1],2))).append("</td>" );
				retVal.append( "        </tr>" );
				
				mappaReplace.put(  "{#aliquotaIVADouble_"+index+"}" , Double.toString(aliquota.getValore()) );
				mappaReplace.put(  "{#aliquotaIVADesc_"+index+"}" , aliquota.getDescrizione() );
				
				// A nature code is exported only for a zero-rate VAT entry.
				if(aliquota.getValore()==0) mappaReplace.put(  "{#natura_"+index+"}" , aliquota.getCodiceNatura() );
				
				mappaReplace.put(  "{#imponibileImportoDouble_"+index+"}" , Double.toString(arrayArt[0]) );
				mappaReplace.put(  "{#impostaDouble_"+index+"}" , Double.toString(arrayArt[1]) );	
				
				index++;
			}
			
		}
		
		Iterator iSpese = mappaIvaSpese.keySet().iterator();
		while(iSpese.hasNext()) {
			
			Integer idAliquota = (Integer)iSpese.next();
			AliquotaIva aliquota = (AliquotaIva)mappaAliquoteIva.get(idAliquota);
			if(aliquota!=null) {
	
				double[] arraySpese = (double[])mappaIvaSpese.get(idAliquota);
				
				retVal.append( "        <tr>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getCodice()).append("</td>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getDescrizione()).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arraySpese[0],2))).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arraySpese[1],2))).append("</td>" );
				retVal.append( "        </tr>" );
				
				mappaReplace.put(  "{#aliquotaIVADouble_"+index+"}" , Double.toString(aliquota.getValore()) );
				mappaReplace.put(  "{#aliquotaIVADesc_"+index+"}" , aliquota.getDescrizione() );
				
				if(aliquota.getValore()==0) mappaReplace.put(  "{#natura_"+index+"}" , aliquota.getCodiceNatura() );
				
				mappaReplace.put(  "{#imponibileImportoDouble_"+index+"}" , Double.toString(arraySpese[0]) );
				mappaReplace.put(  "{#impostaDouble_"+index+"}" , Double.toString(arraySpese[1]) );	
				
				index++;
			}
		}
		
		retVal.append( "    </table>" );
		
		return retVal.toString();
	}
	
	
	/**
	 * Splits the amount into equal instalments, one per due date, with the last one taking up the
	 * rounding. Example: 100 over 3 dates gives 33.33, 33.33 and 33.34. An empty date list, or a
	 * total of zero or less, produces nothing.
	 */
	public String aggiornaAndGetHtmlTerminiPagamento(LinkedList listaDate, double importoTotale, HashMap mappaReplace) {
		
		StringBuilder retVal = new StringBuilder();
		
		// #################
		// trattiamo i termini di pagamento solo se presenti
		// #################
		if(listaDate!=null && !listaDate.isEmpty() && importoTotale>0) {
			
			double importoRata = 0;
			importoRata = Utility.arrotonda(importoTotale / listaDate.size(), 2);
			
			// prendiamo il totale da pagare tra una rata e l'altra
			double totalePagato = 0;
			
			for(int i = 0; i < listaDate.size(); i++) {
	
				// Each instalment is rounded, except the last one, which is the total minus what
				// the earlier instalments add up to.
				String data = (String)listaDate.get(i);
				
				// aggiorniamo l'importo rata nel caso in cui siamo all'ultima della lista
				if(i==listaDate.size()-1) importoRata = Utility.arrotonda(importoTotale-totalePagato, 2); 
				
				// setto il totale pagato sommando l'importo della rata corrente
				totalePagato += importoRata;
				
				retVal.append( StringUtility.getDataFromTimeStamp(data,"dd-MM-yyyy") );
				retVal.append( "&nbsp;" );
				retVal.append( "&euro;" );
				retVal.append( "&nbsp;" );
				retVal.append( StringUtility.getStrFromDouble(importoRata) );
				retVal.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
				
				// aggiorno la mappa in input
				mappaReplace.put(  "{#dataTerminiPagamento_"+i+"}", StringUtility.getDataFromTimeStamp(data,"yyyy-MM-dd") );
				// Each instalment also gets indexed placeholders with its date as yyyy-MM-dd and
				// its amount unformatted.
				mappaReplace.put(  "{#importoTermPayDouble_"+i+"}", Double.toString(importoRata) );
				
			}
		}
		
		return retVal.toString();

	}
	
	
	/**
	 * Applies a percentage discount rounded to two decimals, but only to a positive price. A
	 * discount of -1 means "none" and returns the price unchanged. Example: 200 with 10 gives
	 * 180.0, and a price of 0 or less is returned as it is.
	 */
	public double getPrezzoScontato(double prezzo, double percSconto) {
		double retVal = prezzo;
		if(prezzo>0 && percSconto!=-1) {
			retVal = Utility.arrotonda(prezzo - (prezzo / 100 * percSconto), 2);
		}
		return retVal;
	}
	
	/**
	 * Adds an amount to its rate's group in mappaIva. The key is the rate id, or -1 for none, and
	 * the value is [taxable, tax]. Tax is recomputed on the running taxable total each time rather
	 * than summed per amount. Example: 50 and then 30 at 22 % give [50, 11] and then [80, 17.6]. A
	 * rate missing from mappaAliquoteIva counts as 0 %.
	 */
	public void aggiornaMappaValoriIva(HashMap mappaIva, HashMap mappaAliquoteIva, AliquotaIva aliquota, double importo) {
		
		double valoreAliquota = 0;
		int idAliquota = aliquota!=null ? aliquota.getId() : -1;
		if(idAliquota!=-1) {
			try {
				valoreAliquota = ((AliquotaIva)mappaAliquoteIva.get(idAliquota)).getValore();
			} catch (Exception ex) {}
		}
		
		double[] arrayIva = null;
		if(mappaIva!=null) arrayIva = (double[])mappaIva.get(idAliquota);
		if(arrayIva==null) {
			// lordo - iva
			arrayIva = new double[2];
			arrayIva[0] = 0;
			arrayIva[1] = 0;
		} 
		arrayIva[0]+=importo;
		double ivaCalcolata = (arrayIva[0] / 100) * valoreAliquota;
		arrayIva[1] = ivaCalcolata;
		
		if(mappaIva==null) mappaIva = new HashMap();
		mappaIva.put(idAliquota, arrayIva);
	}
	
	
	/**
	 * Builds the placeholders of one body row. NOTA rows fill only the description tokens. Other
	 * rows fill code, unit, quantity, price, discount, amount and VAT, with the code shown as
	 * "&nbsp;" for MERCE rows. The amount is price × qty minus the discount and is not rounded
	 * here, unlike in the totals.
	 */
	public HashMap getMappaReplaceRigaFattura(DocumentoFattura docFATT, ArticoloFattura artFATT, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		String strCodArt = "";
		String strDesc   = "";
		String strDescXML   = "";
		String strUm     = "";
		String qtaDouble = "";
		String prezzoDouble = "";
		String scontoDouble = "";
		String importoDouble= "";
		String ivaValueDouble = "";
		String strQta    = "";
		String strPrezzo = "";
		String strSconto = "";
		String strImporto = "";
		String strIva = "";
		String naturaIvaArt = "";
		
		if(artFATT!=null) {
			if("NOTA".equals(artFATT.getTipo())) {
				// aCapoToBR_html turns line breaks into <br> for HTML output, while the XML
				// variant only escapes special characters.
				strDesc = StringUtility.aCapoToBR_html(artFATT.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione());
			} else {
				strCodArt = "MERCE".equals(artFATT.getTipo()) ? "&nbsp;" : artFATT.getCodiceArticolo();
				strDesc   = StringUtility.aCapoToBR_html(artFATT.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione());
				strUm     = artFATT.getUnitaMisura()!=null ? artFATT.getUnitaMisura().getCodice() : "";
				strQta    = StringUtility.getStrFromDouble(artFATT.getQta());
				strPrezzo = StringUtility.getStrFromDouble(artFATT.getPrezzoBase());
				strSconto = StringUtility.getStrFromDouble(artFATT.getSconto());
				double importo = artFATT.getPrezzoBase() * artFATT.getQta();
				if(artFATT.getSconto()!=0) importo -= (importo / 100 * artFATT.getSconto());
				strImporto = StringUtility.getStrFromDouble(importo);
				
				qtaDouble	 = artFATT.getQta()<0 			? Double.toString(0) : Double.toString(artFATT.getQta());
				prezzoDouble = Double.toString(artFATT.getPrezzoBase());
				scontoDouble = artFATT.getSconto()<0 		? Double.toString(0) : Double.toString(artFATT.getSconto());
				importoDouble= Double.toString(importo);
				
				// prendiamo l'iva
				if(artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()!=-1) {
					// VAT comes from the row when it has a rate other than -1, otherwise from the
					// client's accounting rate; with neither, the VAT tokens stay empty.
					strIva = artFATT.getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(artFATT.getAliquotaIva().getValore());
					naturaIvaArt = artFATT.getAliquotaIva().getCodiceNatura();
				} else if(docFATT!=null && docFATT.getContabile()!=null && docFATT.getContabile().getAliquotaIva()!=null) {
					strIva = docFATT.getContabile().getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(docFATT.getContabile().getAliquotaIva().getValore());;
					naturaIvaArt = docFATT.getContabile().getAliquotaIva().getCodiceNatura();
				}
			}
		}
		
		retVal.put(  "{#codiceArt}", 		   		strCodArt );
		retVal.put(  "{#descrizioneArt}",	   		strDesc   );	
		retVal.put(  "{#descrizioneArtXML}",   		strDescXML   );
		retVal.put(  "{#unitaMisuraArt}",	   		strUm     );
		retVal.put(  "{#quantitaArt}", 		   		strQta    );
		retVal.put(  "{#prezzoArt}",	 	   		strPrezzo );
		retVal.put(  "{#scontoArt}",		   		strSconto );
		retVal.put(  "{#importoArt}",		   		strImporto );
		retVal.put(  "{#ivaArt}",			   		strIva );
		retVal.put(  "{#naturaIvaArt}",         	naturaIvaArt );
		
		retVal.put(  "{#qtaDouble}",		   		qtaDouble );
		retVal.put(  "{#prezzoDouble}",         	prezzoDouble );
		retVal.put(  "{#scontoDouble}",         	scontoDouble );
		retVal.put(  "{#importoDouble}",        	importoDouble );
		retVal.put(  "{#ivaValueDouble}",		   	ivaValueDouble );
		
		return retVal;
		
	}
	
	
	/**
	 * Fills the row template once per row, in map order. A document without rows gets one empty
	 * table row, so the body is never blank.
	 */
	public String getCorpoArticoliFattura(ResourceBundle rb, DocumentoFattura docFATT, String template_rigaCorpo) {
		
		StringBuilder retVal = new StringBuilder();
		
		if(docFATT!=null && docFATT.getMappaArticoli()!=null && docFATT.getMappaArticoli().size()>0) {
			
			Iterator iMappaArt = docFATT.getMappaArticoli().keySet().iterator();
			while(iMappaArt.hasNext()) {
				ArticoloFattura artFATT = (ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());
				HashMap mappaReplaceCorpo = getMappaReplaceRigaFattura(docFATT, artFATT, rb);
				
				// Each row starts again from the untouched row template.
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				
				retVal.append(rigaCorpo);
			}
			
		} else {
			retVal.append( "<tr><td style='text-align: center;'>&nbsp;</td></tr>" );
		}
		
		return retVal.toString();
	}
	
	
	/**
	 * Drops the first four digits of the millisecond clock and keeps the rest as an int. A
	 * 13-digit value leaves 9 digits, at most 999,999,999, which fits in an int. Callers add the
	 * current row count to separate values taken in the same millisecond.
	 */
	public int getIdArticoloTempForArticoloFattura() {
		int retVal = Integer.parseInt( Long.toString(System.currentTimeMillis()).substring(4) );
		return retVal;
	}
	
	
	/**
	 * Builds the absolute PDF path as repository / year / file name. STANDARD, NOTACREDITO,
	 * ACCOMPAGNATORIA and unknown types share the PATH_REPOSITORY_FATT key, while PREVENTIVO,
	 * ORDINE and CONSUNTIVO each have their own. Utility.getRealPathReplaceDINAMIC_CATALINA_HOME
	 * resolves the configured path.
	 */
	public String getLinkFatturaPdfFromLinkPDF(Connection conn, String anno, String tipo, String linkPDF) throws SQLException {
		
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_FATT";
		if("NOTACREDITO".equals(tipo) || "ACCOMPAGNATORIA".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_FATT";
		} else if("PREVENTIVO".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_PREVENT";
		} else if("ORDINE".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_ORDINI";
		} else if("CONSUNTIVO".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_CONSUNT";
		}
		String pathRepositoryFattura = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositoryFattura = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryFattura);
		
		// File.separator gives the platform's own path separator.
		String retVal = pathRepositoryFattura + File.separator + anno + File.separator + linkPDF;
		
		return retVal;
		
	}


    /**
     * XML files of every type share one repository key, and the path is repository / year / file
     * name.
     */
    public String getLinkFatturaXmlFromLinkXML(Connection conn, String anno, String tipo, String linkXML) throws SQLException {
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String keyPath = "PATH_REPOSITORY_XML";
        String pathRepositoryXMLFattura = gestConf.getConfigFromChiave(conn, "*", keyPath);
        pathRepositoryXMLFattura = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryXMLFattura);
        String retVal = pathRepositoryXMLFattura + File.separator + anno + File.separator + linkXML;
        return retVal;
    }

    /**
     * Returns the Stato for one document's stored state. The default is the map entry for -1,
     * which getElencoStatoFattura never adds, so an unknown id, or a state other than 4 and 5,
     * gives null.
     */
    public Stato getStatoFatturaFromIdFatt(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap mappaStati = getElencoStatoFattura(rb);
        Stato retVal = (Stato) mappaStati.get(-1);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT statoFattura ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                int idStatoFattura = rs.getInt("statoFattura") <= 0 ? -1 : rs.getInt("statoFattura");
                retVal = (Stato) mappaStati.get(idStatoFattura);
            }
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Escapes HTML special characters in the text fields that reach templates, working on the
     * object returned by Utility.clone. It covers VAT names and descriptions, client and agent
     * identity, bank and site addresses, carrier, packaging and port names, and row descriptions.
     * A null input returns null.
     */
    public DocumentoFattura sistemaCaratteriSpecialiFATT(DocumentoFattura docFATT) {
        DocumentoFattura retVal = (DocumentoFattura) Utility.clone(docFATT);
        if (retVal != null) {
            if (retVal.getContabile() != null) {
                if (retVal.getContabile().getAliquotaIva() != null) {
                    retVal.getContabile().getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
                    retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
                }
                if (retVal.getContabile().getBanca() != null) {
                    retVal.getContabile().setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
                }
                if (retVal.getContabile().getCondizioniPagamento() != null) {
                    retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
                }
            }
            if (retVal.getAliquotaIvaSpeseAccessorie() != null) {
                retVal.getAliquotaIvaSpeseAccessorie().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseAccessorie().getNome()));
                retVal.getAliquotaIvaSpeseAccessorie().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseAccessorie().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseBancarie() != null) {
                retVal.getAliquotaIvaSpeseBancarie().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBancarie().getNome()));
                retVal.getAliquotaIvaSpeseBancarie().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBancarie().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseBolli() != null) {
                retVal.getAliquotaIvaSpeseBolli().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBolli().getNome()));
                retVal.getAliquotaIvaSpeseBolli().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBolli().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseTrasporto() != null) {
                retVal.getAliquotaIvaSpeseTrasporto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseTrasporto().getNome()));
                retVal.getAliquotaIvaSpeseTrasporto().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseTrasporto().getDescrizione()));
            }
            retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));
            if (retVal.getAgente() != null) {
                retVal.getAgente().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAgente().getCodice()));
                retVal.getAgente().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAgente().getNome()));
            }
            if (retVal.getCliente() != null) {
                retVal.getCliente().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCodice()));
                retVal.getCliente().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getNome()));
                retVal.getCliente().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCognome()));
                retVal.getCliente().setPartitaIVA(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getPartitaIVA()));
            }
            if (retVal.getMyBanca() != null) {
                retVal.getMyBanca().setConto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getConto()));
                if (retVal.getMyBanca().getSede() != null) {
                    retVal.getMyBanca().getSede().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCap()));
                    retVal.getMyBanca().getSede().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCitta()));
                    retVal.getMyBanca().getSede().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getFax()));
                    retVal.getMyBanca().getSede().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getIndirizzo()));
                    retVal.getMyBanca().getSede().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getMobile()));
                    retVal.getMyBanca().getSede().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNazione()));
                    retVal.getMyBanca().getSede().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNote()));
                    retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
                    retVal.getMyBanca().getSede().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getTelefono()));
                    retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
                }
            }
            retVal.setVostroRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVostroRiferimento()));
            if (retVal.getImballo() != null) {
                retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
                retVal.getImballo().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
            }
            if (retVal.getVettore() != null) {
                retVal.getVettore().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore().getNome()));
                retVal.getVettore().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore().getCognome()));
            }
            retVal.setNumeroColli(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroColli()));
            retVal.setPesoTotale(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPesoTotale()));
            if (retVal.getPorto() != null) {
                retVal.getPorto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getNome()));
                retVal.getPorto().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getDescrizione()));
            }
            if (retVal.getSedeDestinazione() != null) {
                retVal.getSedeDestinazione().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCap()));
                retVal.getSedeDestinazione().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCitta()));
                retVal.getSedeDestinazione().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getFax()));
                retVal.getSedeDestinazione().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getIndirizzo()));
                retVal.getSedeDestinazione().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getMobile()));
                retVal.getSedeDestinazione().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNazione()));
                retVal.getSedeDestinazione().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNote()));
                retVal.getSedeDestinazione().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getRiferimento()));
                retVal.getSedeDestinazione().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getTelefono()));
            }
            if (retVal.getMappaArticoli() != null && retVal.getMappaArticoli().size() > 0) {
                Iterator iMappaArt = retVal.getMappaArticoli().keySet().iterator();
                while (iMappaArt.hasNext()) {
                    ArticoloFattura artFATT = (ArticoloFattura) retVal.getMappaArticoli().get(iMappaArt.next());
                    if (artFATT != null) {
                        artFATT.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione()));
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * True when something the document depends on, or the article timestamp in
     * timeStampMaxArticoli, is newer than the document's own latest timestamp. The dependencies
     * are warehouse reason, own bank, agent, client, accounting data with its VAT and payment
     * condition, the expense VAT rates, and for ACCOMPAGNATORIA the carrier and packaging.
     * Example: a document saved at T whose client was edited at T+1 gives true.
     */
    public boolean daAggiornare(DocumentoFattura docFATT, String timeStampMaxArticoli) {
        boolean retVal = false;
        LinkedList listaDate = new LinkedList();
        if (docFATT != null) {
            // Data del documento
            listaDate.add(docFATT.getTimeStampCreazione());
            listaDate.add(docFATT.getTimeStampModifica());
            // The document's own latest timestamp is computed first, from its creation and
            // modification values.
            long ultimaDataFATT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
            // The list is emptied and reused for the timestamps of the dependencies.
            listaDate.clear();
            if (docFATT.getCausaleMagazzino() != null) {
                listaDate.add(docFATT.getCausaleMagazzino().getTimeStampCreazione());
                listaDate.add(docFATT.getCausaleMagazzino().getTimeStampModifica());
            }
            if (docFATT.getMyBanca() != null) {
                listaDate.add(docFATT.getMyBanca().getTimeStampCreazione());
                listaDate.add(docFATT.getMyBanca().getTimeStampModifica());
            }
            if (docFATT.getAgente() != null) {
                listaDate.add(docFATT.getAgente().getTimeStampCreazione());
                listaDate.add(docFATT.getAgente().getTimeStampModifica());
            }
            if (docFATT.getCliente() != null) {
                listaDate.add(docFATT.getCliente().getTimeStampCreazione());
                listaDate.add(docFATT.getCliente().getTimeStampModifica());
            }
            if (docFATT.getContabile() != null) {
                listaDate.add(docFATT.getContabile().getTimeStampCreazione());
                listaDate.add(docFATT.getContabile().getTimeStampModifica());
                if (docFATT.getContabile().getAliquotaIva() != null) {
                    listaDate.add(docFATT.getContabile().getAliquotaIva().getTimeStampCreazione());
                    listaDate.add(docFATT.getContabile().getAliquotaIva().getTimeStampModifica());
                }
                if (docFATT.getContabile().getCondizioniPagamento() != null) {
                    listaDate.add(docFATT.getContabile().getCondizioniPagamento().getTimeStampCreazione());
                    listaDate.add(docFATT.getContabile().getCondizioniPagamento().getTimeStampModifica());
                }
            }
            if (docFATT.getAliquotaIvaSpeseAccessorie() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseAccessorie().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseAccessorie().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseBancarie() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseBancarie().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseBancarie().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseBolli() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseBolli().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseBolli().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseTrasporto() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseTrasporto().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseTrasporto().getTimeStampModifica());
            }
            if ("ACCOMPAGNATORIA".equals(docFATT.getTipo())) {
                if (docFATT.getVettore() != null) {
                    listaDate.add(docFATT.getVettore().getTimeStampCreazione());
                    listaDate.add(docFATT.getVettore().getTimeStampModifica());
                }
                if (docFATT.getImballo() != null) {
                    listaDate.add(docFATT.getImballo().getTimeStampCreazione());
                    listaDate.add(docFATT.getImballo().getTimeStampModifica());
                }
            }
            // Data dei componenti
            listaDate.add(timeStampMaxArticoli);
            // The article timestamp joins the list of dependencies; this can be the value
            // getMappaMaxDataArticoliFATTfromListaIdFATT returns for this document.
            long ultimaDataComponentiFATT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
            if (ultimaDataFATT < ultimaDataComponentiFATT) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Returns, for each document id, the placeholder map with computed totals.
     */
    public HashMap getMappaReplaceFromListaFatture(Connection conn, LinkedList listaFatture, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaFatture != null) {
            GestioneFatture gestFatt = new GestioneFatture();
            Iterator iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                // Each document is escaped, mapped and totalled in the same way as in creaPDF, but
                // nothing is rendered.
                docFatt = gestFatt.sistemaCaratteriSpecialiFATT(docFatt);
                HashMap mappaReplace = gestFatt.getMappaReplaceFattura(docFatt, rb);
                gestFatt.aggiornaValoriCalcoli(conn, rb, docFatt, mappaReplace);
                mappaReplace.put(docFatt.getId(), mappaReplace);
                retVal.put(docFatt.getId(), mappaReplace);
            }
        }
        return retVal;
    }

    /**
     * Chooses a cost centre for each document: the system's preferred one, replaced by the
     * client's when its id is not -1, and finally by the first cost centre among the sessions
     * linked to the document. Session cost centres for all documents are loaded in one call.
     */
    public HashMap getMappaCCPreferitoFromListaFatture(Connection conn, LinkedList listaFatture, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaFatture != null) {
// Recuperare il centro di costo preferito di sistema
            GestioneSettaggi gestSet = new GestioneSettaggi();
            CentroCosto centroCostoPreferito = gestSet.getCentroCostoFromId(conn, gestSet.getIdCentroCostoPreferito(conn), rb);
            GestioneSedute gestSed = new GestioneSedute();
// Recuperare la lista delle Sedute
            LinkedList listaIdFatture = new LinkedList();
            Iterator iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                listaIdFatture.add(docFatt.getId());
            }
            // Keyed by document id. A document missing from the map, or with an empty list, keeps
            // the choice made before.
            HashMap<Integer, LinkedList> mappaCCSedXFatt = gestSed.getMappaCCSeduteFromListaIdFatture(conn, listaIdFatture, rb);
            iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                CentroCosto centroCosto = centroCostoPreferito; // Default è quello di sistema
                // Controllare se è  impostato il c.d.c. sul Cliente
                if (docFatt.getCliente().getCentroCosto() != null && -1 != docFatt.getCliente().getCentroCosto().getId()) {
                    centroCosto = docFatt.getCliente().getCentroCosto(); // Uso quello del cliente
                }
                // Controllare se esiste almeno una seduta con quella fattura e che abbia un centro di costo e uso solo il 1°
                LinkedList listaCC = mappaCCSedXFatt.get(docFatt.getId());
                if (listaCC != null && !listaCC.isEmpty()) {
                    centroCosto = gestSet.getCentroCostoFromId(conn, (Integer) listaCC.getFirst(), rb); // Uso il primo
                }
                retVal.put(docFatt.getId(), centroCosto);
            }
        }
        return retVal;
    }

    /**
     * Prepares the data for e-mailing a document. It builds the subject and HTML body from stored
     * templates filled with the same placeholders as the PDF, and adds the recipient from the
     * administrative site, the return-receipt setting and the path of the attachment.
     */
    public HashMap getMappaDatiInvioMailFatturaFromFattura(Connection c, HttpServletRequest request, ResourceBundle rb, DocumentoFattura docFATT) {
        HashMap retVal = new HashMap();
        GestioneFileDB gestFileDB = new GestioneFileDB();
        String template_subject = gestFileDB.getStringFromFileDB(c, "MAIL_FATTURA_SUBJECT.template", rb);
        String template_html_Corpo = gestFileDB.getStringFromFileDB(c, "MAIL_FATTURA_BODY.templateRiga", rb);
        // Template file references are turned into getFileDB links before the placeholders are
        // filled.
        template_html_Corpo = getReplacePathFileTemplateConGetFileDB(request.getContextPath(), template_html_Corpo, "{#pathFileTemplate}", "MAIL_FATTURA.fileTemplate");
        docFATT = this.sistemaCaratteriSpecialiFATT(docFATT);
        HashMap mappaReplace = this.getMappaReplaceFattura(docFATT, rb);
        this.aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);
        template_subject = StringUtility.sostituisciValoriMappa(template_subject, mappaReplace);
        template_html_Corpo = StringUtility.sostituisciValoriMappa(template_html_Corpo, mappaReplace);
        String mailInvio = getMailInvioFromFattura(docFATT);
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        // The return-receipt setting stays "false" if reading it throws.
        String RRInviaMailFattura = "false";
        try {
            RRInviaMailFattura = gestConf.getConfigFromChiave(c, "*", "CHECK_RR_MAIL_INVIO_FATT");
        } catch (Exception ex) {
        }
// Path of the invoice PDF to attach
        String linkPdf = "";
        if (docFATT != null) {
            String anno = docFATT.getAnno();
            String tipo = docFATT.getTipo();
            // A null link becomes the text "NULL". "NULL" and "ERR01" are passed on as they are,
            // and only other values are expanded into a repository path.
            linkPdf = (docFATT.getLinkPDF() != null ? docFATT.getLinkPDF() : "NULL");
            if (!"ERR01".equals(linkPdf) && !"NULL".equals(linkPdf)) {
                try {
                    linkPdf = this.getLinkFatturaPdfFromLinkPDF(c, anno, tipo, linkPdf);
                } catch (SQLException ex) {
                }
            }
        }
        retVal.put("mailTo", mailInvio);
        retVal.put("subject", template_subject);
        retVal.put("body", template_html_Corpo);
        retVal.put("linkAllegato", linkPdf);
        retVal.put("ricevutaRitornoMail", RRInviaMailFattura);
        return retVal;
    }


	/**
	 * Replaces each occurrence of tag with a getFileDB.jsp link under contextPath. The file name
	 * is the text between the tag and the next double quote and is inserted as it is. Example: tag
	 * followed by logo.png" becomes the context path plus /utility/getFileDB.jsp with
	 * nomeFileOriginale=logo.png and the given nomeObjectRif. Every tag must be followed somewhere
	 * by a double quote.
	 */
	public String getReplacePathFileTemplateConGetFileDB(String contextPath, String templateHtml, String tag, String nomeObjectRif) {
		String retVal = templateHtml;
		if(retVal!=null) {
			while(retVal.contains(tag)) {
				int pos = retVal.indexOf(tag);
				int posFine = retVal.indexOf("\"", pos);
				String nomeFile = retVal.substring( pos + tag.length(), posFine);
				String strPre = retVal.substring(0,pos);
				String sostituto = contextPath + "/utility/getFileDB.jsp?nomeFileOriginale=" + nomeFile + "&nomeObjectRif=" + nomeObjectRif; 
				String strPost = retVal.substring(posFine, retVal.length() ); 
				retVal = strPre + sostituto + strPost;
			}
		}
		return retVal;
	}
	/**
	 * Returns the administrative site's e-mail only when that site is flagged invio documenti
	 * "SI"; otherwise it returns an empty string.
	 */
	public String getMailInvioFromFattura( DocumentoFattura docFATT ) {
		String retVal = "";
		if ( docFATT != null && docFATT.getCliente() != null  && docFATT.getCliente().getSedeAmministrativa() != null 
			&&	"SI".equals(docFATT.getCliente().getSedeAmministrativa().getInvioDocumenti()) ) {
			retVal = docFATT.getCliente().getSedeAmministrativa().getMail();
		}
		return retVal;
	}
	
	/**
	 * Builds an unsaved STANDARD document from an activity in the same way as
	 * getDocumentoFatturaFromSeduta, with its rows summed per catalogue article from the
	 * activity's data.
	 */
	public DocumentoFattura getDocumentoFatturaFromAttivita( Connection conn, String idUser, String dataFattura, Attivita attivita, ResourceBundle rb ) throws SQLException {
		DocumentoFattura docFATT = new DocumentoFattura();
		docFATT.setId(-1);
		docFATT.setTipo("STANDARD");
		docFATT.setData( StringUtility.getTimeStampFromData(dataFattura, "dd-MM-yyyy"));
		docFATT.setDataInizioCalcoloPagamenti(docFATT.getData());
		docFATT.setVostroRiferimento("");
		docFATT.setAnnotazioni("");
		docFATT.setStato( getStatoFatturaFromId(4,rb) );
		docFATT.setAgente(null);
		// Client and accounting data are set only when the activity's contact is a Cliente.
		if ( attivita != null && attivita.getContatto() != null && attivita.getContatto() instanceof Cliente) {
			docFATT.setCliente( (Cliente)attivita.getContatto() );
			docFATT.setContabile (  ((Cliente)attivita.getContatto()).getContabile() );
		}
		String annoFATT = StringUtility.getYearFromTimeStamp(docFATT.getData(),2);
		HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn,docFATT.getId(),docFATT.getTipo(),annoFATT,rb);
		docFATT.setNumero( (String)mappaNewCount.get("numero") );
		docFATT.setContatore(Integer.parseInt( (String)mappaNewCount.get("contatore") ) );
		docFATT.setTimeStampCreazione( Long.toString(System.currentTimeMillis() ) );
		docFATT.setOwner(idUser);
		docFATT.setGeneraMovMag("SI");
		docFATT.setGeneraCostoPrezzo("NO");
		GestioneSettaggi gestSet = new GestioneSettaggi();
		CausaleMagazzino causalePreferita = gestSet.getCausaleMagazzinoFromId(conn, gestSet.getIdCausaleMagazzinoPreferita(conn) , rb );
		docFATT.setCausaleMagazzino(null);
		if (causalePreferita!=null && causalePreferita.isForFattura()) {
			docFATT.setCausaleMagazzino(causalePreferita);
		}
		Banca myBanca = null;
		if ( docFATT.getMyBanca() != null && -1 != docFATT.getMyBanca().getId() ) {
			myBanca = docFATT.getMyBanca();
		}else {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb );
		}
		docFATT.setMyBanca( myBanca );
		docFATT.setSpeseBolli(0.0);
		docFATT.setSpeseBancarie(0.0);
		docFATT.setSpeseTrasporto(0.0);
		docFATT.setSpeseAccessorie(0.0);
		docFATT.setAliquotaIvaSpeseBolli(null);
		docFATT.setAliquotaIvaSpeseBancarie(null);
		docFATT.setAliquotaIvaSpeseTrasporto(null);
		docFATT.setAliquotaIvaSpeseAccessorie(null);
		docFATT.setScontoSuFattura(0.0);
		docFATT.setScontoSuPagamento(0.0);
		docFATT.setAcconto(0.0);
		docFATT.setOmaggio(0.0);
		docFATT.setReso(0.0);
		docFATT.setRitenutaDiAcconto(0.0);
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva( conn, rb, true);
		docFATT.setContributoIntegrativo( 0.0 );
		docFATT.setAliquotaIvaContributoIntegrativo( mappaAliquoteIva != null ? (AliquotaIva)mappaAliquoteIva.get(-1) : null);
		if (docFATT.getCliente() != null && "SI".equals(docFATT.getCliente().getContributoIntegrativo()) ) {
			try {
				docFATT.setContributoIntegrativo( Double.parseDouble(gestConf.getConfigFromChiave(conn, "*", "CONTRIBUTO_INTEGRATIVO")) );
				int idIvaContributo = Integer.parseInt ( gestConf.getConfigFromChiave(conn, "*", "ID_IVA_CONTRIB_INTEGR") ); 
				docFATT.setAliquotaIvaContributoIntegrativo( mappaAliquoteIva != null ? (AliquotaIva)mappaAliquoteIva.get(idIvaContributo) : null);
			}catch (Exception e) {}
		}
		
		LinkedHashMap mappaArticoliFattura = new LinkedHashMap();
		if (attivita!=null) {
			GestioneAttivita gestAtt = new GestioneAttivita();
			GestioneArticoli gestArt = new GestioneArticoli();
			GestioneMagazzini gestMag = new GestioneMagazzini();
			// Every row built from the activity goes into the preferred warehouse.
			int idMagazzinoPreferito = gestMag.getIdMagazzinoPreferito(conn);
			AttivitaDati attivitaDatiSearch = new AttivitaDati();
			attivitaDatiSearch.setIdAttivita(attivita.getId());
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			mappaFiltri.put("fOggetto", attivitaDatiSearch);
			// The activity's data records are found by searching on the activity id, with idUser
			// passed to the search.
			LinkedList listaAttivitaDati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn, mappaFiltri, idUser, null) , rb);
			if ( listaAttivitaDati != null ) {
				LinkedList listaIdArticoli = gestAtt.getListaIdArticoliInListaAttivitaDati(conn, listaAttivitaDati) ;
				LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, listaIdArticoli, null, rb);
				// ATT_ESTERNA activities with articles get a NOTA row first, naming the activity
				// sheet's number and date.
				if ( listaIdArticoli != null && !listaIdArticoli.isEmpty() && "ATT_ESTERNA".equals( attivita.getTipoAttivita() ) ) {
					String numeroSchAtt = "";
					String dataSchAtt = "";
					if (attivita.getSchedaAttivita()!=null) {
						numeroSchAtt = attivita.getSchedaAttivita().getNumero();
						dataSchAtt = StringUtility.getDataFromTimeStamp(attivita.getSchedaAttivita().getData(),"dd-MM-yyyy");
					}
					ArticoloFattura notaRifAtt = new ArticoloFattura();
					notaRifAtt.setIdFattura( -1 );
					// The temporary article id is built as in getDocumentoFatturaFromGruppoPRE,
					// and the note's map key is that id as text.
					notaRifAtt.setIdArticolo( getIdArticoloTempForArticoloFattura()+mappaArticoliFattura.size() );
					notaRifAtt.setTipo("NOTA");
					notaRifAtt.setCodiceArticolo(StringUtility.getStrLocale(rb, "gestFattura.articoloNota",""));
					notaRifAtt.setDescrizione("Attivita : " + numeroSchAtt + " del " + dataSchAtt );
					notaRifAtt.setQta( 1.0 );
					notaRifAtt.setPosizione( mappaArticoliFattura.size() );
					notaRifAtt.setOwner(idUser);
					mappaArticoliFattura.put(Integer.toString(notaRifAtt.getIdArticolo()),notaRifAtt);
				}
				// The LinkedHashMap keeps articles in the order they are first seen.
				LinkedHashMap mappaIdArticoloQtaAttivita = new LinkedHashMap();
				Iterator iDatiAtt = listaAttivitaDati.iterator();
				while( iDatiAtt.hasNext() ) {
					AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while( iLista.hasNext() ) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						if ( attDatiObj!=null ) {
							Articolo artAnagr = null;
							// A data entry refers to an article either directly ("Articolo") or
							// through an associated object whose own reference is an article. SQL
							// errors while reading the association are ignored.
							if ( "Articolo".equals(attDatiObj.getNomeObjectRif()) ) {
								artAnagr = (Articolo)mappaArticoliAnagrafica.get( attDatiObj.getIdObjectRif() );
							}
							else if("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif()) ) {
								try {
									AttivitaAssociaObj attObj = gestAtt.getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
									if ( attObj!=null && "Articolo".equals( attObj.getNomeObjectRif()) ) {
										artAnagr = (Articolo)mappaArticoliAnagrafica.get( Integer.parseInt ( attObj.getIdObjectRif() ) );
									}
								}catch(SQLException sqlE) {}
							}
							// Quantities are summed per article id across all data entries.
							// Example: 2 and 3 for the same article give one row with quantity 5.
							if ( artAnagr != null ) {
								double qtaArt = attDatiObj.getQta();
								if ( mappaIdArticoloQtaAttivita.get( artAnagr.getId() ) != null ) {
									qtaArt += (Double)mappaIdArticoloQtaAttivita.get( artAnagr.getId() );
								}
								mappaIdArticoloQtaAttivita.put(artAnagr.getId(), qtaArt );
							}
						}
					}
				}
				Iterator iMap = mappaIdArticoloQtaAttivita.keySet().iterator();
				while( iMap.hasNext() ) {
					Integer idArt = (Integer)iMap.next();
					Double qta = (Double)mappaIdArticoloQtaAttivita.get( idArt );
					// Each summed article becomes a row at the next position, keyed by warehouse
					// and article.
					int posizione = mappaArticoliFattura.size();
					Articolo artAnagr = (Articolo)mappaArticoliAnagrafica.get( idArt );
					ArticoloFattura artFATT = getArticoloFatturaFromArticoloAttivita( conn, artAnagr, qta, posizione, rb );
					artFATT.setIdMagazzino(idMagazzinoPreferito);
					String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(),artFATT.getIdArticolo());
					mappaArticoliFattura.put(keyMappa,artFATT);
				}
			}
		}
		docFATT.setMappaArticoli(mappaArticoliFattura);
		return docFATT;
	}
	
	/**
	 * Clears the link from activities to a deleted document by setting idDocFatture to -1. Returns
	 * true when any activity was updated, and false otherwise or on an SQL error.
	 */
	public boolean deleteIdFatturaInAttivita(Connection conn, int idFattura) {
		boolean retVal = false;
		PreparedStatement stmt = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append( StringUtility.getNomeTable("attivita") ).append(" set ");
			sb.append("idDocFatture=? ");
			sb.append("WHERE idDocFatture = ? ");
			stmt = conn.prepareStatement(sb.toString());
			// -1 is the value for "no document"; parameter 2 selects the activities that point at
			// the given document.
			stmt.setInt(1,-1);
			stmt.setInt(2,idFattura);
			int rowsUpdate = stmt.executeUpdate();
			if (rowsUpdate!=0) {
				retVal = true;
			}
		}catch(SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {
				stmt.close();
				stmt=null;
			}catch( Exception e ) {
				stmt=null;
			}
		}
		return retVal;
	}
}
