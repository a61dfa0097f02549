package it.jalrara.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifratura AES di stringhe con una chiave testuale passata dal chiamante;
 * il testo cifrato viaggia come stringa esadecimale (vettore iniziale in testa)
 */
public class StringEncrypter {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";
	private static final int LUNGHEZZA_IV = 16;

	/**
	 * Cifra il testo con la chiave indicata
	 * @param chiave -> chiave testuale
	 * @param testo -> testo in chiaro
	 * @return String -> testo cifrato in esadecimale
	 */
	public static String encrypt(String chiave, String testo) throws GeneralSecurityException {
		byte[] iv = new byte[LUNGHEZZA_IV];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, getChiave(chiave), new IvParameterSpec(iv));
		byte[] cifrato = cipher.doFinal(testo.getBytes(StandardCharsets.UTF_8));
		byte[] retVal = new byte[iv.length + cifrato.length];
		System.arraycopy(iv, 0, retVal, 0, iv.length);
		System.arraycopy(cifrato, 0, retVal, iv.length, cifrato.length);
		return toHex(retVal);
	}

	/**
	 * Decifra un testo prodotto da encrypt con la stessa chiave
	 * @param chiave -> chiave testuale
	 * @param testoCifrato -> testo cifrato in esadecimale
	 * @return String -> testo in chiaro
	 */
	public static String decrypt(String chiave, String testoCifrato) throws GeneralSecurityException {
		byte[] dati = toByte(testoCifrato);
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, getChiave(chiave), new IvParameterSpec(dati, 0, LUNGHEZZA_IV));
		byte[] retVal = cipher.doFinal(dati, LUNGHEZZA_IV, dati.length - LUNGHEZZA_IV);
		return new String(retVal, StandardCharsets.UTF_8);
	}

	/**
	 * Chiave AES a 128 bit ricavata dallo SHA-256 della chiave testuale
	 */
	private static SecretKeySpec getChiave(String chiave) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(chiave.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	/**
	 * Converte una stringa esadecimale nel testo (UTF-8) che rappresenta
	 */
	public static String fromHex(String hex) {
		return new String(toByte(hex), StandardCharsets.UTF_8);
	}

	/**
	 * Converte una stringa esadecimale in byte
	 */
	public static byte[] toByte(String hex) {
		int len = hex.length() / 2;
		byte[] retVal = new byte[len];
		for (int i = 0; i < len; i++) {
			retVal[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return retVal;
	}

	/**
	 * Converte dei byte in stringa esadecimale
	 */
	public static String toHex(byte[] buf) {
		StringBuilder retVal = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			retVal.append(String.format("%02x", b & 0xff));
		}
		return retVal.toString();
	}
}
