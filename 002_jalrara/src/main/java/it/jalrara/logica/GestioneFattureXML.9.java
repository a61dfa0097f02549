package it.jalrara.logica;

import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFattureXML {

	/**
	 * Controlla i DatiRicezione e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiRicezioneNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione ricezione, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(ricezione)){
			
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = ricezione.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiRicezione", ""));
				}
			}
			
			//controlla campo=IdDocumento
			if (("".equals(ricezione.getIdDocumento()))||(ricezione.getIdDocumento().length()>20))
				retVal.put(prefix + ".IdDocumento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIdDocumentoRicezione", ""));
			
			//controlla campo=Data
			if((!"".equals(ricezione.getData()))&&(!"".equals(StringUtility.getDataFromTimeStamp(ricezione.getData(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataRicezione", ""));
			
			//controlla campo=NumItem
			if((!"".equals(ricezione.getNumItem()))&&(ricezione.getNumItem().length()>20))
				retVal.put(prefix + ".NumItem", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumItemRicezione", ""));
			
			//controlla campo=CodiceCommessaConvenzione
			if((!"".equals(ricezione.getCodiceCommessaConvenzione()))&&(ricezione.getCodiceCommessaConvenzione().length()>100))
				retVal.put(prefix + ".CodiceCommessaConvenzione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCommessaConvenzioneRicezione", ""));
			
			//controlla campo=CodiceCIG
			if ((!"".equals(ricezione.getCodiceCIG()))&&(ricezione.getCodiceCIG().length()>100))
				retVal.put(prefix + ".CodiceCIG", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCIGRicezione", ""));
			
			//controlla campo=CodiceCUP
			if (!"".equals(ricezione.getCodiceCUP()) && (ricezione.getCodiceCUP().length()>100))
				retVal.put(prefix + ".CodiceCUP", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCUPRicezione", ""));
		}
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiFattureCollegate e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiFattureCollegateNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate fattureCollegate, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(fattureCollegate)){
		
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = fattureCollegate.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiFattureCollegate", ""));
				}
			}
			
			//controlla campo=IdDocumento
			if (("".equals(fattureCollegate.getIdDocumento()))||(fattureCollegate.getIdDocumento().length()>20))
				retVal.put(prefix + ".IdDocumento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIdDocumentoFattureCollegate", ""));
			
			//controlla campo=Data
			if((!"".equals(fattureCollegate.getData()))&&(!"".equals(StringUtility.getDataFromTimeStamp(fattureCollegate.getData(), "yyyy-MM-dd"))))
					retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFattureCollegate", ""));
			
			//controlla campo=NumItem
			if((!"".equals(fattureCollegate.getNumItem()))&&(fattureCollegate.getNumItem().length()>20))
				retVal.put(prefix + ".NumItem", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumItemFattureCollegate", ""));
			
			//controlla campo=CodiceCommessaConvenzione
			if((!"".equals(fattureCollegate.getCodiceCommessaConvenzione()))&&(fattureCollegate.getCodiceCommessaConvenzione().length()>100))
				retVal.put(prefix + ".CodiceCommessaConvenzione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCommessaConvenzioneFattureCollegate", ""));
			
			//controlla campo=CodiceCIG
			if ((!"".equals(fattureCollegate.getCodiceCIG()))&&(fattureCollegate.getCodiceCIG().length()>100))
				retVal.put(prefix + ".CodiceCIG", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCIGFattureCollegate", ""));
			
			//controlla campo=CodiceCUP
			if (!"".equals(fattureCollegate.getCodiceCUP()) && (fattureCollegate.getCodiceCUP().length()>100))
				retVal.put(prefix + ".CodiceCUP", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCUPOrdineAcquisto", ""));
		}
		
		return retVal;
	}
	
	
	/**
	 * Controlla i DatiSAL e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiSALNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(datiSAL)){
		
			//controlla campo=RiferimentoFase
			String strRiferimentoFase = null;
			try{ strRiferimentoFase = Integer.toString(datiSAL.getRiferimentoFase()); } catch(Exception ex){};
			if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoFase)) || (strRiferimentoFase==null) || (strRiferimentoFase.length()>3))
				retVal.put(prefix + ".RiferimentoFase", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoFaseDatiSAL", ""));
			
		}
		
		return retVal;
	}
	
	
	
	
	/**
	 * Controlla i DatiDDT e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiDDTNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(datiDDT)){
		
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = datiDDT.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiDDT", ""));
				}
			}
			
			//controlla campo=NumeroDDT
			if (("".equals(datiDDT.getNumeroDDT()))||(datiDDT.getNumeroDDT().length()>20))
				retVal.put(prefix + ".Numero", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroDDT", ""));
			
			//controlla campo=DataDDT
			if("".equals(datiDDT.getDataDDT()) || (!"".equals(StringUtility.getDataFromTimeStamp(datiDDT.getDataDDT(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDataDDT", ""));
			
		}
		
		
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiAnagraficiVettore e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiAnagraficiVettoreNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		//controlla che sia presente il codice nazione
		if ("".equals(datiAnagraficiVettore.getIdPaese()))
			retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseDatiTrasporto", ""));
		
		//controlla campo=IdCodicePiva
		if("".equals(datiAnagraficiVettore.getIdCodicePiva()))
			retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleDatiTrasporto", ""));
		else{
			if("IT".equalsIgnoreCase(datiAnagraficiVettore.getIdPaese())) {
				if (!StringUtility.isValido(datiAnagraficiVettore.getIdCodicePiva(),"^[a-zA-Z0-9]{11,16}$"))
					retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
			}
			else {
				if (!StringUtility.isValido(datiAnagraficiVettore.getIdCodicePiva(),"^[a-zA-Z0-9]{1,28}$"))
					retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));	
			}
		}	
			
		//controlla campo=CodiceFiscale
		if((!"".equals(datiAnagraficiVettore.getCodiceFiscale()))&&(!StringUtility.isValido(datiAnagraficiVettore.getCodiceFiscale(),"^[a-zA-Z0-9]{11,16}$")))
			retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleDatiTrasporto", ""));
		
		//controlla campo=Denominazione
		if((!"".equals(datiAnagraficiVettore.getDenominazione())) && (datiAnagraficiVettore.getDenominazione().length()>80))
			retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneDatiTrasporto", ""));
		
		//controlla campo=Nome
		if((!"".equals(datiAnagraficiVettore.getNome()))&&(datiAnagraficiVettore.getNome().length()>60))
			retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeDatiTrasporto", ""));
		
		//controlla campo=Cognome
		if((!"".equals(datiAnagraficiVettore.getCognome()))&&(datiAnagraficiVettore.getCognome().length()>60))
			retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeDatiTrasporto", ""));
		
		//controlla campo=Titolo
		if((!"".equals(datiAnagraficiVettore.getTitolo()))&&((datiAnagraficiVettore.getTitolo().length()<2)||(datiAnagraficiVettore.getTitolo().length()>10)))
			retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloDatiTrasporto", ""));
		
		//controlla campo=CodEORI
		if((!"".equals(datiAnagraficiVettore.getCodEORI()))&&((datiAnagraficiVettore.getCodEORI().length()<13)||(datiAnagraficiVettore.getCodEORI().length()>17)))
			retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORIDatiTrasporto", ""));
		
		//controlla campo=NumeroLicenzaGuida
		if((!"".equals(datiAnagraficiVettore.getNumeroLicenzaGuida()))&&(datiAnagraficiVettore.getNumeroLicenzaGuida().length()>60))
			retVal.put(prefix + ".NumeroLicenzaGuida", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroLicenzaGuidaDatiTrasporto", ""));
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiTrasporto (compresi i DatiAnagraficiVettore) e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiTrasportoNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(datiTrasporto)) {
			
			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore = datiTrasporto.getDatiAnagraficiVettore();
			if(!StringUtility.isVuoto(datiAnagraficiVettore)) {
				HashMap retVal_1 = getElencoInfoDatiAnagraficiVettoreNonValidi(conn, gestCong, datiAnagraficiVettore, prefix + ".DatiTrasporto.DatiAnagraficiVettore", rb);
				retVal.putAll(retVal_1);
			}
			
			//controlla campo=MezzoTrasporto
			if((!"".equals(datiTrasporto.getMezzoTrasporto())) && (datiTrasporto.getMezzoTrasporto().length()>80))
				retVal.put(prefix + ".MezzoTrasporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoMezzoTrasporto", ""));
			
			//controlla campo=CausaleTrasporto
			if((!"".equals(datiTrasporto.getCausaleTrasporto())) && (datiTrasporto.getCausaleTrasporto().length()>100))
				retVal.put(prefix + ".CausaleTrasporto", StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausaleTrasporto",""));
			
			//controlla campo=NumeroColli
			String strNumeroColli = null;
			try{ strNumeroColli = Integer.toString(datiTrasporto.getNumeroColli());} catch(Exception ex){};
			if ((Integer.toString(Utility.INT_VAL_ERR).equals(strNumeroColli)) || ((strNumeroColli!=null)&&(strNumeroColli.length()>3)))
				retVal.put(prefix + ".NumeroColli", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroColliTrasporto", ""));
			
			//controlla campo=Descrizione
			if((!"".equals(datiTrasporto.getDescrizione())) && (datiTrasporto.getDescrizione().length()>100))
				retVal.put(prefix + ".DescrizioneTrasporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneTrasporto", ""));
			
			//controlla campo=UnitaMisuraPeso
			if((!"".equals(datiTrasporto.getUnitaMisuraPeso())) && (datiTrasporto.getUnitaMisuraPeso().length()>10))
				retVal.put(prefix + ".UnitaMisuraPeso", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUnitaMisuraPesoTrasporto", ""));
			
			//controlla campo=PesoLordo
			String strPesoLordo = null;
			try {strPesoLordo = StringUtility.getStrFromDouble(datiTrasporto.getPesoLordo(), 2, ".", "");} catch(Exception ex) {};
			if(strPesoLordo!=null && (strPesoLordo.length()<4 || strPesoLordo.length()>7 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strPesoLordo)))
				retVal.put(prefix + ".PesoLordo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPesoLordoTrasporto", ""));
			
			//controlla campo=PesoNetto
			String strPesoNetto = null;
			try {strPesoNetto = StringUtility.getStrFromDouble(datiTrasporto.getPesoNetto(), 2, ".", "");} catch(Exception ex) {};
			if(strPesoNetto!=null && (strPesoNetto.length()<4 || strPesoNetto.length()>7|| StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strPesoNetto)))
				retVal.put(prefix + ".PesoNetto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPesoNettoTrasporto", ""));
			
			//controlla campo=DataOraRitiro/DataInizioTrasporto
			if((!"".equals(datiTrasporto.getDataOraRitiro()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataOraRitiro(), "yyyy-MM-dd'T'HH:mm:ss"))))
				retVal.put(prefix + ".DataOraRitiro", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraRitiroTrasporto", ""));
			if((!"".equals(datiTrasporto.getDataInizioTrasporto()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataInizioTrasporto(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".DataOraRitiro", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraRitiroTrasporto", ""));
			
			//controlla campo=IndirizzoResa
			if(!StringUtility.isVuoto(datiTrasporto.getIndirizzoResa())) {
				if("".equals(datiTrasporto.getIndirizzoResa().getNazione()))
					retVal.put(prefix + ".NazioneIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getCap())) || (datiTrasporto.getIndirizzoResa().getCap().length()>5))
					retVal.put(prefix + ".CapIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getComune()))||(datiTrasporto.getIndirizzoResa().getComune().length()>60))
					retVal.put(prefix + ".ComuneIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getIndirizzo()))||(datiTrasporto.getIndirizzoResa().getIndirizzo().length()>60))
					retVal.put(prefix + ".IndirizzoIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoIndirizzoResa", ""));
				if((!"".equals(datiTrasporto.getIndirizzoResa().getNumeroCivico()))&&(datiTrasporto.getIndirizzoResa().getNumeroCivico().length()>8))
					retVal.put(prefix + ".NumeroCivicoIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoIndirizzoResa", ""));
				if((!"".equals(datiTrasporto.getIndirizzoResa().getProvincia()))&&(datiTrasporto.getIndirizzoResa().getProvincia().length()>2))
					retVal.put(prefix + ".ProvinciaIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaIndirizzoResa", ""));
			}
			
			//controlla campo=DataOraConsegna
			if((!"".equals(datiTrasporto.getDataOraConsegna()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataOraConsegna(), "yyyy-MM-dd'T'HH:mm:ss"))))
				retVal.put(prefix + ".DataOraConsegna", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraConsegnaTrasporto", ""));
			
		}
		
		return retVal;
	}

}
