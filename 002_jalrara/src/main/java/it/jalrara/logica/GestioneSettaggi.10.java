package it.jalrara.logica;
import it.jalrara.bean.CausaleGeo;
import it.jalrara.bean.Lingua;
import it.jalrara.bean.Stato;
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

public class GestioneSettaggi {

    public int insertCausaleGeoReturnID(Connection conn, CausaleGeo causaleGeo, 
                    HashMap nomeLingue, HashMap descLingue, boolean preferito ) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
            sb.append("(codice, nome, tipo, descrizione, idStato, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");

            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, causaleGeo.getCodice());
            sthInsert.setString(2, causaleGeo.getNome());
            sthInsert.setString(3, causaleGeo.getTipo());
            sthInsert.setString(4, causaleGeo.getDescrizione());
            sthInsert.setInt(5, causaleGeo.getStato() != null ? causaleGeo.getStato().getId() : -1);
            sthInsert.setInt(6, DbUtility.getMaxColonnaFromTable(conn, "causaliGeo", "ordine") + 1);
            sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(8, Long.toString(System.currentTimeMillis()));

            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);

                    String nomeTabella = StringUtility.getNomeTable("causaliGeo");
                    String chiave = causaleGeo.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);

                    chiave = causaleGeo.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);
                }

                // controllo se settare il preferito
                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", 
                                                    "CAUSALE_GEO_PREF", Integer.toString(retVal), "");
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

    public boolean updateCausaleGeo(Connection conn, CausaleGeo causaleGeo, 
                    HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            CausaleGeo causaleGeoOld = getCausaleGeoFromId(conn, causaleGeo.getId(), null);

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("causaliGeo")).append(" set ");
            sb.append("codice=?, nome=?, tipo=?, descrizione=?, idStato=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, causaleGeo.getCodice());
            sth.setString(2, causaleGeo.getNome());
            sth.setString(3, causaleGeo.getTipo());
            sth.setString(4, causaleGeo.getDescrizione());
            sth.setInt(5, causaleGeo.getStato() != null ? causaleGeo.getStato().getId() : -1);
            sth.setString(6, Long.toString(System.currentTimeMillis()));
            sth.setInt(7, causaleGeo.getId());

            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                String nomeTabella = "causaliGeo";
                // clean delle lingue se tutto ok
                deleteMultilingua(conn, nomeTabella, causaleGeoOld.getCodice() + ".nome");
                deleteMultilingua(conn, nomeTabella, causaleGeoOld.getCodice() + ".descrizione");
                // controlo multilingua
                nomeTabella = StringUtility.getNomeTable("causaliGeo");
                String chiave = causaleGeo.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = causaleGeo.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);

                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_GEO_PREF", 
                                                    Integer.toString(causaleGeo.getId()), "");
                } else {
                    // verifo se vado a togliere il preferito
                    int idCentroCostoPreferita = getIdCausaleGeoPreferito(conn);
                    if (idCentroCostoPreferita == causaleGeo.getId()) {
                        gestConf.deleteChiave(conn, "CAUSALE_GEO_PREF");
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

    @SuppressWarnings("unchecked")
    public boolean insertMultilingua(Connection conn, String nometabella,
                    String chiave, HashMap valoreLingue) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        LinkedHashMap mappaLocale = Utility.getLocaleSupportati();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("multilingua")).append(" ");
            sb.append("(nometabella, chiave ");
            String varLingue = "";
            Iterator iter = mappaLocale.keySet().iterator();
            while (iter.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocale.get((String) iter.next());
                sb.append(" , ").append(linguaSup.getNomeColonna()).append(" ");
                varLingue = varLingue + ",?";
            }
            sb.append(" ) VALUES(?,?").append(varLingue).append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, nometabella);
            sth.setString(2, chiave);

            int index = 3;
            iter = mappaLocale.keySet().iterator();
            while (iter.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocale.get((String) iter.next());
                String valore = (String) valoreLingue.get(linguaSup.getNomeColonna());
                sth.setString(index, valore);
                index++;
            }

            int rowsInsert = sth.executeUpdate();
            if (rowsInsert >= 0) {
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

    public boolean updateOrdine(Connection conn, String nomeTabella, int id, int ordine) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable(nomeTabella)).append(" set ");
            sb.append("ordine = ? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, ordine);
            sth.setInt(2, id);

            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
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

    public boolean ricreaOrdineAliquota(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "aliquotaIva", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineTipoPagamento(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "tipoPagamento", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCentroCosto(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "centriCosto", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineImballo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "imballo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineOrarioLavorativo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "orarioLavorativo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineUnitaMisura(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "unitaMisura", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCataloghi(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "cataloghi", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineArticoliCataloghi(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "catalogoArticoli", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineTemplate(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "template", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCausaleMagazzino(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "causaleMagazzino", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCausaleGeo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "causaliGeo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public LinkedList getListaIDSpostandoID(Connection conn, LinkedList listaID, int idDaSpostare, String direzione) {
        LinkedList retVal = new LinkedList();
        int indexEnd = listaID.size() - 1;
        if ("giu".equals(direzione)) {
            // scorro la lista
            for (int i = 0; i < listaID.size(); i++) {
                Integer id = (Integer) listaID.get(i);
                if (id == idDaSpostare) {
                    if (i == indexEnd) {
                        retVal.addFirst(id);
                    } else {
                        // incremento e lo metto prima
                        i++;
                        Integer idPost = (Integer) listaID.get(i);
                        retVal.add(idPost);
                        retVal.add(id);
                    }
                } else {
                    retVal.add(id);
                }
            }
        } else if ("su".equals(direzione)) {
            // il primo elemento spostato su finisce in coda
            Integer idLast = null;
            for (int i = 0; i < listaID.size(); i++) {
                Integer id = (Integer) listaID.get(i);
                if (id == idDaSpostare) {
                    if (i == 0) {
                        idLast = id;
                    } else {
                        retVal.add(retVal.size() - 1, id);
                    }
                } else {
                    retVal.add(id);
                }
            }
            if (idLast != null) {
                retVal.add(idLast);
            }
        } else {
            retVal.addAll(listaID);
        }
        return retVal;
    }

    public int getIdTipoPagamentoPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "TIPO_PAY_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCentroCostoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CENTRO_COSTO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdAliquotaPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "ALIQUOTA_IVA_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;

    }

    public int getIdImballoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "IMBALLO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdOrarioLavPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "ORARIO_LAV_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdUnitaMisuraPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "UNITA_MISURA_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCausaleMagazzinoPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CAUSALE_MAG_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCausaleGeoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CAUSALE_GEO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public HashMap getElencoStatoCausaleGeo(ResourceBundle rb) {
        HashMap retVal = new HashMap();
        Stato statoCausaleGeo = new Stato();
        statoCausaleGeo.setId(1);
        statoCausaleGeo.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
        statoCausaleGeo.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
        retVal.put(statoCausaleGeo.getId(), statoCausaleGeo);

        statoCausaleGeo = new Stato();
        statoCausaleGeo.setId(2);
        statoCausaleGeo.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
        statoCausaleGeo.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
        retVal.put(statoCausaleGeo.getId(), statoCausaleGeo);

        return retVal;
    }

    public Stato getStatoCausaleGeoFromId(int id, ResourceBundle rb) {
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
                break;
        }
        return retVal;
    }

}
