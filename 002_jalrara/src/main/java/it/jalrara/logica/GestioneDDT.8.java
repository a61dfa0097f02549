package it.jalrara.logica;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class GestioneDDT {

	//id temporaneo ricavato dai millisecondi correnti senza le prime 4 cifre
	public int getIdArticoloTempForArticoloDDT() {
		int retVal = Integer.parseInt(Long.toString(System.currentTimeMillis()).substring(4));
		return retVal;
	}

	/*DELETE METHODS*/
	public boolean deleteArticoloDDTFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from " + StringUtility.getNomeTable("DDTarticoli") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try{ sth.close(); sth = null; }catch(Exception e){sth = null; }
		}
		return retVal;
	}

	/*INSERT METHODS*/
	public boolean insertArticoloDDT(Connection conn, ArticoloDDT articoliDDT) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("(idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			int count = 1;
			sthInsert.setInt(count++, articoliDDT.getIdDDT());
			sthInsert.setInt(count++, articoliDDT.getIdArticolo());
			sthInsert.setString(count++, articoliDDT.getCodiceArticolo());
			sthInsert.setString(count++, articoliDDT.getTipo());
			sthInsert.setString(count++, articoliDDT.getDescrizione());
			int idUnitaMisura = -1;
			if(articoliDDT.getUnitaMisura() != null) {
				idUnitaMisura = articoliDDT.getUnitaMisura().getId();
			}
			sthInsert.setInt(count++, idUnitaMisura);
			sthInsert.setDouble(count++, articoliDDT.getPrezzoBase());
			sthInsert.setDouble(count++, articoliDDT.getImponibile());
			sthInsert.setDouble(count++, articoliDDT.getSconto());
			sthInsert.setDouble(count++, articoliDDT.getQta());
			int idAliquotaIva = -1;
			if(articoliDDT.getAliquotaIva() != null) {
				idAliquotaIva = articoliDDT.getAliquotaIva().getId();
			}
			sthInsert.setInt(count++, idAliquotaIva);
			sthInsert.setInt(count++, articoliDDT.getPosizione());
			sthInsert.setInt(count++, articoliDDT.getIdMagazzino());
			sthInsert.setString(count++, articoliDDT.getOwner());
			sthInsert.setString(count++, articoliDDT.getOwnerModifica());
			sthInsert.setString(count++, articoliDDT.getTimeStampCreazione());
			sthInsert.setString(count++, articoliDDT.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0) {
				retVal = true;
			}
		} finally {
			try{ sthInsert.close(); sthInsert = null; }catch(Exception e){ sthInsert = null; }
		}
		return retVal;

	}

	/*GET METHODS*/
	public String getLinkDDTPdfFromLinkPDF(Connection conn, String anno, String linkPDF) throws SQLException {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String pathRepositoryDDT = gestConf.getConfigFromChiave(conn, "*", "PATH_REPOSITORY_DDT");
		pathRepositoryDDT = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryDDT);
		String retVal = pathRepositoryDDT + File.separator + anno + File.separator + linkPDF;
		return retVal;
	}

	/*GET FORM METHODS*/
	//ArticoloDDT
	public HashMap getMappaDatiArticoloDDTPerForm(ArticoloDDT artDDT) throws SQLException {
		HashMap retVal = new HashMap();
		if(artDDT != null) {
			retVal.put("idARTDDT", Integer.toString(artDDT.getId()));
			retVal.put("codiceARTDDT", (artDDT.getCodiceArticolo() != null) ? artDDT.getCodiceArticolo().replaceAll(" ","&nbsp;") : "");
			retVal.put("tipoARTDDT", artDDT.getTipo());
			retVal.put("descrizioneARTDDT", artDDT.getDescrizione());
			if(artDDT.getUnitaMisura() != null) {
				retVal.put("idUnitaMisuraARTDDT", Integer.toString(artDDT.getUnitaMisura().getId()));
			}
			retVal.put("prezzoARTDDT", (artDDT.getPrezzoBase() < 0) ? "" :  StringUtility.getStrFromDouble(artDDT.getPrezzoBase()) );
			retVal.put("scontoARTDDT", (artDDT.getSconto() < 0) ? "" :  StringUtility.getStrFromDouble(artDDT.getSconto()) );
			retVal.put("imponibileARTDDT", (artDDT.getImponibile() < 0) ? "" : StringUtility.getStrFromDouble(artDDT.getImponibile()));
			retVal.put("qtaARTDDT", (artDDT.getQta() < 0) ? "0" : StringUtility.getStrFromDouble(artDDT.getQta()));
			if(artDDT.getAliquotaIva() != null) {
				retVal.put("idAliquotaIvaARTDDT", Integer.toString(artDDT.getAliquotaIva().getId()));
			}
			retVal.put("idMagazzinoARTDDT", Integer.toString(artDDT.getIdMagazzino()));
			retVal.put("owner", artDDT.getOwner());
			retVal.put("timeStampCreazione", artDDT.getTimeStampCreazione());
			retVal.put("timeModifica", artDDT.getTimeStampModifica());
		}
		return retVal;
	}

	public HashMap getElencoInfoArticoloDDTNonValidi(ArticoloDDT artDDT, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try {
			if(isBlank(artDDT)) {
				String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloDDT.vuoto", "");
				retVal.put("nullo", msg);
			}
		} catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloDDT.nullo", "");
			retVal.put("nullo",msg);
		}
		return retVal;
	}

	public boolean isBlank(ArticoloDDT artDDT) {
		StringBuilder sb = new StringBuilder();
		sb.append(artDDT.getIdArticolo());
		sb.append(artDDT.getCodiceArticolo());
		sb.append(artDDT.getDescrizione());
		sb.append(artDDT.getPrezzoBase());
		sb.append(artDDT.getImponibile());
		sb.append(artDDT.getSconto());
		if(artDDT.getUnitaMisura() != null && artDDT.getUnitaMisura().getId() != -1) {
			sb.append(artDDT.getUnitaMisura().getId());
		}
		if(artDDT.getAliquotaIva() != null && artDDT.getAliquotaIva().getId() != -1) {
			sb.append(artDDT.getAliquotaIva().getId());
		}
		return (sb.length() == 0);
	}

	//RelazioneStato
	public HashMap getElencoStatoDDT(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoDDT = new Stato();
		statoDDT.setId(4);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTAperto.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAperto.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		statoDDT = new Stato();
		statoDDT.setId(5);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTChiuso.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTChiuso.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		statoDDT = new Stato();
		statoDDT.setId(6);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTAnnullato.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAnnullato.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		return retVal;
	}

	//Stato
	public Stato getStatoDDTFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
			case 0:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
			case 4:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAperto.descrizione", ""));
				break;
			case 5:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTChiuso.descrizione", ""));
				break;
			case 6:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTAnnullato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAnnullato.descrizione", ""));
				break;
			default :
				retVal=null;
			}
		return retVal;
	}

	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, DocumentoDDT docDDT) {
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String strFileDB = "DDT.template";
		String template_xhtml = gestFileDB.getStringFromFileDB(c, strFileDB, rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "DDT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateDDTFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		//sistemo i caratteri speciali del documento
		docDDT = sistemaCaratteriSpecialiDDT(c, docDDT);
		HashMap mappaReplace = getMappaReplaceDDT(docDDT, rb);
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		//FINE -- SEGUE CORPO
		//corpo
		StringBuilder htmlCorpo = new StringBuilder();
		if(docDDT != null && docDDT.getMappaArticoli() != null && docDDT.getMappaArticoli().size() > 0) {
			Iterator iMappaArt = docDDT.getMappaArticoli().keySet().iterator();
			while(iMappaArt.hasNext()) {
				ArticoloDDT artDDT = (ArticoloDDT) docDDT.getMappaArticoli().get(iMappaArt.next());
				String strCodArt = "",
					   strDesc = "",
					   strUm = "",
					   strqta = "";
				if(artDDT != null) {
					if("NOTA".equals(artDDT.getTipo())) {
						strDesc	= StringUtility.aCapoToBR_html(artDDT.getDescrizione());
					} else {
						strCodArt = ("MERCE".equals(artDDT.getTipo())) ? "&nbsp;" : artDDT.getCodiceArticolo();
						strDesc	= StringUtility.aCapoToBR_html(artDDT.getDescrizione());
						strUm = (artDDT.getUnitaMisura() != null) ? artDDT.getUnitaMisura().getCodice() : "";
						strqta = StringUtility.getStrFromDouble(artDDT.getQta());
					}
				}
				HashMap mappaReplaceCorpo = new HashMap();
				mappaReplaceCorpo.put("{#codiceArt}", strCodArt);
				mappaReplaceCorpo.put("{#descrizioneArt}", strDesc);
				mappaReplaceCorpo.put("{#unitaMisuraArt}", strUm);
				mappaReplaceCorpo.put("{#quantitaArt}", strqta);
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				htmlCorpo.append(rigaCorpo);
			}
		} else {
			htmlCorpo.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		mappaReplace.put("{#divCorpo}", htmlCorpo.toString());
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);
		//creazione effettiva pdf a partire dal template_xhtml
		try {
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			//costruzione intestazioni per eventuali copie aggiuntive
			LinkedList listaCopie = new LinkedList();
			HashMap mappaReplaceCopie = new HashMap();
			if("LOCAL".equals("INCES")) {
				mappaReplaceCopie.put("{#descrizioneCopia}", "ORIGINALE PER IL DESTINATARIO");
				mappaReplaceCopie.put("{#coloreCopia}", "black");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER IL MITTENTE");
				mappaReplaceCopie.put("{#coloreCopia}", "#FF8A00");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER IL VETTORE");
				mappaReplaceCopie.put("{#coloreCopia}", "red");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER USO INTERNO AMMINISTRATIVO");
				mappaReplaceCopie.put("{#coloreCopia}", "green");
				listaCopie.add(mappaReplaceCopie);
			} else {
				listaCopie.add(mappaReplaceCopie);
			}
			ArrayList pdfsCopie = new ArrayList();
			String htmlCompletoOrig = htmlCompleto;
			String htmlSenzaFooterOrig = htmlSenzaFooter;
			Rectangle A4 = PageSize.A4;
			Iterator iCopie = listaCopie.iterator();
			while(iCopie.hasNext()) {
				htmlCompleto = htmlCompletoOrig;
				htmlSenzaFooter = htmlSenzaFooterOrig;
				HashMap mappaRepCopy = (HashMap)iCopie.next();
				htmlCompleto = StringUtility.sostituisciValoriMappa(htmlCompleto, mappaRepCopy);
				htmlSenzaFooter = StringUtility.sostituisciValoriMappa(htmlSenzaFooter, mappaRepCopy);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
				ITextRenderer renderer = new ITextRenderer();
				ITextFontResolver resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baos);
				baos.close();
				PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
				int totalePagine = inputPDF.getNumberOfPages();
				A4 = inputPDF.getPageSize(1);
				if(totalePagine > 1) {
					builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
					renderer = new ITextRenderer();
					resolver = renderer.getFontResolver();
					resolver.addFontDirectory(pathFileTemplate, true);
					renderer.setDocument(doc, urlContext);
					ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
					renderer.layout();
					renderer.createPDF(baosSenzaFooter);
					baosSenzaFooter.close();
					ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
					ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
					Utility.splitPDF(A4, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
					Utility.splitPDF(A4, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
					ArrayList pdfs = new ArrayList();
					pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
					pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
					Utility.concatPDFs(A4, pdfs, baosOut, false);
				} else {
					PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
					stamper.close();
				}
				pdfsCopie.add(new ByteArrayInputStream(baosOut.toByteArray()));
			}
			if(pdfsCopie.size() > 1) {
				Utility.concatPDFs(A4, pdfsCopie, baosOut, false);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return baosOut;
	}
}
