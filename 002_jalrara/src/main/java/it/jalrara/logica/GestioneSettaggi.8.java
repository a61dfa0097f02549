package it.jalrara.logica;

import it.jalrara.bean.Lingua;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.UnitaMisura;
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
import java.util.ResourceBundle;

public class GestioneSettaggi {

    ///////////////////////////////
    // UNITA DI MISURA
    ///////////////////////////////

    public boolean checkDeleteUnitaMisura(Connection conn, int id) {
        boolean retVal = false;
        try {
            int usage = getUsedUnitaMisura(conn, id);
            if (usage == 0) {
                UnitaMisura um = getUnitaMisuraFromId(conn, id, null);
                if (um != null && !Utility.LISTA_CODICE_UM_DI_SISTEMA.contains(um.getCodice())) {
                    retVal = deleteUnitaMisura(conn, id);
                }
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        }
        return retVal;
    }

    public boolean isCodiceUnitaMisuraGiaUsato(Connection conn, UnitaMisura unitaMisura) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, unitaMisura.getCodice());
            sth.setInt(2, unitaMisura.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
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

    public HashMap getMappaDatiUnitaMisuraPerForm(Connection conn, UnitaMisura unitaMisura) throws SQLException {

        HashMap retVal = new HashMap();

        if (unitaMisura != null) {

            retVal.put("codice", unitaMisura.getCodice());

            LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
            Iterator iSupp = mappaLocaleSupp.keySet().iterator();
            while (iSupp.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String) iSupp.next());
                String ext = "_" + linguaSup.getNomeColonna();
                HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", linguaSup.getLocale());
                String nome = (String) mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".nome");
                String desc = (String) mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".descrizione");
                retVal.put("nome" + ext, nome != null ? nome : unitaMisura.getNome());
                retVal.put("descrizione" + ext, desc != null ? desc : unitaMisura.getDescrizione());

            }

        }
        return retVal;
    }

    public int insertUnitaMisuraReturnID(Connection conn, UnitaMisura unitaMisura, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
            sb.append("(codice, nome, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?) ");

            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, unitaMisura.getCodice());
            sthInsert.setString(2, unitaMisura.getNome());
            sthInsert.setString(3, unitaMisura.getDescrizione());
            sthInsert.setInt(4, DbUtility.getMaxColonnaFromTable(conn, "unitaMisura", "ordine") + 1);
            sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(6, Long.toString(System.currentTimeMillis()));

            int rowsInsert = sthInsert.executeUpdate();

            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);
                    String nomeTabella = StringUtility.getNomeTable("unitaMisura");
                    String chiave = unitaMisura.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                    chiave = unitaMisura.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);
                }

                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "UNITA_MISURA_PREF", Integer.toString(retVal), "");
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

    public boolean updateUnitaMisura(Connection conn, UnitaMisura unitaMisura, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;

        try {

            UnitaMisura unitaMisuraOld = getUnitaMisuraFromId(conn, unitaMisura.getId(), null);
            // system units of measure keep their original code
            if (unitaMisura != null && unitaMisuraOld != null) {
                if (Utility.LISTA_CODICE_UM_DI_SISTEMA.contains(unitaMisuraOld.getCodice())) {
                    unitaMisura.setCodice(unitaMisuraOld.getCodice());
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("unitaMisura")).append(" set ");
            sb.append("codice=?, nome=?, descrizione=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, unitaMisura.getCodice());
            sth.setString(2, unitaMisura.getNome());
            sth.setString(3, unitaMisura.getDescrizione());
            sth.setString(4, Long.toString(System.currentTimeMillis()));
            sth.setInt(5, unitaMisura.getId());
            int rowsUpdate = sth.executeUpdate();

            if (rowsUpdate != 0) {

                deleteMultilingua(conn, "unitaMisura", unitaMisuraOld.getCodice() + ".nome");
                deleteMultilingua(conn, "unitaMisura", unitaMisuraOld.getCodice() + ".descrizione");
                String nomeTabella = StringUtility.getNomeTable("unitaMisura");
                String chiave = unitaMisura.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = unitaMisura.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);

                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "UNITA_MISURA_PREF", Integer.toString(unitaMisura.getId()), "");
                } else {
                    int idUnitaMisuraPreferita = getIdUnitaMisuraPreferita(conn);
                    if (idUnitaMisuraPreferita == unitaMisura.getId()) {
                        gestConf.deleteChiave(conn, "UNITA_MISURA_PREF");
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

    public LinkedHashMap getElencoOrariLavorativi(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();

        try {

            HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", rb != null ? rb.getLocale() : null);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, ");
            sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
            sb.append("timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("order by ordine");

            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            OrarioLavorativo orario = null;
            while (rs.next()) {
                orario = new OrarioLavorativo();
                orario.setId(rs.getInt("id"));
                orario.setCodice(rs.getString("codice"));
                orario.setNome(rs.getString("nome"));
                orario.setDescrizione(rs.getString("descrizione"));
                orario.setOreLunedi(rs.getString("oreLunedi"));
                orario.setOreMartedi(rs.getString("oreMartedi"));
                orario.setOreMercoledi(rs.getString("oreMercoledi"));
                orario.setOreGiovedi(rs.getString("oreGiovedi"));
                orario.setOreVenerdi(rs.getString("oreVenerdi"));
                orario.setOreSabato(rs.getString("oreSabato"));
                orario.setOreDomenica(rs.getString("oreDomenica"));
                orario.setTimeStampModifica(rs.getString("timeStampModifica"));
                orario.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrOrarioLavorativo.get(orario.getCodice() + ".nome");
                String descInt = (String) mappaStrOrarioLavorativo.get(orario.getCodice() + ".descrizione");

                if (nomeInt != null) {
                    orario.setNome(nomeInt);
                }
                if (descInt != null) {
                    orario.setDescrizione(descInt);
                }
                retVal.put(orario.getId(), orario);
            }

            if (primoPreferito) {
                int idPreferito = getIdOrarioLavPreferito(conn);
                Utility.spostaKeyComePrimo(retVal, idPreferito);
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

    public OrarioLavorativo getOrarioLavorativoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        OrarioLavorativo retVal = null;

        try {

            HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", rb != null ? rb.getLocale() : null);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, ");
            sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
            sb.append("timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("WHERE id = ?");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();

            while (rs.next()) {
                retVal = new OrarioLavorativo();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setOreLunedi(rs.getString("oreLunedi"));
                retVal.setOreMartedi(rs.getString("oreMartedi"));
                retVal.setOreMercoledi(rs.getString("oreMercoledi"));
                retVal.setOreGiovedi(rs.getString("oreGiovedi"));
                retVal.setOreVenerdi(rs.getString("oreVenerdi"));
                retVal.setOreSabato(rs.getString("oreSabato"));
                retVal.setOreDomenica(rs.getString("oreDomenica"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrOrarioLavorativo.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrOrarioLavorativo.get(retVal.getCodice() + ".descrizione");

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

    public int getUsedOrarioLavorativo(Connection conn, int id) throws SQLException {
        int retVal = 0;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(idOrarioLav) as numero ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ");
            sb.append("WHERE idOrarioLav = ?");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();

            while (rs.next()) {
                retVal += rs.getInt("numero");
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

    public boolean deleteOrarioLavorativo(Connection conn, int id) {

        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            OrarioLavorativo orarioLav = getOrarioLavorativoFromId(conn, id, null);
            String sql = "delete FROM " + StringUtility.getNomeTable("orarioLavorativo") + " WHERE id=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, orarioLav.getId());
            int rows = sth.executeUpdate();
            if (rows > 0) {
                deleteMultilingua(conn, "orarioLavorativo", orarioLav.getCodice() + ".nome");
                deleteMultilingua(conn, "orarioLavorativo", orarioLav.getCodice() + ".descrizione");
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                gestConf.deleteChiave(conn, "ORARIO_LAV_PREF");
                retVal = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    public boolean checkDeleteOrarioLavorativo(Connection conn, int id) {
        boolean retVal = false;
        try {
            int usage = getUsedOrarioLavorativo(conn, id);
            if (usage == 0) {
                retVal = deleteOrarioLavorativo(conn, id);
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        }
        return retVal;
    }

    public boolean isCodiceOrarioLavorativoGiaUsato(Connection conn, OrarioLavorativo orarioLavorativo) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, orarioLavorativo.getCodice());
            sth.setInt(2, orarioLavorativo.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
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

}
