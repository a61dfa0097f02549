package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFatture {
	
	
	public void aggiornaValoriCalcoli(Connection c, ResourceBundle rb, DocumentoFattura docFATT, HashMap mappaReplace) {
		
		if(docFATT!=null) {
			
			// #################
			// prendiamo le aliquote iva
			// #################
			LinkedHashMap mappaAliquoteIva = new LinkedHashMap();
			try {
				GestioneSettaggi gestSet = new GestioneSettaggi();
				mappaAliquoteIva = gestSet.getElencoAliquoteIva(c, rb, true);
			} catch(SQLException sqlE) {}
			
			double lordoMerce = 0;
			double nettoMerce = 0;
			int numeroArt = 0;
			
			// #################
			// calcoliamo l'importo articoli
			// 		e scorriamo gli articoli per costruire la lista delle aliquote iva
			// #################
			HashMap mappaIvaArt = new HashMap();
			
			if(docFATT.getMappaArticoli()!=null && docFATT.getMappaArticoli().size() > 0) {
				
				Iterator iMappaArt = docFATT.getMappaArticoli().keySet().iterator();
				while(iMappaArt.hasNext()) {
					
					ArticoloFattura artFATT = (ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());
					if(artFATT!=null && !"NOTA".equals(artFATT.getTipo())) {
						numeroArt++;
						
						double importoArt = Utility.arrotonda((artFATT.getPrezzoBase() * artFATT.getQta()), 2);
						if(artFATT.getSconto()!=0) importoArt -= (importoArt / 100 * artFATT.getSconto());
						lordoMerce+=Utility.arrotonda(importoArt, 2);
						
						// settiamo l'iva di default se non l'abbiamo già fatto
						if((artFATT.getAliquotaIva()==null || (artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()==-1)) &&
							docFATT.getContabile()!=null && docFATT.getContabile().getAliquotaIva()!=null) {
							artFATT.setAliquotaIva( docFATT.getContabile().getAliquotaIva() );
						}
						
						// scontiamo l'importo in base agli sconti sulle intere fatture
						importoArt = getPrezzoScontato(importoArt, docFATT.getScontoSuFattura());
						importoArt = getPrezzoScontato(importoArt, docFATT.getScontoSuPagamento());
						
						// individuiamo l'aliquota iva
						aggiornaMappaValoriIva(mappaIvaArt, mappaAliquoteIva, artFATT.getAliquotaIva(), importoArt);
						
					}
				}
				
				nettoMerce = getPrezzoScontato( getPrezzoScontato(lordoMerce, docFATT.getScontoSuFattura())
												, docFATT.getScontoSuPagamento());
				
			}
			
			// #################
			// scorriamo le altre tipologie di calcolo
			//		e scorriamo gli altri al fine di costruire la lista delle aliquote iva
			// #################
			HashMap mappaIvaSpese = new HashMap();
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseBancarie(), docFATT.getSpeseBancarie());
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseTrasporto(), docFATT.getSpeseTrasporto());
			aggiornaMappaValoriIva(mappaIvaSpese, mappaAliquoteIva, docFATT.getAliquotaIvaSpeseAccessorie(), docFATT.getSpeseAccessorie());
			
			double lordoArt = 0;
			double ivaArt   = 0;
			Iterator iArt = mappaIvaArt.keySet().iterator();
			while(iArt.hasNext()) {
				Integer idAliquota = (Integer)iArt.next();
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);
				lordoArt+= arrayArt[0];
				ivaArt  += arrayArt[1];
			}
			
			double lordoSpese = 0;
			double ivaSpese   = 0;
			Iterator iSpese = mappaIvaSpese.keySet().iterator();
			while(iSpese.hasNext()) {
				Integer idAliquota = (Integer)iSpese.next();
				double[] arraySpese = (double[])mappaIvaSpese.get(idAliquota);
				lordoSpese+= arraySpese[0];
				ivaSpese  += arraySpese[1];
			}
			
			double imponibileTotale = lordoArt+lordoSpese;
			double ivaTotale        = ivaArt  +ivaSpese;
				
			// calcoliamo il contributo integrativo
			double contributoIntegrativo    = 0;
			double ivaContributoIntegrativo = 0;
			if(docFATT.getContributoIntegrativo()!=0) {
				double valoreAliquotaContributo = 0;
				try {
					valoreAliquotaContributo    = ((AliquotaIva)mappaAliquoteIva.get( docFATT.getAliquotaIvaContributoIntegrativo().getId() )).getValore();
					contributoIntegrativo    = imponibileTotale / 100 * docFATT.getContributoIntegrativo();
					contributoIntegrativo    = Utility.arrotonda(contributoIntegrativo, 2);
					ivaContributoIntegrativo = contributoIntegrativo / 100 * valoreAliquotaContributo;
					ivaContributoIntegrativo = Utility.arrotonda(ivaContributoIntegrativo, 2);
				} catch(Exception ex) {}
			}
			
			// sommiamo il contributo integrativo ai totali
			imponibileTotale += Utility.arrotonda(contributoIntegrativo, 2);
			ivaTotale	     += Utility.arrotonda(ivaContributoIntegrativo, 2);
			
			// arrotondiamo per sicurezza (e mai male :-) ) e settiamo ...
			imponibileTotale = Utility.arrotonda(imponibileTotale,2);
			ivaTotale 		 = Utility.arrotonda(ivaTotale, 2);
			double totaleDoc = Utility.arrotonda(imponibileTotale+ivaTotale, 2);
			Utility.arrotonda(totaleDoc*1927.36, 0);
			
			// #################
			// calcolo per le ricevute fiscali
			// #################
			double totalePagare = totaleDoc;
			if(docFATT!=null && docFATT.getAcconto()>0)  totalePagare = totalePagare - docFATT.getAcconto();
			if(docFATT!=null && docFATT.getOmaggio()>0)  totalePagare = totalePagare - docFATT.getOmaggio();
			if(docFATT!=null && docFATT.getReso()>0) 	 totalePagare = totalePagare - docFATT.getReso();
			
			// #################
			// settiamo gli input in mappa per la stampa
			// #################
			mappaReplace.put(  "{#nettoMerce}",  		 StringUtility.getStrFromDouble(nettoMerce) );
			mappaReplace.put(  "{#nettoMerceDouble}",	 Double.toString(nettoMerce) );		
			mappaReplace.put(  "{#lordoMerce}",  		 StringUtility.getStrFromDouble(lordoMerce) );
			mappaReplace.put(  "{#lordoMerceDouble}",	 Double.toString(lordoMerce) );
			mappaReplace.put(  "{#imponibileTot}",		 StringUtility.getStrFromDouble(imponibileTotale) );
			mappaReplace.put(  "{#ivaTot}",				 StringUtility.getStrFromDouble(ivaTotale) );
			mappaReplace.put(  "{#totaleDoc}",    		 StringUtility.getStrFromDouble(totaleDoc) );
			
			mappaReplace.put(  "{#imponibileTotDouble}", Double.toString(imponibileTotale) );
			mappaReplace.put(  "{#ivaTotDouble}",		 Double.toString(ivaTotale) );
			mappaReplace.put(  "{#totaleDocDouble}",	 Double.toString(totaleDoc) );
			
			mappaReplace.put(  "{#totaleDocLire}",		 "&nbsp;" );
					
			mappaReplace.put(  "{#totalePagare}",		 StringUtility.getStrFromDouble(totalePagare) );
			mappaReplace.put(  "{#totalePagareDouble}",  Double.toString(totalePagare) );
			
			mappaReplace.put(  "{#numeroArticoli}",		 Integer.toString(numeroArt) );
			
			mappaReplace.put(  "{#contributoIntegrativo}",    StringUtility.getStrFromDouble(contributoIntegrativo) );
			mappaReplace.put(  "{#ivaContributoIntegrativo}", StringUtility.getStrFromDouble(ivaContributoIntegrativo) );
			
			// #################
			// se abbiamo la ritenuta di acconto lo esponiamo a parte
			// #################
			double totPagareConRdA = totalePagare; // in questo caso la rda sarà sempre zero
			double ritenutaDiAcconto = 0;
			if(docFATT!=null && docFATT.getRitenutaDiAcconto()>0) {
				
				ritenutaDiAcconto = docFATT.getRitenutaDiAcconto();
				
				// il totale da pagare viene settato ...
				totPagareConRdA = Utility.arrotonda(totalePagare - ritenutaDiAcconto, 2);
			}
			mappaReplace.put(  "{#ritenutaDiAcconto}", 	ritenutaDiAcconto>0 ? StringUtility.getStrFromDouble(ritenutaDiAcconto) : "" );
			mappaReplace.put(  "{#totPagareConRdA}",	StringUtility.getStrFromDouble(totPagareConRdA) );
						
			GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
			
			// #################
			// prendiamo la lista dei termini di pagamento
			// #################
			LinkedList listaDate = new LinkedList();
			if(docFATT.getContabile()!=null && docFATT.getContabile().getCondizioniPagamento()!=null) {
				
				listaDate = gestCond.getTerminiPagamento(docFATT.getContabile().getCondizioniPagamento(), docFATT.getDataInizioCalcoloPagamenti() );
				
			}
			
			// #################
			// aggiorniamo e prendiamo il template html per i termini di pagamento
			// #################
			mappaReplace.put(  "{#terminiPagamento}", aggiornaAndGetHtmlTerminiPagamento(listaDate, totalePagare,  mappaReplace) );
					
			// #################
			// aggiorniamo e prendiamo il template per la tabella riepilogativa iva
			// #################
			mappaReplace.put(  "{#tabellaRiepilogoIva}", aggiornaAndGetHtmlRiepilogoIva(mappaAliquoteIva, mappaIvaArt, mappaIvaSpese, mappaReplace) );
						
		}
	}
	
	
	public String aggiornaAndGetHtmlRiepilogoIva(HashMap mappaAliquoteIva, HashMap mappaIvaArt, HashMap mappaIvaSpese, HashMap mappaReplace) {
		
		StringBuilder retVal = new StringBuilder();
		retVal.append( "<table width='100%'>" );
		retVal.append( "        <tr>" );
		retVal.append( "            <td width='15%' class='apice'>C.IVA</td>" );
		retVal.append( "            <td width='45%' class='apice'>Descrizione IVA</td>" );
		retVal.append( "            <td width='20%' class='apice'>Imponibile</td>" );
		retVal.append( "            <td width='20%' class='apice'>Imposta</td>" );
		retVal.append( "        </tr>" );
		
		int index = 0;
		Iterator iArt = mappaIvaArt.keySet().iterator();
		while(iArt.hasNext()) {
			
			Integer idAliquota = (Integer)iArt.next();
			AliquotaIva aliquota = (AliquotaIva)mappaAliquoteIva.get(idAliquota);
			if(aliquota!=null) {
			
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);	
				
				retVal.append( "        <tr>" );
				retVal.append( "            <td class='value' style='text-align:left;'>" ).append(aliquota.getCodice()).append("</td>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getDescrizione()).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arrayArt[0],2))).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arrayArt[1],2))).append("</td>" );
				retVal.append( "        </tr>" );
				
				mappaReplace.put(  "{#aliquotaIVADouble_"+index+"}" , Double.toString(aliquota.getValore()) );
				mappaReplace.put(  "{#aliquotaIVADesc_"+index+"}" , aliquota.getDescrizione() );
				
				if(aliquota.getValore()==0) mappaReplace.put(  "{#natura_"+index+"}" , aliquota.getCodiceNatura() );
				
				mappaReplace.put(  "{#imponibileImportoDouble_"+index+"}" , Double.toString(arrayArt[0]) );
				mappaReplace.put(  "{#impostaDouble_"+index+"}" , Double.toString(arrayArt[1]) );	
				
				index++;
			}
			
		}
		
		Iterator iSpese = mappaIvaSpese.keySet().iterator();
		while(iSpese.hasNext()) {
			
			Integer idAliquota = (Integer)iSpese.next();
			AliquotaIva aliquota = (AliquotaIva)mappaAliquoteIva.get(idAliquota);
			if(aliquota!=null) {
	
				double[] arraySpese = (double[])mappaIvaSpese.get(idAliquota);
				
				retVal.append( "        <tr>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getCodice()).append("</td>" );
				retVal.append( "            <td class='value' style='text-align:left'>" ).append(aliquota.getDescrizione()).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arraySpese[0],2))).append("</td>" );
				retVal.append( "            <td class='value'>" ).append(StringUtility.getStrFromDouble(Utility.arrotonda(arraySpese[1],2))).append("</td>" );
				retVal.append( "        </tr>" );
				
				mappaReplace.put(  "{#aliquotaIVADouble_"+index+"}" , Double.toString(aliquota.getValore()) );
				mappaReplace.put(  "{#aliquotaIVADesc_"+index+"}" , aliquota.getDescrizione() );
				
				if(aliquota.getValore()==0) mappaReplace.put(  "{#natura_"+index+"}" , aliquota.getCodiceNatura() );
				
				mappaReplace.put(  "{#imponibileImportoDouble_"+index+"}" , Double.toString(arraySpese[0]) );
				mappaReplace.put(  "{#impostaDouble_"+index+"}" , Double.toString(arraySpese[1]) );	
				
				index++;
			}
		}
		
		retVal.append( "    </table>" );
		
		return retVal.toString();
	}
	
	
	public String aggiornaAndGetHtmlTerminiPagamento(LinkedList listaDate, double importoTotale, HashMap mappaReplace) {
		
		StringBuilder retVal = new StringBuilder();
		
		// #################
		// trattiamo i termini di pagamento solo se presenti
		// #################
		if(listaDate!=null && !listaDate.isEmpty() && importoTotale>0) {
			
			double importoRata = 0;
			importoRata = Utility.arrotonda(importoTotale / listaDate.size(), 2);
			
			// prendiamo il totale da pagare tra una rata e l'altra
			double totalePagato = 0;
			
			for(int i = 0; i < listaDate.size(); i++) {
	
				String data = (String)listaDate.get(i);
				
				// aggiorniamo l'importo rata nel caso in cui siamo all'ultima della lista
				if(i==listaDate.size()-1) importoRata = Utility.arrotonda(importoTotale-totalePagato, 2); 
				
				// setto il totale pagato sommando l'importo della rata corrente
				totalePagato += importoRata;
				
				retVal.append( StringUtility.getDataFromTimeStamp(data,"dd-MM-yyyy") );
				retVal.append( "&nbsp;" );
				retVal.append( "&euro;" );
				retVal.append( "&nbsp;" );
				retVal.append( StringUtility.getStrFromDouble(importoRata) );
				retVal.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
				
				// aggiorno la mappa in input
				mappaReplace.put(  "{#dataTerminiPagamento_"+i+"}", StringUtility.getDataFromTimeStamp(data,"yyyy-MM-dd") );
				mappaReplace.put(  "{#importoTermPayDouble_"+i+"}", Double.toString(importoRata) );
				
			}
		}
		
		return retVal.toString();

	}
	
	
	public double getPrezzoScontato(double prezzo, double percSconto) {
		double retVal = prezzo;
		if(prezzo>0 && percSconto!=-1) {
			retVal = Utility.arrotonda(prezzo - (prezzo / 100 * percSconto), 2);
		}
		return retVal;
	}
	
	public void aggiornaMappaValoriIva(HashMap mappaIva, HashMap mappaAliquoteIva, AliquotaIva aliquota, double importo) {
		
		double valoreAliquota = 0;
		int idAliquota = aliquota!=null ? aliquota.getId() : -1;
		if(idAliquota!=-1) {
			try {
				valoreAliquota = ((AliquotaIva)mappaAliquoteIva.get(idAliquota)).getValore();
			} catch (Exception ex) {}
		}
		
		double[] arrayIva = null;
		if(mappaIva!=null) arrayIva = (double[])mappaIva.get(idAliquota);
		if(arrayIva==null) {
			// lordo - iva
			arrayIva = new double[2];
			arrayIva[0] = 0;
			arrayIva[1] = 0;
		} 
		arrayIva[0]+=importo;
		double ivaCalcolata = (arrayIva[0] / 100) * valoreAliquota;
		arrayIva[1] = ivaCalcolata;
		
		if(mappaIva==null) mappaIva = new HashMap();
		mappaIva.put(idAliquota, arrayIva);
	}
	
	
	public HashMap getMappaReplaceRigaFattura(DocumentoFattura docFATT, ArticoloFattura artFATT, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		String strCodArt = "";
		String strDesc   = "";
		String strDescXML   = "";
		String strUm     = "";
		String qtaDouble = "";
		String prezzoDouble = "";
		String scontoDouble = "";
		String importoDouble= "";
		String ivaValueDouble = "";
		String strQta    = "";
		String strPrezzo = "";
		String strSconto = "";
		String strImporto = "";
		String strIva = "";
		String naturaIvaArt = "";
		
		if(artFATT!=null) {
			if("NOTA".equals(artFATT.getTipo())) {
				strDesc = StringUtility.aCapoToBR_html(artFATT.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione());
			} else {
				strCodArt = "MERCE".equals(artFATT.getTipo()) ? "&nbsp;" : artFATT.getCodiceArticolo();
				strDesc   = StringUtility.aCapoToBR_html(artFATT.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione());
				strUm     = artFATT.getUnitaMisura()!=null ? artFATT.getUnitaMisura().getCodice() : "";
				strQta    = StringUtility.getStrFromDouble(artFATT.getQta());
				strPrezzo = StringUtility.getStrFromDouble(artFATT.getPrezzoBase());
				strSconto = StringUtility.getStrFromDouble(artFATT.getSconto());
				double importo = artFATT.getPrezzoBase() * artFATT.getQta();
				if(artFATT.getSconto()!=0) importo -= (importo / 100 * artFATT.getSconto());
				strImporto = StringUtility.getStrFromDouble(importo);
				
				qtaDouble	 = artFATT.getQta()<0 			? Double.toString(0) : Double.toString(artFATT.getQta());
				prezzoDouble = Double.toString(artFATT.getPrezzoBase());
				scontoDouble = artFATT.getSconto()<0 		? Double.toString(0) : Double.toString(artFATT.getSconto());
				importoDouble= Double.toString(importo);
				
				// prendiamo l'iva
				if(artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()!=-1) {
					strIva = artFATT.getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(artFATT.getAliquotaIva().getValore());
					naturaIvaArt = artFATT.getAliquotaIva().getCodiceNatura();
				} else if(docFATT!=null && docFATT.getContabile()!=null && docFATT.getContabile().getAliquotaIva()!=null) {
					strIva = docFATT.getContabile().getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(docFATT.getContabile().getAliquotaIva().getValore());;
					naturaIvaArt = docFATT.getContabile().getAliquotaIva().getCodiceNatura();
				}
			}
		}
		
		retVal.put(  "{#codiceArt}", 		   		strCodArt );
		retVal.put(  "{#descrizioneArt}",	   		strDesc   );	
		retVal.put(  "{#descrizioneArtXML}",   		strDescXML   );
		retVal.put(  "{#unitaMisuraArt}",	   		strUm     );
		retVal.put(  "{#quantitaArt}", 		   		strQta    );
		retVal.put(  "{#prezzoArt}",	 	   		strPrezzo );
		retVal.put(  "{#scontoArt}",		   		strSconto );
		retVal.put(  "{#importoArt}",		   		strImporto );
		retVal.put(  "{#ivaArt}",			   		strIva );
		retVal.put(  "{#naturaIvaArt}",         	naturaIvaArt );
		
		retVal.put(  "{#qtaDouble}",		   		qtaDouble );
		retVal.put(  "{#prezzoDouble}",         	prezzoDouble );
		retVal.put(  "{#scontoDouble}",         	scontoDouble );
		retVal.put(  "{#importoDouble}",        	importoDouble );
		retVal.put(  "{#ivaValueDouble}",		   	ivaValueDouble );
		
		return retVal;
		
	}
	
	
	public String getCorpoArticoliFattura(ResourceBundle rb, DocumentoFattura docFATT, String template_rigaCorpo) {
		
		StringBuilder retVal = new StringBuilder();
		
		if(docFATT!=null && docFATT.getMappaArticoli()!=null && docFATT.getMappaArticoli().size()>0) {
			
			Iterator iMappaArt = docFATT.getMappaArticoli().keySet().iterator();
			while(iMappaArt.hasNext()) {
				ArticoloFattura artFATT = (ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());
				HashMap mappaReplaceCorpo = getMappaReplaceRigaFattura(docFATT, artFATT, rb);
				
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				
				retVal.append(rigaCorpo);
			}
			
		} else {
			retVal.append( "<tr><td style='text-align: center;'>&nbsp;</td></tr>" );
		}
		
		return retVal.toString();
	}
	
	
	public int getIdArticoloTempForArticoloFattura() {
		int retVal = Integer.parseInt( Long.toString(System.currentTimeMillis()).substring(4) );
		return retVal;
	}
	
	
	public String getLinkFatturaPdfFromLinkPDF(Connection conn, String anno, String tipo, String linkPDF) throws SQLException {
		
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_FATT";
		if("NOTACREDITO".equals(tipo) || "ACCOMPAGNATORIA".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_FATT";
		} else if("PREVENTIVO".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_PREVENT";
		} else if("ORDINE".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_ORDINI";
		} else if("CONSUNTIVO".equals(tipo)) {
			keyPath = "PATH_REPOSITORY_CONSUNT";
		}
		String pathRepositoryFattura = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositoryFattura = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryFattura);
		
		String retVal = pathRepositoryFattura + File.separator + anno + File.separator + linkPDF;
		
		return retVal;
		
	}

}
