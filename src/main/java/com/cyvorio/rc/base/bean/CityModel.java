package com.cyvorio.rc.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A place in the tree of provinces, cities and districts; the root has no code and no name.
 */
public class CityModel implements Serializable {

    private String code;
    private String name;
    private String fullName = "";
    private CityModel parent;
    private List<CityModel> children;

    public CityModel() {
    }

    public CityModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The names from the province down to this place, joined. */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public CityModel getParent() {
        return parent;
    }

    public void setParent(CityModel parent) {
        this.parent = parent;
    }

    public List<CityModel> getChildren() {
        return children;
    }

    public void setChildren(List<CityModel> children) {
        this.children = children;
    }
}
