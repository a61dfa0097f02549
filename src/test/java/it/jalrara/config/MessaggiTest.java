/*
 * Scans the .java files under two source roots for literal keys passed to
 * StringUtility.getStrLocale and checks that the Italian messages bundle holds each one, after
 * confirming that accented text survives loading.
 */
package it.jalrara.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Ogni chiave letterale letta con StringUtility.getStrLocale deve stare in messages.properties. */
public class MessaggiTest {

	/**
	 * Group 1 captures a string literal given as the second argument after a plain identifier,
	 * e.g. getStrLocale(rb, "gestBanca.citta") yields gestBanca.citta; keys built at run time are
	 * never collected.
	 */
	private static final Pattern CHIAVE = Pattern.compile("StringUtility\\.getStrLocale\\(\\s*\\w+\\s*,\\s*\"([^\"]+)\"");

	@Test
	public void tutteLeChiaviPresenti() throws IOException {
		ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", Locale.ITALY);
		// il file e' in UTF-8: gli accenti devono arrivare intatti
		assertEquals("Città", rb.getString("gestBanca.citta"));

		TreeSet<String> chiavi = new TreeSet<String>();
		// Roots are relative to the working directory, and Files.walk throws if one is absent.
		for (String radice : new String[] { "001_jalrara/src/main/java", "002_jalrara/src/main/java" }) {
			try (Stream<Path> files = Files.walk(Paths.get(radice))) {
				for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
					Matcher m = CHIAVE.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
					while (m.find())
						chiavi.add(m.group(1));
				}
			}
		}
		// Guards against a vacuous pass when the pattern stops matching, which would leave the
		// missing-key check with nothing to test.
		assertTrue(chiavi.size() > 1000, "chiavi trovate: " + chiavi.size());

		TreeSet<String> mancanti = new TreeSet<String>();
		for (String chiave : chiavi)
			if (!rb.containsKey(chiave))
				mancanti.add(chiave);
		assertTrue(mancanti.isEmpty(), mancanti.size() + " chiavi mancanti in messages.properties: " + mancanti);
	}
}
