/*
 * Exercises articles against the test database through GestioneArticoli, GestioneTreeObj and
 * GestioneDistinta, using the connection and resource bundle inherited from DbTest. The helpers
 * nuovoArticolo, inserisci and componente build an article the way the form would, insert it only
 * after both validation checks come back empty, and describe one composition row. The tests then
 * read compositions back as maps and trees, search and reorder, update with a stale-timestamp
 * check, delete or disable, compute EAN-13 barcodes, and turn component quantities into grouped
 * totals and template-driven PDFs.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloDistinta;
import it.jalrara.bean.Distinta;
import it.jalrara.bean.TreeObj;
import it.jalrara.bean.TreeObjDb;
import it.jalrara.bean.Utente;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Articoli, composizione (GestioneTreeObj) e distinta base (GestioneDistinta). */
class GestioneArticoliTest extends DbTest {

	/**
	 * One instance serves every helper and test; each call gets the connection passed in
	 * explicitly.
	 */
	private final GestioneArticoli gestArt = new GestioneArticoli();

	// articolo come lo riempie il form
	Articolo nuovoArticolo(String codice, String nome) throws Exception {
		Articolo a = new Articolo();
		// The id stays -1 until insertion; the real id is what insertArticoloReturnID returns.
		a.setId(-1);
		a.setCodice(codice);
		a.setCodiceOriginale("");
		a.setNome(nome);
		a.setDescrizione("descrizione " + nome);
		a.setMarca("Acme");
		// State 1 is the state a new article starts in; validazioneECancellazione expects state 2
		// once a used article is disabled.
		a.setStato(gestArt.getStatoArticoloFromId(1, rb));
		a.setTipo("ARTICOLO");
		// A fresh barcode per article keeps inserisci from failing the duplicate check, which
		// flags a repeated barcode under barCodeART.
		a.setBarCode(gestArt.getNuovoBarCodeArticolo(conn));
		a.setBarCodeOriginale("");
		a.setDescrizioneAspetto("");
		a.setDescrizioneImballo("");
		a.setPrezzoBase(12.5);
		a.setCostoBase(7.25);
		// VAT rate looked up by code "22"; the kit test reads the same code back after insertion.
		a.setAliquotaIva(new GestioneSettaggi().getAliquotaIvaFromCodice(conn, "22", rb));
		a.setNote("");
		a.setOwner("1");
		a.setOwnerModifica("1");
		return a;
	}

	/**
	 * Both validation maps must be empty before the insert, so a duplicate code (compared ignoring
	 * case, see pz-1 vs PZ-1) fails here rather than inside the insert.
	 */
	int inserisci(Articolo a, HashMap componenti, HashMap alternativi) throws Exception {
		assertTrue(gestArt.getElencoInfoArticoloNonValidi(a, rb).isEmpty());
		assertTrue(gestArt.getElencoInfoArticoloGiaPresenti(conn, a, rb).isEmpty());
		int id = gestArt.insertArticoloReturnID(conn, a, componenti, alternativi);
		assertTrue(id > 0);
		return id;
	}

	/**
	 * idObj carries the component's article id as a string, and the tipo must match the tree type
	 * "DistintaArticolo" used when reading compositions back.
	 */
	static TreeObjDb componente(int idArticolo, double qta) {
		TreeObjDb t = new TreeObjDb();
		t.setId(-1);
		t.setIdObj(Integer.toString(idArticolo));
		t.setTipo("DistintaArticolo");
		t.setQta(qta);
		t.setOwnerModifica("1");
		return t;
	}

	@Test
	void inserisciComponiCercaAggiornaArticolo() throws Exception {
		int vite = inserisci(nuovoArticolo("VITE-M4", "Vite M4"), new HashMap(), new HashMap());
		int dado = inserisci(nuovoArticolo("DADO-M4", "Dado M4"), new HashMap(), new HashMap());
		int dadoAlt = inserisci(nuovoArticolo("DADO-M4-INOX", "Dado M4 inox"), new HashMap(), new HashMap());

		// kit composto da 4 viti e 4 dadi, con il dado inox come alternativo
		HashMap componenti = new LinkedHashMap();
		// The keys "c1", "c2" are only local labels: the map read back is keyed by the component's
		// article id string instead.
		componenti.put("c1", componente(vite, 4));
		componenti.put("c2", componente(dado, 4));
		HashMap alternativiDado = new LinkedHashMap();
		// Alternatives are keyed by the id of the component they replace (dado); the inner map
		// goes from alternative id to its composition row.
		alternativiDado.put(dadoAlt, componente(dadoAlt, 4));
		HashMap alternativi = new HashMap();
		alternativi.put(dado, alternativiDado);
		// getNuovoNumeroArticolo yields five digits (checked in barCodeEan13), so the code looks
		// like KIT plus five digits.
		String codiceKit = "KIT" + gestArt.getNuovoNumeroArticolo(conn);
		int kit = inserisci(nuovoArticolo(codiceKit, "Kit fissaggio"), componenti, alternativi);

		Articolo letto = gestArt.getArticoloFromId(conn, kit, null, rb);
		assertEquals(codiceKit, letto.getCodice());
		assertEquals(12.5, letto.getPrezzoBase(), 0.0001);
		assertEquals("22", letto.getAliquotaIva().getCodice());

		// composizione letta dal DB: componenti, quantita', alternativi; albero dalla radice
		LinkedHashMap comp = gestArt.getMappaTreeObjDbFromIdArticolo(conn, kit, "DistintaArticolo");
		assertEquals(2, comp.size());
		assertEquals(4, ((TreeObjDb) comp.get(Integer.toString(vite))).getQta(), 0.0001);
		LinkedHashMap alt = gestArt.getMappaAlternativiFromMappaComponenti(conn, comp);
		assertTrue(((LinkedHashMap) alt.get(dado)).containsKey(dadoAlt));
		GestioneTreeObj gestTree = new GestioneTreeObj();
		// setListaIdObj walks the tree root first, then children in insertion order, giving kit,
		// vite, dado; dadoAlt is absent, so alternatives are not part of this tree.
		TreeObj albero = gestTree.getTreeObjFromId(conn, gestTree.getIdRoot(conn, Integer.toString(kit), "DistintaArticolo"));
		LinkedList idObj = new LinkedList();
		gestTree.setListaIdObj(albero, idObj);
		assertEquals(java.util.Arrays.asList(Integer.toString(kit), Integer.toString(vite), Integer.toString(dado)), idObj);
		assertTrue(gestTree.getElencoIdObjConFigli(conn, "DistintaArticolo").contains(Integer.toString(kit)));

		// ricerca libera, per codice, per oggetto
		LinkedHashMap filtri = new LinkedHashMap();
		// Free-text search matches a fragment of the name.
		filtri.put("fSearch", "Kit fiss");
		assertTrue(gestArt.getElencoIdArticoli(conn, filtri, null, new HashMap()).contains(kit));
		filtri = new LinkedHashMap();
		// fCodice "M4" matches the three codes containing M4 but not the kit; oAsc sorts by code,
		// so DADO-M4 < DADO-M4-INOX < VITE-M4.
		filtri.put("fCodice", "M4");
		filtri.put("oCodice", "oAsc");
		LinkedList trovati = gestArt.getElencoIdArticoli(conn, filtri, null, new HashMap());
		assertFalse(trovati.contains(kit));
		assertTrue(trovati.indexOf(dado) >= 0 && trovati.indexOf(dado) < trovati.indexOf(dadoAlt) && trovati.indexOf(dadoAlt) < trovati.indexOf(vite), trovati.toString());
		// One bean per id found, so the map size equals the list size.
		assertEquals(trovati.size(), gestArt.getMappaArticoliFromListaID(conn, trovati, null, rb).size());

		// aggiornamento: nuova composizione con 6 viti soltanto, alternativi tolti
		HashMap nuovaComp = new LinkedHashMap();
		// The update replaces the whole composition: only vite remains with quantity 6, and the
		// empty alternatives map removes dadoAlt from every DistintaArticoloAlternativa tree.
		nuovaComp.put("c1", componente(vite, 6));
		letto.setNome("Kit fissaggio grande");
		assertTrue(gestArt.updateArticolo(conn, letto, nuovaComp, new HashMap()));
		assertEquals("Kit fissaggio grande", gestArt.getArticoloFromId(conn, kit, null, rb).getNome());
		comp = gestArt.getMappaTreeObjDbFromIdArticolo(conn, kit, "DistintaArticolo");
		assertEquals(1, comp.size());
		assertEquals(6, ((TreeObjDb) comp.get(Integer.toString(vite))).getQta(), 0.0001);
		assertTrue(gestTree.getElencoIdWithIdObj(conn, Integer.toString(dadoAlt), "DistintaArticoloAlternativa").isEmpty());
		assertFalse(gestArt.updateArticolo(conn, letto, nuovaComp, new HashMap())); // timeStampModifica ormai vecchio

		// xml per la pagina
		String xml = gestArt.getXmlArticolo(gestArt.getArticoloFromId(conn, kit, null, rb));
		// The XML is built from the reloaded bean; the price is still 12.5 because the update only
		// changed the name.
		assertTrue(xml.contains("<codice>" + codiceKit + "</codice>"), xml);
		assertTrue(xml.contains("<prezzoBase>12.5</prezzoBase>"), xml);
	}

	@Test
	void barCodeEan13() throws Exception {
		String bc = gestArt.getNuovoBarCodeArticolo(conn);
		assertTrue(bc.matches("800\\d{10}"), bc);
		int somma = 0;
		// EAN-13 weighting: digits at even positions count once, at odd positions three times,
		// over the first twelve digits.
		for (int i = 0; i < 12; i++) {
			somma += (bc.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		// Check digit is (10 - sum mod 10) mod 10: a sum of 57 gives 3, while a sum of 60 gives 0
		// because the outer mod maps 10 to 0.
		assertEquals((10 - somma % 10) % 10, bc.charAt(12) - '0');
		assertTrue(gestArt.getNuovoNumeroArticolo(conn).matches("\\d{5}"));
	}

	@Test
	void validazioneECancellazione() throws Exception {
		Articolo vuoto = nuovoArticolo("", "");
		vuoto.setBarCode("");
		// Each missing field yields its message under the field name plus "ART".
		HashMap msg = gestArt.getElencoInfoArticoloNonValidi(vuoto, rb);
		assertEquals(rb.getString("gestArticolo.inserireNome"), msg.get("nomeART"));
		assertEquals(rb.getString("gestArticolo.inserireBarCode"), msg.get("barCodeART"));
		assertEquals(rb.getString("gestArticolo.inserireCodice"), msg.get("codiceART"));

		Articolo primo = nuovoArticolo("PZ-1", "Pezzo");
		int idPezzo = inserisci(primo, new HashMap(), new HashMap());
		// Differs from PZ-1 only in case and reuses its barcode, so both the code and the barcode
		// are reported.
		Articolo doppio = nuovoArticolo("pz-1", "Pezzo doppio");
		doppio.setBarCode(primo.getBarCode());
		msg = gestArt.getElencoInfoArticoloGiaPresenti(conn, doppio, rb);
		assertEquals(rb.getString("gestArticolo.barCode"), msg.get("barCodeART"));
		assertEquals(rb.getString("gestArticolo.codice"), msg.get("codiceART"));

		// il pezzo usato in una composizione non si cancella: viene disabilitato
		HashMap comp = new HashMap();
		comp.put("c", componente(idPezzo, 2));
		int idAssieme = inserisci(nuovoArticolo("ASS-1", "Assieme"), comp, new HashMap());
		// checkDeleteArticolo returns true even though the used part is kept with state 2, so the
		// result alone does not tell deletion from disabling.
		assertTrue(gestArt.checkDeleteArticolo(conn, idPezzo));
		assertEquals(2, gestArt.getArticoloFromId(conn, idPezzo, null, rb).getStato().getId());
		assertFalse(gestArt.getElencoCodiciSimili(conn, "PZ-", true).contains("PZ-1"));

		// l'assieme non e' usato: si cancella con la sua composizione
		GestioneTreeObj gestTree = new GestioneTreeObj();
		assertTrue(gestArt.checkDeleteArticolo(conn, idAssieme));
		// The assembly is really gone: no bean, getIdRoot answers -1, and the part no longer
		// appears as a DistintaArticolo child.
		assertNull(gestArt.getArticoloFromId(conn, idAssieme, null, rb));
		assertEquals(-1, gestTree.getIdRoot(conn, Integer.toString(idAssieme), "DistintaArticolo"));
		assertTrue(gestTree.getElencoIdWithIdObj(conn, Integer.toString(idPezzo), "DistintaArticolo").isEmpty());
	}

	@Test
	void distintaBase(@TempDir File dirTemp) throws Exception {
		// A bicycle is 1 frame plus 2 wheels, a tricycle 3 wheels.
		int telaio = inserisci(nuovoArticolo("TEL-1", "Telaio"), new HashMap(), new HashMap());
		int ruota = inserisci(nuovoArticolo("RUO-1", "Ruota"), new HashMap(), new HashMap());
		HashMap comp = new LinkedHashMap();
		comp.put("t", componente(telaio, 1));
		comp.put("r", componente(ruota, 2));
		Articolo bici = nuovoArticolo("BICI-1", "Bicicletta");
		int idBici = inserisci(bici, comp, new HashMap());
		HashMap comp2 = new LinkedHashMap();
		comp2.put("r", componente(ruota, 3));
		int idTriciclo = inserisci(nuovoArticolo("TRIC-1", "Triciclo"), comp2, new HashMap());

		GestioneDistinta gestDist = new GestioneDistinta();
		Utente admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		LinkedHashMap mappaDistinte = new LinkedHashMap();
		// Each pair is {article id, quantity to build}: 5 bicycles, 2 tricycles; each Distinta is
		// filled with components, article beans and available quantities, with an empty warehouse
		// map.
		for (int[] ordine : new int[][] { { idBici, 5 }, { idTriciclo, 2 } }) {
			Distinta d = new Distinta();
			d.setOwner("1");
			d.setArticolo(gestArt.getArticoloFromId(conn, ordine[0], admin, rb));
			d.setQta(ordine[1]);
			d.setListaComponenti(gestDist.getlistaComponentiDistintaFromMappaComponenti(conn,
					gestArt.getMappaTreeObjDbFromIdArticolo(conn, ordine[0], "DistintaArticolo")));
			LinkedList idComp = new LinkedList(gestDist.getListaIdArticoliFromListaComponenti(d.getListaComponenti()));
			d.setMappaArticoliBeanAll(gestArt.getMappaArticoliFromListaID(conn, idComp, admin, rb));
			d.setMappaQtaDisponibiliAll(gestDist.getMappaQtaDisponibiliFromListaIdArticoli(conn, idComp, admin, rb));
			d.setMappaMagazzini(new LinkedHashMap());
			mappaDistinte.put(ordine[0], d);
		}

		// quantita' necessarie per 5 biciclette; un input oltre il necessario e' incongruente
		Distinta dBici = (Distinta) mappaDistinte.get(idBici);
		// Default input keys are "<id>_X_X", each holding the quantity per unit times 5: wheels 2
		// x 5 = 10, frame 1 x 5 = 5.
		LinkedHashMap qtaInput = gestDist.getMappaQtaInputDefaultFromlistaComponenti(dBici.getListaComponenti(), 5, -1);
		assertEquals(10.0, qtaInput.get(ruota + "_X_X"));
		assertEquals(5.0, qtaInput.get(telaio + "_X_X"));
		assertTrue(gestDist.getMappaIdTagIncongruenti(qtaInput, dBici.getListaComponenti(), 5, dBici.getMappaArticoliBeanAll(), rb).isEmpty());
		// 12 wheels exceed the 10 needed, so that key is reported as incongruent.
		qtaInput.put(ruota + "_X_X", 12.0);
		assertTrue(gestDist.getMappaIdTagIncongruenti(qtaInput, dBici.getListaComponenti(), 5, dBici.getMappaArticoliBeanAll(), rb).containsKey(ruota + "_X_X"));

		// distinte raggruppate: ruote 5*2 + 2*3
		Distinta insieme = gestDist.getMappeRaggruppateFromMappaDistinte(mappaDistinte);
		double ruote = 0;
		// Scans the grouped components for the wheel's article id and keeps its summed quantity.
		for (Object o : insieme.getListaComponenti()) {
			if (((ArticoloDistinta) o).getIdArticolo() == ruota) {
				ruote = ((ArticoloDistinta) o).getQta();
			}
		}
		assertEquals(16, ruote, 0.0001);

		// PDF della distinta della bicicletta col modello salvato in archivio
		salvaTemplate("DIST.template", "<html><body><p>Distinta {#codiceArtDist} x {#qtaArtDist}</p><table>{#divCorpo}</table></body></html>");
		salvaTemplate("DIST.templateRiga", "<tr><td>{#codiceArt} necessari {#quantitaNecessaria}</td></tr>");
		salvaTemplate("DIST.templateRigaAlternativi", "<tr><td>{#codiceArtAlter}</td></tr>");
		salvaTemplate("DIST.templateRigaElenco", "<tr><td>{#codiceArtDist}</td></tr>");
		LinkedHashMap soloBici = new LinkedHashMap();
		soloBici.put(idBici, mappaDistinte.get(idBici));
		// creaPDF takes the temp directory both as a URI and as an absolute path and returns a
		// stream, read here as bytes.
		byte[] pdf = gestDist.creaPDF(conn, dirTemp.toURI().toString(), dirTemp.getAbsolutePath(), rb, soloBici).toByteArray();
		assertTrue(pdf.length > 0);
		String testo = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		assertTrue(testo.contains("Distinta BICI-1 x 5"), testo);
		assertTrue(testo.contains("RUO-1 necessari 10"), testo);

		// articolo con '&' nel codice: il PDF si crea
		LinkedHashMap soloTriciclo = new LinkedHashMap();
		soloTriciclo.put(idTriciclo, mappaDistinte.get(idTriciclo));
		((Distinta) soloTriciclo.get(idTriciclo)).getArticolo().setCodice("TRIC-1 & C");
		pdf = gestDist.creaPDF(conn, dirTemp.toURI().toString(), dirTemp.getAbsolutePath(), rb, soloTriciclo).toByteArray();
		// The '&' in the code comes out literally in the extracted text.
		assertTrue(new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).contains("Distinta TRIC-1 & C x 2"));

		// modello non valido (tag non chiuso): nessun PDF
		salvaTemplate("DIST.template", "<html><body><p>Distinta {#codiceArtDist}</body></html>");
		// The template saved just before is the one used, and creaPDF signals the bad XHTML by
		// returning null rather than throwing.
		assertNull(gestDist.creaPDF(conn, dirTemp.toURI().toString(), dirTemp.getAbsolutePath(), rb, soloBici));
	}

}
