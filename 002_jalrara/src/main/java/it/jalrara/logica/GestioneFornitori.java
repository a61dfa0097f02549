/*
 * Loads, searches, validates, saves and deletes supplier records in the "fornitori" table, and
 * turns them into form maps and HTML tooltips. The two search methods build an id-to-owner map and
 * pass it through sistemaListaFornitoriVisibili, which removes suppliers the user may not see. The
 * resulting ordered id list is then expanded by getMappaFornitoriFromListaID into full Fornitore
 * beans, with seats, accounting data and cost centers fetched in bulk beforehand. Inserts return
 * the generated key, and updates use timeStampModifica as a concurrency check.
 * checkDeleteFornitore deletes a supplier only when isFornitoreUsato finds no references to it;
 * otherwise it disables the supplier. Every method works on the caller's Connection and never
 * closes it.
 */
package it.jalrara.logica;

import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Holds no fields; all state lives in local variables and in the database reached through the
 * Connection argument, so the helper managers are created fresh inside each method.
 */
public class GestioneFornitori {


    /////////////////////////////////////////////////////////////////////////
    //                     GESTIONE FORNITORE
    /////////////////////////////////////////////////////////////////////////

    /**
     * dato la lista id restituisce la mappa di tutti i fornitori con i dati completi
     */
    public LinkedHashMap getMappaFornitoriFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
        // Returns a map of supplier id to complete Fornitore, in the order of listaID; ids with no
        // row are simply absent.
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();

        GestioneSede gestSede = new GestioneSede();
        GestioneContabile gestCont = new GestioneContabile();
        GestioneSettaggi gestSet = new GestioneSettaggi();

        // Cost centers, both seat kinds and accounting rows are fetched once for the whole id list
        // and matched to each row later by key, so the row loop issues no further queries. These
        // calls run before the try block, so if one fails the exception leaves the method before
        // any statement of this method is opened.
        LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);
        HashMap mappaSediLegali = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Fornitore", "SEDE_LEGALE"));
        HashMap mappaSediAmministrative = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Fornitore", "SEDE_AMM"));
        HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "Fornitore"), rb);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
            sb.append("codiceFiscale, idCentroCostoPref, ");
            sb.append("owner, ownerModifica, statoFornitore, note, timeStampCreazione, timeStampModifica ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            // Only the requested ids are selected.
            sb.append("WHERE " + StringUtility.getSQLString("id", listaID, true, false) + " ");
            // FIELD(id, ...) returns rows in the order the ids appear in listaID. For example, [7,
            // 3, 9] comes back as 7, 3, 9, and because retVal is a LinkedHashMap that order
            // reaches the caller, preserving the search sort.
            sb.append("ORDER BY FIELD(id," + StringUtility.getStringaFromLista(listaID, ",", "'") + ") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                Fornitore fornitore = new Fornitore();
                fornitore.setId(rs.getInt("id"));
                fornitore.setCodice(rs.getString("codice"));
                fornitore.setNome(rs.getString("nome"));
                fornitore.setCognome(rs.getString("cognome"));
                fornitore.setMail(rs.getString("mail"));
                fornitore.setPec(rs.getString("pec"));
                fornitore.setCodiceSDI(rs.getString("codiceSDI"));
                fornitore.setPartitaIVA(rs.getString("partitaIVA"));
                fornitore.setCodiceFiscale(rs.getString("codiceFiscale"));
                // Any stored id of zero or below, including the -1 written by insert and update
                // when there is no cost center, collapses to -1. Every "no cost center" case
                // therefore uses the same key: whatever getElencoCentriCosto holds under -1 is
                // used, or null if it holds nothing.
                int idCentroCosto = (rs.getInt("idCentroCostoPref") <= 0) ? -1 : rs.getInt("idCentroCostoPref");
                fornitore.setCentroCosto((CentroCosto) mappaCentriCosto.get(new Integer(idCentroCosto)));
                fornitore.setOwner(rs.getString("owner"));
                fornitore.setOwnerModifica(rs.getString("ownerModifica"));
                fornitore.setNote(rs.getString("note"));
                fornitore.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                fornitore.setTimeStampModifica(rs.getString("timeStampModifica"));
                // Stored state ids are turned into localized Stato objects. Any id outside 0 to 3
                // yields a null state.
                int idStatoFornitore = rs.getInt("statoFornitore");
                fornitore.setStato(getStatoFornitoreFromId(idStatoFornitore, rb));
                fornitore.setSedeLegale((Sede) mappaSediLegali.get(new Integer(fornitore.getId())));
                if (fornitore.getSedeLegale() == null) {
                    fornitore.setSedeLegale(new Sede());
                    fornitore.getSedeLegale().setTipo("SEDE_LEGALE");
                }
                fornitore.setSedeAmministrativa((Sede) mappaSediAmministrative.get(new Integer(fornitore.getId())));
                if (fornitore.getSedeAmministrativa() == null) {
                    fornitore.setSedeAmministrativa(new Sede());
                    fornitore.getSedeAmministrativa().setTipo("SEDE_AMM");
                }
                fornitore.setContabile((Contabile) mappaContabile.get(new Integer(fornitore.getId())));
                // Keyed by Integer id, so an id listed twice in listaID produces a single entry.
                retVal.put(new Integer(fornitore.getId()), fornitore);
            }
        } finally {
            // Close errors, including the NullPointerException raised when prepareStatement failed
            // and sth is still null, are swallowed. This lets an SQLException from the try block
            // propagate unchanged.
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
     * Free-text search. Returns the ids of suppliers whose own columns contain the key, or whose
     * seats, accounting data or local units match it, sorted by name and then filtered by
     * visibility for idUser. With a null or empty key, every supplier goes through visibility
     * filtering.
     */
    public LinkedList getElencoIdFornitoriFromKey(Connection conn, String keySearch, String idUser, HashMap mappaCondivisione) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        // Maps supplier id to owner in query order; sistemaListaFornitoriVisibili later removes
        // entries from it in place.
        LinkedHashMap mappaID_Owner = new LinkedHashMap();
        try {
            // The set removes duplicates across the related tables. For example, a supplier
            // matched both through its legal seat and through its accounting row appears only
            // once.
            LinkedHashSet listaUnivocaId = new LinkedHashSet();
            if (keySearch != null && !"".equals(keySearch)) {
                GestioneSede gestSede = new GestioneSede();
                LinkedHashMap mappaFromSedeLegale = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Fornitore", "SEDE_LEGALE");
                LinkedHashMap mappaFromSedeAmm = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Fornitore", "SEDE_AMM");
                GestioneContabile gestCont = new GestioneContabile();
                LinkedHashMap mappaFromContabile = gestCont.getMappaIdObjRifFromKey(conn, keySearch, "Fornitore");
                GestioneUnitaLocali gestUl = new GestioneUnitaLocali();
                LinkedHashMap mappaUl = gestUl.getMappaIdObjRifFromKey(conn, keySearch, "Fornitore");
                // The keys of each helper map are the ids of the suppliers that own the matching
                // rows.
                listaUnivocaId.addAll(mappaFromSedeLegale.keySet());
                listaUnivocaId.addAll(mappaFromSedeAmm.keySet());
                listaUnivocaId.addAll(mappaFromContabile.keySet());
                listaUnivocaId.addAll(mappaUl.keySet());
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT forn.id id, forn.owner owner ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " " + "as forn ");
            sb.append("WHERE 1=1 ");
            if (keySearch != null && !"".equals(keySearch)) {
                // Every run of whitespace becomes a single %. For example, "mario rossi" becomes
                // "mario%rossi", and once wrapped as "%mario%rossi%" it matches those words in
                // that order with anything between them. This also lets CONCAT(nome,cognome) match
                // even though the concatenation has no separator.
                keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
                sb.append(" and ( ");
                sb.append(StringUtility.getSQLString("forn.codice", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("CONCAT(forn.nome,forn.cognome)", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.mail", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.pec", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.codiceSDI", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.partitaIVA", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.codiceFiscale", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                sb.append(StringUtility.getSQLString("forn.note", "%" + keySearch + "%", false, false));
                sb.append(" or ");
                // This OR on forn.id pulls in suppliers found only through related tables. What
                // getSQLString produces for an empty id list is decided inside that utility.
                sb.append(StringUtility.getSQLString("forn.id", new LinkedList(listaUnivocaId), true, false) + " ");
                sb.append(" ) ");
            }
            sb.append(" order by forn.nome ASC ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idFornitore = rs.getInt("id");
                mappaID_Owner.put(new Integer(idFornitore), owner);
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
        // Visibility is applied after the result set is closed. As a side effect,
        // mappaCondivisione is filled with the share action of each shared supplier that is kept.
        sistemaListaFornitoriVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
        // The keys of a LinkedHashMap keep the name order of the query, minus any removed entries.
        LinkedList retVal = new LinkedList(mappaID_Owner.keySet());
        return retVal;
    }

    /**
     * dato la mappa dei filtri del fornitore
     * restituisce l'elenco degli id dei fornitori che soddisfano i filtri
     */
    public LinkedList getElencoIdFornitori(Connection conn, HashMap mappaFiltri, String idUser, HashMap mappaCondivisione) throws SQLException {
        // Structured search driven by mappaFiltri. Sort keys sit at the top level of the map and
        // field filters sit inside the nested "fOggetto" map; the result is visibility-filtered
        // the same way as the free-text search.
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap mappaID_Owner = new LinkedHashMap();

        // Recognized sort keys are oCodice, oNome and oMail. A value of "oDesc" sorts descending,
        // and any other value that is non-null and not "oNo" sorts ascending. Clauses are joined
        // in the HashMap's iteration order. For example, {oNome:"oDesc", oCodice:"oAsc"} can give
        // "forn.nome DESC , forn.codice ASC" or the reverse.
        String orderBy = "";
        if (mappaFiltri != null) {
            Object[] keys = (Object[]) mappaFiltri.keySet().toArray();
            if (keys != null) {
                for (int index = 0; index < keys.length; index++) {
                    String key = (String) keys[index];
                    Object value = mappaFiltri.get(key);
                    if ("oCodice".equals(key) && value != null && !"oNo".equals(value)) {
                        if (!"".equals(orderBy)) {
                            orderBy += " , ";
                        }
                        orderBy += " forn.codice " + ("oDesc".equals(value) ? " DESC " : " ASC ");
                    } else if ("oNome".equals(key) && value != null && !"oNo".equals(value)) {
                        if (!"".equals(orderBy)) {
                            orderBy += " , ";
                        }
                        orderBy += " forn.nome " + ("oDesc".equals(value) ? " DESC " : " ASC ");
                    } else if ("oMail".equals(key) && value != null && !"oNo".equals(value)) {
                        if (!"".equals(orderBy)) {
                            orderBy += " , ";
                        }
                        orderBy += " forn.mail " + ("oDesc".equals(value) ? " DESC " : " ASC ");
                    }
                }
            }
        }
        // These flags record which related tables the filters reference, so the FROM and WHERE
        // clauses add those tables and their join conditions only when needed.
        boolean contabileUsed = false;
        boolean sediUsed = false;
        boolean ulUsed = false;
        // Every top-level filter is combined with AND.
        String operatore = "and";
        //la query dei filtri
        StringBuilder sbFiltri = new StringBuilder();
        // With no map or no "fOggetto" entry, sbFiltri stays empty and only the join, sort and
        // visibility rules apply.
        HashMap mappaDatiFornitoreSearch = (mappaFiltri != null) ? (HashMap) mappaFiltri.get("fOggetto") : null;
        if (mappaDatiFornitoreSearch != null) {
            String filtroCodice = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "codiceSearch", "");
            if (!"".equals(filtroCodice)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("forn.codice", "%" + filtroCodice + "%", false, false));
            }
            String filtroNome = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "nomeSearch", "");
            if (!"".equals(filtroNome)) {
                sbFiltri.append(" " + operatore + " ");
                // Only the name filter turns whitespace into %, letting "mario rossi" match across
                // nome and cognome.
                filtroNome = filtroNome.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
                sbFiltri.append(StringUtility.getSQLString("CONCAT(forn.nome,forn.cognome)", "%" + filtroNome + "%", false, false));
            }
            String filtroMail = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "mailSearch", "");
            if (!"".equals(filtroMail)) {
                sbFiltri.append(" " + operatore + " ");
                // The mail filter also matches seat mail, so it needs the sedi join.
                sbFiltri.append(" ( ");
                sbFiltri.append(StringUtility.getSQLString("forn.mail", "%" + filtroMail + "%", false, false));
                sbFiltri.append(" or ");
                sbFiltri.append(StringUtility.getSQLString("sedi.mail", "%" + filtroMail + "%", false, false));
                sbFiltri.append(" ) ");
                sediUsed = true;
            }
            String filtroNote = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "noteSearch", "");
            if (!"".equals(filtroNote)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(" ( ");
                sbFiltri.append(StringUtility.getSQLString("forn.note", "%" + filtroNote + "%", false, false));
                sbFiltri.append(" or ");
                sbFiltri.append(StringUtility.getSQLString("sedi.note", "%" + filtroNote + "%", false, false));
                sbFiltri.append(" or ");
                sbFiltri.append(StringUtility.getSQLString("cont.note", "%" + filtroNote + "%", false, false));
                sbFiltri.append(" or ");
                // The note filter searches supplier, seat, accounting and local-unit text. ul
                // exists only through the sedi join, and cont is joined with an inner condition,
                // so a supplier without an accounting row cannot match this filter.
                sbFiltri.append(StringUtility.getSQLString("ul.descrizione", "%" + filtroNote + "%", false, false));
                sbFiltri.append(" ) ");
                sediUsed = true;
                contabileUsed = true;
            }
            String filtroNoteSede = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "noteSedeSearch", "");
            if (!"".equals(filtroNoteSede)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.note", "%" + filtroNoteSede + "%", false, false));
                sediUsed = true;
            }
            String filtroPIva = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "pIvaSearch", "");
            if (!"".equals(filtroPIva)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("forn.partitaIVA", "%" + filtroPIva + "%", false, false));
            }
            String filtroPec = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "pecSearch", "");
            if (!"".equals(filtroPec)) {
                sbFiltri.append(" " + operatore + " ");
                // A value of two quotes, written HTML-escaped, with single quotes or with double
                // quotes, searches for suppliers whose pec is exactly empty instead of running a
                // LIKE.
                if ("&quot;&quot;".equals(filtroPec) || "''".equals(filtroPec) || "\"\"".equals(filtroPec)) {
                    sbFiltri.append("forn.pec=''");
                } else {
                    sbFiltri.append(StringUtility.getSQLString("forn.pec", "%" + filtroPec + "%", false, false));
                }
            }
            String filtroCodiceSDI = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "codiceSDISearch", "");
            if (!"".equals(filtroCodiceSDI)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("forn.codiceSDI", "%" + filtroCodiceSDI + "%", false, false));
            }
            String filtroCodiceFiscale = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "codFiscSearch", "");
            if (!"".equals(filtroCodiceFiscale)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("forn.codiceFiscale", "%" + filtroCodiceFiscale + "%", false, false));
            }
            String filtroCentroCosto = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "idCentroCostoPrefSearch", "");
            if (!"".equals(filtroCentroCosto)) {
                sbFiltri.append(" " + operatore + " ");
                // Exact match on the supplier's own column. The flag still adds the accounting
                // join, so only suppliers with an accounting row are returned.
                sbFiltri.append(StringUtility.getSQLString("forn.idCentroCostoPref", filtroCentroCosto, false, false));
                contabileUsed = true;
            }
            String filtroStatoFornitore = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "statoSearch", "");
            if (!"".equals(filtroStatoFornitore)) {
                sbFiltri.append(" " + operatore + " ");
                // The state is matched exactly, without % wrapping.
                sbFiltri.append(StringUtility.getSQLString("forn.statoFornitore", filtroStatoFornitore, false, false));
            }
            String filtroIndirizzo = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "indirizzoSearch", "");
            if (!"".equals(filtroIndirizzo)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.indirizzo", "%" + filtroIndirizzo + "%", false, false));
                sediUsed = true;
            }
            String filtroCitta = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "cittaSearch", "");
            if (!"".equals(filtroCitta)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.citta", "%" + filtroCitta + "%", false, false));
                sediUsed = true;
            }
            String filtroCap = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "capSearch", "");
            if (!"".equals(filtroCap)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.cap", "%" + filtroCap + "%", false, false));
                sediUsed = true;
            }
            String filtroProvincia = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "provinciaSearch", "");
            if (!"".equals(filtroProvincia)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.provincia", "%" + filtroProvincia + "%", false, false));
                sediUsed = true;
            }
            String filtroNazione = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "nazioneSearch", "");
            if (!"".equals(filtroNazione)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.nazione", "%" + filtroNazione + "%", false, false));
                sediUsed = true;
            }
            String filtroTelefono = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "telefonoSearch", "");
            if (!"".equals(filtroTelefono)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.telefono", "%" + filtroTelefono + "%", false, false));
                sediUsed = true;
            }
            String filtroFax = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "faxSearch", "");
            if (!"".equals(filtroFax)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.fax", "%" + filtroFax + "%", false, false));
                sediUsed = true;
            }
            String filtroMobile = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "mobileSearch", "");
            if (!"".equals(filtroMobile)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.mobile", "%" + filtroMobile + "%", false, false));
                sediUsed = true;
            }
            String filtroRif = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "riferimentoSearch", "");
            if (!"".equals(filtroRif)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.riferimento", "%" + filtroRif + "%", false, false));
                sediUsed = true;
            }
            String filtroUrl = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "urlSearch", "");
            if (!"".equals(filtroUrl)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("sedi.url", "%" + filtroUrl + "%", false, false));
                sediUsed = true;
            }
            String filtroBanca = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "bancaSearch", "");
            if (!"".equals(filtroBanca)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.banca", "%" + filtroBanca + "%", false, false));
                contabileUsed = true;
            }
            String filtroIban = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "ibanSearch", "");
            if (!"".equals(filtroIban)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.IBAN", "%" + filtroIban + "%", false, false));
                contabileUsed = true;
            }
            String filtroAbi = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "abiSearch", "");
            if (!"".equals(filtroAbi)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.ABI", "%" + filtroAbi + "%", false, false));
                contabileUsed = true;
            }
            String filtroCab = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "cabSearch", "");
            if (!"".equals(filtroCab)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.CAB", "%" + filtroCab + "%", false, false));
                contabileUsed = true;
            }
            String filtroCondizioniPagamento = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "condPaySearch", "");
            if (!"".equals(filtroCondizioniPagamento)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.idCondizioniPagamento", filtroCondizioniPagamento, false, false));
                contabileUsed = true;
            }
            String filtroAliquotaIva = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "aliquotaIvaSearch", "");
            if (!"".equals(filtroAliquotaIva)) {
                sbFiltri.append(" " + operatore + " ");
                sbFiltri.append(StringUtility.getSQLString("cont.idAliquotaIva", filtroAliquotaIva, false, false));
                contabileUsed = true;
                // The reference and validity-range sub-filters apply only when an IVA rate filter
                // is set; they are nested inside its branch.
                String filtroRifAliquotaIva = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "rifAliquotaIva8ASearch", "");
                if (!"".equals(filtroRifAliquotaIva)) {
                    sbFiltri.append(" and ");
                    sbFiltri.append(StringUtility.getSQLString("cont.rifAliquotaIva", "%" + filtroRifAliquotaIva + "%", false, false));
                }
                // i timestamp vengono scritti direttamente nella query: si accettano solo cifre
                String filtroInizioAliquotaIva = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "inizio8ASearch", "");
                // Stored timestamps are strings, and CAST to UNSIGNED compares them as numbers, so
                // "999" sorts below "1000". Combined with the end bound, a row matches when its
                // validity covers the whole searched span. For example, with inizio=100 and
                // fine=200, a rate valid from 50 to 300 matches, while one starting at 150 does
                // not.
                if (!"".equals(filtroInizioAliquotaIva) && filtroInizioAliquotaIva.matches("\\d+")) {
                    sbFiltri.append(" and CAST(cont.timeStampInizioAliquotaIva AS UNSIGNED) <= ");
                    sbFiltri.append(filtroInizioAliquotaIva);
                    sbFiltri.append(" ");
                }
                String filtroFineAliquotaIva = StringUtility.getValueFromKey(mappaDatiFornitoreSearch, "fine8ASearch", "");
                if (!"".equals(filtroFineAliquotaIva) && filtroFineAliquotaIva.matches("\\d+")) {
                    sbFiltri.append(" and CAST(cont.timeStampFineAliquotaIva AS UNSIGNED) >= ");
                    sbFiltri.append(filtroFineAliquotaIva);
                    sbFiltri.append(" ");
                }
            }
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT forn.id id, forn.owner owner ");
            sb.append("FROM ");
            // Related tables are listed with commas and joined through conditions in WHERE, which
            // makes them inner joins. The local-unit table is left-joined to seats, so each seat
            // row carries its local unit when it has one.
            if (contabileUsed) {
                sb.append(StringUtility.getNomeTable("contabile") + " as cont, ");
            }
            if (sediUsed || ulUsed) {
                sb.append(StringUtility.getNomeTable("sedi") + " as sedi ");
                sb.append("LEFT JOIN " + StringUtility.getNomeTable("unitaLocali") + " as ul ON (ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali'), ");
            }
            sb.append(StringUtility.getNomeTable("fornitori") + " " + "as forn ");
            sb.append("WHERE 1=1 ");
            if (contabileUsed) {
                sb.append(" and (cont.idObjectRif = forn.id and cont.nomeObjectRif='Fornitore') ");
            }
            // A seat qualifies if it belongs to the supplier directly, or if it belongs to a local
            // unit whose idObjectRif is the supplier. Address filters therefore also find
            // suppliers through their local units.
            if (sediUsed || ulUsed) {
                sb.append(" and ( ");
                sb.append("      (sedi.idObjectRif = forn.id and sedi.nomeObjectRif='Fornitore') ");
                sb.append("      or (ul.idObjectRif=forn.id and ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali') ");
                sb.append("      ) ");
            }
            sb.append(" ");
            sb.append(sbFiltri.toString());
            sb.append(" ");
            // Without explicit sort keys, the newest ids come first.
            if (orderBy != null && !"".equals(orderBy)) {
                sb.append(" order by " + orderBy);
            } else {
                sb.append(" order by forn.id DESC ");
            }
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            // With joins, one supplier can produce several rows, one per matching seat. put keeps
            // a single entry, in the position of its first row.
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idFornitore = rs.getInt("id");
                mappaID_Owner.put(new Integer(idFornitore), owner);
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
        sistemaListaFornitoriVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
        LinkedList retVal = new LinkedList(mappaID_Owner.keySet());
        return retVal;
    }

    /**
     * Returns the supplier's code, or "" when the id has no row.
     */
    public String getCodiceFornitoreFromId(Connection conn, int id) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        String retVal = "";
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT codice ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getString("codice");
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
     * Returns the id for an exact code match, or -1 when there is none; if several rows match, the
     * last one read wins.
     */
    public int getIdFornitoreFromCodice(Connection conn, String codice) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            sb.append("WHERE codice  = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codice);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = rs.getInt("id");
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
     * Reuses the bulk loader with a one-element list, so the supplier gets the same seats,
     * accounting data and cost center; returns null when the id does not exist.
     */
    public Fornitore getFornitoreFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        LinkedList listaIdFornitore = new LinkedList();
        listaIdFornitore.add(new Integer(id));
        HashMap mappaFornitori = getMappaFornitoriFromListaID(conn, listaIdFornitore, rb);
        return (Fornitore) mappaFornitori.get(new Integer(id));
    }

    /**
     * An unknown code gives id -1, which the bulk loader finds no row for, so the result is null.
     */
    public Fornitore getFornitoreFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException {
        int idFornitore = getIdFornitoreFromCodice(conn, codice);
        return getFornitoreFromId(conn, idFornitore, rb);
    }

    /**
     * Returns a map from field key ("codice", "pIva", "codFisc", "pec") to a localized message for
     * each identity value already used by another supplier (id differs from the given one).
     * codice, partitaIVA, codiceFiscale and pec must be non-null, because equals is called on
     * them.
     */
    public HashMap getElencoInfoFornitoreGiaPresenti(Connection conn, Fornitore fornitore, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT nome, cognome, codice, partitaIVA, codiceFiscale, codiceSDI, pec ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            sb.append("WHERE ( ");
            sb.append("codice = ? or ");
            // Empty tax numbers and pec are excluded in SQL, so blank values never count as
            // duplicates; codice has no such exclusion.
            sb.append("(partitaIVA=? and partitaIVA!='')  or ");
            sb.append("(codiceFiscale=? and codiceFiscale!='') or ");
            sb.append("(pec=? and pec!='') ");
            sb.append(" ) and id != ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, fornitore.getCodice());
            sth.setString(2, fornitore.getPartitaIVA());
            sth.setString(3, fornitore.getCodiceFiscale());
            sth.setString(4, fornitore.getPec());
            sth.setInt(5, fornitore.getId());
            rs = sth.executeQuery();
            boolean stop = false;
            while (rs.next() && !stop) {
                // The SQL ORs the conditions together, so each column is checked again here to
                // learn which one collided. codice ignores case; the other three ignore a value
                // equal to "x" in any case. Scanning stops after the first row that produced at
                // least one message.
                if (fornitore.getCodice().equalsIgnoreCase(rs.getString("codice"))) {
                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.codice", "");
                    retVal.put("codice", msg);
                    stop = true;
                }
                if (fornitore.getPartitaIVA().equals(rs.getString("partitaIVA")) && !"x".equalsIgnoreCase(fornitore.getPartitaIVA())) {
                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.pIva", "");
                    retVal.put("pIva", msg);
                    stop = true;
                }
                if (fornitore.getCodiceFiscale().equals(rs.getString("codiceFiscale")) && !"x".equalsIgnoreCase(fornitore.getCodiceFiscale())) {
                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.codFisc", "");
                    retVal.put("codFisc", msg);
                    stop = true;
                }
                if (fornitore.getPec().equals(rs.getString("pec")) && !"x".equalsIgnoreCase(fornitore.getPec())) {
                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.pec", "");
                    retVal.put("pec", msg);
                    stop = true;
                }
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
     * Returns a map from field key to localized message, which is empty when the supplier is
     * valid. The name check always runs; the remaining checks run only for state id 1, and the tax
     * checks also require both seats to be Italian.
     */
    public HashMap getElencoInfoFornitoreNonValidi(Fornitore fornitore, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        try {
            boolean nazioneItalia = true;
            // A present seat whose nazione is not "italia" (case ignored), including a null
            // nazione, marks the supplier as foreign; a null seat does not.
            if (fornitore.getSedeAmministrativa() != null && !"italia".equalsIgnoreCase(fornitore.getSedeAmministrativa().getNazione())) {
                nazioneItalia = false;
            }
            if (fornitore.getSedeLegale() != null && !"italia".equalsIgnoreCase(fornitore.getSedeLegale().getNazione())) {
                nazioneItalia = false;
            }
            // At least one of nome and cognome must be non-empty.
            if ("".equals(fornitore.getNome()) && "".equals(fornitore.getCognome())) {
                String msg = StringUtility.getStrLocale(rb, "gestFornitore.inserireNome", "");
                retVal.put("nome", msg);
            }
            if (fornitore.getStato() != null && fornitore.getStato().getId() == 1) {
                if (nazioneItalia) {
                    // At least one of codice fiscale and partita IVA is required.
                    if ("".equals(fornitore.getCodiceFiscale()) && "".equals(fornitore.getPartitaIVA())) {
                        String msg = StringUtility.getStrLocale(rb, "gestFornitore.inserirePartitaIVAoCF", "");
                        retVal.put("CFoPIVA", msg);
                    } else {
                        if (!"".equals(fornitore.getPartitaIVA()) && !"x".equalsIgnoreCase(fornitore.getPartitaIVA())) {
                            // A partita IVA must be exactly 11 digits. For example, "0123456789"
                            // fails on length and "1234567890A" fails the digit check. The value
                            // "x" is exempt.
                            if (fornitore.getPartitaIVA().length() == 11) {
                                if (!fornitore.getPartitaIVA().matches("\\d{1,}")) {
                                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.partitaIVANonValido", "");
                                    retVal.put("pIva", msg);
                                }
                            } else {
                                String msg = StringUtility.getStrLocale(rb, "gestFornitore.partitaIVANonValido", "");
                                retVal.put("pIva", msg);
                            }
                        }
                        if (!"".equals(fornitore.getCodiceFiscale()) && !"x".equalsIgnoreCase(fornitore.getCodiceFiscale())) {
                            // An all-digit codice fiscale must have 11 digits. Otherwise it must
                            // be 16 alphanumeric characters, such as "ABCDEF12G34H567I"; any other
                            // length fails.
                            if (fornitore.getCodiceFiscale().matches("\\d+")) {
                                if (fornitore.getCodiceFiscale().length() != 11 || fornitore.getCodiceFiscale().length() != 11) {
                                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.CodiceFiscaleNonValido", "");
                                    retVal.put("codFisc", msg);
                                }
                            } else if (fornitore.getCodiceFiscale().length() == 16) {
                                if (!fornitore.getCodiceFiscale().matches("[a-zA-Z0-9]{1,}")) {
                                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.CodiceFiscaleNonValido", "");
                                    retVal.put("codFisc", msg);
                                }
                            } else {
                                String msg = StringUtility.getStrLocale(rb, "gestFornitore.CodiceFiscaleNonValido", "");
                                retVal.put("codFisc", msg);
                            }
                        }
                        // The SDI code must be exactly 7 alphanumeric characters. A null code
                        // throws here and is reported under "nullo".
                        if (fornitore.getCodiceSDI().length() == 7) {
                            if (!fornitore.getCodiceSDI().matches("[a-zA-Z0-9]{1,}")) {
                                String msg = StringUtility.getStrLocale(rb, "gestFornitore.CodiceSDINonValido", "");
                                retVal.put("codSDI", msg);
                            } else if ("0000000".equals(fornitore.getCodiceSDI()) && (fornitore.getPec() == null || "".equals(fornitore.getPec()))) {
                                String msg = StringUtility.getStrLocale(rb, "gestFornitore.inserirePec", "");
                                retVal.put("pec", msg);
                            }
                        } else {
                            String msg = StringUtility.getStrLocale(rb, "gestFornitore.CodiceSDINonValido", "");
                            retVal.put("codSDI", msg);
                        }
                        // A non-empty pec other than "x" must pass isValidEmailAddress; this
                        // overwrites any earlier "pec" message.
                        if (fornitore.getPec() != null && !"".equals(fornitore.getPec()) && !"x".equalsIgnoreCase(fornitore.getPec())) {
                            if (!StringUtility.isValidEmailAddress(fornitore.getPec())) {
                                String msg = StringUtility.getStrLocale(rb, "gestFornitore.pecNonValida", "");
                                retVal.put("pec", msg);
                            }
                        }
                    }
                }
                // The supplier code is required whenever the state is 1, whatever the country.
                if ("".equals(fornitore.getCodice())) {
                    String msg = StringUtility.getStrLocale(rb, "gestFornitore.inserireCodice", "");
                    retVal.put("codice", msg);
                }
                // Seat and accounting errors are merged using the suffixes "Leg", "Amm" and "", so
                // the key sets of the two seat kinds stay distinct.
                if (fornitore.getSedeLegale() != null) {
                    GestioneSede gestSede = new GestioneSede();
                    retVal.putAll(gestSede.getElencoInfoSedeNonValidi(fornitore.getSedeLegale(), "Leg", rb));
                }
                if (fornitore.getSedeAmministrativa() != null) {
                    GestioneSede gestSede = new GestioneSede();
                    retVal.putAll(gestSede.getElencoInfoSedeNonValidi(fornitore.getSedeAmministrativa(), "Amm", rb));
                }
                if (fornitore.getContabile() != null) {
                    GestioneContabile gestCont = new GestioneContabile();
                    retVal.putAll(gestCont.getElencoInfoContabileNonValidi(fornitore.getContabile(), "", rb));
                }
            }
        } catch (NullPointerException npE) {
            // Messages collected before the null access are kept, and a general "nullo" entry is
            // added.
            npE.printStackTrace();
            String msg = StringUtility.getStrLocale(rb, "gestFornitore.nullo", "");
            retVal.put("nullo", msg);
        }
        return retVal;
    }

    /**
     * @return ritorna tutti gli stati possibili di un fornitore
     */
    public HashMap getElencoStatoFornitore(ResourceBundle rb) throws SQLException {
        // Lists the three selectable states: 1, 2 and 3. Id 0, which getStatoFornitoreFromId
        // labels with the search-all keys, is not included.
        HashMap retVal = new HashMap();
        Stato statoForn = new Stato();
        statoForn.setId(1);
        statoForn.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
        statoForn.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
        retVal.put(new Integer(statoForn.getId()), statoForn);
        statoForn = new Stato();
        statoForn.setId(2);
        statoForn.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
        statoForn.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
        retVal.put(new Integer(statoForn.getId()), statoForn);
        statoForn = new Stato();
        statoForn.setId(3);
        statoForn.setNome(StringUtility.getStrLocale(rb, "statoProvvisorio.nome", ""));
        statoForn.setDescrizione(StringUtility.getStrLocale(rb, "statoProvvisorio.descrizione", ""));
        retVal.put(new Integer(statoForn.getId()), statoForn);
        return retVal;
    }

    /**
     * @param id l'id di un stato
     * @return restituisce uno stato dato un id
     */
    public Stato getStatoFornitoreFromId(int id, ResourceBundle rb) {
        // Returns a new Stato for ids 0 to 3, with labels from the bundle, and null for any other
        // id. For this reason callers such as getHtmlFornitore check the state for null.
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
            case 3:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoProvvisorio.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoProvvisorio.descrizione", ""));
                break;
            default:
                retVal = null;
                break;
        }
        return retVal;
    }

    /**
     * inserisco un fornitore passato ritornando l'id inserito
     */
    public int insertFornitoreReturnID(Connection conn, Fornitore fornitore) throws SQLException {
        // Inserts the supplier and returns its generated id, or -1 if no row was inserted.
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO " + StringUtility.getNomeTable("fornitori") + " ");
            sb.append("(codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
            sb.append("codiceFiscale, idCentroCostoPref, ");
            sb.append("owner, ownerModifica, statoFornitore, note, timeStampCreazione, timeStampModifica) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, fornitore.getCodice());
            sthInsert.setString(2, fornitore.getNome());
            sthInsert.setString(3, fornitore.getCognome());
            sthInsert.setString(4, fornitore.getMail());
            sthInsert.setString(5, fornitore.getPec());
            sthInsert.setString(6, fornitore.getCodiceSDI());
            sthInsert.setString(7, fornitore.getPartitaIVA());
            sthInsert.setString(8, fornitore.getCodiceFiscale());
            int idCentroCosto = (fornitore.getCentroCosto() != null) ? fornitore.getCentroCosto().getId() : -1;
            sthInsert.setInt(9, idCentroCosto);
            sthInsert.setString(10, fornitore.getOwner());
            sthInsert.setString(11, fornitore.getOwnerModifica());
            // Unlike updateFornitore, this needs a non-null state.
            sthInsert.setInt(12, fornitore.getStato().getId());
            sthInsert.setString(13, fornitore.getNote());
            // Creation and modification times are epoch-millisecond strings taken by two separate
            // calls, so they may differ by a millisecond. The stored modification time is the
            // value updateFornitore compares against later.
            sthInsert.setString(14, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(15, Long.toString(System.currentTimeMillis()));
            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                // The first column of the generated keys is the new id.
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);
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
     * aggiorno un fornitore passato
     * con il controllo del timeStampModifica!!!
     */
    public boolean updateFornitore(Connection conn, Fornitore fornitore) throws SQLException {
        // Updates every editable field except owner and creation time. It returns false when no
        // row matched, either because the id is unknown or because timeStampModifica no longer
        // equals the value the caller loaded.
        PreparedStatement sth = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE " + StringUtility.getNomeTable("fornitori") + " set ");
            sb.append("codice=?, nome=?, cognome=?, mail=?, pec=?, codiceSDI=?, ");
            sb.append("partitaIVA=?, codiceFiscale=?, idCentroCostoPref=?, ");
            sb.append("ownerModifica=?, statoFornitore=?, note=?, timeStampModifica=? ");
            // Matching on the previous timeStampModifica rejects an update based on a stale copy:
            // if another save happened after the caller loaded the record, no row is updated.
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, fornitore.getCodice());
            sth.setString(2, fornitore.getNome());
            sth.setString(3, fornitore.getCognome());
            sth.setString(4, fornitore.getMail());
            sth.setString(5, fornitore.getPec());
            sth.setString(6, fornitore.getCodiceSDI());
            sth.setString(7, fornitore.getPartitaIVA());
            sth.setString(8, fornitore.getCodiceFiscale());
            int idCentroCosto = (fornitore.getCentroCosto() != null) ? fornitore.getCentroCosto().getId() : -1;
            sth.setInt(9, idCentroCosto);
            sth.setString(10, fornitore.getOwnerModifica());
            sth.setInt(11, (fornitore.getStato() != null) ? fornitore.getStato().getId() : -1);
            sth.setString(12, fornitore.getNote());
            sth.setString(13, Long.toString(System.currentTimeMillis()));
            sth.setInt(14, fornitore.getId());
            // The bean's timestamp is not refreshed after success, so updating again with the same
            // bean fails until the supplier is reloaded.
            sth.setString(15, fornitore.getTimeStampModifica());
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
     * Deletes the accounting rows and both seat kinds first, then the supplier row. An
     * SQLException is printed and turned into false. No transaction is managed here, so whether a
     * partial delete persists depends on the caller's connection commit mode.
     */
    public boolean deleteFornitore(Connection conn, int id) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            GestioneContabile gestCont = new GestioneContabile();
            gestCont.deleteContabileFromObj(conn, id, "Fornitore");
            GestioneSede gestSede = new GestioneSede();
            gestSede.deleteSedeFromObj(conn, id, "Fornitore", "SEDE_LEGALE");
            gestSede.deleteSedeFromObj(conn, id, "Fornitore", "SEDE_AMM");
            String sql = "delete from " + StringUtility.getNomeTable("fornitori") + " where id=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, id);
            int rows = sth.executeUpdate();
            if (rows > 0) {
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
     * Deletes the supplier when nothing references it; otherwise sets it to state 2. Returns true
     * when the chosen action changed a row, and false on an SQLException from the usage check.
     */
    public boolean checkDeleteFornitore(Connection conn, int id, ResourceBundle rb) {
        boolean retVal = false;
        try {
            if (isFornitoreUsato(conn, id, rb) == false) {
                retVal = deleteFornitore(conn, id);
            } else {
                retVal = disabilitaFornitore(conn, id);
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        }
        return retVal;
    }

    /**
     * passo l'id del fornitore da disabilitare
     */
    public boolean disabilitaFornitore(Connection conn, int id) throws SQLException {
        // Sets the state to 2 without the timestamp check. Because it refreshes timeStampModifica,
        // any copy already loaded for editing will fail its later updateFornitore.
        PreparedStatement sth = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE " + StringUtility.getNomeTable("fornitori") + " set ");
            sb.append("statoFornitore=?, timeStampModifica=? ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, 2);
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
     * passo l'id di un fornitore
     * restituisce true se è stato usato, altrimeni false
     */
    public boolean isFornitoreUsato(Connection conn, int id, ResourceBundle rb) throws SQLException {
        // Returns true if any of the count queries finds a reference. All queries always run; none
        // stops early.
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        GestioneSettaggi gestSet = new GestioneSettaggi();
        try {
            StringBuilder sb = new StringBuilder();
            // Warehouse movements that name the supplier directly.
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("movimentiMagazzino") + " ");
            sb.append("WHERE idFornitore = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            // Only DDTs whose causale is of insert type "for" count the supplier as recipient,
            // because idDestinatario is checked only for those causali.
            LinkedList listaCausaliConFornitore = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "for");
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("ddt") + " ");
            sb.append("WHERE " + StringUtility.getSQLString("idCausaleMagazzino", listaCausaliConFornitore, true, false) + " ");
            sb.append("and idDestinatario = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("ddt") + " ");
            // DDTs and invoices are also counted through their idAgente column compared with this
            // id.
            sb.append("WHERE idAgente = ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("fatture") + " ");
            sb.append("WHERE idAgente = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(idContatto) ");
            sb.append("FROM " + StringUtility.getNomeTable("eventi") + " ");
            // Events, input documents, cost and price entries and activities count only when their
            // tipoContatto is "Fornitore".
            sb.append("WHERE idContatto = ? and tipoContatto='Fornitore' ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(idContatto) ");
            sb.append("FROM " + StringUtility.getNomeTable("docinput") + " ");
            sb.append("WHERE idContatto = ? and tipoContatto='Fornitore' ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInput") + " ");
            sb.append("WHERE idContatto = ? and tipoContatto='Fornitore' ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(idContatto) ");
            sb.append("FROM " + StringUtility.getNomeTable("attivita") + " ");
            sb.append("WHERE idContatto = ? and tipoContatto='Fornitore' ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
            }
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM " + StringUtility.getNomeTable("attivitaDatiObj") + " ");
            // Activity object data counts through idObjectRif with object name "Fornitore".
            sb.append("WHERE idObjectRif = ? and nomeObjectRif='Fornitore' ");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    retVal = true;
                }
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
     * Flattens a supplier into a map of string values, keyed by form field names. Seat fields
     * carry a "Leg" or "Amm" suffix, and accounting fields carry "Cont". Returns an empty map for
     * null. Optional parts (cost center, state, seats, accounting data) are added only when
     * present.
     */
    public HashMap getMappaDatiFornitorePerForm(Fornitore fornitore) {
        HashMap retVal = new HashMap();
        if (fornitore != null) {
            retVal.put("id", Integer.toString(fornitore.getId()));
            retVal.put("nome", fornitore.getNome());
            retVal.put("cognome", fornitore.getCognome());
            retVal.put("codice", fornitore.getCodice());
            retVal.put("mail", fornitore.getMail());
            retVal.put("pec", fornitore.getPec());
            retVal.put("codiceSDI", fornitore.getCodiceSDI());
            retVal.put("pIva", fornitore.getPartitaIVA());
            retVal.put("codFisc", fornitore.getCodiceFiscale());
            if (fornitore.getCentroCosto() != null) {
                retVal.put("idCC", Integer.toString(fornitore.getCentroCosto().getId()));
                retVal.put("codiceCC", fornitore.getCentroCosto().getCodice());
                retVal.put("nomeCC", fornitore.getCentroCosto().getNome());
                retVal.put("descrizioneCC", fornitore.getCentroCosto().getDescrizione());
                retVal.put("tipoCC", fornitore.getCentroCosto().getTipo());
            }
            retVal.put("note", fornitore.getNote());
            retVal.put("owner", fornitore.getOwner());
            retVal.put("timeStampCreazione", fornitore.getTimeStampCreazione());
            // "timeModifica" carries the timestamp that updateFornitore compares against.
            retVal.put("timeModifica", fornitore.getTimeStampModifica());
            if (fornitore.getStato() != null) {
                retVal.put("stato", Integer.toString(fornitore.getStato().getId()));
            }
            if (fornitore.getSedeLegale() != null) {
                retVal.put("indirizzoLeg", fornitore.getSedeLegale().getIndirizzo());
                retVal.put("cittaLeg", fornitore.getSedeLegale().getCitta());
                retVal.put("capLeg", fornitore.getSedeLegale().getCap());
                retVal.put("provinciaLeg", fornitore.getSedeLegale().getProvincia());
                retVal.put("telefonoLeg", fornitore.getSedeLegale().getTelefono());
                retVal.put("faxLeg", fornitore.getSedeLegale().getFax());
                retVal.put("nazioneLeg", fornitore.getSedeLegale().getNazione());
                retVal.put("mailLeg", fornitore.getSedeLegale().getMail());
                retVal.put("urlLeg", fornitore.getSedeLegale().getUrl());
                retVal.put("mobileLeg", fornitore.getSedeLegale().getMobile());
                retVal.put("riferimentoLeg", fornitore.getSedeLegale().getRiferimento());
                retVal.put("noteLeg", fornitore.getSedeLegale().getNote());
                retVal.put("timeStampCreazioneLeg", fornitore.getSedeLegale().getTimeStampCreazione());
                retVal.put("timeModificaLeg", fornitore.getSedeLegale().getTimeStampModifica());
            }
            if (fornitore.getSedeAmministrativa() != null) {
                retVal.put("indirizzoAmm", fornitore.getSedeAmministrativa().getIndirizzo());
                retVal.put("cittaAmm", fornitore.getSedeAmministrativa().getCitta());
                retVal.put("capAmm", fornitore.getSedeAmministrativa().getCap());
                retVal.put("provinciaAmm", fornitore.getSedeAmministrativa().getProvincia());
                retVal.put("telefonoAmm", fornitore.getSedeAmministrativa().getTelefono());
                retVal.put("faxAmm", fornitore.getSedeAmministrativa().getFax());
                retVal.put("nazioneAmm", fornitore.getSedeAmministrativa().getNazione());
                retVal.put("mailAmm", fornitore.getSedeAmministrativa().getMail());
                retVal.put("mobileAmm", fornitore.getSedeAmministrativa().getMobile());
                retVal.put("riferimentoAmm", fornitore.getSedeAmministrativa().getRiferimento());
                retVal.put("noteAmm", fornitore.getSedeAmministrativa().getNote());
                retVal.put("invioDocumentiAmm", fornitore.getSedeAmministrativa().getInvioDocumenti());
                retVal.put("timeStampCreazioneAmm", fornitore.getSedeAmministrativa().getTimeStampCreazione());
                retVal.put("timeModificaAmm", fornitore.getSedeAmministrativa().getTimeStampModifica());
            }
            if (fornitore.getContabile() != null) {
                retVal.put("bancaCont", fornitore.getContabile().getBanca());
                retVal.put("ibanCont", fornitore.getContabile().getIban());
                retVal.put("abiCont", fornitore.getContabile().getAbi());
                retVal.put("cabCont", fornitore.getContabile().getCab());
                retVal.put("noteCont", fornitore.getContabile().getNote());
                if (fornitore.getContabile().getCondizioniPagamento() != null) {
                    retVal.put("condPay", Integer.toString(fornitore.getContabile().getCondizioniPagamento().getId()));
                }
                if (fornitore.getContabile().getAliquotaIva() != null) {
                    retVal.put("aliquotaIvaFornitore", fornitore.getContabile().getAliquotaIva().getCodice());
                }
                retVal.put("timeStampCreazioneCont", fornitore.getContabile().getTimeStampCreazione());
                retVal.put("timeModificaCont", fornitore.getContabile().getTimeStampModifica());
            }
        }
        return retVal;
    }

    /**
     * Builds an HTML table for a tooltip. With a null user everything is shown; otherwise a user
     * without "ViewFornitore" among their permitted actions sees "-" in place of field values. The
     * state name is shown either way, and a null supplier gives a one-row table with the "empty"
     * label.
     */
    public String getHtmlFornitore(Fornitore fornitore, Utente utente, ResourceBundle rb) {
        StringBuilder strHtml = new StringBuilder();
        boolean viewFornitore = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
        if (fornitore != null) {
            strHtml.append("<table>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.codice", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            // Supplier values are escaped before being placed in the markup; labels come from the
            // resource bundle and are appended as they are.
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getCodice()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.rag1", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getNome()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.rag2", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getCognome()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.mail", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getMail()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.pec", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getPec()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.codiceSDI", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getCodiceSDI()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.codiceFiscale", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getCodiceFiscale()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.partitaIva", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getPartitaIVA()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.stato", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            if (fornitore.getStato() != null) {
                strHtml.append(fornitore.getStato().getNome());
            }
            strHtml.append("</td></tr>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.note", ""));
            strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
            strHtml.append(viewFornitore ? escapeHtml(fornitore.getNote()) : "-");
            strHtml.append("</td></tr>");
            strHtml.append("</table>");
        } else {
            strHtml.append("<table>");
            strHtml.append("<tr><td class=labelTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewFornitori.vuoto", ""));
            strHtml.append("</td></tr>");
            strHtml.append("</table>");
        }
        return strHtml.toString();
    }

    /**
     * Escapes the five HTML-special characters. A null input returns null, which
     * StringBuilder.append writes as the text "null".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; for example, "<" becomes "&lt;" and not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }


    /**
     * dato un codice restituisce tutti i codici fornitore simili
     */
    public LinkedList getElencoCodiciSimili(Connection conn, String codice, boolean escludiDisabilitati) throws SQLException {
        // Returns codes that start with the given prefix, case ignored, sorted by code. For
        // example, "ab" becomes "AB%" and matches "ABC01". A null prefix throws at toUpperCase,
        // and % or _ inside it act as LIKE wildcards.
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT codice ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            sb.append("WHERE UPPER(codice) like ? ");
            // Excludes suppliers in state 2 when requested.
            if (escludiDisabilitati) {
                sb.append("and statoFornitore <> 2 ");
            }
            sb.append("order by codice");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codice.toUpperCase() + "%");
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal.add(rs.getString("codice"));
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
     * Removes, in place, the suppliers whose owner is not among the users visible to idUser,
     * unless they are shared with "read" or "write". For the shared ones it records the action in
     * mappaCondivisione, keyed by Integer id. A null idUser leaves the map untouched.
     */
    public void sistemaListaFornitoriVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerFornitori) throws SQLException {
        if (idUser != null) {
            GestioneUtente gestUtente = new GestioneUtente();
            GestionePermessi gestPerm = new GestionePermessi();
            LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            if (mappaId_OwnerFornitori != null) {
                LinkedList listaID = new LinkedList(mappaId_OwnerFornitori.keySet());
                // The share map is read with the id as a String, while mappaCondivisione is
                // written with the Integer id.
                HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Fornitore");
                Iterator iter = mappaId_OwnerFornitori.keySet().iterator();
                while (iter.hasNext()) {
                    Integer idFornitore = (Integer) iter.next();
                    String owner = (String) mappaId_OwnerFornitori.get(idFornitore);
                    // Suppliers owned by a visible user are kept and get no entry in
                    // mappaCondivisione.
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) == false) {
                        String azioneCondivisa = (String) mappaCondivisi.get(idFornitore.toString());
                        //se ha un azione di read o write
                        if ("read".equals(azioneCondivisa) || "write".equals(azioneCondivisa)) {
                            if (mappaCondivisione != null) {
                                mappaCondivisione.put(idFornitore, azioneCondivisa);
                            }
                        } else {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while the map is being traversed.
                            iter.remove();    //rimuovo il fornitore non visibile
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a supplier code that is not yet used. The count of existing suppliers is filled with
     * "0" to 5 characters and followed by "_" and the upper-cased group when the group is
     * non-empty. The number is incremented until the code is free. For example, with 42 codes and
     * group "nord" the first candidate is built from "42" plus "_NORD".
     */
    public String getNuovoCodiceFornitore(Connection conn, String gruppo) throws SQLException {
        String retVal = "";
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList listaCodici = new LinkedList();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT codice ");
            sb.append("FROM " + StringUtility.getNomeTable("fornitori") + " ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                listaCodici.add(rs.getString("codice"));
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
        try {
            // Starting from the count, not zero, usually reaches a free number on the first try;
            // the loop covers codes that already use higher numbers.
            int numeroFornitori = listaCodici.size();
            do {
                retVal = StringUtility.getStringFill(Integer.toString(numeroFornitori), "0", 5);
                // A null gruppo throws here, inside the swallowed catch, so the method returns the
                // filled number without a suffix and without the uniqueness check.
                if (!"".equals(gruppo)) {
                    retVal += "_" + gruppo.toUpperCase();
                }
                numeroFornitori++;
            } while (listaCodici.contains(retVal));
        } catch (Exception e) {

        }
        return retVal;
    }
}
