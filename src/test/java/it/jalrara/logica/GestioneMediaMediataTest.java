/*
 * Tests GestioneMediaMediata on its records and its calculation. Helpers insert a Ditta, a
 * MediaMediata and a ValoreMediaMediata that links the two with a discount. The first test takes
 * seven discounts through sorting, trimming both ends, mean, mean of deviations, threshold,
 * awarded value and the anomalous and classified counts. The second checks the trim count, Ditta
 * validation and which deletions only set state 2.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Ditta;
import it.jalrara.bean.MediaMediata;
import it.jalrara.bean.ValoreMediaMediata;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** Ditte, medie mediate con i ribassi offerti, calcolo della soglia e dell'aggiudicazione. */
class GestioneMediaMediataTest extends DbTest {

	private final GestioneMediaMediata gestMedia = new GestioneMediaMediata();

	private Ditta nuovaDitta(String nome) throws Exception {
		Ditta d = new Ditta();
		d.setNome(nome);
		// New records get state 1; the deletion test expects referenced ones to move to state 2.
		d.setStato(gestMedia.getStatoDitteFromId(1, rb));
		d.setOwner("1");
		d.setOwnerModifica("1");
		d.setId(gestMedia.insertDittaReturnID(conn, d));
		assertTrue(d.getId() > 0);
		return d;
	}

	private MediaMediata nuovaMedia(String nome) throws Exception {
		MediaMediata m = new MediaMediata();
		m.setNome(nome);
		m.setStato(gestMedia.getStatoMediaMediataFromId(1, rb));
		m.setOwner("1");
		m.setOwnerModifica("1");
		m.setId(gestMedia.insertMediaMediataReturnID(conn, m));
		assertTrue(m.getId() > 0);
		return m;
	}

	private void offerta(MediaMediata m, Ditta d, double ribasso) throws Exception {
		ValoreMediaMediata v = new ValoreMediaMediata();
		v.setMediaMediata(m);
		v.setDitta(d);
		v.setValore(ribasso);
		v.setOwner("1");
		v.setOwnerModifica("1");
		assertTrue(gestMedia.insertValoreMediaMediata(conn, v));
	}

	@Test
	void calcoloMediaSogliaEAggiudicazione() throws Exception {
		MediaMediata gara = nuovaMedia("Gara scuola " + System.nanoTime());
		double[] ribassi = { 16.0, 5.0, 30.0, 11.0, 20.0, 10.0, 15.0 };
		for (int i = 0; i < ribassi.length; i++) {
			// Each offer gets its own Ditta, and nanoTime keeps the names from repeating, since a
			// repeated name is reported as already present.
			offerta(gara, nuovaDitta("Impresa " + i + " " + System.nanoTime()), ribassi[i]);
		}

		LinkedHashMap valori = gestMedia.getElencoValoriMedie(conn, gara.getId(), "1", rb);
		assertEquals(7, valori.size());
		// Sorted ascending by value: 5, 10, 11, 15, 16, 20, 30.
		LinkedList ordinata = gestMedia.getListaOrdinata(valori);
		assertEquals(5.0, ((ValoreMediaMediata) ordinata.getFirst()).getValore());
		assertEquals(30.0, ((ValoreMediaMediata) ordinata.getLast()).getValore());
		// The sorted entries keep their Ditta.
		assertNotNull(((ValoreMediaMediata) ordinata.getFirst()).getDitta());

		// taglio delle ali: 7 offerte -> 1 per parte; restano 10, 11, 15, 16, 20
		int tagli = gestMedia.getNumeroTagli(valori.size());
		assertEquals(1, tagli);
		LinkedList<Double> tutti = new LinkedList<Double>();
		LinkedList<Double> centrali = new LinkedList<Double>();
		for (int i = 0; i < ordinata.size(); i++) {
			double v = ((ValoreMediaMediata) ordinata.get(i)).getValore();
			tutti.add(v);
			// Index 0 (5.0) and index 6 (30.0) fall outside the kept range, so centrali holds the
			// five middle values while tutti keeps all seven.
			if (i >= tagli && i < ordinata.size() - tagli) {
				centrali.add(v);
			}
		}
		// media 72/5 = 14.4; scarti sopra la media 0.6 + 1.6 + 5.6 = 7.8 / 3 = 2.6; soglia 17.0
		double media = gestMedia.getMedia(centrali);
		assertEquals(14.4, media, 1e-9);
		double scarto = gestMedia.getMediaScarti(centrali, media);
		assertEquals(2.6, scarto, 1e-9);
		double soglia = media + scarto;
		// offerta piu' vicina alla soglia 17: 16 (distanza 1)
		assertEquals(16.0, gestMedia.getValoreAggiudicato(tutti, soglia));
		// Against 17.0, the offers 20 and 30 lie above and count as anomalous; the other five,
		// from 5 to 16, are the classified ones.
		assertEquals(2, gestMedia.getNumeroOfferteAnomale(tutti, soglia));
		assertEquals(5, gestMedia.getNumeroOfferteClassificate(tutti, soglia));
	}

	@Test
	void tagliControlliECancellazioni() throws Exception {
		// 10% delle offerte per parte, arrotondato per eccesso
		assertEquals(1, gestMedia.getNumeroTagli(10));
		// 11 offers × 10% = 1.1, rounded up to 2, while 10 offers give exactly 1.
		assertEquals(2, gestMedia.getNumeroTagli(11));

		Ditta usata = nuovaDitta("Edil " + System.nanoTime());
		Ditta libera = nuovaDitta("Strade " + System.nanoTime());
		MediaMediata gara = nuovaMedia("Gara ponte " + System.nanoTime());
		offerta(gara, usata, 12.5);

		// nome vuoto e nome gia' presente
		Ditta vuota = new Ditta();
		vuota.setNome("");
		assertEquals(rb.getString("mediaMediata.inserireNome"), gestMedia.getElencoDittaNonValidi(vuota, rb).get("nome"));
		Ditta doppia = new Ditta();
		doppia.setId(-1);
		// The same name in lower case with id -1: the test expects the duplicate to be found
		// regardless of case.
		doppia.setNome(usata.getNome().toLowerCase());
		assertTrue(gestMedia.getElencoDittaGiaPresente(conn, doppia, rb).containsKey("nome"));

		// la ditta con offerte e la gara con valori vengono solo disabilitate, le altre cancellate
		assertTrue(gestMedia.checkDeleteDittaFromId(conn, usata.getId(), new LinkedList()));
		// The Ditta with an offer is kept with state 2, and the one without offers is deleted.
		assertEquals(2, gestMedia.getDittaFromId(conn, usata.getId(), rb).getStato().getId());
		assertTrue(gestMedia.checkDeleteDittaFromId(conn, libera.getId(), new LinkedList()));
		assertNull(gestMedia.getDittaFromId(conn, libera.getId(), rb));
		// The MediaMediata that has a value is only disabled; once its values are deleted, the
		// same call removes it.
		assertTrue(gestMedia.checkDeleteMediaMediataFromId(conn, gara.getId()));
		assertEquals(2, gestMedia.getMediaMediataFromId(conn, gara.getId(), rb).getStato().getId());
		assertTrue(gestMedia.deleteValoriMediaFromIdMedia(conn, gara.getId()));
		assertTrue(gestMedia.checkDeleteMediaMediataFromId(conn, gara.getId()));
		assertNull(gestMedia.getMediaMediataFromId(conn, gara.getId(), rb));
	}
}
