package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class GestioneAttivita {

	public int getContatoreSchAttFromId(Connection conn, int id) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = rs.getInt("contatore");
			}
		}  finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}
		return retVal;
	}

	public int getUltimoContatoreSchAttInserito(Connection conn, String anno) throws SQLException{
		int retVal = 0;

		int idUltimaSchAtt = getUltimoIdSchAttInserito(conn, anno);
		if (idUltimaSchAtt != -1) {
			int ultimoContatore = getContatoreSchAttFromId(conn, idUltimaSchAtt);
			if (ultimoContatore >= 0) {
				retVal = ultimoContatore;
			}
		}
		else {
			LinkedList list = getElencoIDAttivita(conn, new HashMap(), null);
			if (list.isEmpty()){
				int numInitSchAtt = 0;
				retVal = numInitSchAtt;
			}
		}
		return retVal;
	}

	public String getNumeroSchAtt(Connection conn, int contatore, String anno) throws SQLException {
		String retVal = "";
		try{
			retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);
		} catch (Exception e) {}
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String prefissoSchAtt = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_SCH_ATT");
		String suffissoSchAtt = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_SCH_ATT");
		if(prefissoSchAtt != null){
			prefissoSchAtt = prefissoSchAtt.replaceAll("\\$YYYY", "20" + anno);
			prefissoSchAtt = prefissoSchAtt.replaceAll("\\$YY", anno);
			retVal = prefissoSchAtt + retVal;
		}
		if(suffissoSchAtt != null){
			suffissoSchAtt = suffissoSchAtt.replaceAll("\\$YYYY", "20" + anno);
			suffissoSchAtt = suffissoSchAtt.replaceAll("\\$YY", anno);
			retVal += suffissoSchAtt;
		}
		return retVal;
	}

	public HashMap getNuovoContatoreAndNumeroSchAtt(Connection conn, int id, String anno, ResourceBundle rb) throws SQLException {

		HashMap retVal = new HashMap();
		int nuovoContatore = getUltimoContatoreSchAttInserito(conn, anno) + 1;
		String nuovoNumeroSchAtt = getNumeroSchAtt(conn, nuovoContatore, anno);

		if (-1 != id){
			SchedaAttivita schAttivita = getSchedaAttivitaFromId(conn, id, rb);
			if (schAttivita != null) {
				String annoORIG = StringUtility.getYearFromTimeStamp(schAttivita.getData(), 2);
				if ( anno.equals(annoORIG) ){
					nuovoContatore = schAttivita.getContatore();
					nuovoNumeroSchAtt = schAttivita.getNumero();
				}
			}
		}

		retVal.put("contatore", Integer.toString(nuovoContatore));
		retVal.put("numero", nuovoNumeroSchAtt);
		return retVal;
	}

	public SchedaAttivita getSchedaAttivitaDemo(Connection conn, ResourceBundle rb) throws SQLException {
		SchedaAttivita retVal = new SchedaAttivita();
		retVal.setAnno("20");
		retVal.setTipologia("ORDINARIA");
		retVal.setContratto("CONTRATTO");
		retVal.setData(StringUtility.getTimeStampFromData("01-01-2017", "dd-MM-yyyy"));
		retVal.setDataDDT("12-10-2019");
		retVal.setDescIntervento("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setDescRicambiExtra("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setDescStato("descrizione stato");
		retVal.setImpianto("nome Impianto");
		retVal.setModello("modello");
		retVal.setNumero("numero");
		retVal.setNumeroDDT("numeroDDT");
		retVal.setProblema("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setTecnico("Tecnico");
		retVal.setSerialNumber("S/N");
		retVal.setStato(getStatoSchedaAttivitaFromId(4, rb));
		retVal.setDescStato(" desc stato");

		Sede sede = new Sede();
		sede.setIndirizzo("via indirizzo");
		sede.setCitta("nome Citta");
		sede.setCap("12345");
		sede.setProvincia("AB");
		sede.setTelefono("012.345.678");
		sede.setFax("012.345.678");
		sede.setNazione("Italia");
		sede.setMail("mailEsempio@telecom.com");
		sede.setMobile("012.345.678");
		sede.setRiferimento("riferimento");
		sede.setResponsabile("responsabile");
		sede.setMailResponsabile("mail.responsabile@mail.it");
		sede.setDistanzaKm(25d);
		sede.setOreViaggio(1d);
		retVal.setSedeAttivita(sede);

		return retVal;
	}

	public HashMap caricaFileScheAttivitaFromSessione(Connection conn, String dirTemp, HashMap mappaFileSessione, ResourceBundle rb){

		File file = new File(dirTemp + File.separator + "SCHATTIVITATemplate");
		if (!file.exists()) {
			file.mkdir();
		}
		String path = file.getAbsoluteFile() + File.separator;
		HashMap mappaNomeFile = new HashMap();

		try {
			if (mappaFileSessione != null) {
				Iterator iMappa = mappaFileSessione.keySet().iterator();
				while (iMappa.hasNext()) {
					String chiave = (String)iMappa.next();
					String base64String = (String)mappaFileSessione.get(chiave);
					String[] strings = base64String.split(",");

					String extension = "jpg";
					if ("data:image/jpeg;base64".equals(strings[0]) ){
						extension = "jpeg";
					}
					else if ("data:image/png;base64".equals(strings[0]) ){
						extension = "png";
					}

					String nomeFile = path;
					String nomeFileUnivoco = chiave + Long.toString(System.currentTimeMillis()) + "." + extension;
					nomeFile += nomeFileUnivoco;

					mappaNomeFile.put(chiave, nomeFileUnivoco);
					byte[] data = DatatypeConverter.parseBase64Binary(strings[1]);
					File fileWrite = new File(nomeFile);
					OutputStream out = new FileOutputStream(fileWrite);
					out.write(data);
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mappaNomeFile;
	}

	public ByteArrayOutputStream creaPDFSchedaAttivita(Connection c, String urlContext, String dirTemp, ResourceBundle rb, Attivita attivita, HashMap mappaFirmeSchedaAttivita){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "SCH_ATT.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "SCH_ATT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateScheAttivitaFromFileDB(c, dirTemp, rb);
		HashMap mappaPathFirme = caricaFileScheAttivitaFromSessione(c, dirTemp, mappaFirmeSchedaAttivita, rb);
		
		GestioneUtente gestUtente = new GestioneUtente();
		LinkedHashMap mappaUtenti = new LinkedHashMap();
		try{
			mappaUtenti = gestUtente.getElencoUtenti(c, rb);
		} catch (Exception e){}

		SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
		schAttExtraSearch.setIdUser(null);
		schAttExtraSearch.setData(null);
		schAttExtraSearch.setIdObjectRif((attivita.getSchedaAttivita() != null) ? attivita.getSchedaAttivita().getId() : -1);
		schAttExtraSearch.setNomeObjectRif("SchedaAttivita");
		schAttExtraSearch.setChiave(null);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", schAttExtraSearch);
		LinkedHashMap mappaSchAttExtra = new LinkedHashMap();
		try{
			mappaSchAttExtra = getMappaSchAttExtraFromListaID(c, getElencoIdSchAttExtra(c, mappaFiltri), rb);
		} catch (Exception e){}
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//"sistemo" i caratteri speciali
		attivita.setSchedaAttivita(this.sistemaCaratteriSpecialiSchAtt(attivita.getSchedaAttivita()));
		HashMap mappaReplace = getMappaReplaceSchedaAttivita(c, attivita, rb);
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));

		HashMap mappaTotaliCorpo = new HashMap();

		String htmlCorpo = this.getCorpoSchedaAttivita_modMappaTotali(template_rigaCorpo, attivita, mappaUtenti, mappaSchAttExtra, mappaTotaliCorpo);
		mappaReplace.putAll(mappaTotaliCorpo);

		//inserisco i nomi dei file delle firme
		mappaReplace.put("{#firmaCliente}", ((mappaPathFirme.get("firmaCliente") != null) ? mappaPathFirme.get("firmaCliente") : "&nbsp;"));
		mappaReplace.put("{#firmaTecnico}", ((mappaPathFirme.get("firmaTecnico") != null) ? mappaPathFirme.get("firmaTecnico") : "&nbsp;"));

		HashMap mappaPathImgReplace = new HashMap();
		mappaPathImgReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		htmlCorpo = StringUtility.sostituisciValoriMappa(htmlCorpo, mappaPathImgReplace);
		mappaReplace.put("{#divCorpo}", ((htmlCorpo.isEmpty()) ? "&nbsp;" : htmlCorpo));

		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		ITextRenderer renderer;
		
		try {
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
			renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true); //font incorporati nel PDF
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();
			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);

			if (totalePagine > 1){
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true); //font incorporati nel PDF
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();
				
				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				Utility.concatPDFs(pageSize, pdfs, baosOut, false);	
			}
			else{
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				stamper.close();
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}

		return baosOut;
	}

}
