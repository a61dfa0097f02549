package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Seduta;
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

@SuppressWarnings("unchecked")
public class GestioneFatture {
    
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
        CausaleMagazzino causalePreferita = gestSet.getCausaleMagazzinoFromId(conn, gestSet.getIdCausaleMagazzinoPreferita(conn), rb);
        docFATT.setCausaleMagazzino(null);
        if(causalePreferita != null)
        {
            if(causalePreferita.isForFattura())
                docFATT.setCausaleMagazzino(causalePreferita);
        }
        // Recupero la banca del sistema cercando di recuperare il valore preferito
        Banca myBanca = null;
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
                String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
                mappaArticoliFattura.put(keyMappa, artFATT);
            }
        }
        docFATT.setMappaArticoli(mappaArticoliFattura);
        return docFATT;
    }
    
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
    
    public DocumentoFattura getDocumentoFatturaFromGruppoPRE(Connection conn, String idUser, String dataFattura, DocumentoFattura doc, ResourceBundle rb) throws SQLException
    {
        DocumentoFattura retVal = null;
        if(doc != null)
        {
            retVal = (DocumentoFattura)Utility.clone(doc);
            retVal.setId(-1);
            retVal.setData(dataFattura);
            retVal.setDataInizioCalcoloPagamenti(dataFattura);
            retVal.setTipo("STANDARD");
            retVal.setGeneraMovMag("SI");
            retVal.setGeneraCostoPrezzo("NO");
            retVal.setIdRifDoc(doc.getId());
            retVal.setOwner(idUser);
            // Lo preparo all'inserimento in fattura..
            String strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoFattura","");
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
            notaRif.setIdArticolo(this.getIdArticoloTempForArticoloFattura() + retVal.getMappaArticoli().size());
            notaRif.setTipo("NOTA");
            notaRif.setCodiceArticolo(StringUtility.getStrLocale(rb, "gestFattura.articoloNota",""));
            notaRif.setDescrizione(strTipo + " : " + doc.getNumero() + " - " + StringUtility.getDataFromTimeStamp(doc.getData(), "dd-MM-yyyy"));
            notaRif.setQta(1);
            notaRif.setPosizione(retVal.getMappaArticoli().size());
            notaRif.setOwner(idUser);
            LinkedHashMap mappaArticoli = new LinkedHashMap();
            mappaArticoli.put(Integer.toString(notaRif.getIdArticolo()),notaRif);
            if(retVal.getMappaArticoli() != null && !retVal.getMappaArticoli().isEmpty())
            {
                mappaArticoli.putAll(retVal.getMappaArticoli());
                // Rinizializzo l'id dell'attuale fattura degli articoli della fattura
                retVal.setMappaArticoli(mappaArticoli);
                for(Iterator iArt = retVal.getMappaArticoli().keySet().iterator(); iArt.hasNext(); ) 
                   ((ArticoloFattura)retVal.getMappaArticoli().get(iArt.next())).setIdFattura(-1);
            }
        }
        return retVal;
    }
    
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
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "); // 44 param
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, documentoFATT.getNumero());
            sthInsert.setInt(2, documentoFATT.getContatore());
            sthInsert.setString(3, documentoFATT.getTipo());
            sthInsert.setInt(4, documentoFATT.getIdRifDoc());
            sthInsert.setString(5, documentoFATT.getData());
            sthInsert.setString(6, documentoFATT.getAnno());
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
            sthInsert.setString(43, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(44, Long.toString(System.currentTimeMillis()));
            int rowsInsert = sthInsert.executeUpdate();
            if(rowsInsert>0)
            {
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
                    GestioneSede gestSede = new GestioneSede();
                    gestSede.deleteSedeFromObj(conn,documentoFATT.getId(),"Fattura","SEDE_DESTINAZIONE");
                    if(documentoFATT.getSedeDestinazione() != null)
                    {
                        documentoFATT.getSedeDestinazione().setIdObjectRif(documentoFATT.getId());
                        documentoFATT.getSedeDestinazione().setNomeObjectRif("Fattura");
                        documentoFATT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
                        if(!gestSede.insertSede(conn, documentoFATT.getSedeDestinazione()))
                            result = false;
                    }
                }
                // Inserisco i dati contabili del cliente legati alla fattura
                GestioneContabile gestCont = new GestioneContabile();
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
                        GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        if(movMag != null && !movMag.getMappaArticoli().isEmpty())
                        {
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                        }
                    }
                    // Genero il costo/prezzo input (nulla viene comunque fatto se la mappa articoli è vuota)
                    if("SI".equals(documentoFATT.getGeneraCostoPrezzo()) && documentoFATT.getStato().getId() != 6) // nessun costo prezzo input per stato 6
                    {
                        GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                        CostoPrezzoInput cPI = gestCPI.getCPinputFromFattura(conn, documentoFATT, null);
                        if(cPI != null && !cPI.getMappaArticoli().isEmpty())
                        {
                            gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
                        }
                    }
                }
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
}
