package it.jalrara.logica;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class GestioneFattureXML {

	public HashMap<String,String> getConfigurazioneFatturaXML(Connection conn, GestioneConfigurazione gestConf){
		LinkedList listaChiavi = new LinkedList();
		
		listaChiavi.add("ENABLE_GENERA_XML");
		
		listaChiavi.add("FATTXML_CODICE_PAESE_TRASMITTENTE");
		listaChiavi.add("FATTXML_ID_CODICE_TRASMITTENTE");
		listaChiavi.add("FATTXML_TELEFONO_TRASMITTENTE");
		listaChiavi.add("FATTXML_MAIL_TRASMITTENTE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE");
		listaChiavi.add("FATTXML_NOME_CEDENTE");
		listaChiavi.add("FATTXML_COGNOME_CEDENTE");
		listaChiavi.add("FATTXML_CODICE_PAESE");
		listaChiavi.add("FATTXML_PARTITA_IVA");
		listaChiavi.add("FATTXML_CODICE_FISCALE");
		listaChiavi.add("FATTXML_TITOLO_CEDENTE");
		listaChiavi.add("FATTXML_CODEROI_CEDENTE");
		listaChiavi.add("FATTXML_NAZIONE_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_INDIRIZZO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_CITTA_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_CAP_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_PROVINCIA_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_NUM_CIVICO_SEDE_CEDENTE");
		
		listaChiavi.add("FATTXML_NAZIONE_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_INDIRIZZO_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_CITTA_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_CAP_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_PROVINCIA_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_NUM_CIVICO_STABILE_ORGANIZZAZIONE");
		
		listaChiavi.add("FATTXML_TELEFONO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_FAX_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_MAIL_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_RIFERIMENTO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_PROV_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_NUM_ISCR_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_DATA_ISCR_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_PROV_REA_CEDENTE");
		listaChiavi.add("FATTXML_COD_SOC_UNICO_REA_CEDENTE");
		listaChiavi.add("FATTXML_NUM_ISCR_REA_CEDENTE");
		listaChiavi.add("FATTXML_STA_LIQUIDA_REA_CEDENTE");
		listaChiavi.add("FATTXML_CAP_SOCIALE_REA_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_REGIME_FISCALE_CEDENTE");
		listaChiavi.add("FATTXML_COD_ESIGIBILITA_IVA_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_1_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_2_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_3_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_TIPO_RITENUTA_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_RITENUTA_CEDENTE");
		listaChiavi.add("FATTXML_COD_CAUSALE_PAY_RITENUTA_CEDENTE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_NOME_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_COGNOME_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODICE_PAESE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_PARTITA_IVA_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODICE_FISCALE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_TITOLO_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODEROI_RAPPRESENTANTE_FISCALE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE_TERZO_INTERM");
		listaChiavi.add("FATTXML_NOME_TERZO_INTERM");
		listaChiavi.add("FATTXML_COGNOME_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODICE_PAESE_TERZO_INTERM");
		listaChiavi.add("FATTXML_PARTITA_IVA_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODICE_FISCALE_TERZO_INTERM");
		listaChiavi.add("FATTXML_TITOLO_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODEROI_TERZO_INTERM");
		
		listaChiavi.add("FATTXML_COD_TIPO_SOGGETTO_EMITTENTE");
		listaChiavi.add("FATTXML_ID_UNIVOCO");
		listaChiavi.add("FATTXML_MAIL_PEC");
		listaChiavi.add("FATTXML_MAIL_PEC_SDI");
		listaChiavi.add("FATTXML_CODICE_DESTINATARIO");
		
		listaChiavi.add("FATTXML_PEC_AUTH_USER");
		listaChiavi.add("FATTXML_PEC_AUTH_PWD");
		listaChiavi.add("FATTXML_PEC_POP_HOST");
		listaChiavi.add("FATTXML_PEC_POP_PORT");
		listaChiavi.add("FATTXML_PEC_SMTP_HOST");
		listaChiavi.add("FATTXML_PEC_SMTP_PORT");
		
		
		HashMap<String,String> retVal = gestConf.getConfigFromListaChiave(conn, "*" , listaChiavi);
		
		
		// se manca qualche chiave la inserisco comunque con valore vuoto
		Iterator iLista = listaChiavi.iterator();
		while (iLista.hasNext()){
			String key = (String) iLista.next();
			if (!retVal.containsKey(key)){
				retVal.put(key, "");
			}
		}
		
		// se trovo qualche valore nullo lo inizializzo a vuoto
		Iterator iMap = retVal.keySet().iterator();
		while (iMap.hasNext()){
			String key = (String) iMap.next();
			String value = retVal.get(key);
			if (value == null){
				retVal.put(key, "");
			}
		}
		
		
		return retVal;
		
	}
	
}
