/*
 * Reads, validates, saves, disables and deletes the rows of the myBanca table and renders them as
 * beans, form maps and HTML tooltips. Every database method uses the caller's Connection and
 * closes only the statements it opens, so transactions and connection lifetime stay with the
 * caller. A bank's address lives apart as a Sede row linked by idObjectRif and nomeObjectRif
 * "Banca", and each read or write of a bank also reads or writes that row through GestioneSede.
 * The preferred bank is a BANCA_PREF configuration key handled through GestioneConfigurazione,
 * which insert, update and delete keep in step with the table. Status ids 1 and 2 are turned into
 * localized Stato objects, and visibility for a user is applied after loading by dropping banks
 * neither owned by a visible user nor shared with read or write access.
 */
package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Stateless service: it has no fields, so one instance can serve any number of calls, and each
 * method creates the helper services it needs.
 */
public class GestioneMyBanca {

    public GestioneMyBanca() {
        super();
    }

    /**
     * Returns the banks keyed by Integer id in ascending id order, optionally only those with one
     * status, after removing the ones the user may not see. Passing -1 as idStato skips the status
     * filter. When mappaCondivisione is not null it also receives the share action of each bank
     * kept only through sharing.
     */
    public LinkedHashMap getElencoMyBanche(Connection conn, int idStato, String idUser, HashMap mappaCondivisione, ResourceBundle rb,
                                           boolean primoPreferito) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();
        GestioneSede gestSede = new GestioneSede();
        // An idObjectRif of -1 with nomeObjectRif "Banca" is the filter given to GestioneSede
        // here, and the resulting map is read below with each bank id as key.
        Sede sedeSearch = new Sede();
        sedeSearch.setIdObjectRif(-1);
        sedeSearch.setNomeObjectRif("Banca");
        HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("SELECT id, codice, banca, IBAN, ABI, CAB, SWIFT, conto, idStato, ");
            sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
            sb.append("FROM " + StringUtility.getNomeTable("myBanca") + " ");
            // "1=1" lets the optional status condition always start with "and", whatever filters
            // are added.
            sb.append("WHERE 1=1 ");
            if (idStato != -1)
                sb.append("and idStato = ? ");
            sb.append("order by id");
            sth = conn.prepareStatement(sb.toString());
            // The placeholder exists only when the status filter was appended, so parameter 1 must
            // be bound under the same condition or the statement would have an unbound or surplus
            // parameter.
            if (idStato != -1)
                sth.setInt(1, idStato);
            rs = sth.executeQuery();
            while (rs.next()) {
                Banca banca = new Banca();
                banca.setId(rs.getInt("id"));
                banca.setCodice(rs.getString("codice"));
                banca.setBanca(rs.getString("banca"));
                banca.setIban(rs.getString("IBAN"));
                banca.setAbi(rs.getString("ABI"));
                banca.setCab(rs.getString("CAB"));
                banca.setSwift(rs.getString("SWIFT"));
                banca.setConto(rs.getString("conto"));
                // Status ids other than 0, 1 and 2 give a null Stato; see getStatoBancheFromId.
                banca.setStato(getStatoBancheFromId(rs.getInt("idStato"), rb));
                // Banks with no linked Sede row get a null sede, since the map has no entry for
                // their id.
                banca.setSede((Sede) mappaSedi.get(new Integer(banca.getId())));
                banca.setOwner(rs.getString("owner"));
                banca.setOwnerModifica(rs.getString("ownerModifica"));
                banca.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                banca.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.put(new Integer(banca.getId()), banca);
            }
            // Filtering runs on the finished map, so the ascending order of the remaining entries
            // is kept.
            sistemaMappaBancheVisibili(conn, idUser, mappaCondivisione, retVal);
            // With primoPreferito set, the id read from BANCA_PREF (or -1 when none) is passed to
            // Utility.spostaKeyComePrimo together with the result map.
            if (primoPreferito)
                Utility.spostaKeyComePrimo(retVal, new Integer(getIdBancaPreferita(conn)));
        } finally {
            // Each close sits in its own try so that a failure, including a null statement when
            // preparing failed, cannot stop the other close or hide the original exception.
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
     * Loads one bank by primary key with its linked Sede, returning null when no row has that id.
     * Unlike the list method it applies no visibility filter.
     */
    public Banca getMyBancaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        Banca retVal = null;
        GestioneSede gestSede = new GestioneSede();
        Sede sedeSearch = new Sede();
        // Here the Sede filter is narrowed to this bank's id, so only its own address is fetched.
        sedeSearch.setIdObjectRif(id);
        sedeSearch.setNomeObjectRif("Banca");
        HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("SELECT id, codice, banca, IBAN, ABI, CAB, SWIFT, conto, idStato, ");
            sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
            sb.append("FROM " + StringUtility.getNomeTable("myBanca") + " ");
            sb.append("WHERE id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            // The loop rebuilds the bean for each row, so if several rows matched, the last one
            // would be returned.
            while (rs.next()) {
                retVal = new Banca();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setBanca(rs.getString("banca"));
                retVal.setIban(rs.getString("IBAN"));
                retVal.setAbi(rs.getString("ABI"));
                retVal.setCab(rs.getString("CAB"));
                retVal.setSwift(rs.getString("SWIFT"));
                retVal.setConto(rs.getString("conto"));
                int idStatoBanca = rs.getInt("idStato");
                retVal.setStato(getStatoBancheFromId(idStatoBanca, rb));
                retVal.setSede((Sede) mappaSedi.get(new Integer(retVal.getId())));
                retVal.setOwner(rs.getString("owner"));
                retVal.setOwnerModifica(rs.getString("ownerModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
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
     * Checks whether another bank already uses the same code, or the same ABI, CAB and account
     * triple, comparing case-insensitively. The result maps "conto" to a localized message on a
     * clash and is empty otherwise. A null code, ABI, CAB or account throws NullPointerException
     * from toUpperCase before the query runs.
     */
    public HashMap getElencoInfoMyBancaGiaPresenti(Connection conn, Banca banca, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM " + StringUtility.getNomeTable("myBanca") + " ");
            sb.append("WHERE ( ");
            // Both sides are upper-cased, so "b01" matches a stored "B01"; a match needs either
            // the code alone or all three of ABI, CAB and account.
            sb.append("UPPER(codice)=? or ( ");
            sb.append("UPPER(ABI)= ? and UPPER(CAB)=? and UPPER(conto)=? ");
            // Excluding the bank's own id lets the same check run when updating an existing bank
            // without it matching itself.
            sb.append(" )) and id != ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, banca.getCodice().toUpperCase());
            sth.setString(2, banca.getAbi().toUpperCase());
            sth.setString(3, banca.getCab().toUpperCase());
            sth.setString(4, banca.getConto().toUpperCase());
            sth.setInt(5, banca.getId());
            rs = sth.executeQuery();
            // One matching row is enough; the message is added once however many duplicates exist.
            if (rs.next()) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.contoCodice", "");
                retVal.put("conto", msg);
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
     * Returns a map from field name to localized "please enter" message for each required field
     * equal to the empty string. Only "" is flagged: a null field is not equal to "" and passes. A
     * null bank makes the first getter throw, which is caught and reported under the "nullo" key
     * instead.
     */
    public HashMap getElencoInfoMyBancaNonValidi(Banca banca, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        try {
            if ("".equals(banca.getCodice())) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.inserireCodice", "");
                retVal.put("codice", msg);
            }
            if ("".equals(banca.getBanca())) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.inserireBanca", "");
                retVal.put("banca", msg);
            }
            if ("".equals(banca.getAbi())) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.inserireAbi", "");
                retVal.put("abi", msg);
            }
            if ("".equals(banca.getCab())) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.inserireCab", "");
                retVal.put("cab", msg);
            }
            if ("".equals(banca.getConto())) {
                String msg = StringUtility.getStrLocale(rb, "gestBanche.inserireConto", "");
                retVal.put("conto", msg);
            }
        } catch (NullPointerException npE) {
            npE.printStackTrace();
            // The message key comes from the payment-condition resources, so the "nullo" text is
            // shared with that part of the program.
            String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.nullo", "");
            retVal.put("nullo", msg);
        }
        return retVal;
    }

    /**
     * Inserts the bank, optionally makes it the preferred one, and stores its Sede linked to the
     * new id. Returns the generated id, or -1 when no row was inserted or no key came back, in
     * which case neither the preference nor the Sede is written.
     */
    public int insertMyBancaReturnID(Connection conn, Banca banca, boolean preferito) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("INSERT INTO " + StringUtility.getNomeTable("myBanca") + " ");
            sb.append("(codice, banca, IBAN, ABI, CAB, SWIFT, conto, idStato, ");
            sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            // The creation time is the current epoch milliseconds as text, and the same string is
            // reused for the Sede so both rows share one creation stamp.
            String timeStampCreazione = Long.toString(System.currentTimeMillis());
            sthInsert.setString(1, banca.getCodice());
            sthInsert.setString(2, banca.getBanca());
            sthInsert.setString(3, banca.getIban());
            sthInsert.setString(4, banca.getAbi());
            sthInsert.setString(5, banca.getCab());
            sthInsert.setString(6, banca.getSwift());
            sthInsert.setString(7, banca.getConto());
            // A missing Stato is stored as -1, which getStatoBancheFromId later turns back into a
            // null Stato.
            sthInsert.setInt(8, (banca.getStato() != null ? banca.getStato().getId() : -1));
            sthInsert.setString(9, banca.getOwner());
            sthInsert.setString(10, banca.getOwnerModifica());
            sthInsert.setString(11, timeStampCreazione);
            sthInsert.setString(12, banca.getTimeStampModifica());
            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                // If several keys came back, the last one wins; with a single-row insert there is
                // one.
                while (rs.next()) {
                    retVal = rs.getInt(1);
                }
                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    // Writing the new id under BANCA_PREF replaces any previous preferred bank,
                    // since there is one key.
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BANCA_PREF", Integer.toString(retVal), "");
                }
            }
            // The Sede needs the generated id as its idObjectRif, so it can only be written after
            // the insert has produced one.
            if (-1 != retVal) {
                //si controlla se ci sono dati   relativi alla sede della banca
                GestioneSede gestSede = new GestioneSede();
                Sede sede = banca.getSede();
                if (sede != null) {
                    // The bank's owner data is copied onto the Sede so the address row carries the
                    // same owner and timestamps as the bank.
                    sede.setIdObjectRif(retVal);
                    sede.setNomeObjectRif("Banca");
                    sede.setOwner(banca.getOwner());
                    sede.setOwnerModifica(banca.getOwnerModifica());
                    sede.setTimeStampCreazione(timeStampCreazione);
                    sede.setTimeStampModifica(banca.getTimeStampModifica());
                    gestSede.insertSede(conn, sede);
                }
            }
        } finally {
            try {
                sthInsert.close();
                sthInsert = null;
            } catch (Exception e) {
                sthInsert = null;
            }
        }
        return retVal;
    }

    /**
     * Updates the bank only if its stored timeStampModifica still equals the one the bean was
     * loaded with. On success it replaces the Sede, adjusts the preferred-bank key and returns
     * true. If another save changed the row first, no row matches, false is returned, and neither
     * the Sede nor the preference is touched.
     */
    public boolean updateMyBanca(Connection conn, Banca banca, boolean preferito) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("UPDATE " + StringUtility.getNomeTable("myBanca") + " ");
            sb.append("SET codice=?, banca=?, IBAN=?, ABI=?, CAB=?, SWIFT=?, conto=?, idStato=?, ");
            sb.append("ownerModifica=?, timeStampModifica=? ");
            // The old timestamp in the WHERE clause is the optimistic lock: a bean loaded with
            // modification stamp "1000" no longer matches once another save has written "1005", so
            // the update reports 0 rows.
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, banca.getCodice());
            sth.setString(2, banca.getBanca());
            sth.setString(3, banca.getIban());
            sth.setString(4, banca.getAbi());
            sth.setString(5, banca.getCab());
            sth.setString(6, banca.getSwift());
            sth.setString(7, banca.getConto());
            sth.setInt(8, (banca.getStato() != null ? banca.getStato().getId() : -1));
            sth.setString(9, banca.getOwnerModifica());
            // The new modification stamp is the current epoch milliseconds; callers that want to
            // update again must reload the bean to pick it up.
            sth.setString(10, Long.toString(System.currentTimeMillis()));
            sth.setInt(11, banca.getId());
            sth.setString(12, banca.getTimeStampModifica());
            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                GestioneSede gestSede = new GestioneSede();
                // The old address is deleted first and the bean's Sede, if any, is inserted as it
                // is, so a bank saved without a Sede ends up with no address row.
                gestSede.deleteSedeFromObj(conn, banca.getId(), "Banca", null);
                Sede sede = banca.getSede();
                if (sede != null) {
                    gestSede.insertSede(conn, sede);
                }
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                // Clearing the preferred flag removes BANCA_PREF only when it pointed at this
                // bank, leaving another bank's preference alone.
                if (preferito) {
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BANCA_PREF", Integer.toString(banca.getId()), "");
                } else {
                    int idBancaPreferita = getIdBancaPreferita(conn);
                    if (idBancaPreferita == banca.getId()) {
                        gestConf.deleteChiave(conn, "BANCA_PREF");
                    }
                }
                retVal = true;
            }
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Deletes the bank and its linked Sede in one statement and clears BANCA_PREF if it named this
     * bank. Returns true when at least one row was deleted. SQL errors are printed and reported as
     * false rather than thrown.
     */
    public boolean deleteBancaFromId(Connection conn, int id) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            // elimina la banca insieme alla sua sede, se presente
            sb.append("DELETE ba.*, sede.* ");
            // The LEFT OUTER JOIN keeps the bank row in the delete even when it has no Sede; with
            // a matching Sede both rows go in the same statement.
            sb.append("FROM " + StringUtility.getNomeTable("myBanca") + " AS ba LEFT OUTER JOIN " + StringUtility.getNomeTable("sedi") + " AS sede ");
            sb.append("ON ba.id = sede.idObjectRif and sede.nomeObjectRif = 'Banca' ");
            sb.append("WHERE ba.id = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            // The preferred id is read before the delete; the key is removed only if the delete
            // actually removed rows.
            int idBancaPreferita = getIdBancaPreferita(conn);
            int rows = sth.executeUpdate();
            if (rows > 0) {
                if (idBancaPreferita == id) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.deleteChiave(conn, "BANCA_PREF");
                }
                retVal = true;
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Removes a bank that no document refers to, or sets a referenced bank to status 2 instead, so
     * rows that point at it keep a valid bank. Any SQLException is printed and gives false.
     */
    public boolean checkDeleteBancaFromId(Connection conn, int id) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            if (!isBancaUsata(conn, id)) {
                retVal = deleteBancaFromId(conn, id);
            } else {
                retVal = disabilitaBanca(conn, id);
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Returns true when the bank id appears in Fatture.idMyBanca or docInputScad.idBanca. Both
     * counts are always queried, even after the first one already found a reference.
     */
    public boolean isBancaUsata(Connection conn, int id) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("Fatture") + " ");
            sb.append("WHERE idMyBanca = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) retVal = true;
            }
            // The first result set and statement are closed here because the variables are reused
            // for the second query, and the finally block closes only what they hold last.
            rs.close();
            sth.close();
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("docInputScad") + " ");
            sb.append("WHERE idBanca = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) retVal = true;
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
     * Sets the bank's status to 2, which getElencoStatoBanca and getStatoBancheFromId label as
     * disabled, and refreshes its modification stamp. Returns false when no row has that id.
     */
    public boolean disabilitaBanca(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;
        try {
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("UPDATE " + StringUtility.getNomeTable("myBanca") + " set ");
            sb.append("idStato=?, timeStampModifica=? ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, 2);
            // Writing a new timeStampModifica means a bean loaded before this call will fail the
            // optimistic check in updateMyBanca.
            sth.setString(2, Long.toString(System.currentTimeMillis()));
            sth.setInt(3, id);
            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e) {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Flattens a bank and its Sede into a map of form field names to string values; a null bank
     * gives an empty map. Address keys are present only when a Sede exists.
     */
    public HashMap getMappaDatiBancaPerForm(Banca banca) throws SQLException {
        HashMap retVal = new HashMap();
        if (banca != null) {
            retVal.put("idBanca", Integer.toString(banca.getId()));
            retVal.put("codiceBanca", banca.getCodice());
            retVal.put("bancaBanca", banca.getBanca());
            retVal.put("ibanBanca", banca.getIban());
            retVal.put("abiBanca", banca.getAbi());
            retVal.put("cabBanca", banca.getCab());
            retVal.put("swiftBanca", banca.getSwift());
            retVal.put("contoBanca", banca.getConto());
            // mailBanca is put first with "" so the key always exists, and it is overwritten below
            // only when the bank has a Sede.
            retVal.put("mailBanca", "");
            if (banca.getSede() != null) {
                retVal.put("indirizzoBanca", banca.getSede().getIndirizzo());
                retVal.put("cittaBanca", banca.getSede().getCitta());
                retVal.put("capBanca", banca.getSede().getCap());
                retVal.put("provinciaBanca", banca.getSede().getProvincia());
                retVal.put("telefonoBanca", banca.getSede().getTelefono());
                retVal.put("faxBanca", banca.getSede().getFax());
                retVal.put("nazioneBanca", banca.getSede().getNazione());
                retVal.put("mailBanca", banca.getSede().getMail());
                retVal.put("mobileBanca", banca.getSede().getMobile());
                retVal.put("noteBanca", banca.getSede().getNote());
                retVal.put("riferimentoBanca", banca.getSede().getRiferimento());
            }
            // idStatoBanca is left out entirely when the bank has no Stato, rather than set to a
            // placeholder.
            if (banca.getStato() != null) retVal.put("idStatoBanca", Integer.toString(banca.getStato().getId()));
            retVal.put("ownerBanca", banca.getOwner());
            retVal.put("timeStampCreazioneBanca", banca.getTimeStampCreazione());
            // The modification stamp goes under "timeModificaBanca", not "timeStampModificaBanca",
            // so a form reading it must use this key.
            retVal.put("timeModificaBanca", banca.getTimeStampModifica());
        }
        return retVal;
    }

    /**
     * Builds an HTML table with one row per field: a localized label cell and an escaped value
     * cell. The address rows are added only when a Sede exists, and a null bank yields a one-row
     * table with the "no bank" message. A null field value is appended by StringBuilder as the
     * text "null".
     */
    public String getHtmlBanca(Banca banca, ResourceBundle rb) {
        StringBuilder strHtml = new StringBuilder();
        if (banca != null) {
            strHtml.append("<table>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.codice", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getCodice()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.banca", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getBanca()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.swift", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getSwift()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.abi", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getAbi()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.cab", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getCab()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.iban", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getIban()));
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.conto", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(escapeHtml(banca.getConto()));
            strHtml.append("</td></tr>");
            if (banca.getSede() != null) {
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.mail", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getMail()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.riferimento", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getRiferimento()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.note", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getNote()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.indirizzo", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getIndirizzo()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.citta", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getCitta()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.cap", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getCap()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.provincia", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getProvincia()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.nazione", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getNazione()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.telefono", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getTelefono()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.fax", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getFax()));
                strHtml.append("</td></tr>");
                strHtml.append("<tr><td class=labelTips>");
                strHtml.append(StringUtility.getStrLocale(rb, "gestBanca.mobile", ""));
                strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
                strHtml.append(escapeHtml(banca.getSede().getMobile()));
                strHtml.append("</td></tr>");
            }
            strHtml.append("</table>");
        } else {
            strHtml.append("<table>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewBanche.nessunaBanca", ""));
            strHtml.append("</td></tr>");
            strHtml.append("</table>");
        }
        return strHtml.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, one
     * character at a time. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null in gives
     * null out.
     */
    private static String escapeHtml(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only when all the appended values add up to no characters: every text field is
     * an empty string, the Stato is absent or has id -1, and GestioneSede.isBlank reports the Sede
     * as blank. A non-blank Sede adds "sede" to the buffer, so it alone makes the bank non-blank.
     * A null field is appended as "null" and so also counts as content.
     */
    public boolean isBlank(Banca banca) {
        GestioneSede gestSede = new GestioneSede();
        StringBuilder sb = new StringBuilder();
        sb.append(banca.getCodice());
        sb.append(banca.getBanca());
        sb.append(banca.getIban());
        sb.append(banca.getAbi());
        sb.append(banca.getCab());
        sb.append(banca.getSwift());
        sb.append(banca.getConto());
        if (banca.getStato() != null) sb.append((banca.getStato().getId() == -1 ? "" : Integer.toString(banca.getStato().getId())));
        sb.append((gestSede.isBlank(banca.getSede()) ? "" : "sede"));
        return (sb.length() == 0);
    }

    /**
     * Returns the two selectable bank states, 1 and 2, keyed by Integer id and labelled from the
     * resource bundle. State 0, which getStatoBancheFromId also knows, is left out of this list.
     */
    public HashMap getElencoStatoBanca(ResourceBundle rb) {
        HashMap retVal = new HashMap();
        Stato statoBanche = new Stato();
        statoBanche.setId(1);
        statoBanche.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
        statoBanche.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
        retVal.put(new Integer(statoBanche.getId()), statoBanche);
        statoBanche = new Stato();
        statoBanche.setId(2);
        statoBanche.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
        statoBanche.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
        retVal.put(new Integer(statoBanche.getId()), statoBanche);
        return retVal;
    }

    /**
     * Maps a stored status id to a localized Stato: 0 uses the search-all labels, 1 the enabled
     * labels and 2 the disabled labels. Any other id, including -1, returns null, so callers must
     * accept a bank without a Stato.
     */
    public Stato getStatoBancheFromId(int id, ResourceBundle rb) {
        Stato retVal = new Stato();
        switch (id) {
            case 0:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
                break;
            case 1:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
                break;
            case 2:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
                break;
            default:
                retVal = null;
        }
        return retVal;
    }

    /**
     * Removes from mappaBanche, in place, every bank whose owner is not among the users visible to
     * idUser, unless the bank is shared with "read" or "write" access. For banks kept through
     * sharing, the action is recorded in mappaCondivisione under the Integer bank id. A null
     * idUser skips all filtering.
     */
    public void sistemaMappaBancheVisibili(Connection conn, String idUser, HashMap mappaCondivisione, HashMap mappaBanche) throws SQLException {
        if (idUser != null) {
            GestioneUtente gestUtente = new GestioneUtente();
            GestionePermessi gestPerm = new GestionePermessi();
            LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            if (mappaBanche != null) {
                // The keys are copied into a list before the loop so the share lookup receives a
                // snapshot, independent of the removals made through the iterator below.
                LinkedList listaID = new LinkedList(mappaBanche.keySet());
                HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Banca");
                Iterator iter = mappaBanche.keySet().iterator();
                while (iter.hasNext()) {
                    Banca banca = (Banca) mappaBanche.get(iter.next());
                    String owner = (banca != null ? banca.getOwner() : null);
                    if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        // The share map is keyed by the id as a String, unlike mappaBanche and
                        // mappaCondivisione, which use Integer keys.
                        String azioneCondivisa = (String) mappaCondivisi.get(Integer.toString(banca.getId()));
                        // Any action other than exactly "read" or "write", including no entry at
                        // all, removes the bank; removing through the key-set iterator deletes the
                        // entry from mappaBanche without a ConcurrentModificationException.
                        if (!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa))
                            iter.remove();
                        else if (mappaCondivisione != null) mappaCondivisione.put(new Integer(banca.getId()), azioneCondivisa);
                    }
                }
            }
        }
    }

    /**
     * Reads BANCA_PREF through GestioneConfigurazione and parses it as an int. A missing key, a
     * non-numeric value or any exception from the lookup all give -1.
     */
    public int getIdBancaPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "BANCA_PREF");
            if (value != null) retVal = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * Maps each invoice's Integer id to the bank to show for it: the invoice's own bank when it
     * has one with an id other than -1, otherwise the preferred bank loaded from the table. That
     * fallback is null when no preferred bank is set or its row no longer exists. A null list
     * gives an empty map.
     */
    public HashMap getMappaBancaPreferitaFromListaFatture(Connection conn, LinkedList listaFatture, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaFatture != null) {
            Iterator iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                Banca myBanca = null;
                if (docFatt.getMyBanca() != null && -1 != docFatt.getMyBanca().getId()) {
                    myBanca = docFatt.getMyBanca();
                } else {
                    // The preferred id and bank are queried again for every invoice that lacks its
                    // own bank, so a long list without banks issues two lookups per entry.
                    myBanca = getMyBancaFromId(conn, getIdBancaPreferita(conn), rb);
                }
                retVal.put(new Integer(docFatt.getId()), myBanca);
            }
        }
        return retVal;
    }

    /**
     * Same choice as the invoice version, applied to supplier orders, with the fallback to the
     * preferred bank loaded from the table.
     */
    public HashMap getMappaBancaPreferitaFromListaOrdForn(Connection conn, LinkedList listaOrdForn, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaOrdForn != null) {
            Iterator iOrdForn = listaOrdForn.iterator();
            while (iOrdForn.hasNext()) {
                DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore) iOrdForn.next();
                Banca myBanca = null;
                if (docOrdForn.getMyBanca() != null && -1 != docOrdForn.getMyBanca().getId()) {
                    myBanca = docOrdForn.getMyBanca();
                } else {
                    myBanca = getMyBancaFromId(conn, getIdBancaPreferita(conn), rb);
                }
                // The order id is used as the key as getId() returns it, so lookups must use that
                // same type to find the entries.
                retVal.put(docOrdForn.getId(), myBanca);
            }
        }
        return retVal;
    }


}
