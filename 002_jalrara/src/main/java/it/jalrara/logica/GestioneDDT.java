package it.jalrara.logica;

import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

@SuppressWarnings({"rawtypes", "unchecked"})

public class GestioneDDT {

	//Restituisce l'ID dell'ultimo DDT per contatore in assoluto per un gruppo, un tipo ed un anno specificati
	public int getUltimoIdDDTInserito(Connection conn, String gruppo, String tipoDDT, String annoDDT) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			boolean breakNumDDT = true;
			try
			{
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				breakNumDDT = !"false".equalsIgnoreCase(gestConf.getConfigFromChiave(conn,"*","BREAK_NUM_DDT"));
			}
			catch(Exception e)
			{
				breakNumDDT = true;
			}

			//Valori dei parametri della query, nell'ordine dei segnaposto
			List<String> params = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE 1=1 ");
			if (breakNumDDT)
			{
				if (!"".equals(annoDDT)) {
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
					params.add(annoDDT);
				}
				else
				{
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
					sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) from ").append(StringUtility.getNomeTable("ddt")).append(") ");
				}
			}
			if (tipoDDT != null) {
				sb.append("and tipo = ? ");
				params.add(tipoDDT);
			}
			if (gruppo != null) {
				sb.append("and gruppo = ? ");
				params.add(gruppo);
			}
			
			sth = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++)
				sth.setString(i + 1, params.get(i));
			rs = sth.executeQuery();
			
			int count = 0;
			while (rs.next()) {

				int idDDT = rs.getInt("id");
				int contatore = rs.getInt("contatore");
				
				if (contatore > count)
				{
					retVal = idDDT;
					count = contatore;
				}

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}

	//Restituisce l'ID del DDT per contatore, un gruppo, un tipo ed un anno specificati
	private int getIdDDTFromContatore(Connection conn, int contatore, String gruppo, String tipoDDT, String annoDDT) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			//Valori dei parametri della query dopo il contatore, nell'ordine dei segnaposto
			List<String> params = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE ");
			sb.append("contatore = ? ");
			if (!"".equals(annoDDT)) {
				sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
				params.add(annoDDT);
			}
			if (tipoDDT != null) {
				sb.append("and tipo = ? ");
				params.add(tipoDDT);
			}
			if (gruppo != null) {
				sb.append("and gruppo = ? ");
				params.add(gruppo);
			}
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, contatore);
			for (int i = 0; i < params.size(); i++)
				sth.setString(i + 2, params.get(i));
			rs = sth.executeQuery();

			while (rs.next()) {

				retVal = rs.getInt("id");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}

	//Restituisce l'ID del DDT precedente al DDT di cui è specificato l'ID
	private int getIdDDTPrecedente(Connection conn, int idDDT, ResourceBundle rb) {

		int retVal = -1;

		try {

			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, idDDT, rb);
			if (docDDT != null) {

				int contatorePrecc = docDDT.getContatore() - 1;
				String anno = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
				retVal = this.getIdDDTFromContatore(conn, contatorePrecc, docDDT.getGruppo(), docDDT.getTipo(), anno);

			}

		} catch (SQLException sqlE) {

			;

		}

		return retVal;

	}

	//Restituisce l'ID del DDT successivo al DDT di cui è specificato l'ID
	private int getIdDDTSuccessivo(Connection conn, int idDDT, ResourceBundle rb) {

		int retVal = -1;

		try {

			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, idDDT, rb);
			if (docDDT != null) {

				int contatoreSucc = docDDT.getContatore() + 1;
				String anno = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
				retVal = this.getIdDDTFromContatore(conn, contatoreSucc, docDDT.getGruppo(), docDDT.getTipo(), anno);

			}

		} catch (SQLException sqlE) {

			;

		}

		return retVal;

	}

	//Restituisce il contatore del DDT corrispondente all'ultimo documento di quel gruppo, tipo ed anno più alto (l'ultimo in assoluto)
	public int getUltimoContatoreDDTInserito(Connection conn, String gruppo, String tipoDDT, String annoDDT) throws SQLException {

		int retVal = 0;

		//Prelevo l'ultimo ID DDT per gruppo, tipo ed anno
		int ultimoIdDDTInserito = this.getUltimoIdDDTInserito(conn, gruppo, tipoDDT, annoDDT);
		if (ultimoIdDDTInserito != -1) {

			int contatore = this.getContatoreDDTFromId(conn, ultimoIdDDTInserito);	
			if (contatore >= 0)
				retVal = contatore;

		}
		//Non ho trovato DDT, probabilmente non esiste per quel gruppo un doc inserito nell'anno specificato
		else {

			int numInitDDT = 0;

			//Controllo se esiste un DDT per quel gruppo ed in caso non esista uso il valore di NUMERO_INIT_DDT rimuovendo sempre 1
			//(l'ID iniziale del DDT).
			DocumentoDDT ddtSearch = new DocumentoDDT();
			ddtSearch.setGruppo(gruppo);
			if (this.getElencoIdDDT(conn, ddtSearch, null, "and", "").isEmpty()) {				

				GestioneConfigurazione gestConf = new GestioneConfigurazione();

				try {

					String sep = !"".equals(gruppo) ? "_" : "";					
					String nomeColonnaConfig = "NUMERO_INIT_DDT" + sep + gruppo;
					numInitDDT = Integer.parseInt(gestConf.getConfigFromChiave(conn,"*",nomeColonnaConfig));
					numInitDDT--;

				} catch (Exception e) {

					numInitDDT = 0;

				}

			}

			retVal = numInitDDT;

		}

		return retVal;

	}

	//Restituisce il numero del DDT così come mi deve essere fornito in Emissioni DDT
	public String getNumeroDDT(Connection conn, int contatore, String gruppo, String tipoDDT, String annoDDT) throws SQLException {

		String retVal = "";

		//Riempio con zeri
		try {

			retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);

		} catch (Exception e) { ; }

		//Se è un S.I. anticipo con 'SI'
		String tipo = tipoDDT.equals("SI") ? "SI" : "";

		tipo += !"".equals(gruppo) ? !"".equals(tipo) ? "-" + gruppo : gruppo : "";

		retVal += !"".equals(tipo) ? "/" + tipo : "";

		GestioneConfigurazione gestConf = new GestioneConfigurazione();

		//Prefisso
		String prefissoDDT = gestConf.getConfigFromChiave(conn,"*","PREFISSO_DDT");
		if (prefissoDDT != null) {

			prefissoDDT = prefissoDDT.replaceAll("\\$YYYY", "20"+annoDDT);
			prefissoDDT = prefissoDDT.replaceAll("\\$YY", annoDDT);
			retVal = prefissoDDT + retVal;

		}

		//Suffisso
		String suffissoDDT = gestConf.getConfigFromChiave(conn,"*","SUFFISSO_DDT");
		if (suffissoDDT != null) {

			suffissoDDT = suffissoDDT.replaceAll("\\$YYYY", "20"+annoDDT);
			suffissoDDT = suffissoDDT.replaceAll("\\$YY", annoDDT);
			retVal += suffissoDDT;

		}
		
		return retVal;

	}		

	//Restituisce il contatore del prossimo DDT con annessa stringa del numero così come deve essere fornito
	public HashMap getNuovoContatoreAndNumeroDDT(Connection conn, int id, String gruppo, String tipo, String anno, ResourceBundle rb) throws SQLException {

		HashMap retVal = new HashMap();

		//Prelevo l'ultimo contatore inserito per un doc di quel tipo e gruppo e nell'anno richiesto
		int nuovoContatore = this.getUltimoContatoreDDTInserito(conn, gruppo, tipo, anno)+1;

		String nuovoNumeroDDT = this.getNumeroDDT(conn, nuovoContatore, gruppo, tipo, anno);

		if (-1 != id) {

			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, id, rb);
			if (docDDT != null) {

				String annoORIG = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);

				//Se ero in un ddt del medesimo gruppo, tipo ed anno non lo cambio!!! 
				if (gruppo.equals(docDDT.getGruppo()) && tipo.equals(docDDT.getTipo()) && anno.equals(annoORIG)) {

					nuovoContatore = docDDT.getContatore();
					nuovoNumeroDDT = docDDT.getNumero();

				}

			}

		}

		retVal.put("contatore",Integer.toString(nuovoContatore));
		retVal.put("numero",nuovoNumeroDDT);

		return retVal;

	}

	//Verifica se numero e contatore del DDT fornito sono allineati con quanto previsto dall'aggiornamento
	public boolean isNumeroDDTAllineato(Connection conn, DocumentoDDT docDDT, ResourceBundle rb) {

		boolean retVal = false;

		try {

			String annoDDT = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
			HashMap mappaNewCount = this.getNuovoContatoreAndNumeroDDT(conn, docDDT.getId(), docDDT.getGruppo(), docDDT.getTipo(), annoDDT, rb);
			int nuovoContatore = Integer.parseInt((String)mappaNewCount.get("contatore"));
			String numeroDDT = (String)mappaNewCount.get("numero");
			if (nuovoContatore == docDDT.getContatore() && docDDT.getNumero().equals(numeroDDT)) {

				retVal = true;

			}

		} catch (Exception e) { retVal = false; }

		return retVal;

	}
	
	//Restituisce la data in formato testo del DDT di cui si passa l'ID
	public String getDataDDTFromId(Connection conn, int id) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;

		String retVal = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT data ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while (rs.next()) {

				retVal = rs.getString("data");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il contatore del DDT di cui si passa l'ID
	public int getContatoreDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while (rs.next()) {

				retVal = rs.getInt("contatore");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce l'anno ed il link del pdf del DDT di cui si passa l'ID
	public HashMap getAnnoLinkPDFDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		HashMap retVal = new HashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT anno, linkPDF ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while (rs.next()) {

				retVal.put("anno",rs.getString("anno"));
				retVal.put("linkPDF",rs.getString("linkPDF"));

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il tipo di destinatario del DDT di cui si passa l'ID
	public String getTipoDestinatarioDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		String retVal = new String();

		try {

			//Prelevo la mappa delle causali per capire se gestiscono i ddt
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, null, false);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idCausaleMagazzino, idDestinatario ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while (rs.next()) {

				int idDestinatario = rs.getInt("idDestinatario");
				//Prelevo l'ID primario della causale di magazzino del DDT
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				//Ricavo l'oggetto causale magazzino corrispondente all'ID
				CausaleMagazzino causMag = (CausaleMagazzino)mappaCausale.get(new Integer(idCausaleMagazzino));

				if (causMag != null) {

					//Controllo se l'oggetto causale di magazzino gestisce i propri DDT
					if (causMag.isForDDT() && "for".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {

						retVal = "Fornitore";

					}
					else if (causMag.isForDDT() && "cli".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {

						retVal = "Cliente";

					}

				}

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il nome da voler dare all'archivio PDF del DDT corrispondente (es. DDT_I01_13.pdf)
	public String getNomePdfDDT(DocumentoDDT docDDT) {

		String retVal = "DDT.pdf";

		if (docDDT != null) {

			String numeroDDT = docDDT.getNumero().replaceAll("/","_");

			retVal = "DDT_" + numeroDDT + "_" + docDDT.getAnno() + ".pdf";

		}

		return retVal;
		
	}

} // end class
