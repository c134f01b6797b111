/*
 * Holds a user class as a Hibernate entity, registered by BaseHibernateUtil through addClass and
 * read and written through its getter and setter pairs.
 */
package ch.garlevan.tpf.gwt.srvHib.containers;

/**
 * A user class (arch_classes): the keys its users hold, separated by spaces.
 */
public class LHClass {

    private int idClasse;
    /**
     * The strings start empty rather than null, and idClasse stays 0 until it is set.
     */
    private String nomeClasse = "";
    private String desClasse = "";
    private String chiavi = "";

    public int getIdClasse() {
        return idClasse;
    }

    public void setIdClasse(int idClasse) {
        this.idClasse = idClasse;
    }

    public String getNomeClasse() {
        return nomeClasse;
    }

    public void setNomeClasse(String nomeClasse) {
        this.nomeClasse = nomeClasse;
    }

    public String getDesClasse() {
        return desClasse;
    }

    public void setDesClasse(String desClasse) {
        this.desClasse = desClasse;
    }

    public String getChiavi() {
        return chiavi;
    }

    public void setChiavi(String chiavi) {
        this.chiavi = chiavi;
    }
}
