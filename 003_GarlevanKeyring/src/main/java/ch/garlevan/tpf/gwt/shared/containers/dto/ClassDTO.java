package ch.garlevan.tpf.gwt.shared.containers.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user class (arch_classes) and the keys its users hold.
 */
public class ClassDTO implements DTO, IsSerializable {

    public int idClass = 0;
    public String name = "";
    public String description = "";
    public String keys = "";
}
