package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneDocInput{

  // Costruisce le mappe (filtri, totali, documenti) da sostituire nei template dei report
  public HashMap getMappaDatiDocInFiltrati(LinkedList listaDocIn, HashMap mappaFiltri, boolean sistemaHtml, ResourceBundle rb){
    HashMap retVal=new HashMap();

    // mappa con elementi da sostituire nel template
    HashMap mappaReplaceFiltri=new HashMap();

    // **************************************************************************
    // Elaboro range di date come filtro
    // {#rangeDataDocumento}, {#dataInizioDocumento} e {#dataFineDocumento}
    // **************************************************************************
    // Range di date come filtro: ATTENZIONE = il testo si basa sul LOCALE (ResourceBundle)
    String dataRangeEmesso=(String)mappaFiltri.get("fDataRangeEmesso");
    if (dataRangeEmesso!=null && dataRangeEmesso.contains("-")){
      String[] strTmp=dataRangeEmesso.split("-");
      String dataInizioTS=strTmp.length>0?strTmp[0]:"";
      String dataFineTS=strTmp.length>1?strTmp[1]:"";

      String dataInizio=StringUtility.getDataFromTimeStamp(dataInizioTS,"dd-MM-yyyy");
      String dataFine=StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");

      // testo formattato con data inizio/fine nel filtro
      String labelPeriodo=StringUtility.getStrLocale(rb, "viewRiepilogoContabilita.periodo","");
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAINIZIO", dataInizio);
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAFINE", dataFine);

      // {#rangeDataDocumento}, {#dataInizioDocumento} e {#dataFineDocumento}
      mappaReplaceFiltri.put("{#rangeDataDocumento}",labelPeriodo);
      mappaReplaceFiltri.put("{#dataInizioDocumento}",dataInizio);
      mappaReplaceFiltri.put("{#dataFineDocumento}",dataFine);
    }

    // Range di date scadenza come filtro: ATTENZIONE = il testo si basa sul LOCALE (ResourceBundle)
    String dataRangeScadenza=(String)mappaFiltri.get("fDataRangeScad");
    if (dataRangeScadenza!=null && dataRangeScadenza.contains("-")){
      String[] strTmp=dataRangeScadenza.split("-");
      String dataInizioTS=strTmp.length>0?strTmp[0]:"";
      String dataFineTS=strTmp.length>1?strTmp[1]:"";

      String dataInizio=StringUtility.getDataFromTimeStamp(dataInizioTS,"dd-MM-yyyy");
      String dataFine=StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");

      // testo formattato con data inizio/fine nel filtro
      String labelPeriodo=StringUtility.getStrLocale(rb, "viewScadenzario.periodo","");
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAINIZIO", dataInizio);
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAFINE", dataFine);

      // {#rangeDataScadenza}, {#dataInizioScadenza} e {#dataFineScadenza}
      mappaReplaceFiltri.put("{#rangeDataScadenza}",labelPeriodo);
      mappaReplaceFiltri.put("{#dataInizioScadenza}",dataInizio);
      mappaReplaceFiltri.put("{#dataFineScadenza}",dataFine);
    }

    // **************************************************************************
    // Elaboro elenco filtri come testo (centri di costo, clienti, fornitori, banche)
    // {#descrizioneFiltri} = stringa con tutti i filtri impostati
    // **************************************************************************
    String filtroCC=mappaFiltri.get("strGruppoCC")!=null?(String)mappaFiltri.get("strGruppoCC"):"";
    String filtroCLI=mappaFiltri.get("strGruppoCli")!=null?(String)mappaFiltri.get("strGruppoCli"):"";
    String filtroFOR=mappaFiltri.get("strGruppoFor")!=null?(String)mappaFiltri.get("strGruppoFor"):"";
    String filtroBANK=mappaFiltri.get("strGruppoBank")!=null?(String)mappaFiltri.get("strGruppoBank"):"";
    String descrizioneFiltri="";
    descrizioneFiltri+="".equals(filtroCLI)?"":"".equals(descrizioneFiltri)?filtroCLI:", "+filtroCLI;
    descrizioneFiltri+="".equals(filtroFOR)?"":"".equals(descrizioneFiltri)?filtroFOR:", "+filtroFOR;
    descrizioneFiltri+="".equals(filtroCC)?"":"".equals(descrizioneFiltri)?filtroCC:", "+filtroCC;
    descrizioneFiltri+="".equals(filtroBANK)?"":"".equals(descrizioneFiltri)?filtroBANK:", "+filtroBANK;
    // se NON ho filtri in HTML metto uno spazio non separabile al posto della stringa vuota
    descrizioneFiltri=(!"".equals(descrizioneFiltri)?descrizioneFiltri:(sistemaHtml?"&nbsp;":""));

    // {#descrizioneFiltri}
    mappaReplaceFiltri.put("{#descrizioneFiltri}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(descrizioneFiltri):descrizioneFiltri);

    retVal.put("mappaReplaceFiltri",mappaReplaceFiltri);

    //*****************************************************************************
    // Elaboro mappa totali documento
    //*****************************************************************************
    HashMap mappaTotali=getValorizzazioneConFiltri(listaDocIn, mappaFiltri);
    HashMap mappaReplaceTotali=new HashMap();
    Iterator iMapTot=mappaTotali.keySet().iterator();
    while(iMapTot.hasNext()){
      String key=(String)iMapTot.next();
      if (mappaTotali.get(key) instanceof Double){
        // CASO: valore Double quindi faccio 2 elementi
        // sotto la chiave {#<key>Double} metto il Double
        mappaReplaceTotali.put("{#"+key+"Double}",mappaTotali.get(key));
        // sotto la chiave {#<key>} metto la versione stringa del valore con 2 decimali (formattata)
        mappaReplaceTotali.put("{#"+key+"}",StringUtility.getStrFromDouble((Double)mappaTotali.get(key),2));
      } else {
        // caso generico: metto il valore così com'è
        mappaReplaceTotali.put("{#"+key+"}", mappaTotali.get(key));
      }
    }

    retVal.put("mappaReplaceTotali",mappaReplaceTotali);

    //*****************************************************************************
    // PREPARO i filtri da usare per limitare l'elaborazione
    //*****************************************************************************
    // centri di costo
    LinkedList listaIdCentroCosto=mappaFiltri.get("fListaIdCentriCosto")!=null?(LinkedList)mappaFiltri.get("fListaIdCentriCosto"):new LinkedList();
    // Banche
    LinkedList listaIdBanche=mappaFiltri.get("fListaIdBanche")!=null?(LinkedList)mappaFiltri.get("fListaIdBanche"):new LinkedList();
    // Evaso/NonEvaso
    Boolean docEvaso=(Boolean)mappaFiltri.get("fEvaso");
    //Range data scadenza
    String dataScadINI_TS="0";
    String dataScadEND_TS="0";
    String rangeDataSCAD=(String)mappaFiltri.get("fDataRangeScad");
    if (rangeDataSCAD!=null && rangeDataSCAD.contains("-")){
      String[] strTmp=rangeDataSCAD.split("-");
      dataScadINI_TS=strTmp.length>0?strTmp[0]:"";
      dataScadEND_TS=strTmp.length>1?strTmp[1]:"";
    }

    //*****************************************************************************
    // Costruisco mappa con i documenti e relative (sotto)mappe
    //*****************************************************************************
    LinkedHashMap elencoMappeDocInput=new LinkedHashMap();
    if (listaDocIn.size()>0){

      //*****************************************************************************
      // ------> ciclo i documenti <------
      //*****************************************************************************
      Iterator iDocIn=listaDocIn.iterator();
      while (iDocIn.hasNext()){
        DocumentoInput docIn=(DocumentoInput)iDocIn.next();

        String id=Integer.toString(docIn.getId());
        String codiceDoc=docIn.getCodiceDoc()!=null?docIn.getCodiceDoc():(sistemaHtml?"&nbsp;":"");
        String tipoContatto=(sistemaHtml?"&nbsp;":"");
        String nomeContatto=(sistemaHtml?"&nbsp;":"");
        String cognomeContatto=(sistemaHtml?"&nbsp;":"");
        if (docIn.getContatto()!=null){
          if (docIn.getContatto() instanceof Cliente) {
            nomeContatto=((Cliente)docIn.getContatto()).getNome();
            cognomeContatto=((Cliente)docIn.getContatto()).getCognome();
            tipoContatto="Cliente";
          }else if (docIn.getContatto() instanceof Fornitore) {
            nomeContatto=((Fornitore)docIn.getContatto()).getNome();
            cognomeContatto=((Fornitore)docIn.getContatto()).getCognome();
            tipoContatto="Fornitore";
          }
        }
        String totaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc());
        String strDataEmissione=StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");

        //*************************************************************************
        // Elaboro mappa con i valori del DOCUMENTO SINGOLO
        //*************************************************************************
        HashMap mappaValoriDocIn=new HashMap();
        // {#idDoc}
        mappaValoriDocIn.put("{#idDoc}",id);
        // {#codiceDoc}
        mappaValoriDocIn.put("{#codiceDoc}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(codiceDoc):codiceDoc);
        // {#nomeContatto}
        mappaValoriDocIn.put("{#nomeContatto}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(nomeContatto):nomeContatto);
        // {#cognomeContatto}
        mappaValoriDocIn.put("{#cognomeContatto}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(cognomeContatto):cognomeContatto);
        // {#tipoContatto}
        mappaValoriDocIn.put("{#tipoContatto}",tipoContatto);
        // {#descrizione}
        mappaValoriDocIn.put("{#descrizione}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(docIn.getDescrizione()):docIn.getDescrizione());
        // {#totaleDoc} e {#totaleDocDouble}
        mappaValoriDocIn.put("{#totaleDocDouble}",docIn.getTotaleDoc());
        mappaValoriDocIn.put("{#totaleDoc}",totaleDoc);
        // {#dataEmissione} (senza ore) e {#dataEmissioneTS}
        mappaValoriDocIn.put("{#dataEmissione}",strDataEmissione);
        mappaValoriDocIn.put("{#dataEmissioneTS}",docIn.getDataEmissione());
        // {#tipoCentriCostoGEN}
        String tipoCentriCosto="";
        try{
          // valorizzato solo se ho i centri di costo caricati per questo documento
          tipoCentriCosto=((DocumentoInputCentri)Utility.getFirstObjectFromMappa(docIn.getListaDocCentriCosto())).getCentroCosto().getTipo();
        }catch(Exception e){};
        mappaValoriDocIn.put("{#tipoCentriCostoGEN}",tipoCentriCosto);

        //*************************************************************************
        // Elaboro mappe con dettagli CENTRO COSTO
        //*************************************************************************
        // elenco con i centri di costo associati al documento
        LinkedList listaCC = new LinkedList();
        if (docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()){
          Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
          while (iCC.hasNext()){
            DocumentoInputCentri docCC = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCC.next());
            // **************************************************************************
            // considero il centro di costo SOLO SE è tra quelli filtrati
            // oppure se non è filtrato alcun centro di costo
            // **************************************************************************
            if(listaIdCentroCosto.contains(docCC.getCentroCosto().getId()) || listaIdCentroCosto.isEmpty()){
              String strCC=docCC.getCentroCosto().getNome();
              String tipoCC=docCC.getCentroCosto().getTipo();
              String imponibileCC=StringUtility.getStrFromDouble(docCC.getImponibile());
              String ivaCC=StringUtility.getStrFromDouble(docCC.getIva());
              HashMap mappaValoriCC=new HashMap();
              // {#nomeCC}
              mappaValoriCC.put("{#nomeCC}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(strCC):strCC);
              // {#tipoCC}
              mappaValoriCC.put("{#tipoCC}",tipoCC);
              // {#imponibileCCDouble}
              mappaValoriCC.put("{#imponibileCCDouble}",docCC.getImponibile());
              // {#imponibileCC}
              mappaValoriCC.put("{#imponibileCC}",imponibileCC);
              // {#ivaCCDouble}
              mappaValoriCC.put("{#ivaCCDouble}",docCC.getIva());
              // {#ivaCC}
              mappaValoriCC.put("{#ivaCC}",ivaCC);

              // ** aggiungo mappa associata a questo centro di costo
              listaCC.add(mappaValoriCC);
            }
          }
        }
        // INSERISCO l'ELENCO con le mappe
        // {#elencoCC}
        mappaValoriDocIn.put("{#elencoCC}", listaCC);
        // {#numeroCC}
        mappaValoriDocIn.put("{#numeroCC}",listaCC.size());

        //*************************************************************************
        // Elaboro mappe con dettagli SCADENZE (codice banca)
        //*************************************************************************
        LinkedList listaScad = new LinkedList();
        if (docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()){
          Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
          while (iScad.hasNext()){
            DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
            if (docScad!=null && docScad.getMyBanca()!=null && docScad.getMyBanca().getId()!=-1 && 
            (listaIdBanche.contains(docScad.getMyBanca().getId()) || listaIdBanche.isEmpty()) &&   // banca tra quelle selezionate o nessuna banca selezionata
            (docEvaso!=null && !docEvaso && (docScad.getDataEvaso()==null || "".equals(docScad.getDataEvaso())))&&  // scadenze non evase
            (Float.parseFloat(docScad.getDataScadenza())>=Float.parseFloat(dataScadINI_TS) && Float.parseFloat(docScad.getDataScadenza())<=Float.parseFloat(dataScadEND_TS))){  // filtro date

              String strBank=docScad.getMyBanca()!=null?docScad.getMyBanca().getCodice():"";
              String strDataScadenza=StringUtility.getDataFromTimeStamp(docScad.getDataScadenza(), "dd-MM-yyyy");
              String importo=StringUtility.getStrFromDouble(docScad.getTotale());
              String descrizione=docScad.getDescrizione();
              // mappa associata alla scadenza corrente
              HashMap mappaValoriBanche = new HashMap();

              // **************************************************************
              // Creo i valori delle labels
              // **************************************************************
              // {#codiceBank}
              mappaValoriBanche.put("{#codiceBank}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(strBank):strBank);
              // {#dataScadenza} = data scadenza senza ore
              mappaValoriBanche.put("{#dataScadenza}",strDataScadenza);
              // {#dataScadenzaTS} -> timestamp
              mappaValoriBanche.put("{#dataScadenzaTS}",docScad.getDataScadenza());
              // {#importoScad} e {#importoScadDouble}
              mappaValoriBanche.put("{#importoScadDouble}",docScad.getTotale());
              mappaValoriBanche.put("{#importoScad}",importo);
              // {#descrizioneScad}
              mappaValoriBanche.put("{#descrizioneScad}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(descrizione):descrizione);

              // ** aggiungo mappa associata a questa scadenza
              listaScad.add(mappaValoriBanche);
            }
          }
        }
        // INSERISCO l'ELENCO con le mappe
        // {#elencoScad}
        mappaValoriDocIn.put("{#elencoScad}", listaScad);
        // {#numeroScad}
        mappaValoriDocIn.put("{#numeroScad}",listaScad.size());

        // mappa del documento indicizzata per id documento
        elencoMappeDocInput.put(docIn.getId(), mappaValoriDocIn);
      }
    }
    retVal.put("elencoMappeDocInput",elencoMappeDocInput);

    return retVal;
  }

  //Data la connessione mi restituisce l'id del centro di costo associato a più documenti di input
  public int getIdCentroCostoDocInputDefault(Connection conn) throws SQLException {
    PreparedStatement sth=null;
    ResultSet rs=null;
    int retVal=-1;
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT idCentroCosto, count(idCentroCosto) AS quanti ");
      sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
      sb.append("GROUP BY idCentroCosto ");
      sb.append("ORDER BY quanti DESC ");
      sb.append("LIMIT 1 ");
      sth=conn.prepareStatement(sb.toString());
      rs=sth.executeQuery();
      if (rs.next()){
        retVal=rs.getInt("idCentroCosto");
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }
  //Metodo che mappa l'id dell'oggetto collegato con l'id del documento di input, per una tipologia specifica
  public LinkedHashMap getElencoIdFileXml_IdDocInputRegistrati(Connection conn, String nomeObjectRif) throws SQLException {
    PreparedStatement sth=null;
    ResultSet rs=null;
    LinkedHashMap retVal=new LinkedHashMap();
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT id, idObjectRif ");
      sb.append("FROM "+StringUtility.getNomeTable("docInput")+" ");
      sb.append("WHERE nomeObjectRif=? ");
      sth=conn.prepareStatement(sb.toString());
      sth.setString(1,nomeObjectRif);
      rs=sth.executeQuery();
      while (rs.next()){
        retVal.put(rs.getInt("idObjectRif"),rs.getInt("id"));
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }
  //Data la connessione mi restituisce gli id dei documenti di input duplicati (stessa data, contatto e totale)
  public LinkedList getElencoIdDocInputDuplicati(Connection conn) throws SQLException {
    PreparedStatement sth=null;
    ResultSet rs=null;
    LinkedList retVal=new LinkedList();
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT GROUP_CONCAT( id ) as listaIdDuplicati ");
      sb.append("FROM "+StringUtility.getNomeTable("docInput")+" ");
      sb.append("WHERE tipoContatto!='' ");
      sb.append("GROUP BY dataEmissione, tipoContatto, idContatto, totaleDoc  ");
      sb.append("HAVING COUNT(*) > 1 ");
      sb.append("ORDER BY dataEmissione DESC ");
      sth=conn.prepareStatement(sb.toString());
      rs=sth.executeQuery();
      while (rs.next()){
        retVal.addAll(StringUtility.getListaIntegerFromString(rs.getString("listaIdDuplicati"),","));
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }

}
