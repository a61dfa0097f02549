package it.jalrara.logica;

import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {
	
	    //Return a LinkedList of DatiSheetXls (one sheet of delivery notes) from a LinkedList of IdDocument and a tipo
		public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDDT (Connection conn, final LinkedList listaID, final String tipo, final LinkedHashMap mappaValoriExtra, final ResourceBundle rb){
			
			final LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
			
			try{
				
				if(listaID!=null && !listaID.isEmpty()){
					
					final GestioneDDT gestDoc =  new GestioneDDT();
					
					final DatiSheetXls datiSheet = new DatiSheetXls();
					datiSheet.setNomeSheet("DDT"+tipo);
					
					final LinkedList<String> listaGruppoColonne = new LinkedList<String>();
					final LinkedList<String> listaNomiColonne = new LinkedList<String>();
					final LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.numeroDDT", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataDDT", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.porto", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.causaleMagazzino", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.vostroRiferimento", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.segueFattura", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.codiceCliente", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.agente", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.stato", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.indirizzo", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.citta", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cap", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.provincia", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.telefono", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fax", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.nazione", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.mail", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.mobile", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.riferimento", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "")+" 1");
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "")+" 2");
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.imballo", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.numeroColli", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.pesoTotale", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A", ""));
					
					final LinkedList listaDDT = gestDoc.getElencoDDTFromListaID(conn,listaID, rb);
					
					if(listaDDT.size() > 0){
						
						final Iterator iDDT = listaDDT.iterator();
						
						while(iDDT.hasNext()){
							
							final DocumentoDDT docDDT = (DocumentoDDT)iDDT.next();
							
							if(docDDT!= null){
								
								final String strPorto = docDDT.getPorto()!= null ? docDDT.getPorto().getNome() : "---";
								final String strCausale = docDDT.getCausaleMagazzino()!= null ? docDDT.getCausaleMagazzino().getNome() : "---";
								
								String strSegueFatt = "SI";
								if("NO".equals(docDDT.getSegueFattura())){
									strSegueFatt = "NO";
								}
								
								final String strImballo = docDDT.getImballo()!= null ? docDDT.getImballo().getNome() : "---";
								
								String strCodPay="---";
								
								try{
									strCodPay = docDDT.getContabile().getCondizioniPagamento().getCodice();
								}catch(Exception e){
									
								}
								
								String strAliquota="---";
								String codAliquotaDDT="---";
								
								try{
									strAliquota = docDDT.getContabile().getAliquotaIva().getNome();
									codAliquotaDDT = docDDT.getContabile().getAliquotaIva().getCodice();
								}catch(Exception e){
									
								}
								
								
								String strStato="---";
								
								try{
									strStato = docDDT.getStato().getNome();
								}catch(Exception e){
									
								}
								
								final HashMap mappaDatiDDT = gestDoc.getMappaDatiDDTPerForm(docDDT);
								
								final LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"numeroDDT",""));
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataDDT",""),"dd-MM-yyyy"));
								listaValoriRiga.add(strPorto);
								listaValoriRiga.add(strCausale);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"vostroRiferimentoDDT",""));
								listaValoriRiga.add(strSegueFatt);
								
								final String destinatario = StringUtility.getValueFromKey(mappaDatiDDT,"codiceDestinatarioDDT","")+" "+
										                   StringUtility.getValueFromKey(mappaDatiDDT,"nomeDestinatarioDDT","")+" "+
										                   StringUtility.getValueFromKey(mappaDatiDDT,"cognomeDestinatarioDDT","");
								
								listaValoriRiga.add(destinatario);
								
								final String agente = StringUtility.getValueFromKey(mappaDatiDDT,"codiceAgenteDDT","")+" "+
				                   				 StringUtility.getValueFromKey(mappaDatiDDT,"nomeAgenteDDT","")+" "+
				                   				 StringUtility.getValueFromKey(mappaDatiDDT,"cognomeAgenteDDT","");
								
								listaValoriRiga.add(agente);
								
								listaValoriRiga.add(strStato);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"indirizzoDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"cittaDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"capDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"provinciaDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"telefonoDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"faxDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"nazioneDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"mailDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"mobileDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"riferimentoDestinazioneDDT",""));
								
								String trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
								
								if(docDDT.getVettore1()!= null){
									if(docDDT.getVettore1().getId() > 0){
										 trasportatore1 = docDDT.getVettore1().getNome()+" "+ docDDT.getVettore1().getCognome();
									}else if(-2==docDDT.getVettore1().getId()){
										 trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
									}else if(-3==docDDT.getVettore1().getId()){
										 trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
									}
								}
								
								String trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
								
								if(docDDT.getVettore2()!= null){
									if(docDDT.getVettore2().getId() > 0){
										trasportatore2 = docDDT.getVettore2().getNome()+" "+ docDDT.getVettore2().getCognome();
									}else if(-2==docDDT.getVettore2().getId()){
										trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
									}else if(-3==docDDT.getVettore2().getId()){
										trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
									}
								}
								
								listaValoriRiga.add(trasportatore1);
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataPartenza1DDT",""),"dd-MM-yyyy HH:mm"));
								listaValoriRiga.add(trasportatore2);
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataPartenza2DDT",""),"dd-MM-yyyy HH:mm"));
								
								listaValoriRiga.add(strImballo);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"numeroColliDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"pesoTotaleDDT",""));
								
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"bancaDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"ibanDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"abiDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"cabDestinatarioDDT",""));
								listaValoriRiga.add(strCodPay);
								listaValoriRiga.add(strAliquota);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"rifAliquotaIva8ACont",""));
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"inizio8ACont", ""),"dd-MM-yyyy"));
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"fine8ACont", ""),"dd-MM-yyyy"));
								
								listaRighe.add(listaValoriRiga);
								
							}
							
						}
						
					}
					
					datiSheet.setListaGruppoColonne(listaGruppoColonne);
					datiSheet.setListaNomiColonne(listaNomiColonne);
					datiSheet.setListaRighe(listaRighe);
					listaDatiSheet.add(datiSheet);
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return listaDatiSheet;
			
		}
		
	
}
