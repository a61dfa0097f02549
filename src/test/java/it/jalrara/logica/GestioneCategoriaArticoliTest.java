/*
 * Exercises the article-category logic against the database connection `conn` and resource bundle
 * `rb` inherited from `DbTest`. `inserisciCategoria` validates a category as the form would,
 * inserts it, then hangs a tree node for it under a given parent node. `inserisciArticolo` creates
 * articles linked to category ids. `richiesta` fakes just enough of a servlet request for the HTML
 * selector. The first test builds a three-level tree, links articles, counts and filters by
 * category, renames one and renders the selector in both modes; the second checks validation,
 * duplicate codes and the choice between disabling and removing on delete.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.CategoriaArticolo;
import it.jalrara.bean.TreeObjDb;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** Albero delle categorie articoli, associazione agli articoli, selettore html. */
class GestioneCategoriaArticoliTest extends DbTest {

	private final GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
	private final GestioneTreeObj gestTree = new GestioneTreeObj();

	// categoria come la riempie il form, agganciata all'albero sotto idTreePadre (-1 = radice)
	int[] inserisciCategoria(String codice, String nome, int idTreePadre) throws Exception {
		// The two asserts below make the helper fail at once if the data would be rejected or
		// clash with an existing code, instead of failing later in an unrelated check.
		CategoriaArticolo ca = new CategoriaArticolo();
		ca.setCodice(codice);
		ca.setNome(nome);
		ca.setDescrizione("categoria " + nome);
		ca.setNote("");
		// New categories start in state id 1; `checkDeleteCategoriaArticoloFromId` later moves
		// used ones to state 2, which the second test reads back.
		ca.setStato(gestCA.getStatoCategoriaArticoloFromId(1, rb));
		ca.setOwner("1");
		ca.setOwnerModifica("1");
		ca.setTimeStampModifica("");
		assertTrue(gestCA.getElencoInfoCategoriaArticoloNonValidi(ca, rb).isEmpty());
		assertTrue(gestCA.getElencoInfoCategoriaArticoloGiaPresenti(conn, ca, rb).isEmpty());
		int id = gestCA.insertCategoriaArticoloReturnID(conn, ca);
		assertTrue(id > 0);
		// The tree node is a separate row whose `idObj` is the category id as a string and whose
		// type is "CategoriaArticolo"; the category row must exist first to supply that id.
		TreeObjDb nodo = new TreeObjDb();
		nodo.setIdObj(Integer.toString(id));
		nodo.setIdPadre(idTreePadre);
		nodo.setTipo("CategoriaArticolo");
		nodo.setPosizione(1);
		nodo.setOwner("1");
		nodo.setOwnerModifica("1");
		// Index 0 is the category id and index 1 the tree node id. Children must be attached with
		// the parent's [1], while category queries take [0]; mixing them builds a wrong tree.
		return new int[] { id, gestTree.insertTreeObjDbReturnID(conn, nodo) };
	}

	int inserisciArticolo(String codice, LinkedList categorie) throws Exception {
		// The bar code comes from `getNuovoBarCodeArticolo` so each article gets a fresh one. The
		// two empty maps passed to the insert carry no extra data.
		GestioneArticoli gestArt = new GestioneArticoli();
		Articolo a = new Articolo();
		a.setCodice(codice);
		a.setNome("Articolo " + codice);
		a.setDescrizione("");
		a.setStato(gestArt.getStatoArticoloFromId(1, rb));
		a.setTipo("ARTICOLO");
		a.setBarCode(gestArt.getNuovoBarCodeArticolo(conn));
		a.setListaIdCategoriaArticolo(categorie);
		a.setOwner("1");
		a.setOwnerModifica("1");
		return gestArt.insertArticoloReturnID(conn, a, new HashMap(), new HashMap());
	}

	// richiesta della pagina: contesto, lingua e sessione
	static HttpServletRequest richiesta() {
		// The session proxy keeps attributes in a local map, so whatever the code under test
		// stores with `setAttribute` can be read back with `getAttribute` within one request.
		HashMap attributi = new HashMap();
		HttpSession sessione = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> "getAttribute".equals(m.getName()) ? attributi.get(a[0]) : "setAttribute".equals(m.getName()) ? attributi.put(a[0], a[1]) : null);
		// The request answers only `getSession`, `getLocale` (it_IT) and `getContextPath`
		// ("/jalrara", which reappears in the image URL checked at the end of the first test). Any
		// other method returns null, and a method with a primitive return type would then throw a
		// `NullPointerException` on unboxing.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getSession".equals(m.getName()) ? sessione : "getLocale".equals(m.getName()) ? new Locale("it", "IT")
						: "getContextPath".equals(m.getName()) ? "/jalrara" : null);
	}

	@Test
	void alberoCategorieEAssociazioneArticoli() throws Exception {
		// Three levels: Ferramenta at the root (-1), Viteria under Ferramenta's node, Bulloni
		// under Viteria's node.
		int[] ferramenta = inserisciCategoria("FER", "Ferramenta", -1);
		int[] viteria = inserisciCategoria("VIT", "Viteria", ferramenta[1]);
		int[] bulloni = inserisciCategoria("BUL", "Bulloni & dadi", viteria[1]);

		// albero: ordine dalla radice e padre
		LinkedList listaCA = gestCA.getListaCAFromTreeObj(conn, gestTree.getTreeObjFromId(conn, ferramenta[1]), rb);
		// Starting from the root node, the list holds all three categories top-down, so the
		// deepest one, Bulloni, is at index 2.
		assertEquals(3, listaCA.size());
		assertEquals("Bulloni & dadi", ((CategoriaArticolo) listaCA.get(2)).getNome());
		assertEquals(ferramenta[0], gestCA.getCAPadreFromIdCA(conn, viteria[0], rb).getId());
		assertTrue(gestCA.getElencoCategorieArticoli(conn, "1", new HashMap(), rb).containsKey(bulloni[0]));

		// associazione agli articoli e ricerca per categoria
		int art1 = inserisciArticolo("CA-ART1", new LinkedList(Arrays.asList(viteria[0])));
		// art1 belongs to Viteria only, art2 to both Viteria and Bulloni.
		int art2 = inserisciArticolo("CA-ART2", new LinkedList(Arrays.asList(viteria[0], bulloni[0])));
		// Categories come back in the order they were given to the article.
		assertEquals(Arrays.asList(viteria[0], bulloni[0]), gestCA.getListaCategorieArticoloFromIdArticolo(conn, art2));
		HashMap numArt = gestCA.getMappaNumArtPerCAFromMappaCA(conn, new LinkedList(Arrays.asList(viteria[0], bulloni[0])));
		// Viteria counts 2 (art1 and art2), Bulloni counts 1 (art2 only).
		assertEquals(2, numArt.get(viteria[0]));
		assertEquals(1, numArt.get(bulloni[0]));
		LinkedHashMap filtri = new LinkedHashMap();
		// The filter key is spelled "fCatergorie"; it must match the key `getElencoIdArticoli`
		// looks for.
		filtri.put("fCatergorie", new LinkedList(Arrays.asList(bulloni[0])));
		assertEquals(Arrays.asList(art2), new GestioneArticoli().getElencoIdArticoli(conn, filtri, null, new HashMap()));
		assertFalse(new GestioneArticoli().getElencoIdArticoli(conn, filtri, null, new HashMap()).contains(art1));

		// aggiornamento della categoria
		CategoriaArticolo ca = gestCA.getCategoriaArticoloFromId(conn, viteria[0], rb);
		ca.setNome("Viteria inox");
		assertTrue(gestCA.updateCategoriaArticolo(conn, ca));
		assertEquals("Viteria inox", gestCA.getCategoriaArticoloFromId(conn, viteria[0], rb).getNome());

		// selettore html a scelta multipla: albero annidato, selezionata Viteria, nomi con escape
		String html = gestCA.getHtmlSelezionaCA(conn, new LinkedList(Arrays.asList(viteria[0])), new LinkedList(), "multiSel", "1", richiesta());
		assertTrue(html.contains("<input type='checkbox' id='" + viteria[0] + "' value='Viteria inox' checked  />Viteria inox"), html);
		assertTrue(html.contains("<ul><li><input type='checkbox' id='" + bulloni[0] + "' value='Bulloni &amp; dadi'"), html);
		assertTrue(html.indexOf("Ferramenta") < html.indexOf("Viteria") && html.indexOf("Viteria") < html.indexOf("Bulloni"), html);
		// a scelta singola: pulsante di aggiunta sulle non selezionate
		html = gestCA.getHtmlSelezionaCA(conn, new LinkedList(Arrays.asList(viteria[0])), new LinkedList(), "singleSel", "1", richiesta());
		assertTrue(html.contains("<NOBR class='caSelected'>Viteria inox</NOBR>"), html);
		assertTrue(html.contains("/jalrara/image/add.png' onClick=\"addCA('" + ferramenta[0] + "','Ferramenta');\""), html);
	}

	@Test
	void validazioneECancellazioneCategorie() throws Exception {
		// An empty category produces one message per missing field, keyed codiceCA, nomeCA and
		// descrizioneCA.
		CategoriaArticolo vuota = new CategoriaArticolo();
		vuota.setCodice("");
		vuota.setNome("");
		vuota.setDescrizione("");
		HashMap msg = gestCA.getElencoInfoCategoriaArticoloNonValidi(vuota, rb);
		assertEquals(rb.getString("gestCategoriaArticolo.inserireCodice"), msg.get("codiceCA"));
		assertEquals(rb.getString("gestCategoriaArticolo.inserireNome"), msg.get("nomeCA"));
		assertEquals(rb.getString("gestCategoriaArticolo.inserireDescrizione"), msg.get("descrizioneCA"));

		int[] padre = inserisciCategoria("ELE", "Elettrico", -1);
		int[] conArticolo = inserisciCategoria("CAV", "Cavi", padre[1]);
		int[] vuotaFoglia = inserisciCategoria("SPI", "Spine", padre[1]);
		// "ele" in lower case still clashes with the stored "ELE", so the duplicate check ignores
		// case.
		vuota.setCodice("ele");
		assertEquals(rb.getString("gestCategoriaArticolo.codice"), gestCA.getElencoInfoCategoriaArticoloGiaPresenti(conn, vuota, rb).get("codiceCA"));
		inserisciArticolo("CAVO-3X", new LinkedList(Arrays.asList(conArticolo[0])));

		// usata da un articolo o con figli nell'albero: disabilitata; foglia senza articoli: cancellata col suo nodo
		assertTrue(gestCA.checkDeleteCategoriaArticoloFromId(conn, conArticolo[0]));
		assertEquals(2, gestCA.getCategoriaArticoloFromId(conn, conArticolo[0], rb).getStato().getId());
		// Elettrico has no article but has child nodes, so it is also only disabled.
		assertTrue(gestCA.checkDeleteCategoriaArticoloFromId(conn, padre[0]));
		assertEquals(2, gestCA.getCategoriaArticoloFromId(conn, padre[0], rb).getStato().getId());
		// Spine is a leaf with no articles, so both the category row and its tree node are
		// removed.
		assertTrue(gestCA.checkDeleteCategoriaArticoloFromId(conn, vuotaFoglia[0]));
		assertNull(gestCA.getCategoriaArticoloFromId(conn, vuotaFoglia[0], rb));
		assertNull(gestTree.getTreeObjDBFromId(conn, vuotaFoglia[1]));

		// le disabilitate non compaiono nel selettore
		String html = gestCA.getHtmlSelezionaCA(conn, new LinkedList(), new LinkedList(), "multiSel", "1", richiesta());
		assertFalse(html.contains("Elettrico"), html);
	}
}
