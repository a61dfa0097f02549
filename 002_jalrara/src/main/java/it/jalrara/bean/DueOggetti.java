/*
 * Holds two arbitrary objects, uno and due. The constructor sets both, each can be replaced
 * separately, and callers must cast them when reading.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class DueOggetti implements Serializable {
    private Object uno;
    private Object due;

    public DueOggetti(Object uno, Object due) {
        this.uno = uno;
        this.due = due;
    }

    public Object getUno() {
        return uno;
    }

    public void setUno(Object uno) {
        this.uno = uno;
    }

    public Object getDue() {
        return due;
    }

    public void setDue(Object due) {
        this.due = due;
    }
}
