package it.jalrara.logica;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFattureXML {

	/*
	 * Controlla il dettaglio pagamento di una fattura elettronica e restituisce, per ogni campo non valido,
	 * il messaggio localizzato indicizzato con prefix + "." + nome del campo.
	 */
	public HashMap getElencoInfoDettaglioPagamentoNonValidi(Connection conn, GestioneSettaggi gestSet, DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento, String prefix, ResourceBundle rb){
		
		HashMap retVal = new HashMap();

		if (StringUtility.isVuoto(dettaglioPagamento)){
			retVal.put(prefix+".DatiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioPagamentoDatiPagamento",""));
		}else{
			// Beneficiario: Stringa, max 200 (Nome e Cognome o Ragione Sociale)
			if (!"".equals(dettaglioPagamento.getBeneficiario())){
				if (dettaglioPagamento.getBeneficiario().length()>200){
					retVal.put(prefix+".Beneficiario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoBeneficiarioDatiPagamento",""));
				}
			}

			// ModalitaPagamento: deve essere uno dei tipi di pagamento configurati
			if ("".equals(dettaglioPagamento.getModalitaPagamento())){
				retVal.put(prefix+".ModalitaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaModalitaPagamentoDatiPagamento",""));
			}else{
				LinkedList listModalitaPagamento = new LinkedList();

				Iterator iter = gestSet.getListaTipiPagamentoTemp().iterator();
				while(iter.hasNext()){
					String[] array = (String[])iter.next();
					String codice = array[0];
					listModalitaPagamento.add(codice);
				}

				if (!listModalitaPagamento.contains(dettaglioPagamento.getModalitaPagamento())){
					retVal.put(prefix+".ModalitaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoModalitaPagamentoDatiPagamento",""));
				}
			}

			// DataRiferimentoTerminiPagamento: YYYY-MM-DD, data di inizio dei termini di pagamento
			if (!"".equals(dettaglioPagamento.getDataRiferimentoTerminiPagamento())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataRiferimentoTerminiPagamento(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataRiferimentoTerminiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataRiferimentoTerminiPagamentoDatiPagamento",""));
				}
			}

			// GiorniTerminiPagamento: numerico, max 4
			String strGiorniTerminiPagamento = null;
			try{
				strGiorniTerminiPagamento = Integer.toString(dettaglioPagamento.getGiorniTerminiPagamento());
			}catch(Exception ex_){
				//ok è possibile...
			}
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strGiorniTerminiPagamento) || (strGiorniTerminiPagamento!=null && strGiorniTerminiPagamento.length()>4)){
				retVal.put(prefix+".GiorniTerminiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoGiorniTerminiPagamentoDatiPagamento",""));
			}

			// DataScadenzaPagamento: YYYY-MM-DD, data entro la quale deve essere effettuato il pagamento
			if (!"".equals(dettaglioPagamento.getDataScadenzaPagamento())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataScadenzaPagamento(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataScadenzaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataScadenzaPagamentoDatiPagamento",""));
				}
			}

			// ImportoPagamento: obbligatorio, decimale da 4 a 15 caratteri
			String strImportoPagamento = null;
			try{
				strImportoPagamento = StringUtility.getStrFromDouble(dettaglioPagamento.getImportoPagamento(),2,".","");
			}catch(Exception ex_){
				// importo assente: segnalato sotto
			}

			if (strImportoPagamento==null || (StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strImportoPagamento)) || strImportoPagamento.length()<4 || strImportoPagamento.length()>15){
				retVal.put(prefix+".ImportoPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoPagamentoDatiPagamento",""));
			}


			// CodUfficioPostale: Stringa, max 20
			if (!"".equals(dettaglioPagamento.getCodUfficioPostale())){
				if (dettaglioPagamento.getCodUfficioPostale().length()>20){
					retVal.put(prefix+".CodUfficioPostale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodUfficioPostaleDatiPagamento",""));
				}
			}

			// CognomeQuietanzante: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getCognomeQuietanzante())){
				if (dettaglioPagamento.getCognomeQuietanzante().length()>60){
					retVal.put(prefix+".CognomeQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeQuietanzanteDatiPagamento",""));
				}
			}

			// NomeQuietanzante: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getNomeQuietanzante())){
				if (dettaglioPagamento.getNomeQuietanzante().length()>60){
					retVal.put(prefix+".NomeQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeQuietanzanteDatiPagamento",""));
				}
			}

			// CFQuietanzante: Stringa, max 16 (Codice Fiscale persona fisica)
			if (!"".equals(dettaglioPagamento.getCFQuietanzante())){
				if (dettaglioPagamento.getCFQuietanzante().length()>16){
					retVal.put(prefix+".CFQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCFQuietanzanteDatiPagamento",""));
				}
			}

			// TitoloQuietanzante: Stringa, da 2 a 10
			if (!"".equals(dettaglioPagamento.getTitoloQuietanzante())){
				if (dettaglioPagamento.getTitoloQuietanzante().length()<2 || dettaglioPagamento.getTitoloQuietanzante().length()>10){
					retVal.put(prefix+".DatiPagamenTitoloQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloQuietanzanteDatiPagamento",""));
				}
			}

			// IstitutoFinanziario: Stringa, max 80
			if (!"".equals(dettaglioPagamento.getIstitutoFinanziario())){
				if (dettaglioPagamento.getIstitutoFinanziario().length()>80){
					retVal.put(prefix+".IstitutoFinanziario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIstitutoFinanziarioDatiPagamento",""));
				}
			}

			// IBAN: Stringa, da 15 a 34
			if (!"".equals(dettaglioPagamento.getIBAN())){
				if (dettaglioPagamento.getIBAN().length()<15 || dettaglioPagamento.getIBAN().length()>34){
					retVal.put(prefix+".IBAN", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIBANDatiPagamento",""));
				}
			}

			// ABI: numerico, max 5
			String strABI = null;
			try{
				strABI = Integer.toString(dettaglioPagamento.getABI());
			}catch(Exception ex_){
				//ok è possibile...
			}
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strABI) || (strABI!=null && strABI.length()>5)){
				retVal.put(prefix+".ABI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoABIDatiPagamento",""));
			}

			// CAB: numerico, max 5
			String strCAB = null;
			try{
				strCAB = Integer.toString(dettaglioPagamento.getCAB());
			}catch(Exception ex_){
				//ok è possibile...
			}
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strCAB) || (strCAB!=null && strCAB.length()>5)){
				retVal.put(prefix+".CAB", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCABDatiPagamento",""));
			}

			// BIC: da 8 a 11
			if (!"".equals(dettaglioPagamento.getBIC())){
				if (dettaglioPagamento.getBIC().length()<8 || dettaglioPagamento.getBIC().length()>11){
					retVal.put(prefix+".BIC", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoBICDatiPagamento",""));
				}
			}

			// ScontoPagamentoAnticipato: decimale da 4 a 15 caratteri
			String strScontoPagamentoAnticipato = null;
			try{
				strScontoPagamentoAnticipato = StringUtility.getStrFromDouble(dettaglioPagamento.getScontoPagamentoAnticipato(),2,".","");
			}catch(Exception ex_){
				// campo facoltativo: assente
			}
			if (strScontoPagamentoAnticipato!=null && (strScontoPagamentoAnticipato.length()<4 || strScontoPagamentoAnticipato.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strScontoPagamentoAnticipato) )){
				retVal.put(prefix+".ScontoPagamentoAnticipato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoScontoPagamentoAnticipatoDatiPagamento",""));
			}

			// DataLimitePagamentoAnticipato: YYYY-MM-DD
			if (!"".equals(dettaglioPagamento.getDataLimitePagamentoAnticipato())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataLimitePagamentoAnticipato(), "yyyy-MM-dd"))){
					retVal.put(prefix+".LimitePagamentoAnticipato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoLimitePagamentoAnticipatoDatiPagamento",""));
				}
			}

			// PenalitaPagamentiRitardati: decimale da 4 a 15 caratteri
			String strPenalitaPagamentiRitardati = null;
			try{
				strPenalitaPagamentiRitardati = StringUtility.getStrFromDouble(dettaglioPagamento.getPenalitaPagamentiRitardati(),2,".","");
			}catch(Exception ex_){
				// campo facoltativo: assente
			}
			if (strPenalitaPagamentiRitardati!=null && (strPenalitaPagamentiRitardati.length()<4 || strPenalitaPagamentiRitardati.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strPenalitaPagamentiRitardati) )){
				retVal.put(prefix+".PenalitaPagamentiRitardati", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPenalitaPagamentiRitardatiDatiPagamento",""));
			}

			// DataDecorrenzaPenale: YYYY-MM-DD
			if (!"".equals(dettaglioPagamento.getDataDecorrenzaPenale())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataDecorrenzaPenale(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataDecorrenzaPenale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDecorrenzaPenaleDatiPagamento",""));
				}
			}

			// CodicePagamento: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getCodicePagamento())){
				if (dettaglioPagamento.getCodicePagamento().length()>60){
					retVal.put(prefix+".CodicePagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodicePagamentoDatiPagamento",""));
				}
			}
		}

		return retVal;
	}

}
