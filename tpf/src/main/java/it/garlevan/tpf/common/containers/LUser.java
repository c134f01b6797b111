package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user of a session: user id 0 means that nobody is logged on. The keys the user holds are
 * those of the user's class and the user's own; a masterkey user ("1") holds every key.
 */
public class LUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId = "0";
    private String login = "";
    private String realName = "";
    private String email = "";
    private String idClasse = "0";
    private String chiaviUtente = "";
    private String chiaviClasse = "";
    private String masterkey = "0";

    public LUser() {
    }

    /**
     * Fills the user from the columns of arch_users and arch_classes (see LogOn).
     */
    public LUser(String userId, String login, String realName, String email, String idClasse,
                 String chiaviUtente, String chiaviClasse, String masterkey) {
        this.userId = userId;
        this.login = login;
        this.realName = realName;
        this.email = email;
        this.idClasse = idClasse;
        this.chiaviUtente = chiaviUtente == null ? "" : chiaviUtente.trim();
        this.chiaviClasse = chiaviClasse == null ? "" : chiaviClasse.trim();
        this.masterkey = masterkey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getNumericUserId() {
        try {
            return Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean userLoggedOn() {
        return getNumericUserId() > 0;
    }

    public String getLogin() {
        return login;
    }

    public String getRealName() {
        return realName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdClasse() {
        return idClasse;
    }

    /**
     * The user's own keys, separated by spaces.
     */
    public String getChiaviUtente() {
        return chiaviUtente;
    }

    public String getMasterkey() {
        return masterkey;
    }

    /**
     * All the keys the user holds (class keys and own keys), separated by spaces.
     */
    public String getSetOfActiveKeys() {
        return String.join(" ", activeKeys());
    }

    /**
     * True if the user holds the key; every logged-on masterkey user holds all keys.
     */
    public boolean hasKey(String key) {
        if (key == null || key.trim().isEmpty()) {
            return true;
        }
        if ("1".equals(masterkey) && userLoggedOn()) {
            return true;
        }
        return activeKeys().contains(key.trim());
    }

    private Set<String> activeKeys() {
        Set<String> s = new LinkedHashSet<>();
        for (String k : (chiaviClasse + " " + chiaviUtente).split("[\\s,]+")) {
            if (!k.isEmpty()) {
                s.add(k);
            }
        }
        return s;
    }

    @Override
    public String toString() {
        return "LUser " + userId + " " + login + " keys: " + Arrays.toString(activeKeys().toArray());
    }
}
