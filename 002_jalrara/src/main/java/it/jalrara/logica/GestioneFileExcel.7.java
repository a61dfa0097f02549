package it.jalrara.logica;

import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Seduta;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;

public class GestioneFileExcel
{
 
 public ByteArrayOutputStream getXlsFromListaDatiSheet(LinkedList<DatiSheetXls>listaDatiSheet,
                                                        LinkedHashMap mappaValoriExtra)
 {
  ByteArrayOutputStream baosOut=new ByteArrayOutputStream();
  try
  {
   HSSFWorkbook wb = new HSSFWorkbook();
   //formattatore per i valori numerici e le date
   HSSFDataFormat df=wb.createDataFormat();
   //Imposto i formattatori per il documento
   //prima il font del titolo
   HSSFFont fontTitolo=wb.createFont();
   fontTitolo.setFontName("Arial");
   fontTitolo.setFontHeightInPoints((short)14);
   fontTitolo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
   fontTitolo.setColor(HSSFColor.BLACK.index);
   //stile da applicare alla cella
   HSSFCellStyle styleTitolo=wb.createCellStyle();
   //allineo al centro
   styleTitolo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
   //Imposto i bordi della cella
   styleTitolo.setBorderBottom(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setBottomBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setLeftBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderRight(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setRightBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderTop(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setTopBorderColor(HSSFColor.BLACK.index);
   //associo il font allo stile
   styleTitolo.setFont(fontTitolo);
  
   //creo lo stile per il campo
   HSSFCellStyle styleValori=wb.createCellStyle();
   styleValori.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
   styleValori.setDataFormat(df.getFormat("#,##0.00"));
   //creo lo stile per la data
   HSSFCellStyle styleData=wb.createCellStyle();
   styleData.setDataFormat(df.getFormat("MMM-yyyy"));
   //stile intestazione colonne
   HSSFFont fontIntestazione=wb.createFont();
   fontIntestazione.setFontHeightInPoints((short)14);
   fontIntestazione.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
   fontIntestazione.setColor(HSSFColor.BLUE.index);
   //stile da applicare alla cella
   HSSFCellStyle styleIntestazione=wb.createCellStyle();
   styleIntestazione.setAlignment(HSSFCellStyle.ALIGN_CENTER);
   //associo il font allo stile
   styleIntestazione.setFont(fontIntestazione);
   if(listaDatiSheet!=null && !listaDatiSheet.isEmpty())
   {
    String nomeSheetPrec=null;
    int riga=0;
    HSSFSheet sheet=null;
    Iterator iLista=listaDatiSheet.iterator();
    while(iLista.hasNext())
    {
     DatiSheetXls datiSheet=(DatiSheetXls)iLista.next();
     if(datiSheet!=null)
     {
      if(!datiSheet.getNomeSheet().equals(nomeSheetPrec))
      {
       nomeSheetPrec=datiSheet.getNomeSheet();	
       sheet = wb.createSheet(datiSheet.getNomeSheet());	
       riga=0;
      }
      else
      {
       riga=riga+2;	
      }
      //gruppo colonne (titolo)
      LinkedList listaGruppoColonne=datiSheet.getListaGruppoColonne();
      if(listaGruppoColonne!=null && !listaGruppoColonne.isEmpty())
      {
       HSSFRow row = sheet.createRow(riga);
       //riporto il nome dei gruppi, unendo le celle consecutive con lo stesso gruppo
       int iMergeIni=0;
       int iMergeEnd=0;
       for (int i = 0; i < listaGruppoColonne.size(); i++)
       {
        HSSFCell cell = row.createCell(i);
        cell.setCellStyle(styleTitolo);
        if(i!=0 && listaGruppoColonne.get(i).equals(listaGruppoColonne.get(i-1)))
        {
         iMergeEnd=i;	
        }
        else
        {
         cell.setCellValue(new HSSFRichTextString((String)listaGruppoColonne.get(i)));
         iMergeIni=i;
         iMergeEnd=i;	
        }
        if(iMergeIni!=iMergeEnd)
        {
         sheet.addMergedRegion(new CellRangeAddress(riga, riga, iMergeIni, iMergeEnd));	
        }
       }
       riga++;
      }
      //riga dei nomi delle colonne
      LinkedList listaNomiColonne=datiSheet.getListaNomiColonne();
      if(listaNomiColonne!=null && !listaNomiColonne.isEmpty())
      {
       HSSFRow row = sheet.createRow(riga);
       //riporto il nome delle colonne
       for (int i = 0; i < listaNomiColonne.size(); i++)
       {
        HSSFCell cell = row.createCell(i);
        cell.setCellStyle(styleIntestazione);
        cell.setCellValue(new HSSFRichTextString((String)listaNomiColonne.get(i)));
       }
       riga++;
      }

      //righe dati
      LinkedList<LinkedList<Object>> listaRighe=datiSheet.getListaRighe();
      if(listaRighe!=null && !listaRighe.isEmpty())
      {
       Iterator iRighe=listaRighe.iterator();
       while(iRighe.hasNext())
       {
        LinkedList<Object> listaValoriRiga=(LinkedList<Object>)iRighe.next();
        if(listaValoriRiga!=null && !listaValoriRiga.isEmpty())
        {
         HSSFRow row = sheet.createRow(riga);
         //riporto i valori della riga
         for (int i = 0; i < listaValoriRiga.size(); i++)
         {
          HSSFCell cell = row.createCell(i);
          cell.setCellValue(new HSSFRichTextString((String)listaValoriRiga.get(i)));
          cell.setCellStyle(styleValori);
         }
         riga++;
        }
       }	
      }
      int colIdx=0;
      while(colIdx<listaNomiColonne.size())
      {
       sheet.autoSizeColumn(colIdx);
       colIdx++;
      }



     }
    }
   }
   else
   {
    wb.createSheet("Vuoto");
   }

   wb.write(baosOut);
   baosOut.close();
 }catch (Exception e)
 {
  e.printStackTrace();
 }
 return baosOut; 
 }

 
 
 public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaSedute(Connection conn,LinkedList listaID,
                                                                     LinkedHashMap mappaValoriExtra,
                                                                     ResourceBundle rb)
 {
  LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
  try
  {
   //se la lista ID non è nulla e non è vuota allora posso creare i dati per il file Excel
   if(listaID!=null && !listaID.isEmpty())
   {
	//prima creo gli oggetti per la gestione delle richieste
	GestioneSedute gestSedute=new GestioneSedute();
	new GestioneSettaggi();
	//creo un nuovo oggetto dati sheet
    DatiSheetXls datiSheet=new DatiSheetXls();
    datiSheet.setNomeSheet("Generale");
    //adesso creo la lista delle colonne, dei gruppi di colonne e delle righe
    LinkedList<String> listaGruppoColonne=new LinkedList<String>();
	LinkedList<String> listaNomiColonne=new LinkedList<String>();
    LinkedList<LinkedList<Object>> listaRighe= new LinkedList<LinkedList<Object>>();
	//creo i gruppi colonne e i nomi delle stesse
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.centroCosto",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
	//prendo l'elenco sedute 
	LinkedList listaSedute=gestSedute.getElencoSedutaFromListaID(conn, listaID, rb);
	//adesso recupero la mappa di fatture corrispondenti alla lista seduta
	HashMap mappaFatture=gestSedute.getFatturaFromListaSeduta(conn, listaSedute, rb);
	//recupero la mappa data evaso relativa alla lista seduta
	HashMap mappaDataEvaso=gestSedute.getMappaDataEvasoFromListaSeduta(conn, listaSedute, rb);
    DocumentoFattura docFatt=null;
    //adesso per ogni seduta prendo il codice, il nome e il cognonme, la descrizione e 
	//la durata
	if(listaSedute.size()>0)
	{
	 //scorro la lista per creare la griglia
	 Iterator iSed=listaSedute.iterator();
	 while(iSed.hasNext())
	 {
	  Seduta seduta=(Seduta)iSed.next();
	  if(seduta!=null)
	  {
       //recupero le informazioni relative al cliente
       String codiceCli=(seduta.getCliente()!=null)?seduta.getCliente().getCodice():"";
       String nomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getNome():"";
       String cognomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getCognome():"";
       //recupero la durata della seduta
       String strDurata=seduta.getDurata();
       //recupero la data della seduta
       String strData=StringUtility.getDataFromTimeStamp(seduta.getData(),"dd-MM-yyyy");
       //recupero la data di pagamento della seduta
       String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()),
                                                               "dd-MM-yyyy");
       //recupero la fattura relativa alla seduta
       docFatt=(DocumentoFattura)mappaFatture.get(seduta.getIdFattura());
       //recupero il numero fatt
       String strNumeroFatt=(docFatt!=null)?docFatt.getNumero():"-";
       //adesso estraggo la sede della seduta
	   String strSede="-";
	   if(seduta.getSedeSeduta()!=null)
	   {
 	    strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();	
	   }
 	   String numeroArticoli=(seduta.getMappaArticoli()!=null)?
 			                 (Integer.toString(seduta.getMappaArticoli().size())):"0";
 	   //adesso recupero il centro costo della seduta
	   String strNomeCentro=(seduta.getCentroCosto()!=null)?seduta.getCentroCosto().getNome():"";
	 
 	   //bongo baby! Adesso posso inserire la riga , quindi cre o la lista dei valori relativa alla seduta
	   LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
	   listaValoriRiga.add(strData);
	   listaValoriRiga.add(strDurata);
	   listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
	   listaValoriRiga.add(strNomeCentro);
	   listaValoriRiga.add(strNumeroFatt);
	   listaValoriRiga.add(strDataPagato);
	   listaValoriRiga.add(seduta.getDescrizione());
	   listaValoriRiga.add(strSede);
	   listaValoriRiga.add(numeroArticoli);
	   listaValoriRiga.add(seduta.getNote());
	   listaRighe.add(listaValoriRiga);
	  } 	
	 }
	}
	//adesso posso valorizzare l'oggetto datiSheet
	datiSheet.setListaGruppoColonne(listaGruppoColonne);
	datiSheet.setListaNomiColonne(listaNomiColonne);
	datiSheet.setListaRighe(listaRighe);
	//aggiungo alla lista degli oggetti datiSHeetXls
	listaDatiSheet.add(datiSheet);
	
	
	//CREO SUBITO IL SECONDO FOGLIO DI LAVORO
	//prendo il titolo della sheet
	datiSheet=new DatiSheetXls();
	datiSheet.setNomeSheet("Articoli");
	listaGruppoColonne=new LinkedList<String>();
	listaNomiColonne=new LinkedList<String>();
    listaRighe= new LinkedList<LinkedList<Object>>();
    //adesso posso impostare i valori da mostrare nel foglio di lavoro
    //creo i gruppi colonne e i nomi delle stesse
    //sezione data sessione
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
	//sezione articoli da mostrare
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceArticolo",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.descrizione",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.unitaMisura",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.qta",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliSed.imponibile",""));
	//effettuo la seconda iterazione sedute per creare l'elenco degli articoli
	if(listaSedute.size()>0)
	{
	 //scorro la lista per creare la griglia
	 Iterator iSed=listaSedute.iterator();
	 while(iSed.hasNext())
	 {
	  Seduta seduta=(Seduta)iSed.next();
	  if(seduta!=null)
	  {
       //recupero le informazioni relative al cliente
       String codiceCli=(seduta.getCliente()!=null)?seduta.getCliente().getCodice():"";
       String nomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getNome():"";
       String cognomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getCognome():"";
       //recupero la durata della seduta
       String strDurata=seduta.getDurata();
       //recupero la data della seduta
       String strData=StringUtility.getDataFromTimeStamp(seduta.getData(),"dd-MM-yyyy");
       //recupero la data di pagamento della seduta
       String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()),
                                                               "dd-MM-yyyy");
       //recupero la fattura relativa alla seduta
       docFatt=(DocumentoFattura)mappaFatture.get(seduta.getIdFattura());
       //recupero il numero fatt
       String strNumeroFatt=(docFatt!=null)?docFatt.getNumero():"-";
       //adesso estraggo la sede della seduta
	   String strSede="-";
	   if(seduta.getSedeSeduta()!=null)
	   {
 	    strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();	
	   }
 	   String numeroArticoli=(seduta.getMappaArticoli()!=null)?
 			                 (Integer.toString(seduta.getMappaArticoli().size())):"0";
 	   //recupero defla mappa articoli gli articoli collegati alla seduta
	   if(seduta.getMappaArticoli()!=null && !seduta.getMappaArticoli().isEmpty())
	   {
	    //recupero la lista chiavi
	    Iterator iMap=seduta.getMappaArticoli().keySet().iterator();
	    ArticoloSeduta artSed=null;
	    String strCodiceArticolo=null;
	    String strDescrizione=null;
	    String strQta=null;
	    String strUnitaMisura=null;
	    String strImponibile=null;
	    while(iMap.hasNext())
	    {
	     artSed=(ArticoloSeduta)seduta.getMappaArticoli().get(iMap.next());
	     //posso recuperare le informazioni relative all'articolo
	     if(artSed!=null)
	     {
		  strCodiceArticolo=artSed.getCodiceArticolo();	
		  strDescrizione=artSed.getDescrizione();
		  strQta=StringUtility.getStrFromDouble(artSed.getQta());
		  strUnitaMisura=(artSed.getUnitaMisura()!=null)?artSed.getUnitaMisura().getCodice():"";
		  strImponibile=StringUtility.getStrFromDouble(artSed.getImponibile());
		  //adesso creo la riga
		  //bongo baby! Adesso posso inserire la riga , quindi cre o la lista dei valori relativa alla seduta
		  LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
		  //prima i dati relativi alla seduta
		  listaValoriRiga.add(strData);
		  listaValoriRiga.add(strDurata);
		  listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
		  listaValoriRiga.add(strNumeroFatt);
		  listaValoriRiga.add(strDataPagato);
		  listaValoriRiga.add(seduta.getDescrizione());
		  listaValoriRiga.add(strSede);
		  listaValoriRiga.add(numeroArticoli);
		  listaValoriRiga.add(seduta.getNote());
		  //adesso l'articolo
		  listaValoriRiga.add(strCodiceArticolo);
		  listaValoriRiga.add(strDescrizione);
		  listaValoriRiga.add(strUnitaMisura);
		  listaValoriRiga.add(strQta);
		  listaValoriRiga.add(strImponibile);
		  //adesso posso aggiungere la riga
		  listaRighe.add(listaValoriRiga);
	     }
	    }
	   }
	  }
	 }
	}
	//impostare e aggiungere il data sheet alla lista
	datiSheet.setListaGruppoColonne(listaGruppoColonne);
	datiSheet.setListaNomiColonne(listaNomiColonne);
	datiSheet.setListaRighe(listaRighe);
	listaDatiSheet.add(datiSheet);

   }
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
  return listaDatiSheet; 
 }
 
}
