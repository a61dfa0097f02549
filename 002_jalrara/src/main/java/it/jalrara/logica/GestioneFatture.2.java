package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Trasportatore;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFatture {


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

    public String getNomePdfFattura(DocumentoFattura docFATT) {
        String retVal="FATT.pdf";   //Nome standard e generico
        if(docFATT!=null){
            String numeroFatt="";
            numeroFatt=docFATT.getNumero().replaceAll("/", "_");

            String anno="";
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
        LinkedList retVal=new LinkedList();
        try{

            //recupero l'elenco degli utenti visibiliper l'id utente in input (idUser)
            LinkedList listaIdUtentiVisibili = null;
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
                if ("and".equalsIgnoreCase(operatore)) {
                    sb.append("WHERE 1=1 ");
                } else {
                    sb.append("WHERE 1!=1 ");
                }

                String filtroNumero = fattSearch.getNumero() != null ? fattSearch.getNumero() : "";
                if (!"".equals(filtroNumero)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("numero", "%"+filtroNumero+"%", false, false));
                }
                if (fattSearch.getTipo() != null && !"ALL".equals(fattSearch.getTipo())) {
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
                            sb.append("and ").append(StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
                        }
                    } else {
                        if( "".equals(filtroTipo)){
                            filtroTipo="-";
                        }
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("tipo", filtroTipo, false, false));
                    }
                }
                if (fattSearch.getCausaleMagazzino() != null && fattSearch.getCausaleMagazzino().getId() != -1) {
                    String filtroCausaleMagazzino = Integer.toString(fattSearch.getCausaleMagazzino().getId());
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino, false, false));
                }
                String filtroData = fattSearch.getData() != null ? fattSearch.getData() : "";
                if (!"".equals(filtroData)) {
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
            if(orderBy!=null && !"".equals(orderBy)){
                sb.append(" order by ").append(orderBy);
            }
            
            sth=conn.prepareStatement(sb.toString());
            for (int i = 0; i < parametriData.size(); i++) {
                sth.setString(i + 1, (String) parametriData.get(i));
            }

            rs=sth.executeQuery();
            while(rs.next()){
                String owner=rs.getString("owner");
                int idFattura=rs.getInt("id");
                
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
            HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn,gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "Fattura"),rb);
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            GestioneSede gestSede= new GestioneSede();
            LinkedHashMap mappaImballo = gestSet.getElencoImballi(conn, rb, true);
            HashMap mappaPorto = gestConf.getElencoPorto(rb);
            HashMap mappaSediDestinazione = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Fattura", "SEDE_DESTINAZIONE"));
            // faccio la query per recuperare gli id e quindi poter recuperare i dati necessari da usare successivamente
            StringBuilder sb = new StringBuilder();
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
                int idStatoFattura = rs.getInt("statoFattura")<=0?-1:rs.getInt("statoFattura");
                docFATT.setStato((Stato)mappaStati.get(idStatoFattura));
                int idCausaleMagazzino = rs.getInt("idCausaleMagazzino")<=0?-1:rs.getInt("idCausaleMagazzino");
                docFATT.setCausaleMagazzino((CausaleMagazzino)mappaCausale.get(idCausaleMagazzino));
                docFATT.setGeneraMovMag(rs.getString("generaMovMag"));
                docFATT.setGeneraCostoPrezzo(rs.getString("generaCostoPrezzo"));
                docFATT.setAnnotazioni(rs.getString("annotazioni"));
                docFATT.setVostroRiferimento(rs.getString("vostroRiferimento"));
                docFATT.setAgente((Fornitore)mappaFornitori.get(rs.getInt("idAgente")));
                docFATT.setCliente((Cliente)mappaClienti.get(rs.getInt("idCliente")));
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

}
