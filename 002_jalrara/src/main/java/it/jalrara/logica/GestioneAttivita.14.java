package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {
    
    /**
     * Builds the placeholder replacement map for the activity sheet.
     *
     * @param c
     * @param attivita
     * @param rb
     *
     * @return
     */
    public HashMap getMappaReplaceSchedaAttivita(Connection c, Attivita attivita, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        
        if ((attivita != null) && (attivita.getSchedaAttivita() != null)) {
            SchedaAttivita schAttivita = attivita.getSchedaAttivita();
            
            // nome Cliente
            String nomeCliente = "&nbsp;";
            try {
                if (attivita.getContatto() instanceof Cliente) {
                    Cliente cli = (Cliente) attivita.getContatto();
                    nomeCliente = cli.getNome() + "&nbsp;" + cli.getCognome();
                }
                else if (attivita.getContatto() instanceof Fornitore) {
                    Fornitore forn = (Fornitore) attivita.getContatto();
                    nomeCliente = forn.getNome() + "&nbsp;" + forn.getCognome();
                }
                
                nomeCliente = StringUtility.sistemaCaratteriSpecialiHTML(nomeCliente);
            }
            catch (Exception e) {
            }
            
            // problema
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            int maxCharRigaProblema = 0;
            try {
                maxCharRigaProblema = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_PROBLEMA_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheProblema = 1;
            try {
                numRigheProblema = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_PROBLEMA_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // descIntervento
            int maxCharRigaDescIntervento = 0;
            try {
                maxCharRigaDescIntervento = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_INTERV_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheDescIntervento = 1;
            try {
                numRigheDescIntervento = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_INTERV_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            //descStato
            int maxCharRigaDescStato = 0;
            try {
                maxCharRigaDescStato = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_STATO_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheDescStato = 1;
            try {
                numRigheDescStato = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_STATO_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // descRicambi
            int maxCharRigaRicambi = 0;
            try {
                maxCharRigaRicambi = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_RICAMBI_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheRicambi = 1;
            try {
                numRigheRicambi = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_RICAMBI_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // Precompilo con i valori della mappa
            retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
            retVal.put("{#pagecount}", "<span id='pagecount'/>");
            retVal.put("{#numeroDoc}", schAttivita.getNumero());
            retVal.put("{#annoDoc}", schAttivita.getAnno());
            retVal.put("{#dataDoc}", StringUtility.getDataFromTimeStamp(schAttivita.getData(), "dd-MM-yyyy"));
            
            // Capo Commessa
            String strCapoCommessa = "";
            try {
                GestioneUtente gestUte = new GestioneUtente();
                Utente capoCommessa = gestUte.getUtenteFromId(c, schAttivita.getTecnico(), rb);
                
                if (capoCommessa.getNome() != null) {
                    strCapoCommessa += capoCommessa.getNome();
                }
                if (!"".equals(strCapoCommessa)) {
                    strCapoCommessa += "&nbsp;";
                }
                if (capoCommessa.getCognome() != null) {
                    strCapoCommessa += capoCommessa.getCognome();
                }
                if ("".equals(strCapoCommessa)) {
                    strCapoCommessa = capoCommessa.getUsername();
                }
                strCapoCommessa = StringUtility.sistemaCaratteriSpecialiHTML(strCapoCommessa);
            }
            catch (Exception e) {
            }
            retVal.put("{#capocommessa}", strCapoCommessa);
            
            // Luogo Intervento
            StringBuilder luogoIntervento = new StringBuilder("&nbsp;");
            try {
                luogoIntervento.append(schAttivita.getSedeAttivita().getCap()).append("&nbsp;");
                luogoIntervento.append(schAttivita.getSedeAttivita().getCitta()).append("&nbsp;");
                luogoIntervento.append("(").append(schAttivita.getSedeAttivita().getProvincia()).append(")");
            }
            catch (Exception e) {
            }
            retVal.put("{#luogoIntervento}", luogoIntervento.toString());
            
            // Nome Cliente
            retVal.put("{#nomeCliente}", nomeCliente);
            
            // Responsabile Intervento
            String responsabile = StringUtility.sistemaCaratteriSpecialiHTML((schAttivita.getSedeAttivita() != null) ? schAttivita.getSedeAttivita().getResponsabile() : "");
            retVal.put("{#responsabile}", responsabile);
            
            // Tipologie
            String mappaTipologieXml = gestConf.getConfigFromChiave(c, "*", "MAPPA_TIPOLOGIA_SCHATT");
            LinkedHashMap<String, String> mappaTipologie = Utility.getMappaFromXml(mappaTipologieXml, false);
            if ((mappaTipologie == null) || (mappaTipologie.isEmpty())) {
                mappaTipologie = Utility.MAPPA_TIPOLOGIE;
            }
            // Contratti
            String mappaContrattiXml = gestConf.getConfigFromChiave(c, "*", "MAPPA_CONTRATTO_SCHATT");
            LinkedHashMap<String, String> mappaContratti = Utility.getMappaFromXml(mappaContrattiXml, false);
            if ((mappaContratti == null) || (mappaContratti.isEmpty())) {
                mappaContratti = Utility.MAPPA_CONTRATTI;
            }
            
            // tipologia
            int index = 1;
            for (Iterator iTip = mappaTipologie.keySet().iterator(); iTip.hasNext();) {
                String codTipologia = (String) iTip.next();
                String nomeTipologia = mappaTipologie.get(codTipologia);
                
                retVal.put("{#checkedTipologia" + index + "}", "uncheck.png");
                if (codTipologia.equals(schAttivita.getTipologia())) {
                    retVal.put("{#checkedTipologia" + index + "}", "check.png");
                }
                retVal.put("{#tipologia" + index + "}", nomeTipologia);
                
                index++;
            }
            
            // contratto
            index = 1;
            for (Iterator iCont = mappaContratti.keySet().iterator(); iCont.hasNext();) {
                String codContratto = (String) iCont.next();
                String nomeContratto = mappaContratti.get(codContratto);
                
                retVal.put("{#checkedContratto" + index + "}", "uncheck.png");
                if (codContratto.equals(schAttivita.getContratto())) {
                    retVal.put("{#checkedContratto" + index + "}", "check.png");
                }
                
                retVal.put("{#contratto" + index + "}", nomeContratto);
                
                index++;
            }
            
            // problema, impianto, modelloAttrezzatura, serialNumber
            String charFill = " .";
            
            String strProblema = getStringFillPost(schAttivita.getProblema(), charFill, maxCharRigaProblema, numRigheProblema);
            strProblema = strProblema.replaceAll("\n", "<br />");
            retVal.put("{#problema}", strProblema);
            retVal.put("{#impianto}", schAttivita.getImpianto());
            retVal.put("{#modello}", schAttivita.getModello());
            retVal.put("{#serialNumber}", schAttivita.getSerialNumber());
            
            // descIntervento
            String strDescIntervento = getStringFillPost(schAttivita.getDescIntervento(), charFill, maxCharRigaDescIntervento, numRigheDescIntervento);
            strDescIntervento = strDescIntervento.replaceAll("\n", "<br />");
            retVal.put("{#descIntervento}", strDescIntervento);
            
            // numeroDDT, dataDDT
            retVal.put("{#numeroDDT}", schAttivita.getNumeroDDT());
            retVal.put("{#dataDDT}", schAttivita.getDataDDT());
            
            // descRicambi
            String strDescRicambiExtra = getStringFillPost(schAttivita.getDescRicambiExtra(), charFill, maxCharRigaRicambi, numRigheRicambi);
            strDescRicambiExtra = strDescRicambiExtra.replaceAll("\n", "<br />");
            retVal.put("{#descRicambi}", strDescRicambiExtra);
            
            // descStato
            String strDescStato = getStringFillPost(schAttivita.getDescStato(), charFill, maxCharRigaDescStato, numRigheDescStato);
            strDescStato = strDescStato.replaceAll("\n", "<br />");
            retVal.put("{#descStato}", strDescStato);
            
            // stato
            retVal.put("{#checkedAperto}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 4)) ? "check.png" : "uncheck.png");
            retVal.put("{#checkedChiuso}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 5)) ? "check.png" : "uncheck.png");
            retVal.put("{#checkedRinviato}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 7)) ? "check.png" : "uncheck.png");
            
            // stato
            retVal.put("{#descStatoAperto}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 4)) ? strDescStato : "&nbsp;");
            retVal.put("{#descStatoChiuso}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 5)) ? strDescStato : "&nbsp;");
            retVal.put("{#descStatoRinviato}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 7)) ? strDescStato : "&nbsp;");
            
            // Firma Cliente
            retVal.put("{#firmaCliente}", "&nbsp;");
            
            // Firma Tecnico
            retVal.put("{#firmaTecnico}", "&nbsp;");
            
        }
        
        return retVal;
    }
    
    /**
     * Pads the input with charFill up to maxCharRiga * numRighe characters.
     *
     * @param input
     * @param charFill
     * @param maxCharRiga
     * @param numRighe
     *
     * @return
     */
    private String getStringFillPost(String input, String charFill, int maxCharRiga, int numRighe) {
        String retVal = input;
        
        int maxCharTot = maxCharRiga * numRighe;
        if (maxCharTot > 0) {
            int numCharConAccapo = getNumeroCaratteri(input, maxCharRiga);
            if (maxCharTot > numCharConAccapo) {
                int numeroCharFill = (maxCharTot - numCharConAccapo) / charFill.length();
                String riempi = new String(new char[numeroCharFill]).replace("\0", charFill);
                retVal += riempi;
            }
        }
        
        return retVal;
    }
    
    /**
     * Counts the characters of the text, counting every line but the last as a full line.
     *
     * @param testo
     * @param numCharPerRiga
     *
     * @return
     */
    private static int getNumeroCaratteri(String testo, int numCharPerRiga) {
        int charTesto = (testo != null) ? testo.length() : 0;
        try {
            BufferedReader br = new BufferedReader(new StringReader(testo));
            int numeroRigheTesto = 0;
            String linea = "";
            String lastLine = "";
            while ((linea = br.readLine()) != null) {
                numeroRigheTesto++;
                lastLine = linea;
            }
            charTesto = (numeroRigheTesto > 0) ? (numeroRigheTesto - 1) * numCharPerRiga : 0;
            charTesto += lastLine.length();
        }
        catch (Exception e) {
        }
        
        return charTesto;
    }
    
    /**
     * Returns the distinct type codes used in the activity sheets.
     *
     * @param conn
     * @param rb
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList<String> getElencoCodiciTipologiaUsati(Connection conn, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try {
            // Ricavo tutte le tipologie usate
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT(tipologia) as tipologia ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
            sth = conn.prepareStatement(sb.toString());
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getString("tipologia"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }
    
    /**
     * Returns an empty map.
     *
     * @param schedaAtt
     * @param rb
     *
     * @return
     */
    public HashMap getElencoInfoSchedaAttivitaGiaPresenti(SchedaAttivita schedaAtt, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        return retVal;
    }
    
    /**
     * Returns the messages for the missing data of the activity sheet, keyed by field.
     *
     * @param schedaAtt
     * @param rb
     *
     * @return
     */
    public HashMap getElencoInfoSchedaAttivitaNonValidi(SchedaAttivita schedaAtt, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        
        // Controllo Responsabile
        if ((schedaAtt.getSedeAttivita() == null) || (schedaAtt.getSedeAttivita().getResponsabile() == null) || ("".equals(schedaAtt.getSedeAttivita().getResponsabile()))) {
            String msg = StringUtility.getStrLocale(rb, "gestSchedaAttivita.responsabile", "");
            retVal.put("responsabile", msg);
        }
        
        // Controllo Mail Responsabile
        if ((schedaAtt.getSedeAttivita() == null) || (schedaAtt.getSedeAttivita().getMailResponsabile() == null) || ("".equals(schedaAtt.getSedeAttivita().getMailResponsabile()))) {
            String msg = StringUtility.getStrLocale(rb, "gestSchedaAttivita.mailInvio", "");
            retVal.put("mailResponsabile", msg);
        }
        
        // Controllo Tipologia
        if ((schedaAtt.getTipologia() == null) || ("".equals(schedaAtt.getTipologia()))) {
            String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireTipologia", "");
            retVal.put("tipologia", msg);
        }
        
        // Controllo Contratto
        if ((schedaAtt.getContratto() == null) || ("".equals(schedaAtt.getContratto()))) {
            String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireContratto", "");
            retVal.put("contratto", msg);
        }
        
        return retVal;
    }
    
    /**
     * Returns the distinct contract codes used in the activity sheets.
     *
     * @param conn
     * @param rb
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList<String> getElencoCodiciContrattoUsati(Connection conn, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try {
            // Ricavo tutti i contratti usati
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT(contratto) as contratto ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
            sth = conn.prepareStatement(sb.toString());
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getString("contratto"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }
    
    /**
     * Returns the ids of the extra sheet records matching the filter object in mappaFiltri.
     *
     * @param conn
     * @param mappaFiltri
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList getElencoIdSchAttExtra(Connection conn, LinkedHashMap mappaFiltri) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        // Valori dei parametri della query, nell'ordine dei segnaposto
        LinkedList<String> parametri = new LinkedList<String>();
        
        try {
            // Filtro
            SchedaAttivitaExtra schAttExtraSearch = null;
            String orderBy = "";
            String operatore = "and";
            if (mappaFiltri != null) {
                schAttExtraSearch = (SchedaAttivitaExtra) mappaFiltri.get("fOggetto");
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
            if (schAttExtraSearch != null) {
                if ("and".equalsIgnoreCase(operatore)) {
                    sb.append("WHERE 1=1 ");
                }
                else {
                    sb.append("WHERE 1!=1 ");
                }
                
                String filtroIdUser = schAttExtraSearch.getIdUser() != null ? schAttExtraSearch.getIdUser() : "";
                if (!"".equals(filtroIdUser)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idUser", filtroIdUser, false, false));
                }
                
                String filtroData = schAttExtraSearch.getData() != null ? schAttExtraSearch.getData() : "";
                if (!"".equals(filtroData)) {
                    if (filtroData.contains("-")) {
                        // Intervallo di date "da-a"
                        String[] strTmp = filtroData.split("-");
                        
                        String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                        String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                        
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(" ( ");
                        
                        if ("".equals(fData1)) {
                            sb.append("1=1 ");
                        }
                        else {
                            sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData1);
                        }
                        sb.append(" and ");
                        if ("".equals(fData2)) {
                            sb.append("1=1 ");
                        }
                        else {
                            sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData2);
                        }
                        sb.append(" ) ");
                    }
                    else {
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("data", filtroData, false, false));
                    }
                }
                
                String filtroNomeObjectRif = schAttExtraSearch.getNomeObjectRif() != null ? schAttExtraSearch.getNomeObjectRif() : "";
                if (!"".equals(filtroNomeObjectRif)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false));
                }
                
                if (schAttExtraSearch.getIdObjectRif() != -1) {
                    String filtroIdObjectRif = Integer.toString(schAttExtraSearch.getIdObjectRif());
                    if (!"".equals(filtroIdObjectRif)) {
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false));
                    }
                }
                
                String filtroChiave = schAttExtraSearch.getChiave() != null ? schAttExtraSearch.getChiave() : "";
                if (!"".equals(filtroChiave)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("chiave", filtroChiave, false, false));
                }

                String filtroValoree = schAttExtraSearch.getValore() != null ? schAttExtraSearch.getValore() : "";
                if (!"".equals(filtroValoree)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("valore", filtroValoree, false, false));
                }
                
            }
            if ((orderBy != null) && (!"".equals(orderBy))) {
                sb.append(" order by " + orderBy);
            }
            else {
                sb.append(" order by id DESC ");
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametri) {
                sth.setString(indiceParametro++, parametro);
            }
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getInt("id"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }
    
}
