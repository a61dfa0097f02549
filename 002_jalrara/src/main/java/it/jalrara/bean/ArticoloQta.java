package it.jalrara.bean;

import java.io.Serializable;

//es. in un obj articolo puo conservarsi un qta
//Il campo articolo potra essere ArticoloOrdineCliente, Articolo, ArticoloOrdineFornitore, etc..
public class ArticoloQta implements Serializable
{
	private Object articolo;
	private double qta;
	public Object getArticolo() {
		return articolo;
	}
	public void setArticolo(Object articolo) {
		this.articolo = articolo;
	}
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	
	
}
