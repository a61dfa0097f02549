/*
 * Serializable holder for a nation's name and sigla, both plain strings stored and read back
 * unchanged.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Nazione implements Serializable {

	private String nome;
	private String sigla;
	
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSigla() {
		return sigla;
	}
	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
}
