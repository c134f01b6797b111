package ch.garlevan.tpf.gwt.shared.containers.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * One row of the syslog (arch_syslog), with the login of the user who wrote it.
 */
public class SyslogDTO implements DTO, IsSerializable {

    public int idLog = 0;
    public Date date = null;
    public String user = "";
    public int action = 0;
    public String text1 = "";
    public String text2 = "";
    public String text3 = "";
    public String text4 = "";
}
