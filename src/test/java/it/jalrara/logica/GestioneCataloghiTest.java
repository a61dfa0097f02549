/*
 * Drives catalog and cart PDF generation from XHTML templates stored in the archive, plus the
 * deletion rules for catalogs and templates that are still in use. Static helpers create a
 * template with its file, an article, a catalog and a catalog entry copied from an article, and
 * pagine extracts the text of every PDF page in order. All the helpers stamp records with admin's
 * id, so they depend on prepara having run first. The tests check how articles are spread over
 * pages by slot count and template, hidden prices, page numbering, placeholder images, and null
 * results for malformed templates.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCatalogo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Carrello;
import it.jalrara.bean.Catalogo;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Template;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneCataloghiTest extends DbTest {

	/**
	 * Static, so one temporary directory is shared by every test in the class; creaPDF gets it
	 * both as a URI and as a path.
	 */
	@TempDir
	static Path dir;

	/**
	 * Loaded once in prepara; every helper reads admin.getIdUser(), so none can run before it.
	 */
	static Utente admin;
	static GestioneCataloghi gestCat = new GestioneCataloghi();
	static GestioneTemplate gestTemp = new GestioneTemplate();

	// pagina di catalogo con due articoli
	static final String PAGINA_DUE = "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><head><style>@page { size: A4; }</style></head><body>"
			+ "<h1>{#nomeCatalogo}</h1><p>{#descrizioneCatalogo}</p>"
			+ "<div {#visibile-1}><img src=\"{#immagine-1}\"/><p>Art {#codice-1} {#nome-1} prezzo {#prezzoIva-1} {#unitaMisuraCodice-1}</p></div>"
			+ "<div {#visibile-2}><p>Art {#codice-2} {#nome-2} prezzo {#prezzoIva-2} {#unitaMisuraCodice-2}</p></div>"
			+ "<p>Pagina {#pagenumber} di {#pagecount}</p></body></html>";
	// pagina di catalogo con un solo articolo in evidenza
	static final String PAGINA_UNO = "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><body>"
			+ "<p>In evidenza {#nome-1}: {#descrizione-1}</p><p>Pagina {#pagenumber} di {#pagecount}</p></body></html>";

	@BeforeAll
	static void prepara() throws Exception {
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
	}

	/**
	 * numeroObj is the number of article slots per page; the XHTML is stored as the file of the
	 * new template id under CATALOGO.template.
	 */
	static int nuovoTemplate(String nome, int numeroObj, String xhtml) throws Exception {
		Template template = new Template();
		template.setNome(nome);
		template.setDescrizione(nome);
		template.setNumeroObj(numeroObj);
		template.setStato(gestTemp.getStatoTemplateFromId(1, rb));
		template.setTipo("CATALOGO");
		template.setOwner(admin.getIdUser());
		template.setOwnerModifica(admin.getIdUser());
		int id = gestTemp.insertTemplateReturnID(conn, template);
		salvaFileDB(id, "CATALOGO.template", "CATALOGO.template.html", xhtml);
		return id;
	}

	// file caricato nell'archivio come lo carica la pagina dei template
	static Articolo nuovoArticolo(String codice, String nome, double prezzo) throws Exception {
		Articolo articolo = new Articolo();
		articolo.setCodice(codice);
		articolo.setNome(nome);
		articolo.setDescrizione("Descrizione di " + nome);
		articolo.setTipo("ARTICOLO");
		// Takes the first unit of measure in the list returned; articles are inserted here without
		// the validation used elsewhere.
		articolo.setUnitaMisura((UnitaMisura) new GestioneSettaggi().getElencoUnitaMisura(conn, rb, true).values().iterator().next());
		articolo.setPrezzoBase(prezzo);
		articolo.setOwner(admin.getIdUser());
		articolo.setOwnerModifica(admin.getIdUser());
		articolo.setId(new GestioneArticoli().insertArticoloReturnID(conn, articolo, new HashMap(), new HashMap()));
		return articolo;
	}

	static int nuovoCatalogo(String nome, int idTemplateDefault) throws Exception {
		Catalogo catalogo = new Catalogo();
		catalogo.setNome(nome);
		catalogo.setDescrizione("Articoli per la stagione");
		catalogo.setIdTemplateDefault(idTemplateDefault);
		catalogo.setOwner(admin.getIdUser());
		catalogo.setOwnerModifica(admin.getIdUser());
		// Validation must pass before insertion, so a failing test points at the catalog fields.
		assertTrue(gestCat.getElencoInfoCatalogoNonValidi(catalogo, rb).isEmpty());
		return gestCat.insertCatalogoReturnID(conn, catalogo);
	}

	// l'articolo entra nel catalogo come copia dell'anagrafica
	static int aggiungiArticolo(int idCatalogo, Articolo articolo, int idTemplate) throws Exception {
		// The catalog entry is built from the article bean; idTemplate -1 leaves the entry on the
		// catalog's default template, as the grouping test shows.
		ArticoloCatalogo artCat = gestCat.getArticoloCatalogoFromArticolo(conn, articolo, rb);
		artCat.setIdCatalogo(idCatalogo);
		artCat.setIdTemplate(idTemplate);
		return gestCat.insertArticoloCatalogoReturnID(conn, artCat);
	}

	static String[] pagine(byte[] pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		PdfTextExtractor estrattore = new PdfTextExtractor(reader);
		// PdfReader pages are numbered from 1, so array slot i holds page i + 1.
		String[] retVal = new String[reader.getNumberOfPages()];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = estrattore.getTextFromPage(i + 1);
		}
		return retVal;
	}

	@Test
	void catalogoPdfDaTemplate() throws Exception {
		// Three articles at two per page give two pages: two on the first, one on the second.
		int idTemplate = nuovoTemplate("Due per pagina", 2, PAGINA_DUE);
		int idCatalogo = nuovoCatalogo("Catalogo Primavera", idTemplate);
		aggiungiArticolo(idCatalogo, nuovoArticolo("CAT-A", "Rastrello", 12.5), -1);
		aggiungiArticolo(idCatalogo, nuovoArticolo("CAT-B", "Vanga", 20), -1);
		aggiungiArticolo(idCatalogo, nuovoArticolo("CAT-C", "Zappa", 18.9), -1);

		// The last argument true prints prices; false makes them "---".
		byte[] pdf = gestCat.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, idCatalogo, true).toByteArray();
		String[] pagine = pagine(pdf);
		assertEquals(2, pagine.length);
		assertTrue(pagine[0].contains("Catalogo Primavera"), pagine[0]);
		// Prices come out with two decimals: 12.5 becomes 12.50 and 20 becomes 20.00.
		assertTrue(pagine[0].contains("Art CAT-A Rastrello prezzo 12.50"), pagine[0]);
		assertTrue(pagine[0].contains("Art CAT-B Vanga prezzo 20.00"), pagine[0]);
		assertTrue(pagine[0].contains("Pagina 1 di 2"), pagine[0]);
		// la seconda pagina ha un solo articolo: il secondo posto resta nascosto
		assertTrue(pagine[1].contains("Art CAT-C Zappa prezzo 18.90"), pagine[1]);
		assertTrue(pagine[1].contains("Pagina 2 di 2"), pagine[1]);
		// No {# placeholder may survive, including those of the empty second slot.
		assertFalse(pagine[1].contains("{#"), pagine[1]);
		// articoli senza foto: l'immagine segnaposto dell'archivio (PNG 1x1) e' scritta accanto al template e finisce nel PDF
		PdfDictionary xObject = new PdfReader(pdf).getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertNotNull(xObject, "nessuna immagine nel PDF");
		// Takes the first key of the page's XObject dictionary and resolves it, since the entry
		// can be an indirect reference.
		PdfDictionary immagine = (PdfDictionary) PdfReader.getPdfObject(xObject.get((PdfName) xObject.getKeys().iterator().next()));
		assertEquals(PdfName.IMAGE, immagine.get(PdfName.SUBTYPE));
		assertEquals(1, immagine.getAsNumber(PdfName.WIDTH).intValue());
	}

	@Test
	void pagineRaggruppatePerTemplateEPrezziNascosti() throws Exception {
		int idDue = nuovoTemplate("Due", 2, PAGINA_DUE);
		int idUno = nuovoTemplate("Evidenza", 1, PAGINA_UNO);
		int idCatalogo = nuovoCatalogo("Catalogo Estate", idDue);
		aggiungiArticolo(idCatalogo, nuovoArticolo("EST-A", "Ombrellone", 45), -1);
		// Only EST-B uses the one-slot template; the other two fall back to the catalog default.
		aggiungiArticolo(idCatalogo, nuovoArticolo("EST-B", "Sdraio", 30), idUno);
		aggiungiArticolo(idCatalogo, nuovoArticolo("EST-C", "Telo", 9), -1);

		// i due articoli del template di default stanno nella stessa pagina, l'articolo in evidenza nella sua
		String[] pagine = pagine(gestCat.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, idCatalogo, false).toByteArray());
		assertEquals(2, pagine.length);
		assertTrue(pagine[0].contains("Art EST-A Ombrellone prezzo ---"), pagine[0]);
		assertTrue(pagine[0].contains("Art EST-C Telo prezzo ---"), pagine[0]);
		assertTrue(pagine[1].contains("In evidenza Sdraio: Descrizione di Sdraio"), pagine[1]);
		assertTrue(pagine[1].contains("Pagina 2 di 2"), pagine[1]);
	}

	@Test
	void cancellazioneDiCatalogoETemplateUsati() throws Exception {
		int idTemplate = nuovoTemplate("Da cancellare", 2, PAGINA_DUE);
		int idCatalogo = nuovoCatalogo("Catalogo Autunno", idTemplate);
		int idArtCat = aggiungiArticolo(idCatalogo, nuovoArticolo("AUT-A", "Scopa", 7), -1);

		// catalogo con articoli: non si cancella
		assertFalse(gestCat.checkDeleteCatalogo(conn, idCatalogo));
		assertNotNull(gestCat.getCatalogoFromId(conn, idCatalogo, rb));
		// template usato: viene disabilitato, non cancellato
		assertTrue(gestTemp.checkDeleteTemplateCatalogo(conn, idTemplate));
		assertEquals(2, gestTemp.getTemplateFromId(conn, idTemplate, rb).getStato().getId());

		// Once its only article is removed, the catalog can be deleted, and then the template is
		// no longer used and really disappears.
		assertTrue(gestCat.deleteArticoloCatalogoFromId(conn, idCatalogo, idArtCat));
		assertTrue(gestCat.checkDeleteCatalogo(conn, idCatalogo));
		assertNull(gestCat.getCatalogoFromId(conn, idCatalogo, rb));
		assertTrue(gestTemp.checkDeleteTemplateCatalogo(conn, idTemplate));
		assertNull(gestTemp.getTemplateFromId(conn, idTemplate, rb));
	}

	@Test
	void carrelloPdfDaTemplate() throws Exception {
		salvaTemplate("CARRELLO.template", "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><body>"
				+ "<p>Ordine di {#cliente} ({#codiceCliente}) preparato da {#nomeUtente} il {#data}</p>"
				+ "<table>{#divCorpo}</table><p>Totale {#totaleCarrello}</p></body></html>");
		// The row template is repeated once per cart line inside {#divCorpo}.
		salvaTemplate("CARRELLO.templateRiga", "<tr><td>{#codiceArt} {#nomeArt}</td><td>{#quantitaArt} {#unitaMisuraArt}</td>"
				+ "<td>{#prezzoArt}</td><td>{#totaleArt}</td></tr>");
		GestioneClienti gestCli = new GestioneClienti();
		Cliente cliente = new Cliente();
		cliente.setCodice("CAR01");
		cliente.setNome("Anna");
		cliente.setCognome("Bianchi");
		cliente.setContributoIntegrativo("NO");
		cliente.setStato(gestCli.getStatoClienteFromId(1, rb));
		cliente.setOwner(admin.getIdUser());
		cliente.setId(gestCli.insertClienteReturnID(conn, cliente));
		// Re-read from the database so the bean holds the stored fields used in the header.
		cliente = gestCli.getClienteFromId(conn, cliente.getId(), rb);

		Carrello carrello = new Carrello();
		carrello.setOwner(admin.getIdUser());
		// Lines are keyed by article id, each holding the article with its quantity.
		LinkedHashMap righe = new LinkedHashMap();
		Articolo rete = nuovoArticolo("CAR-A", "Rete", 3.35);
		Articolo paletto = nuovoArticolo("CAR-B", "Paletto", 2.5);
		righe.put(rete.getId(), articoloQta(rete, 3));
		righe.put(paletto.getId(), articoloQta(paletto, 4));
		carrello.setMappaArticoliCarrello(righe);

		GestioneCarrello gestCarrello = new GestioneCarrello();
		String[] pagine = pagine(gestCarrello.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, carrello, cliente, true).toByteArray());
		assertEquals(1, pagine.length);
		assertTrue(pagine[0].contains("Ordine di Anna Bianchi (CAR01) preparato da admin"), pagine[0]);
		assertTrue(pagine[0].contains("CAR-A Rete"), pagine[0]);
		// 3 x 3.35 = 10.05, 4 x 2.50 = 10.00
		assertTrue(pagine[0].contains("10.05"), pagine[0]);
		// The total is the sum of the line totals: 10.05 + 10.00 = 20.05.
		assertTrue(pagine[0].contains("Totale 20.05"), pagine[0]);

		// senza prezzi
		pagine = pagine(gestCarrello.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, carrello, cliente, false).toByteArray());
		// Without prices both the total and the line amounts disappear, so 10.05 must be absent
		// too.
		assertTrue(pagine[0].contains("Totale ---"), pagine[0]);
		assertFalse(pagine[0].contains("10.05"), pagine[0]);

		// template non valido (tag non chiuso): nessun PDF
		salvaTemplate("CARRELLO.template", "<html><body><p>Ordine di {#cliente}</body></html>");
		// Saving the unclosed template replaces the valid one, and creaPDF returns null.
		assertNull(gestCarrello.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, carrello, cliente, true));
	}

	static ArticoloQta articoloQta(Articolo articolo, double qta) {
		ArticoloQta retVal = new ArticoloQta();
		retVal.setArticolo(articolo);
		retVal.setQta(qta);
		return retVal;
	}
}
