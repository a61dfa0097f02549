package it.jalrara.logica;

import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Promemoria;
import it.jalrara.bean.Utente;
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

public class GestioneDocInput {
	
	// ***** FORM *********
	
	public HashMap getMappaDatiDocInputSearchPerForm(DocumentoInput docIn)
	{
		HashMap retVal = new HashMap();
		
		if(docIn != null)
		{
			retVal.put("idObjectRifSearch", Integer.toString(docIn.getIdObjectRif()));
			retVal.put("nomeObjectRifSearch", docIn.getNomeObjectRif());
			
			retVal.put("codiceDocSearch", docIn.getCodiceDoc());
			
			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");
			if(docIn.getContatto() != null)
			{
				if(docIn.getContatto() instanceof Cliente)
				{
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer.toString(((Cliente) docIn.getContatto()).getId()));
					retVal.put("codiceClienteSearch", ((Cliente) docIn.getContatto()).getCodice());
				}
				else if(docIn.getContatto() instanceof Fornitore)
				{
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put("idFornitoreSearch", Integer.toString(((Fornitore) docIn.getContatto()).getId()));
					retVal.put("codiceFornitoreSearch", ((Fornitore) docIn.getContatto()).getCodice());
				}
			}
			
			String data = docIn.getDataEmissione() != null ? docIn.getDataEmissione() : "";
			String data2 = data;
			if(data.contains("-"))
	        {
	            String strTmp[] = data.split("-");
	            data = strTmp.length > 0 ? strTmp[0] : "";
	            data2 = strTmp.length > 1 ? strTmp[1] : "";
	        }
			retVal.put("dataEmissioneIni", StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			retVal.put("dataEmissioneFine", StringUtility.getDataFromTimeStamp(data2, "dd-MM-yyyy"));
			
			String dataSca = "";
			if(docIn.getListaDocScadenze() != null)
			{
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze()); 
				dataSca = docScadSearch.getDataScadenza() != null ? docScadSearch.getDataScadenza() : "";
			}
			
			String dataSca2 = dataSca;
			if(dataSca.contains("-"))
	        {
	            String strTmp[] = dataSca.split("-");
	            dataSca = strTmp.length > 0 ? strTmp[0] : "";
	            dataSca2 = strTmp.length > 1 ? strTmp[1] : "";
	        }
			retVal.put("dataScadenzaIni", StringUtility.getDataFromTimeStamp(dataSca, "dd-MM-yyyy"));
			retVal.put("dataScadenzaFine", StringUtility.getDataFromTimeStamp(dataSca2, "dd-MM-yyyy"));
			
			String dataEvaso = "";
			if(docIn.getListaDocScadenze() != null)
			{
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze());
				dataEvaso = docScadSearch.getDataEvaso() != null ? docScadSearch.getDataEvaso() : "";
			}
			
			String dataEvaso2 = dataEvaso;
			String filtroDataEvasoNO = "NO";
			if(dataEvaso.contains("-"))
	        {
	            String strTmp[] = dataEvaso.split("-");
	            dataEvaso = strTmp.length > 0 ? strTmp[0] : "";
	            dataEvaso2 = strTmp.length > 1 ? strTmp[1] : "";
	            if("".equals(dataEvaso) && "".equals(dataEvaso2)){
	            	filtroDataEvasoNO = "SI";
	            }
	            
	        }
			retVal.put("dataEvasoIni", StringUtility.getDataFromTimeStamp(dataEvaso, "dd-MM-yyyy"));
			retVal.put("dataEvasoFine", StringUtility.getDataFromTimeStamp(dataEvaso2, "dd-MM-yyyy"));
			retVal.put("dataEvasoNO", filtroDataEvasoNO);
			
			int idMyBancaSearch = -1;
			if(docIn.getListaDocScadenze() != null)
			{
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze());
				idMyBancaSearch = docScadSearch.getMyBanca() != null ? docScadSearch.getMyBanca().getId() : -1;
			}
			retVal.put("idMyBancaSearch", Integer.toString(idMyBancaSearch));
			
			retVal.put("descrizioneSearch", docIn.getDescrizione());
		}
		
		return retVal;
	}

	public HashMap getMappaDatiCentriCostoPerForm(DocumentoInputCentri docCentri)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		if(docCentri != null)
		{
			retVal.put("id", Integer.toString(docCentri.getId()));
			retVal.put("idDocInput", Integer.toString(docCentri.getIdDocInput()));
			
			if(docCentri.getCentroCosto() != null){
				retVal.put("idCentroCosto", Integer.toString(docCentri.getCentroCosto().getId()));
				retVal.put("codiceCentroCosto", docCentri.getCentroCosto().getCodice());
				retVal.put("nomeCentroCosto", docCentri.getCentroCosto().getNome());
				retVal.put("descrCentroCosto", docCentri.getCentroCosto().getDescrizione());
			}
			retVal.put("descrizione", docCentri.getDescrizione());
			retVal.put("imponibile", StringUtility.getStrFromDouble(docCentri.getImponibile()));
			retVal.put("iva", StringUtility.getStrFromDouble(docCentri.getIva()));
			retVal.put("totale", StringUtility.getStrFromDouble(docCentri.getTotale()));
			retVal.put("owner", docCentri.getOwner());
			retVal.put("timeStampCreazione", docCentri.getTimeStampCreazione());
			retVal.put("timeModifica", docCentri.getTimeStampModifica());
		}
		
		return retVal;
	}
	
	public HashMap getMappaDatiScadenzePerForm(DocumentoInputScadenze docScad)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		if(docScad != null)
		{
			retVal.put("id", Integer.toString(docScad.getId()));
			retVal.put("idDocInput", Integer.toString(docScad.getIdDocInput()));
			retVal.put("descrizione", docScad.getDescrizione());
			retVal.put("dataScadenza", StringUtility.getDataFromTimeStamp(docScad.getDataScadenza(), "dd-MM-yyyy"));
			retVal.put("dataEvaso", StringUtility.getDataFromTimeStamp(docScad.getDataEvaso(), "dd-MM-yyyy"));
			retVal.put("totale", StringUtility.getStrFromDouble(docScad.getTotale()));
			if(docScad.getMyBanca() != null){
				retVal.put("idMyBanca", Integer.toString(docScad.getMyBanca().getId()));
				retVal.put("codiceBanca", docScad.getMyBanca().getCodice());
			}
			retVal.put("generaPromemoria", docScad.getGeneraPromemoria());
			retVal.put("owner", docScad.getOwner());
			retVal.put("timeStampCreazione", docScad.getTimeStampCreazione());
			retVal.put("timeModifica", docScad.getTimeStampModifica());
		}
		
		return retVal;
	}
	
	

	public HashMap getElencoInfoDocumentoInputGiaPresenti(Connection conn, DocumentoInput docIn, ResourceBundle rb)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		return retVal;
	}

	
	public HashMap getElencoInfoDocumentoInputNonValidi(Connection conn, DocumentoInput docIn, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();
		try
		{
			// 1) data di emissione mancante o scadenze precedenti alla data di emissione
			if("".equals(docIn.getDataEmissione()))
			{
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.inserireDataEmissione", "");
				retVal.put("dataEmissione", msg);
			}
			else
			{
				long dataEmissioneTS = Long.parseLong(docIn.getDataEmissione());
				boolean dataScadPecedente = false;
				if (docIn.getListaDocScadenze() != null)
				{
					Iterator iSC = docIn.getListaDocScadenze().keySet().iterator();
					while (iSC.hasNext()) 
					{
						DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSC.next());
						long dataScadenzaTS = Long.parseLong(docScad.getDataScadenza());
						if(dataScadenzaTS < dataEmissioneTS){
							dataScadPecedente = true;
						}
					}
				}
				if(dataScadPecedente)
				{
					String msg = StringUtility.getStrLocale(rb, "gestDocIn.dataScadenzePrecedenti", "");
					retVal.put("dataScadenza_1", msg);
				}
			}
			
			// 2) centri di costo sono di tipo diverso
			GestioneSettaggi gestSett = new GestioneSettaggi();
			LinkedHashMap mappaCentriCosto = new LinkedHashMap();
			try
			{
				mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, true, true);
			}
			catch(SQLException sql)
			{
				sql.printStackTrace();
			}
			double totaleDoc = docIn.getTotaleDoc();
			double totaleCentri = 0.0;
			String tipoCentro = "";
			boolean tipoCentroDiversi = false;
			if (docIn.getListaDocCentriCosto() != null)
			{
				Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();	
				while (iCC.hasNext()) 
				{
					DocumentoInputCentri docCentro = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
					totaleCentri = Utility.arrotonda(totaleCentri + docCentro.getImponibile() + docCentro.getIva(), 2);
					
					try
					{
						String tipoRead = ((CentroCosto) mappaCentriCosto.get(docCentro.getCentroCosto().getId())).getTipo();
						if("".equals(tipoCentro)){
							tipoCentro = tipoRead;
						}
						if(!tipoCentro.equals(tipoRead)){
							tipoCentroDiversi = true;
						}
						tipoCentro = tipoRead;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			if(tipoCentroDiversi)
			{
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.centriDiCostoTipiDiversi", "");
				retVal.put("input_centro", msg);
			}
			
			// 3) la somma delle scadenze non e' uguale al totale documento
			double totaleScadenze = 0.0;
			if (docIn.getListaDocScadenze() != null){
				Iterator iSC = docIn.getListaDocScadenze().keySet().iterator();	
				while (iSC.hasNext()) 
				{
					DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSC.next());
					totaleScadenze = Utility.arrotonda(totaleScadenze + docScad.getTotale(), 2);
				}
			}
			
			if(totaleDoc != totaleCentri || totaleDoc != totaleScadenze)
			{
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.totaliIncongruenti", "");
				retVal.put("totaleDoc", msg);
			}
			
		}
		catch(NullPointerException npE)
		{
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestDocIn.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	public boolean generaPromemoriaScadenze(Connection conn, DocumentoInput docIn, Utente user)
	{
		boolean retVal = true;
		
		String strTime = Long.toString(System.currentTimeMillis());
		
		GestioneEventi gestEvent = new GestioneEventi();
		if(docIn != null && docIn.getListaDocScadenze() != null)
		{
			Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
			while (iScad.hasNext()) 
			{
				DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iScad.next());
				if("SI".equals(docScad.getGeneraPromemoria()))
				{
					// **** EVENTO ***************************************************************
					Evento evento = new Evento();
					evento.setId(-1);
					evento.setIdObjectRif(docIn.getId());
					evento.setNomeObjectRif("DocInput");
					evento.setTitolo(docIn.getCodiceDoc());
					evento.setAllDay("SI");
					evento.setDataInizio(docScad.getDataScadenza());
					evento.setDataFine(docScad.getDataScadenza());
					
					evento.setTipoContatto("");
					evento.setIdContatto(-1);
					if(docIn.getContatto() != null)
					{
						if(docIn.getContatto() instanceof Cliente)
						{
							evento.setTipoContatto("Cliente");
							evento.setIdContatto(((Cliente) docIn.getContatto()).getId());
						}
						else if(docIn.getContatto() instanceof Fornitore)
						{
							evento.setTipoContatto("Fornitore");
							evento.setIdContatto(((Fornitore) docIn.getContatto()).getId());
						}
					}
					
					LinkedList listaPromemoria = new LinkedList();
					
					Promemoria promMail1gg = new Promemoria();
					promMail1gg.setIdEvento(evento.getId());
					promMail1gg.setTipo("MAIL_PROM");
					promMail1gg.setParametro(user.getMail());
					promMail1gg.setIdUnitaMisuraAnticipo(4);
					promMail1gg.setValoreAnticipo(1);
					promMail1gg.setOwner(user.getIdUser());
					promMail1gg.setTimeStampCreazione(strTime);
					listaPromemoria.add(promMail1gg);
					
					Promemoria promMail7gg = (Promemoria) Utility.clone(promMail1gg);
					promMail7gg.setValoreAnticipo(7);
					listaPromemoria.add(promMail7gg);
					
					Promemoria promNoty1gg = (Promemoria) Utility.clone(promMail1gg);
					promNoty1gg.setTipo("NOTIFY_PROM");
					promNoty1gg.setParametro("");
					promNoty1gg.setValoreAnticipo(1);
					listaPromemoria.add(promNoty1gg);
					
					Promemoria promNoty7gg = (Promemoria) Utility.clone(promNoty1gg);
					promNoty7gg.setValoreAnticipo(7);
					listaPromemoria.add(promNoty7gg);
					
					evento.setListaPromemoria(listaPromemoria);
					evento.setRipetizione(null);
					evento.setDescrizione(docIn.getDescrizione());
					evento.setOwner(user.getIdUser());
					try
					{
						int idEvento =  gestEvent.insertEventoReturnID(conn, evento, null);
						evento.setId(idEvento);
						
						if(evento.getId() <= 0)
						{
							retVal = false;
						}
					}
					catch(SQLException sqlE)
					{
						retVal = false;
						sqlE.printStackTrace();
					}
				}// fine if generaPromemoria
			}
		}
		
		return retVal;
	}
	
	
	
	
	
	// ***** UTILITY ***********************************************************
	
	
	
	public String getDataInizioDocInTS(Connection conn)
	throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT IFNULL(MIN(dataEmissione), UNIX_TIMESTAMP(NOW())) AS dataInizio ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataInizio");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	public String getDataUltimaDocInTS(Connection conn)
	throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT IFNULL(MAX(dataEmissione), UNIX_TIMESTAMP(NOW())) AS dataUltima ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataUltima");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	public String getDataScadUltimaDocInTS(Connection conn)
	throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT MAX(dataScadenza) AS dataUltima ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataUltima");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	public String getTipoDocIn(DocumentoInput docIn)
	{
		String retVal = "";
		
		if(docIn != null && docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty())
		{
			DocumentoInputCentri docCentro = (DocumentoInputCentri) Utility.getFirstObjectFromMappa(docIn.getListaDocCentriCosto());
			if(docCentro != null && docCentro.getCentroCosto() != null) {
				retVal = docCentro.getCentroCosto().getTipo();
			}
		}
		
		return retVal;
	}
	
}
