/*
 * Stores how to reach the manager interface of one PBX (id, host, port, user, password), filled
 * from the JSON configuration, where unrecognised keys are skipped. The JSON keys come from the
 * bean setters, so they are pbx_id, ami_host, ami_port, ami_user and ami_pass. setAmi_password
 * writes the same field as setAmi_pass. Identity rests on pbx_id alone: equals and hashCode use
 * only the id. isDifferentFrom compares every field, to tell a changed entry from an unchanged one
 * with the same id. getDescriptor also returns the id.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** Declaration of an asterisk server.
 * <p>
 * The entity is also used in the JSON format of the configuration.
 * <p>
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class SPbx extends SObject implements Serializable { 
  
  /** Constructor. */
  public SPbx() {
  }

  /** Creates a fake pbx. */
  public static SPbx builder(String id) {
    // Placeholder values only; the port 8888 also differs from the default 5038, so a built object
    // never matches a default-constructed one on port.
    SPbx p = new SPbx();
    p.pbx_id   = id;
    p.ami_host = "host";
    p.ami_port = 8888;
    p.ami_user = "username";
    p.ami_pass = "password";
    return p;
  }
  
  // Fields
  String pbx_id   = "";
  String ami_host = "";
  /**
   * Kept when the configuration gives no port, since Jackson only calls setters for keys that are
   * present.
   */
  int ami_port = 5038;
  String ami_user = "";
  String ami_pass = "";
  
  // ---------
  
  public void setAmi_pass(String ami_pass) {
    this.ami_pass = ami_pass;
  }
  
  // ----------
  // Java bean
  // ----------

  /** Get the id */
  public String getPbx_id()   { return pbx_id; }
  public String getAmi_host() { return ami_host; }
  public int getAmi_port()    { return ami_port; }
  public String getAmi_user() { return ami_user; }
  public String getAmi_pass() { return ami_pass; }
  
  /** Set the id */
  public void setPbx_id(String pbx_id)     { this.pbx_id = pbx_id; }
  
  public void setAmi_host(String ami_host) { this.ami_host = ami_host; }
  public void setAmi_port(int p)           { this.ami_port = p; }
  public void setAmi_user(String ami_user) { this.ami_user = ami_user; }
  
  /** Set the password */
  public void setAmi_password(String pwd) { this.ami_pass = pwd; }
  
  /**
   * A null string field in other counts as "no change" and is skipped, while the port is always
   * compared. For example, other with ami_host null and every other field equal returns false.
   * other itself must not be null.
   */
  public boolean isDifferentFrom(SPbx other) {
    if (other.ami_host != null && !other.ami_host.equals(this.ami_host )) return true;
    if (other.pbx_id != null && !other.pbx_id.equals(this.pbx_id)        ) return true;
    if (other.ami_port != this.ami_port )   return true;
    if (other.ami_user != null && !other.ami_user.equals( this.ami_user)  ) return true;
    if (other.ami_pass != null && !other.ami_pass.equals( this.ami_pass)  ) return true;
    return false;
  }  
  
  @Override
  public boolean equals(Object o) {
    if (o==null) return false;
    if (o==this) return true;
    if (!(o instanceof SPbx)) return false;
    // Only the ids are compared, so two entries with the same id but different hosts are equal;
    // the pbx_id of o must not be null.
    if ( ((SPbx)o).pbx_id.equals(pbx_id)) return true;
    return false;
  }
  
  @Override
  public int hashCode() {
    int hash = 0;
    // Derived from the id only, to stay consistent with equals; a null pbx_id throws here.
    return pbx_id.hashCode();
  }

  
  @Override
  public String toString() {
    return "Pbx ID: " + pbx_id + 
            " | Ami Host: " + ami_host + 
            " | Ami Port: " + ami_port + 
            " | Ami User: " + ami_user + 
            " | Ami Password: " + ami_pass;
  }

  // ---------
  
  @Override
  public String getDescriptor() {
    return pbx_id;
  }
}
