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

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class GestioneFileExcel {

	public ByteArrayOutputStream getXlsFromListaDatiSheet(LinkedList<DatiSheetXls> listaDatiSheet,LinkedHashMap mappaValoriExtra) {
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		try{
			Workbook wb = new HSSFWorkbook();
			
			DataFormat df = wb.createDataFormat();
			
			Font fontTitolo = wb.createFont();
			fontTitolo.setFontName("Arial");
			fontTitolo.setFontHeightInPoints((short)14);
			fontTitolo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			fontTitolo.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			CellStyle styleTitolo = wb.createCellStyle();
			styleTitolo.setAlignment(CellStyle.ALIGN_CENTER);
			styleTitolo.setBorderBottom(CellStyle.BORDER_THIN);
			styleTitolo.setBottomBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderLeft(CellStyle.BORDER_THIN);
			styleTitolo.setLeftBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderRight(CellStyle.BORDER_THIN);
			styleTitolo.setRightBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderTop(CellStyle.BORDER_THIN);
			styleTitolo.setTopBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setFont(fontTitolo);
			
			CellStyle styleValori = wb.createCellStyle();
			styleValori.setAlignment(CellStyle.ALIGN_RIGHT);
			styleValori.setDataFormat(df.getFormat("#,##0.00"));
			
			CellStyle styleData = wb.createCellStyle();
			styleData.setDataFormat(df.getFormat("MMM-yyyy"));
			
			Font fontIntestazione = wb.createFont();
			fontIntestazione.setFontHeightInPoints((short)14);
			fontIntestazione.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			fontIntestazione.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLUE.getIndex());
			CellStyle styleIntestazione = wb.createCellStyle();
			styleIntestazione.setAlignment(CellStyle.ALIGN_CENTER);
			styleIntestazione.setFont(fontIntestazione);
			
			
			if(listaDatiSheet==null || listaDatiSheet.isEmpty()){
				wb.createSheet("Vuoto");
			}
			else{
				String nomeSheetPrec=null;
				int riga=0;
				Sheet sheet=null;
				for(Iterator iLista=listaDatiSheet.iterator();iLista.hasNext();){
					DatiSheetXls datiSheet=(DatiSheetXls) iLista.next();
					if(datiSheet!=null){
						
						if(!datiSheet.getNomeSheet().equals(nomeSheetPrec)){
							nomeSheetPrec=datiSheet.getNomeSheet();
							sheet=wb.createSheet(datiSheet.getNomeSheet());
							riga=0;
						}
						else{
							riga=riga+2;
						}
						LinkedList listaGruppoColonne=datiSheet.getListaGruppoColonne();
						if(listaGruppoColonne!=null && !listaGruppoColonne.isEmpty()){
							Row row=sheet.createRow(riga);
							int iMergeIni=0;
							int iMergeEnd=0;
							// adjacent columns of the same group are merged into one title cell
							for(int i =0;i<listaGruppoColonne.size();i++){
								 Cell cell = row.createCell(i);
								 cell.setCellStyle(styleTitolo);
								 if(i==0 || !listaGruppoColonne.get(i).equals(listaGruppoColonne.get(i-1))){
									 cell.setCellValue(new HSSFRichTextString((String)listaGruppoColonne.get(i)));
									 iMergeIni=i;
									 iMergeEnd=i;
								 }
								 else{
									 iMergeEnd=i;
								 }
								 if(iMergeIni!=iMergeEnd){
									 sheet.addMergedRegion(new CellRangeAddress(riga, riga, iMergeIni, iMergeEnd));
								 }
							}
							riga++;
						}
						
						LinkedList listaNomiColonne=datiSheet.getListaNomiColonne();
						if(listaNomiColonne!=null && !listaNomiColonne.isEmpty()){
							Row row=sheet.createRow(riga);
							for(int i =0;i<listaNomiColonne.size();i++){
								 Cell cell = row.createCell(i);
								 cell.setCellStyle(styleIntestazione);
								 cell.setCellValue(new HSSFRichTextString((String)listaNomiColonne.get(i)));
							}
							riga++;
						}
						
						LinkedList<LinkedList<Object>> listaRighe=datiSheet.getListaRighe();
						if(listaRighe!=null && !listaRighe.isEmpty()){
							for(Iterator iRighe=listaRighe.iterator();iRighe.hasNext();){
								LinkedList<Object> listaValoriRiga=(LinkedList<Object>) iRighe.next();
								if(listaValoriRiga!=null && !listaValoriRiga.isEmpty()){
									Row row=sheet.createRow(riga);
									for(int i =0;i<listaValoriRiga.size();i++){
										Cell cell = row.createCell(i);
										cell.setCellValue(new HSSFRichTextString((String)listaValoriRiga.get(i)));
										cell.setCellStyle(styleValori);
									}
									riga++;										
								}
							}
						}
						for(int colIdx=0;colIdx<listaNomiColonne.size();colIdx++){
							if(sheet!=null){
								sheet.autoSizeColumn(colIdx);
							}
						}
						
					}
				}
			}
			
			wb.write(baosOut);
			baosOut.close();
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return baosOut;
	}

	
	
	
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaSedute(Connection conn,LinkedList listaID,LinkedHashMap mappaValoriExtra,ResourceBundle rb){
		LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
		
		try{
			
			if(listaID!=null && !listaID.isEmpty()){
				GestioneSedute gestSedute=new GestioneSedute();
				GestioneSettaggi gestSett=new GestioneSettaggi();
				
				DatiSheetXls datiSheet=new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");
				
				LinkedList<String> listaGruppoColonne=new LinkedList<String>();
				LinkedList<String> listaNomiColonne=new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>();
				
				listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.centroCosto",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));

				
				LinkedList listaSedute=gestSedute.getElencoSedutaFromListaID(conn, listaID,  rb);
				HashMap mappaFatture=gestSedute.getFatturaFromListaSeduta(conn, listaSedute, rb);
				HashMap mappaDataEvaso=gestSedute.getMappaDataEvasoFromListaSeduta(conn, listaSedute, rb);
				
				
				if(listaSedute.size()>0){
					for(Iterator iSed=listaSedute.iterator();iSed.hasNext();){
						Seduta seduta=(Seduta) iSed.next();
						if(seduta!=null){
							
							String codiceCli=seduta.getCliente()!=null?seduta.getCliente().getCodice():"";
							String nomeCli=seduta.getCliente()!=null?seduta.getCliente().getNome():"";
							String cognomeCli=seduta.getCliente()!=null?seduta.getCliente().getCognome():"";
							String strDurata=seduta.getDurata();
							String strData=StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
							String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()), "dd-MM-yyyy");
							DocumentoFattura docFatt=(DocumentoFattura) mappaFatture.get(seduta.getIdFattura());
							
							String strNumeroFatt=docFatt!=null?docFatt.getNumero():"-";
							String strSede="-";
							if(seduta.getSedeSeduta()!=null){
								strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();
							}
							
							String numeroArticoli=seduta.getMappaArticoli()!=null?Integer.toString(seduta.getMappaArticoli().size()):"0";
							String strNomeCentro=seduta.getCentroCosto()!=null?seduta.getCentroCosto().getNome():"";
							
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
				
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
			 	datiSheet.setListaNomiColonne(listaNomiColonne);
			 	datiSheet.setListaRighe(listaRighe);
				
			 	
				listaDatiSheet.add(datiSheet);
				
				
				
				datiSheet=new DatiSheetXls();
				datiSheet.setNomeSheet("Articoli");
				
				listaGruppoColonne=new LinkedList<String>();
				listaNomiColonne=new LinkedList<String>();
				listaRighe=new LinkedList<LinkedList<Object>>();
				
				listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
				 
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceArticolo",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.descrizione",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.unitaMisura",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.qta",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliSed.imponibile",""));
				 

				if(listaSedute.size()>0){
					for(Iterator iSed=listaSedute.iterator();iSed.hasNext();){
						Seduta seduta=(Seduta) iSed.next();
						if(seduta!=null){
							
							String codiceCli=seduta.getCliente()!=null?seduta.getCliente().getCodice():"";
							String nomeCli=seduta.getCliente()!=null?seduta.getCliente().getNome():"";
							String cognomeCli=seduta.getCliente()!=null?seduta.getCliente().getCognome():"";
							String strDurata=seduta.getDurata();
							String strData=StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
							String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()), "dd-MM-yyyy");
							DocumentoFattura docFatt=(DocumentoFattura) mappaFatture.get(seduta.getIdFattura());
							
							String strNumeroFatt=docFatt!=null?docFatt.getNumero():"-";
							
							String strSede="-";
							if(seduta.getSedeSeduta()!=null){
								strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();
							}
							
							String numeroArticoli=seduta.getMappaArticoli()!=null?Integer.toString(seduta.getMappaArticoli().size()):"0";
							
							 
							if(seduta.getMappaArticoli()!=null && !seduta.getMappaArticoli().isEmpty()){
								for(Iterator iMap=seduta.getMappaArticoli().keySet().iterator();iMap.hasNext();){
									ArticoloSeduta artSed=(ArticoloSeduta) seduta.getMappaArticoli().get(iMap.next());
									if(artSed!=null){
										
										String strCodiceArticolo=artSed.getCodiceArticolo();
										String strDescrizione=artSed.getDescrizione();
										String strQta=StringUtility.getStrFromDouble(artSed.getQta());
										String strUnitaMisura=artSed.getUnitaMisura()!=null?artSed.getUnitaMisura().getCodice():"";
										String strImponibile=StringUtility.getStrFromDouble(artSed.getImponibile());
										
										LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
									 	listaValoriRiga.add(strData);
									 	listaValoriRiga.add(strDurata);
									 	listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
									 	listaValoriRiga.add(strNumeroFatt);
									 	listaValoriRiga.add(strDataPagato);
									 	listaValoriRiga.add(seduta.getDescrizione());
									 	listaValoriRiga.add(strSede);
									 	listaValoriRiga.add(numeroArticoli);
									 	listaValoriRiga.add(seduta.getNote());
									 	listaValoriRiga.add(strCodiceArticolo);
									 	listaValoriRiga.add(strDescrizione);
									 	listaValoriRiga.add(strUnitaMisura);
									 	listaValoriRiga.add(strQta);
									 	listaValoriRiga.add(strImponibile);
									 	listaRighe.add(listaValoriRiga);
									}
								}
							}
							
							
						}
					}
				}
				
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
			 	datiSheet.setListaNomiColonne(listaNomiColonne);
			 	datiSheet.setListaRighe(listaRighe);
				
			 	
				listaDatiSheet.add(datiSheet);
				

			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return listaDatiSheet;
	}
	
	

}
