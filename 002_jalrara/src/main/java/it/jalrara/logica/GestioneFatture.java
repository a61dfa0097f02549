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
        PreparedStatement sth = null;
        ResultSet rs = null;
        int retVal = -1;
        try {
            boolean breakNumFATT = true;
            try {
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
                    sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
                } else {
                    sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
                    sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ").append(StringUtility.getNomeTable("fatture")).append(") ");
                }
            }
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
            if (breakNumFATT && !"".equals(year)) {
                sth.setString(1, year);
            }
            rs = sth.executeQuery();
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
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE ");
            sb.append("contatore = ? ");
            if (!"".equals(year)) {
                sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
            }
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
        int retVal = -1;
        try {
            DocumentoFattura docFATT = this.getDocumentoFatturaFromId(conn, id, rb);
            if (docFATT != null) {
                int contatorePrecc = docFATT.getContatore() - 1;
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
        int retVal = 0;
        int ultimoIdFattInserito = this.getUltimoIdFatturaInserito(conn, type, year);
        if (ultimoIdFattInserito != -1) {
            int contatore = this.getContatoreFatturaFromId(conn, ultimoIdFattInserito);
            if (contatore >= 0) {
                retVal = contatore;
            }
        } else if (this.getElencoIdFatture(conn, null, null, "and", "").isEmpty()) {
            int numInitFATT = 0;
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            try {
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
            retVal = StringUtility.getStringFill(Integer.toString(cont), "0", 4);
        } catch (Exception e) {
        }
        //Aggiungiamo PREFISSO e SUFFISSO
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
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
        if (prefissoFATT != null) {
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
        HashMap retVal = new HashMap();
        int nuovoContatore = this.getUltimoContatoreFatturaInserito(conn, type, year) + 1;
        String nuovoNumeroFatt = this.getNumeroFattura(conn, nuovoContatore, type, year);
        if (-1 != id) {
            DocumentoFattura docFATT = this.getDocumentoFatturaFromId(conn, id, rb);
            if (docFATT != null) {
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
        boolean retVal = false;
        try {
            String annoFATT = StringUtility.getYearFromTimeStamp(docFatt.getData(), 2);
            HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn, docFatt.getId(), docFatt.getTipo(), annoFATT, rb);
            int nuovoContatore = Integer.parseInt((String) mappaNewCount.get("contatore"));
            String numeroFATT = (String) mappaNewCount.get("numero");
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
}
