package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Lingua;
import it.jalrara.utility.DbUtility;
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

import javax.servlet.http.HttpServletRequest;

public class GestioneSettaggi {

    public int insertCentroCostoReturnID(Connection conn, CentroCosto centroCosto, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
            sb.append("(codice, nome, tipo, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?) ");
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, centroCosto.getCodice());
            sthInsert.setString(2, centroCosto.getNome());
            sthInsert.setString(3, centroCosto.getTipo());
            sthInsert.setString(4, centroCosto.getDescrizione());
            sthInsert.setInt(5, DbUtility.getMaxColonnaFromTable(conn, "centriCosto", "ordine") + 1);
            sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
            
            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);
                    String nomeTabella = StringUtility.getNomeTable("centriCosto");

                    String chiave = centroCosto.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);

                    chiave = centroCosto.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);

                }
                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CENTRO_COSTO_PREF", Integer.toString(retVal), "");
                }
            }

        } finally {

            try {
                sthInsert.close();
            } catch (Exception e) {
            } finally {
                sthInsert = null;
            }
        }
        return retVal;
    }

    public boolean updateCentroCosto(Connection conn, CentroCosto centroCosto, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;
        try {

            CentroCosto centroCostoOld = getCentroCostoFromId(conn, centroCosto.getId(), null);

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("centriCosto")).append(" set ");
            sb.append("codice=?, nome=?, tipo=?, descrizione=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, centroCosto.getCodice());
            sth.setString(2, centroCosto.getNome());
            sth.setString(3, centroCosto.getTipo());
            sth.setString(4, centroCosto.getDescrizione());
            sth.setString(5, Long.toString(System.currentTimeMillis()));
            sth.setInt(6, centroCosto.getId());
            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                deleteMultilingua(conn, "centriCosto", centroCostoOld.getCodice() + ".nome");
                deleteMultilingua(conn, "centriCosto", centroCostoOld.getCodice() + ".descrizione");

                String nomeTabella = StringUtility.getNomeTable("centriCosto");
                String chiave = centroCosto.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = centroCosto.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {

                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CENTRO_COSTO_PREF", Integer.toString(centroCosto.getId()), "");
                } else {
                    //controllo se ho tolto il preferito a questo CC preferito
                    int idCentroCostoPreferita = this.getIdCentroCostoPreferito(conn);
                    if (idCentroCostoPreferita == centroCosto.getId()) {
                        gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");
                    }
                }

                retVal = true;
            }

        } finally {

            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * multiSel ritorna un id/checkbox
     * singleSel ritorna nome/+
     */
    public String getHtmlSelezionaCC(Connection conn, LinkedList listaIdCCSel, LinkedList listaIdCCDisable, String tipoSelezione, String idUser, HttpServletRequest request) {
        StringBuilder strHtml = new StringBuilder();


        boolean ccTrovato = false;
        try {
            ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
            LinkedHashMap mappaAll_CC = this.getElencoCentriCosto(conn, rb, true, true);//tutti i CC
            LinkedHashMap mappaCC_Abilitate = this.getElencoCentriCosto(conn, rb, true, true);
            LinkedList listaIdNoViewFromIdUser = new LinkedList(mappaAll_CC.keySet());//tutti i CC
            listaIdNoViewFromIdUser.removeAll(new LinkedList(mappaCC_Abilitate.keySet()));


            Iterator iCC = mappaAll_CC.keySet().iterator();
            while (iCC.hasNext()) {
                CentroCosto cc = (CentroCosto) mappaAll_CC.get(iCC.next());
                if (listaIdNoViewFromIdUser.contains(cc.getId())) {
                    cc = null;//è un CC da non prendere in considerazione
                }

                if (cc != null) {
                    ccTrovato = true;
                    strHtml.append("<li>");
                    if ("multiSel".equals(tipoSelezione) || "multiSelIndip".equals(tipoSelezione)) {
                        String checkedStr = listaIdCCSel.contains(cc.getId()) ? "checked" : "";
                        String disableStr = listaIdCCDisable.contains(cc.getId()) ? "disabled='disabled'" : "";
                        strHtml.append("<input type='checkbox' id='").append(cc.getId()).append("' value='").append(escapeHtml(cc.getNome())).append("' ").append(checkedStr).append(" ").append(disableStr).append(" />").append(escapeHtml(cc.getNome()));
                    } else if ("singleSel".equals(tipoSelezione)) {
                        if (listaIdCCDisable.contains(cc.getId())) {
                            strHtml.append(escapeHtml(cc.getNome()));
                        } else if (listaIdCCSel.contains(cc.getId())) {
                            strHtml.append("<NOBR class='ccSelected'>");
                            strHtml.append(escapeHtml(cc.getNome()));
                            strHtml.append("</NOBR>");
                        } else {
                            strHtml.append(escapeHtml(cc.getNome())).append("<img style='cursor:pointer;width:15px;height:15px;padding-left:3px;vertical-align: middle' src='").append(escapeHtml(request.getContextPath())).append("/image/add.png' onClick=\"addCC('").append(cc.getId()).append("','").append(escapeJs(cc.getNome())).append("');\" alt='' title=''/>");
                        }
                    } else {
                        strHtml.append(escapeHtml(cc.getNome()));
                    }

                    strHtml.append("</li>");
                }
            }
        } catch (SQLException sqlE) {
            sqlE.printStackTrace();
        }
        if (!ccTrovato) {
            ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
            strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "cc.nessunCentroCosto", ""));//non sono disponibili centri di costo
        }

        return strHtml.toString();
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public int getIDCCDaFatturareFromIDCC(Connection conn, int idCC) {
        int retVal = -1;
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
        HashMap<Integer, Integer> mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);
        if (mappaCCdaFatturare != null) {
            if (mappaCCdaFatturare.get(idCC) != null) {
                retVal = mappaCCdaFatturare.get(new Integer(idCC));
            }
        }
        return retVal;

    }

    public boolean isCodiceAliquoteIvaGiaUsato(Connection conn, AliquotaIva aliquota) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, aliquota.getCodice());
            sth.setInt(2, aliquota.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * @param conn a connessione to use
     * @return a LinkedHashMap con chiave=idAliquotaIva value = AliquotaIva
     */
    public LinkedHashMap getElencoAliquoteIva(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        LinkedHashMap retVal = new LinkedHashMap();
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("order by ordine,codice");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                AliquotaIva aliquotaIva = new AliquotaIva();
                aliquotaIva.setId(rs.getInt("id"));
                aliquotaIva.setCodice(rs.getString("codice"));
                aliquotaIva.setNome(rs.getString("nome"));
                aliquotaIva.setDescrizione(rs.getString("descrizione"));
                aliquotaIva.setValore(rs.getDouble("valore"));
                aliquotaIva.setCodiceNatura(rs.getString("codiceNatura"));
                aliquotaIva.setTimeStampModifica(rs.getString("timeStampModifica"));
                aliquotaIva.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(aliquotaIva.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(aliquotaIva.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    aliquotaIva.setNome(nomeInt);
                }
                if (descInt != null) {
                    aliquotaIva.setDescrizione(descInt);
                }
                retVal.put(aliquotaIva.getId(), aliquotaIva);
            }
            if (primoPreferito) {
                Utility.spostaKeyComePrimo(retVal, this.getIdAliquotaPreferita(conn));
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    public AliquotaIva getAliquotaIvaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        AliquotaIva retVal = null;
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice,nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE id = ?");


            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = new AliquotaIva();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setValore(rs.getDouble("valore"));
                retVal.setCodiceNatura(rs.getString("codiceNatura"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    retVal.setNome(nomeInt);
                }
                if (descInt != null) {
                    retVal.setDescrizione(descInt);
                }
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    public HashMap getMappaDatiAliquotaPerForm(Connection conn, AliquotaIva aliquota) throws SQLException {
        HashMap retVal = new HashMap<>();
        if (aliquota != null) {
            retVal.put("codice", aliquota.getCodice());
            retVal.put("codiceNatura", aliquota.getCodiceNatura());
            retVal.put("valore", StringUtility.getStrFromDouble(aliquota.getValore()));


            LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
            Iterator iSupp = mappaLocaleSupp.keySet().iterator();
            while (iSupp.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String) iSupp.next());
                String ext = "_" + linguaSup.getNomeColonna();
                HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", linguaSup.getLocale());
                String nome = (String) mappaStrAliquota.get(aliquota.getCodice() + ".nome");
                String desc = (String) mappaStrAliquota.get(aliquota.getCodice() + ".descrizione");
                retVal.put("nome" + ext, (nome != null ? nome : aliquota.getNome()));
                retVal.put("descrizione" + ext, (desc != null ? desc : aliquota.getDescrizione()));
            }
        }
        return retVal;
    }

    public AliquotaIva getAliquotaIvaFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        AliquotaIva retVal = null;
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE codice = ? ");


            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codice);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = new AliquotaIva();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setValore(rs.getDouble("valore"));
                retVal.setCodiceNatura(rs.getString("codiceNatura"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    retVal.setNome(nomeInt);
                }
                if (descInt != null) {
                    retVal.setDescrizione(descInt);
                }
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }
}
