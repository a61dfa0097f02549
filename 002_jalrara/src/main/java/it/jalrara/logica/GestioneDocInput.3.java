package it.jalrara.logica;

import it.jalrara.bean.DocumentoInput;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneDocInput {

    public LinkedList getElencoDocInFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            GestioneClienti gestClienti = new GestioneClienti();
            GestioneFornitori gestForn = new GestioneFornitori();
            LinkedHashMap mappaDocCentro = this.getElencoCentriCostoFromListaID(conn, listaID, rb);
            LinkedHashMap mappaDocScad = this.getElencoScadenzeFromListaID(conn, listaID, rb);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, idObjectRif, nomeObjectRif, codiceDoc, dataEmissione, tipoContatto, idContatto, descrizione, totaleDoc, ");
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            // First pass: collect the contact ids to load clients and suppliers in bulk
            LinkedList listaIdClienti = new LinkedList();
            LinkedList listaIdFornitori = new LinkedList();
            while (rs.next()) {
                String tipoContatto = rs.getString("tipoContatto");
                int idContatto = rs.getInt("idContatto");
                if ("Cliente".equals(tipoContatto)) {
                    listaIdClienti.add(idContatto);
                } else if ("Fornitore".equals(tipoContatto)) {
                    listaIdFornitori.add(idContatto);
                }
            }
            LinkedHashMap mappaClienti = gestClienti.getMappaClientiFromListaID(conn, listaIdClienti, rb);
            LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, listaIdFornitori, rb);
            // Second pass: build the documents with the loaded contacts
            rs = sth.executeQuery();
            while (rs.next()) {
                DocumentoInput docIn = new DocumentoInput();
                docIn.setId(rs.getInt("id"));
                docIn.setIdObjectRif(rs.getInt("idObjectRif"));
                docIn.setNomeObjectRif(rs.getString("nomeObjectRif"));
                docIn.setCodiceDoc(rs.getString("codiceDoc"));
                docIn.setDataEmissione(rs.getString("dataEmissione"));
                String tipoContatto = rs.getString("tipoContatto");
                int idContatto = rs.getInt("idContatto");
                if ("Cliente".equals(tipoContatto)) {
                    docIn.setContatto(mappaClienti.get(idContatto));
                } else if ("Fornitore".equals(tipoContatto)) {
                    docIn.setContatto(mappaFornitori.get(idContatto));
                }
                docIn.setDescrizione(rs.getString("descrizione"));
                docIn.setTotaleDoc(rs.getDouble("totaleDoc"));
                docIn.setListaDocCentriCosto((LinkedHashMap) mappaDocCentro.get(docIn.getId()));
                docIn.setListaDocScadenze((LinkedHashMap) mappaDocScad.get(docIn.getId()));
                docIn.setOwner(rs.getString("owner"));
                docIn.setOwnerModifica(rs.getString("ownerModifica"));
                docIn.setTimeStampModifica(rs.getString("timeStampModifica"));
                docIn.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                retVal.add(docIn);
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    public LinkedList getElencoIdDocInFromListaIDCentroCosto(Connection conn, LinkedList listaID, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idCentroCosto", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(idCentroCosto,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    public LinkedList getElencoIdDocInFromListaIDContatto(Connection conn, LinkedList listaID, String tipoContatto, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idContatto", listaID, true, false)).append(" ");
            sb.append("and tipoContatto=? ");
            sb.append("ORDER BY FIELD(idContatto,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, tipoContatto);
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("id");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    public LinkedList getElencoIdDocInFromListaIDBanche(Connection conn, LinkedList listaID, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idBanca", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(idBanca,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    public LinkedList getElencoIdDocInFromDocInScad(Connection conn, HashMap mappaFiltri, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            LinkedList listaIdBanche = (LinkedList) mappaFiltri.get("fListaIdBanche");
            String dataRangeScad = (String) mappaFiltri.get("fDataRangeScad");
            String dataRangeEvaso = (String) mappaFiltri.get("fDataRangeEvaso");
            Boolean docEvaso = (Boolean) mappaFiltri.get("fEvaso");
            // A range of "-" selects the documents not yet settled
            if (docEvaso != null && !docEvaso) {
                dataRangeEvaso = "-";
            }
            LinkedList<String> parametriDate = new LinkedList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idBanca", listaIdBanche, true, true)).append(" ");
            if (dataRangeScad != null && !"".equals(dataRangeScad)) {
                if (dataRangeScad.contains("-")) {
                    String strTmp[] = dataRangeScad.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    if ("".equals(fData1)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData1);
                    }
                    sb.append(" and ");
                    if ("".equals(fData2)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData2);
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataScadenza", dataRangeScad, false, false));
                }
            }
            if (dataRangeEvaso != null && !"".equals(dataRangeEvaso)) {
                if (dataRangeEvaso.contains("-")) {
                    String strTmp[] = dataRangeEvaso.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    if ("".equals(fData1) && "".equals(fData2)) {
                        sb.append("dataEvaso is NULL or dataEvaso='' ");
                    } else {
                        if ("".equals(fData1)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) >= FROM_UNIXTIME(?/1000) ");
                            parametriDate.add(fData1);
                        }
                        sb.append(" and ");
                        if ("".equals(fData2)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametriDate.add(fData2);
                        }
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEvaso", dataRangeEvaso, false, false));
                }
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametriDate) {
                sth.setString(indiceParametro++, parametro);
            }
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    public LinkedList getElencoIdDocInFromRangeEmissione(Connection conn, String rangeDate, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            LinkedList<String> parametriDate = new LinkedList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE 1=1 ");
            if (rangeDate != null && !"".equals(rangeDate)) {
                if (rangeDate.contains("-")) {
                    String strTmp[] = rangeDate.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    if ("".equals(fData1)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataEmissione/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData1);
                    }
                    sb.append(" and ");
                    if ("".equals(fData2)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataEmissione/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData2);
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEmissione", rangeDate, false, false));
                }
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametriDate) {
                sth.setString(indiceParametro++, parametro);
            }
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("id");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

}
