/*
 * Serializable holder for a comune with an id, a name and the province and nation sigla strings.
 * Nothing here checks that the sigla match any Nazione.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Comune implements Serializable {

	private int id;
	private String nome;
	private String siglaProvincia;
	private String siglaNazione;
	
	public void setId(int id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public void setSiglaProvincia(String siglaProvincia) {
		this.siglaProvincia = siglaProvincia;
	}
	public void setSiglaNazione(String siglaNazione) {
		this.siglaNazione = siglaNazione;
	}
}
