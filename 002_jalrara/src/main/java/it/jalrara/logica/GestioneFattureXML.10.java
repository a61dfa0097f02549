package it.jalrara.logica;

import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class GestioneFattureXML {
		
	public HashMap getElencoInfoDatiRiepilogoNonValidi(Connection conn, GestioneConfigurazione gestCong, 
			it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo, 
			String prefix,
			ResourceBundle rb){
		HashMap retVal = new HashMap();	
		
		if(! StringUtility.isVuoto(datiRiepilogo)){
			
			
			String strAliquotaIVA = null;
			try {
				strAliquotaIVA = StringUtility.getStrFromDouble(datiRiepilogo.getAliquotaIVA().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//Mandatory (A) Numerico  -+6 2
			//<DatiRiepilogo>/<AliquotaIVA> Non valido il campo "Aliquota IVA"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIVA) || strAliquotaIVA == null || strAliquotaIVA.length() < 4 || strAliquotaIVA.length() > 6){
				retVal.put(prefix + ".AliquotaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIVADatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getNatura()) && ! gestCong.getElencoNaturaFattura(null).containsKey(datiRiepilogo.getNatura())){
				//<DatiRiepilogo>/<Natura> Non valido il campo "Natura"
				retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaDatiRiepilogo", ""));
			}

			String strSpeseAcc = null;
			try {
				//Optional (D) Numerico -+15 2
				strSpeseAcc = StringUtility.getStrFromDouble(datiRiepilogo.getSpeseAccessorie().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<SpeseAccessorie> Non valido il campo "Spese Accessorie"
			if(strSpeseAcc != null && (strSpeseAcc.length() < 4 || strSpeseAcc.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strSpeseAcc))){
				retVal.put(prefix + ".SpeseAccessorie", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSpeseAccessorieDatiRiepilogo", ""));
			}
			
			String strArrotondamento= null;
			try {
				//Optional (D) Numerico -+21 2
				strArrotondamento = StringUtility.getStrFromDouble(datiRiepilogo.getArrotondamento().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<Arrotondamento> Non valido il campo "Arrotondamento"
			if(strArrotondamento != null && (strArrotondamento.length() < 4 || strArrotondamento.length() > 4 + 17 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strArrotondamento))){
				retVal.put(prefix + ".Arrotondamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoArrotondamentoDatiRiepilogo", ""));
			}
			
			String strImponibile = null;
			try {
				//Mandatory (A) Numerico -+15 2
				strImponibile = StringUtility.getStrFromDouble(datiRiepilogo.getImponibileImporto().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<ImponibileImporto> Campo "Imponibile Importo" non valido.
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImponibile) || strImponibile == null || strImponibile.length() < 4 || strImponibile.length() > 15){
				retVal.put(prefix + ".ImponibileImporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImponibileImportoDatiRiepilogo", ""));
			}
			
			String strImposta = null;
			try {
				//Mandatory (A) Numerico -+15 2
				strImposta = StringUtility.getStrFromDouble(datiRiepilogo.getImposta().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<Imposta> Campo "Imposta" non valido.
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImposta) || strImposta == null || strImposta.length() < 4 || strImposta.length() > 15){
				retVal.put(prefix + ".Imposta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImpostaDatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getEsigibilitaIVA()) && ! gestCong.getElencoEsigibilitaIVA().containsKey(datiRiepilogo.getEsigibilitaIVA())){
				//<DatiRiepilogo>/<EsigibilitaIVA> Campo "Esigibilita' IVA" non valido
				retVal.put(prefix + ".EsigibilitaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoEsigibilitaIVADatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getRiferimentoNormativo()) && datiRiepilogo.getRiferimentoNormativo().length() > 100 ){
				//<DatiRiepilogo>/<RiferimentoNormativo> Campo "Riferimento Normativo" non valido
				//Optional (D) Any 100
				retVal.put(prefix + ".RiferimentoNormativo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoNormativoDatiRiepilogo", ""));
			}
			
		}
		
		return retVal;
	}
	
	public HashMap getElencoInfoDettaglioLineeNonValidi(Connection conn, GestioneConfigurazione gestCong, 
			it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee, 
			String prefix,
			ResourceBundle rb){
		HashMap retVal = new HashMap();	
		
		if(! StringUtility.isVuoto(dettaglioLinee)){

			HashMap retValDL = new HashMap();	
			
			String strNumeroLinee= null;
			try {
				strNumeroLinee = Integer.toString(dettaglioLinee.getNumeroLinea().intValue());
			} catch (Exception e) {}
			//Mandatory (A) Numerico 4 0
			//<DettaglioLinee>/<NumeroLinea> Non valido il campo "Numero Linea"
			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strNumeroLinee) || strNumeroLinee == null || strNumeroLinee.length() > 4){
				retValDL.put(prefix + ".NumeroLinee", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroLineeDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getTipoCessionePrestazione()) && ! gestCong.getElencoTipoCessionePrestazione().containsKey(dettaglioLinee.getTipoCessionePrestazione())){
				//Optional (D)
				//<DettaglioLinee>/<TipoCessionePrestazione> Non valido il campo "Tipo Cessione Prestazione"
				retValDL.put(prefix + ".TipoCessionePrestazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCessionePrestazione", ""));
			}
			
			//Optional (D) Struttura / Collection
			if(dettaglioLinee.getListaCodiceArticolo() != null && !dettaglioLinee.getListaCodiceArticolo().isEmpty()){
				int indexCA = 1;
				for(Iterator iCA = dettaglioLinee.getListaCodiceArticolo().iterator(); iCA.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo codiceArticolo = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo) iCA.next();
					
					HashMap retValCA = new HashMap();
					//Mandatory (A) Any 35
					//<DettaglioLinee>/<CodiceArticolo>/<CodiceTipo> Non valido il campo "Tipo Codice Articolo"
					if(codiceArticolo == null || "".equals(codiceArticolo.getCodiceTipo()) || codiceArticolo.getCodiceTipo().length() > 35){
						retValCA.put(prefix + ".CodiceArticoloTipo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCodiceArticoloDettaglioLinee", ""));
					}
					
					//Mandatory (A) Any 35
					//<DettaglioLinee>/<CodiceArticolo>/<CodiceValore> Non valido il campo "Codice Articolo"
					if(codiceArticolo == null || "".equals(codiceArticolo.getCodiceValore()) || codiceArticolo.getCodiceValore().length() > 35){
						retValCA.put(prefix + ".CodiceArticoloValore", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceArticoloDettaglioLinee", ""));
					}
					
					if(! retValCA.isEmpty())
						retVal.put(prefix + ".CodiceArticolo_" + indexCA, retValCA);
					
					indexCA++;
				}
			}
			
			//Descrizione Mandatory (A) Any 1000
			if("".equals(dettaglioLinee.getDescrizione()) || dettaglioLinee.getDescrizione().length() > 1000){
				//<DettaglioLinee>/<Descrizione> Non valido il campo "Descrizione"
				retValDL.put(prefix + ".Descrizione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneDettaglioLinee", ""));
			}
			
			String strqta = null;
			try {
				//Optional (D) Numerico 21 2
				strqta = StringUtility.getStrFromDouble(dettaglioLinee.getQuantita().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			if(strqta != null && (strqta.length() < 4 || strqta.length() > (4 + 17) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strqta))){
				//<DettaglioLinee>/<Quantita> Non valido il campo "Quantita"
				retVal.put(prefix + ".Quantita", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoQuantitaDettaglioLinee", ""));
			}
			if (! "".equals(dettaglioLinee.getUnitaMisura()) && dettaglioLinee.getUnitaMisura().length() > 10){
				//Optional (D) Any 10
				//<DettaglioLinee>/<UnitaMisura> Non valido il campo "Unita di Misura"
				retVal.put(prefix + ".UnitaMisura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUnitaMisuraDettaglioLinee", ""));
			}
		
			if (! "".equals(dettaglioLinee.getDataInizioPeriodo()) && ! "".equals(StringUtility.getDataFromTimeStamp(dettaglioLinee.getDataInizioPeriodo(), "yyyy-MM-dd"))){
				//Optional (D) data (AAAA-MM-GG)
				//<DettaglioLinee>/<DataInizioPeriodo> Non valido il campo "Data del periodo di riferimento"
				retVal.put(prefix + ".DataInizio", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataInizioDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getDataFinePeriodo()) && ! "".equals(StringUtility.getDataFromTimeStamp(dettaglioLinee.getDataFinePeriodo(), "yyyy-MM-dd"))){
				//Optional (D) data (AAAA-MM-GG)
				//<DettaglioLinee>/<DataFinePeriodo> Non valido il campo "Data del periodo di riferimento"
				retVal.put(prefix + ".DataFine", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFineDettaglioLinee", ""));
			}
			
			String strPrezzoUni = null;
			try {
				//Mandatory (A) Numerico 21 2
				strPrezzoUni = StringUtility.getStrFromDouble(dettaglioLinee.getPrezzoUnitario().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			if(strPrezzoUni == null || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPrezzoUni) || strPrezzoUni.length() < (4) || strPrezzoUni.length() > (4 + 17)){
				//<DettaglioLinee>/<PrezzoUnitario> Non valido il campo "Prezzo Unitario"
				retVal.put(prefix + ".PrezzoUnitario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPrezzoUnitarioDettaglioLinee", ""));
			}
			
			//Optional (D) Struttura/Collection 
			if(dettaglioLinee.getListaScontoMaggiorazione() != null && !dettaglioLinee.getListaScontoMaggiorazione().isEmpty()){
				int indexSM = 1;
				for(Iterator iSM = dettaglioLinee.getListaScontoMaggiorazione().iterator(); iSM.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione scontoMagg = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione) iSM.next();
					
					HashMap retValSM = new HashMap();
					
					if(StringUtility.isVuoto(scontoMagg) || "".equals(scontoMagg.getTipo()) || ! gestCong.getElencoTipoScontoMaggiorazione().containsKey(scontoMagg.getTipo())){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Tipo> Non valido il campo "Tipo Sconto Maggiorazione"
						retValSM.put(prefix + ".ScontoMaggTipo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					String strPercentuale = null;
					try {
						//Optional (D) Numerico -+6 2
						strPercentuale = StringUtility.getStrFromDouble(scontoMagg.getPercentuale().doubleValue(), 2, ".", "");
					} catch (Exception e) {}
					if(strPercentuale != null && (strPercentuale.length() < 4 || strPercentuale.length() > (4 + 2) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPercentuale))){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Percentuale> Non valido il campo "Percentuale Sconto Maggiorazione"
						retValSM.put(prefix + ".ScontoMaggPercentuale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPercentualeScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					String strImporto = null;
					try {
						//Optional (D) Numerico -+15 2
						strImporto = StringUtility.getStrFromDouble(scontoMagg.getImporto().doubleValue(), 2, ".", "");
					} catch (Exception e) {}
					if(strImporto != null && (strImporto.length() < 4 || strImporto.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImporto))){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Importo> Non valido il campo "Importo Sconto Maggiorazione "
						retValSM.put(prefix + ".ScontoMaggImporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					if(! retValSM.isEmpty())
						retVal.put(prefix + ".ScontoMaggiorazione_" + indexSM, retValSM);
					
					indexSM++;
				}
			}
			
			String strPrezzoTot = null;
			try {
				//Mandatory (A) Numerico 21 2
				strPrezzoTot = StringUtility.getStrFromDouble(dettaglioLinee.getPrezzoTotale().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DettaglioLinee>/<PrezzoTotale> Non valido il campo "PrezzoTotale"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPrezzoTot) || strPrezzoTot == null || strPrezzoTot.length() < 4 || strPrezzoTot.length() > (4 + 17)){
				retVal.put(prefix + ".PrezzoTotale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPrezzoTotaleDettaglioLinee", ""));
			}
			
			String strAliquotaIVA = null;
			try {
				//Mandatory (A) Numerico  -+6 2
				strAliquotaIVA = StringUtility.getStrFromDouble(dettaglioLinee.getAliquotaIVA().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DettaglioLinee>/<AliquotaIVA> Non valido il campo "Aliquota IVA"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIVA) || strAliquotaIVA == null || strAliquotaIVA.length() < 4 || strAliquotaIVA.length() > (4 + 2)){
				retVal.put(prefix + ".AliquotaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIVADettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getRitenuta()) && ! "SI".equalsIgnoreCase(dettaglioLinee.getRitenuta()) && (! "".equals(dettaglioLinee.getRitenuta()))){
				//Optional (D) Any 2
				//<DettaglioLinee>/<Ritenuta> Non valido il campo " Ritenuta"
				retVal.put(prefix + ".Ritenuta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRitenutaDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getNatura()) && ! gestCong.getElencoNaturaFattura(null).containsKey(dettaglioLinee.getNatura())){
				//<DettaglioLinee>/<Natura> Non valido il campo "Natura"
				retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getRiferimentoAmministrazione())  && dettaglioLinee.getRiferimentoAmministrazione().length() > 20){
				//Optional (D) Any 20
				//<DettaglioLinee>/<RiferimentoAmministrazione> Non valido il campo "Riferimento Amministrazione"
				retVal.put(prefix + ".RiferimentoAmministrazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDettaglioLineeRiferimentoAmministrazione", ""));
			}
			
			//<AltriDatiGestionali>
			//Optional (D)
			if(dettaglioLinee.getListaAltriDatiGestionali() != null && !dettaglioLinee.getListaAltriDatiGestionali().isEmpty()){
				int indexADG = 1;
				for(Iterator iADG = dettaglioLinee.getListaAltriDatiGestionali().iterator(); iADG.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali altriDatiGest = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali) iADG.next();
					
					HashMap retValADG = new HashMap();
					
					if(! StringUtility.isVuoto(altriDatiGest)){
						//Mandatory (A) Any 10
						//<DettaglioLinee>/<AltriDatiGestionali>/<TipoDato> Non valido il campo "Tipo Dato"
						if("".equals(altriDatiGest.getTipoDato()) || altriDatiGest.getTipoDato().length() > 10){
							retVal.put(prefix + ".ADGTipoDato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoDatoDettaglioLineeADG", ""));
						}
						
						//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoTesto> Non valido il campo "Riferimento Testo"
						//Optional (D) Any 60
						if (! "".equals(altriDatiGest.getRiferimentoTesto()) && altriDatiGest.getRiferimentoTesto().length() > 60){
							retVal.put(prefix + ".ADGRiferimentoTesto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoTestoDettaglioLineeADG", ""));
						}
						
						String strRifNum = null;
						try {
							//Optional (D) Numerico -+21 2
							strRifNum = StringUtility.getStrFromDouble(altriDatiGest.getRiferimentoNumero().doubleValue(), 2, ".", "");
						} catch (Exception e) {}
						//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoNumero> Non valido il campo <RiferimentoNumero>
						if(strRifNum != null && (strRifNum.length() < 4 || strRifNum.length() > (4 + 17) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strRifNum))){
							retValADG.put(prefix + ".ADGRiferimentoNumero", 
										  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoNumeroDettaglioLineeADG", ""));
						}
						
						if (! "".equals(altriDatiGest.getRiferimentoData()) && ! "".equals(StringUtility.getDataFromTimeStamp(altriDatiGest.getRiferimentoData(), "yyyy-MM-dd"))){
							//Optional (D) data
							//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoData> Non valido il campo "Riferimento Data"
							retValADG.put(prefix + ".ADGRiferimentoData", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoDataDettaglioLineeADG", ""));
						}
					}
					
					if(! retValADG.isEmpty())
						retVal.put(prefix + ".ADG_" + indexADG, retValADG);
					
					indexADG++;
				}
			}
			
		}

		
		return retVal;
	}
		
}
