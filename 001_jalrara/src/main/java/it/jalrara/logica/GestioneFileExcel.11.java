package it.jalrara.logica;

import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel
{
  /**
   * Restituisce la lista dei dati per creare un file Excel, partendo dalla mappa contenente tutti i dati del documento
   * @param listaID elenco degli ID dei documenti di cui ottenere i dati
   * @param tipo tipo di documento (ORDINEFORN)
   * @param mappaValoriExtra non utilizzato in questo metodo
   */
  public LinkedList <DatiSheetXls> getListaDatiSheetXlsFromMappaOrdForn (Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb)
  {
    LinkedList <DatiSheetXls> listaDatiSheet = new LinkedList <DatiSheetXls> ();
    try
    {
      if (listaID!=null && listaID.isEmpty()==false)
      {
        //recupero tutte le mappe con i dati
        GestioneOrdineFornitore gestDoc = new GestioneOrdineFornitore ();
        String strTipo = "---";
        if ("ORDINEFORN".equals(tipo))
        {
          strTipo = StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipoOrdForn", "");
        }
        DatiSheetXls datiSheet = new DatiSheetXls ();
        datiSheet.setNomeSheet("doc-"+strTipo);       
        LinkedList <String> listaGruppoColonne = new LinkedList <String> ();
        LinkedList <String> listaNomiColonne = new LinkedList <String> ();
        LinkedList <LinkedList <Object>> listaRighe = new LinkedList <LinkedList <Object>> ();

        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.causaleMagazzino", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaMovimentoMagazzino", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaCostoPrezzo", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.vostroRiferimento", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.annotazioni", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.stato", ""));

        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tempiConsegna", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.cliente", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.indirizzo", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.citta", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.cap", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.provincia", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.telefono", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.fax", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.nazione", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mail", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mobile", ""));
        listaGruppoColonne.add("Destinazione");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.riferimento", ""));

        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.banca", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.iban", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.abi", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.cab", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.condPay", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.aliquotaIva", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.myBanca", ""));
        listaGruppoColonne.add("Contabile");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataInizioCalcoloPagamenti", ""));

        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("Lordo");
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("Netto");
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("Imponibile");
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("iva");
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("tot. Doc.");
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("tot. Pagare");
        
        //recupero l'elenco di tutti i documenti
        LinkedList listaOrdForn = gestDoc.getElencoOrdFornFromListaID(conn, listaID, rb);
        if (listaOrdForn.size()>0)
        {
          Iterator iOrdForn = listaOrdForn.iterator();
          while (iOrdForn.hasNext())
          {
            
            DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOrdForn.next();
            if (docOrdForn!=null)
            {
              String strCausale = "---";
              try
              {
                strCausale = docOrdForn.getCausaleMagazzino().getNome();
              }
              catch (Exception e){}
              String strCodPay = "---";
              try
              {
                strCodPay = docOrdForn.getContabile().getCondizioniPagamento().getCodice();
              }
              catch (Exception e){}
              String strAliquotaOrdForn = "---";
              try
              {
                strAliquotaOrdForn = docOrdForn.getContabile().getAliquotaIva().getNome();
              }
              catch (Exception e){}
              String strStato = "---";
              try
              {
                strStato= docOrdForn.getStato().getNome();
              }
              catch (Exception e){}
              String strGeneraMovMag="SI";
              if ("NO".equals(docOrdForn.getGeneraMovMag()))
                strGeneraMovMag = "NO";
              String strGeneraCPI="SI";
              if ("NO".equals(docOrdForn.getGeneraCostoPrezzo()))
                strGeneraCPI = "NO";
               String strMyBanca = "---";
                try 
                {
                  strMyBanca = docOrdForn.getMyBanca().getBanca();
                }
                catch (Exception e){}
              //ottengo la mappa
              HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
              //prendo il valore che mi serve dalla mappa
              LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
              listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
              listaValoriRiga.add(strCausale);
              listaValoriRiga.add(strGeneraMovMag);
              listaValoriRiga.add(strGeneraCPI);
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "vostroRiferimentoOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "annotazioniOrdForn", ""));
              listaValoriRiga.add(strStato);

              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tempiConsegnaOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceCliOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeCliOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "indirizzoDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cittaDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "capDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "provinciaDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "telefonoDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "faxDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "nazioneDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mailDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mobileDestinazioneOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "riferimentoDestinazioneOrdForn", ""));

              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "bancaFornOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "ibanFornOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "abiFornOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cabFornOrdForn", ""));
              listaValoriRiga.add(strCodPay);
              listaValoriRiga.add(strAliquotaOrdForn);
              listaValoriRiga.add(strMyBanca);
              listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataInizioCalcoloPagamentiOrdForn", ""), "dd-MM-yyyy"));
              //ottengo la mappa contente tutti i calcoli
              HashMap mappaTotali = new HashMap ();
              gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", ""));

              //aggiungo tutti i valori della riga alla lista
              listaRighe.add(listaValoriRiga);

            }//if docOrdForn!=null
            
          }//while elenco ordini forn
        }//if lista ordine forn

        datiSheet.setListaGruppoColonne(listaGruppoColonne);
        datiSheet.setListaNomiColonne(listaNomiColonne);
        datiSheet.setListaRighe(listaRighe);
        listaDatiSheet.add(datiSheet);
        
        //creo il secondo sheet con la lista degli articoli
        datiSheet = new DatiSheetXls ();
        datiSheet.setNomeSheet("Articoli");       
        listaGruppoColonne = new LinkedList <String> ();
        listaNomiColonne = new LinkedList <String> ();
        listaRighe = new LinkedList <LinkedList <Object>> ();

        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
        
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("Imponibile");
        
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile", ""));
        listaGruppoColonne.add("Articoli");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva", ""));
        
        //devo creare riga per riga tutti gli articoli
        if (listaOrdForn.size()>0)
        {
          Iterator iOrdForn = listaOrdForn.iterator();
          while (iOrdForn.hasNext())
          {
            DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOrdForn.next();
            if (docOrdForn!=null)
            {
              //ottengo la mappa con tutti gli articoli
              LinkedHashMap mappaArticoli = docOrdForn.getMappaArticoli();
              Iterator iMapArt = mappaArticoli.keySet().iterator();
              while (iMapArt.hasNext())
              {
                ArticoloOrdineFornitore articolo = (ArticoloOrdineFornitore) mappaArticoli.get(iMapArt.next()); 
                //ottengo i dati dell'ordine
                LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
                HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));

                //ottengo la mappa contente tutti i calcoli
                HashMap mappaTotali = new HashMap ();
                gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);               
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));

                //aggiungo i dati dell'articolo
                listaValoriRiga.add(articolo.getCodiceArticolo());
                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                listaValoriRiga.add(strDescrizione);
                String strUnitaMisura = "";
                if (articolo.getUnitaMisura()!=null)
                {
                  strUnitaMisura = articolo.getUnitaMisura().getCodice();
                }
                String strAliquota = "";
                if (articolo.getAliquotaIva()!=null)
                {
                  strAliquota = articolo.getAliquotaIva().getCodice();
                }
                listaValoriRiga.add(strUnitaMisura);
                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2)+"\u20AC");
                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto())+"%");
                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2)+"\u20AC");
                listaValoriRiga.add(strAliquota);
                
                listaRighe.add(listaValoriRiga);
              }

            }//if docOrdForn!=null
          }//while lista ordini d'acquisto
        }//if lista ordini d'acquisto
        
        
        datiSheet.setListaGruppoColonne(listaGruppoColonne);
        datiSheet.setListaNomiColonne(listaNomiColonne);
        datiSheet.setListaRighe(listaRighe);
        listaDatiSheet.add(datiSheet);
        
      }//fine if listaID not null
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return listaDatiSheet;
  }

}
